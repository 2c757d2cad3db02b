/*
 * Runs Twitter sign-in as its own Activity and reports the outcome to LoginMgr. DoInit sets up the
 * SDK with the app's key and secret, and DoLogin then launches this class as an Activity. Its
 * onCreate either reuses the SDK's active session or starts authorization, whose reply comes back
 * through onActivityResult. A session from either path goes to DoGetTwitterData to fetch the
 * account. Each callback outcome ends in OnSignCallBack, which tags the message, forwards it and
 * closes the Activity. The status and profile getters read the active session on each call, while
 * the fetched profile sits in a static field that all instances share.
 */
package com.renbezo.login.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.renbezo.login.ILoginMgr;
import com.renbezo.login.constant.LoginTypeEnum;
import com.renbezo.login.model.SignCallBackMsg;
import com.renbezo.unitool.utils.JsonUtil;

public class TwitterLoginMgr extends Activity implements ILoginMgr {

    private static final String TAG = "TwitterLoginMgr";
    /**
     * Created only in onCreate, so it stays null on an instance that was never started as an
     * Activity.
     */
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Static, so the profile fetched by the Activity instance stays readable through GetPhotoUrl
     * on any other instance until DoLogout clears it.
     */
    private static User userData;
    /**
     * Session last seen, set by DoGetTwitterData and refreshed by IsLogin.
     */
    private TwitterSession mLoginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Dana ====> Twitter LoginView onCreate...");
        super.onCreate(savedInstanceState);

        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.cancelAuthorize();
        }
        // 初始化Twitter登录客户端
        mTwitterAuthClient = new TwitterAuthClient();

        // 首先查看session里面有没有登录状态
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        // A session the SDK still holds from an earlier sign-in skips the authorization screen and
        // goes straight to fetching the account.
        if (session == null) {
            // session值为null证明未登录
            mTwitterAuthClient.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    //用户登录成功
                    TwitterSession session = twitterSessionResult.data;
                    DoGetTwitterData(session);
                }

                @Override
                public void failure(TwitterException e) {
                    //用户登录异常
                    Log.e("Twitter", "Failed to authenticate user " + e.getMessage());
                    SignCallBackMsg msg = new SignCallBackMsg();
                    msg.state = false;
                    msg.errorMsg = e.getMessage();
                    // No account fetch happens on this path, so the message carries only the error
                    // text.
                    OnSignCallBack(msg);
                }
            });
        } else {
            DoGetTwitterData(session);
        }
    }

    // 获取到数据
    private void DoGetTwitterData(final TwitterSession twitterSession) {
        mLoginResult = twitterSession;
        TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);

        Boolean includeEmail = true;
        Boolean includeEntities = false;
        Boolean skipStatus = true;

        // Asks for the account with its email, without entities and without the latest status; the
        // call runs asynchronously and reports to one of the two callbacks below.
        twitterApiClient.getAccountService().verifyCredentials(includeEmail, includeEntities, skipStatus).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> result) {
                userData = result.data;
                SignCallBackMsg msg = new SignCallBackMsg();
                msg.state = true;
                // The token sent back is the session's auth token string, the same field
                // GetAssetToken reads from the active session.
                msg.token = twitterSession.getAuthToken().token;
                // The result is sent before the log line below, and any failure of the JSON
                // conversion is swallowed so logging cannot change what was reported.
                OnSignCallBack(msg);
                try {
                    Log.d(TAG, "success: " + JsonUtil.toJson(userData));
                } catch (Exception e) {
                }
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("Twitter", "Failed to get user data " + e.getMessage());
                SignCallBackMsg msg = new SignCallBackMsg();
                msg.state = false;
                msg.errorMsg = e.getMessage();
                OnSignCallBack(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the authorize callbacks in onCreate would never fire, since the
        // SDK's sign-in screen reports back through this Activity's result.
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Dana ====>LoginView onDestroy...");
        super.onDestroy();
    }

    @Override
    public void DoInit() {
        Log.d(TAG, "Dana ====> Twitter Login DoInit");
        // 初始化Twitter对象
        Activity activity = LoginMgr.sActivity;
        // The key and secret are looked up by resource name at run time; a missing name gives id
        // 0, and getString(0) then throws Resources.NotFoundException.
        int idTwitterKey = activity.getResources().getIdentifier("twitter_api_key", "string", activity.getPackageName());
        String twitterApiKey = activity.getApplication().getString(idTwitterKey);
        int idTwitterSecret = activity.getResources().getIdentifier("twitter_api_secret", "string", activity.getPackageName());
        String twitterSecret = activity.getApplication().getString(idTwitterSecret);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterApiKey, twitterSecret);
        // Has to run before DoLogin, because onCreate uses TwitterCore and the auth client, which
        // need the SDK initialized first.
        Twitter.initialize(new TwitterConfig.Builder(LoginMgr.sActivity).twitterAuthConfig(authConfig).build());
    }


    @Override
    public void DoLogin() {
        // Starts this class as a separate Activity from LoginMgr.sActivity; the sign-in work
        // continues in that new instance's onCreate.
        Intent intent = new Intent(LoginMgr.sActivity, TwitterLoginMgr.class);
        LoginMgr.sActivity.startActivity(intent);
    }

    @Override
    public void DoLogout() {
        //取消授权
        // Clears the signed-in session and the fetched profile, so IsLogin and the getters answer
        // as signed out. A pending authorization exists only on the Activity instance's client.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        userData = null;
        if (mTwitterAuthClient == null)
            return;
        mTwitterAuthClient.cancelAuthorize();
    }

    @Override
    public boolean IsLogin() {
        // 首先查看session里面有没有登录状态
        mLoginResult = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (mLoginResult != null) {
            return true;
        }
        return false;
    }

    @Override
    public String GetAssetToken() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Each of these getters returns the empty string rather than null when no session is
        // active.
        if (session == null) {
            return "";
        }
        return session.getAuthToken().token;
    }

    @Override
    public String GetUserId() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return "";
        }
        // The numeric user id is returned as decimal text, so id 12345 becomes "12345".
        return String.valueOf(session.getUserId());
    }

    @Override
    public String GetUserName() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return "";
        }
        return session.getUserName();
    }

    @Override
    public String GetPhotoUrl() {
        // Set only after DoGetTwitterData has fetched the account, so a restored session alone
        // gives an empty URL until that fetch succeeds.
        if (userData == null) {
            return "";
        }
        return userData.profileImageUrlHttps;
    }

    @Override
    public int GetGender() {
        return -1; // 性别未知
    }

    @Override
    public void OnSignCallBack(SignCallBackMsg msg) {
        // Overwrites any type the caller set, forwards to LoginMgr's single instance, then finish
        // closes this Activity.
        msg.type = LoginTypeEnum.TWITTER;
        LoginMgr.INSTANCE.OnSignCallBack(msg);
        finish();
    }
}
