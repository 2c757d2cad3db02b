/* Stand-in for Twitter Kit (sign-in service, not served): only what TwitterLoginMgr calls. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
