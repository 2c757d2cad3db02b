/* Stand-in for Twitter Kit (sign-in service, not served): only what TwitterLoginMgr calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Starts the sign-in screen for a result; its answer, handed on through onActivityResult, becomes
 * the active session or a TwitterException.
 */
public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_PROFILE_IMAGE = "profile_image_url_https";
    public static final String EXTRA_ERROR = "auth_error";

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second call here just replaces the waiting callback, whereas Twitter Kit's client
        // fails the new callback while a sign-in is already in progress and rejects a null
        // activity.
        pending = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE)
                .putExtra(EXTRA_CONSUMER_KEY, TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_TOKEN_SECRET)),
                    data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME),
                    data.getStringExtra(EXTRA_PROFILE_IMAGE));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            callback.failure(new TwitterException(error != null ? error : "Authorization failed, request was canceled."));
        }
    }
}
