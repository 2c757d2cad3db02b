/*
 * Runs Facebook login as a separate activity and reports the outcome to LoginMgr. The instance
 * LoginMgr creates handles DoLogin: with a live, unexpired token it reports success at once,
 * otherwise it starts a new instance of this class. That instance's onCreate registers the SDK
 * callback and asks for the public_profile permission. The SDK result comes back through
 * onActivityResult into the static callbackManager, and each outcome is stored in the static
 * callBackMsg before the activity finishes. onDestroy then hands that message to LoginMgr, so
 * static fields carry the state between the two instances.
 */
package com.renbezo.login.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renbezo.login.ILoginMgr;
import com.renbezo.login.constant.LoginTypeEnum;
import com.renbezo.login.model.SignCallBackMsg;

import java.util.Collections;

/**
 * @Description 处理FaceBook登陆管理
 */
public class FacebookLoginMgr extends Activity implements ILoginMgr {

    private static final String TAG = "FacebookLoginMgr";

    /**
     * Static so the launched activity and its callback share it. onCreate replaces it on each
     * launch and DoLogout sets it to null, so onActivityResult relies on onCreate having run
     * first.
     */
    private static CallbackManager callbackManager;

    private static LoginResult mLoginResult;

    private ProfileTracker mProfileTracker;

    /**
     * Last result, read by DoReturnMsg. Only DoLogout clears it, so it outlives a single login
     * attempt.
     */
    public static SignCallBackMsg callBackMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Tavi ====> Facebook LoginView onCreate...");

        super.onCreate(savedInstanceState);

        // The SDK is initialized once per process; later launches skip this step.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }


        // Create a callbackManager to handle the login response.
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the new callbackManager before the login request, so the
        // result of that request is routed to it.
        AddEvent();


        // Not login will need return login result!!!!
        // 如果未登陆需要先去执行登陆操作！！！！
        Log.d(TAG, "Tavi ====> DoLoginIn isCurrentAccessTokenActive = false! go on login require...");
        // 启动验证登陆请求
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Tavi ====>LoginView onDestroy...");

        // The result is sent to LoginMgr here rather than in OnSignCallBack, so Unity hears of it
        // only once the login screen has closed. The message may be null, which LoginMgr handles.
        DoReturnMsg();
        // A tracker still waiting for the profile is stopped, so it holds no closed activity.
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Tavi ====> onActivityResult requestCode = " + requestCode + ",resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the SDK login screen's result to the callback registered in AddEvent; without
        // this, onSuccess, onCancel and onError would not run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void DoInit() {
        Log.d(TAG, "Tavi ====> Facebook Login DoInit");
    }

    private void AddEvent(){

        // Event handled
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(final LoginResult result) {
                        Log.d(TAG, "Tavi ====> DoLoginIn onSuccess");
                        mLoginResult = result;
                        // Back to UnityPlatform

                        AccessToken accessToken = mLoginResult.getAccessToken();

                        // This local message shadows the static field; OnSignCallBack copies it
                        // there.
                        final SignCallBackMsg callBackMsg = new SignCallBackMsg();
                        callBackMsg.state = true;
                        callBackMsg.token = accessToken.getToken();

                        // The token is ready at once, but the profile may load later. The tracker
                        // delays the report until the first profile change, so GetUserName and
                        // GetPhotoUrl have data when LoginMgr logs them.
                        if (Profile.getCurrentProfile() == null) {
                            Log.d(TAG, "Tavi ====> Waiting Profile()");
                            // Wait Profile Created ... because Profile created slowly.
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(
                                        Profile oldProfile,
                                        Profile currentProfile) {
                                    // Stops after the first change so the message is reported
                                    // once.
                                    mProfileTracker.stopTracking();
                                    OnSignCallBack(callBackMsg);
                                }
                            };
                        } else {
                            OnSignCallBack(callBackMsg);
                        }

                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Tavi ====> DoLoginIn onCancel");

                        SignCallBackMsg callBackMsg = new SignCallBackMsg();
                        callBackMsg.state = false;
                        callBackMsg.errorMsg = "cancel";
                        OnSignCallBack(callBackMsg);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(TAG, "Tavi ====> DoLoginIn onError");

                        SignCallBackMsg callBackMsg = new SignCallBackMsg();
                        callBackMsg.state = false;
                        callBackMsg.errorMsg = e.getMessage();
                        OnSignCallBack(callBackMsg);

                        e.printStackTrace();

                    }
                });

    }

    @Override
    public void DoLogin() {
        Log.d(TAG, "Tavi ====> DoLoginIn Require...");

        if (IsLogin()) {
            Log.d(TAG, "Tavi ====> DoLoginIn isCurrentAccessTokenActive = true! return already exist...");

            // Assigns the static field directly, and DoReturnMsg then sends it immediately because
            // no login screen was opened.
            callBackMsg = new SignCallBackMsg();
            callBackMsg.state = true;
            callBackMsg.token = GetAssetToken();
            OnSignCallBack(callBackMsg);
            DoReturnMsg();
        } else {
            // Launches a fresh activity instance of this class; that instance, not this one,
            // performs the SDK login.
            Intent intent = new Intent(LoginMgr.sActivity, FacebookLoginMgr.class);
            LoginMgr.sActivity.startActivity(intent);
        }
    }

    @Override
    public void DoLogout() {
        Log.d(TAG, "Tavi ====> DoLoginOut Require...");
        LoginManager.getInstance().logOut();

        // Reset Params.
        callbackManager = null;
        mLoginResult = null;
        callBackMsg = null;
    }

    @Override
    public void OnSignCallBack(SignCallBackMsg callBackMsg) {
        callBackMsg.type = LoginTypeEnum.FACEBOOK;
        FacebookLoginMgr.callBackMsg = callBackMsg;
        // Closing the activity triggers onDestroy, which delivers the stored message.
        finish();
    }

    @Override
    public String GetAssetToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            // No token means not logged in, reported as an empty string.
            return "";
        }
        return accessToken.getToken();
    }

    @Override
    public String GetUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return "";
        }
        return accessToken.getUserId();
    }

    @Override
    public String GetUserName() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            return "";
        }
        return profile.getName();
    }

    @Override
    public String GetPhotoUrl() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            return "";
        }
        // Asks for a 300 by 300 picture URI.
        return profile.getProfilePictureUri(300, 300).toString();
    }

    public static void DoReturnMsg() {
        LoginMgr.INSTANCE.OnSignCallBack(callBackMsg);
    }

    @Override
    public boolean IsLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    @Override
    public int GetGender() {
        // Gender is not provided; -1 matches what LoginMgr returns for an unconfigured type.
        return -1;
    }
}
