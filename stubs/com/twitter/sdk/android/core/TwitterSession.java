/* Stand-in for Twitter Kit (sign-in service, not served): only what TwitterLoginMgr calls. */
package com.twitter.sdk.android.core;

/**
 * A signed-in account as the sign-in screen answered it; the profile image is what that screen
 * reported for the account, and is what verifyCredentials gives back.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;
    private final String profileImageUrlHttps;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName, String profileImageUrlHttps) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
        this.profileImageUrlHttps = profileImageUrlHttps;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImageUrlHttps() {
        return profileImageUrlHttps;
    }
}
