/* Stand-in for Twitter Kit (sign-in service, not served): only what TwitterLoginMgr calls. */
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
