/* Stand-in for Twitter Kit (sign-in service, not served): only what TwitterLoginMgr calls. */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * Answers from the session the client was built with, on the main thread, as the kit's calls do.
 */
public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            if (session == null || session.getAuthToken() == null || session.getAuthToken().token == null) {
                callback.failure(new TwitterException("Invalid or expired token."));
            } else {
                callback.success(new Result<>(new User(session.getUserId(), session.getUserName(), session.getProfileImageUrlHttps())));
            }
        });
    }

    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
