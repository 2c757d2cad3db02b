/*
 * Runs Google sign-in and reports the outcome to LoginMgr. DoInit must run first on the instance
 * LoginMgr creates, because it builds the static sign-in client from the server_client_id string
 * resource. DoLogin reports at once when a cached, unexpired account exists; otherwise it starts
 * this class as an activity. That activity's onCreate launches the Google sign-in intent, and its
 * onActivityResult turns the returned account or ApiException into a message. OnSignCallBack
 * passes the message to LoginMgr immediately and then finishes, with the account kept in a static
 * field shared by both instances.
 */
package com.renbezo.login.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.renbezo.login.ILoginMgr;
import com.renbezo.login.constant.LoginTypeEnum;
import com.renbezo.login.model.SignCallBackMsg;

/**
 * @Description 处理Google登陆管理
 */
public class GoogleLoginMgr extends Activity implements ILoginMgr {

    private static final String TAG = "GoogleLoginMgr";

    /**
     * Request code for the sign-in intent; onActivityResult ignores any other code.
     */
    private static final int RC_SIGN_IN = 1;

    private static GoogleSignInClient mGoogleSignInClient;

    private static GoogleSignInAccount currentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Tavi ====> Google LoginView onCreate...");
        super.onCreate(savedInstanceState);

        // Refreshes the cached account before deciding, so an account signed in earlier is reused
        // without a new prompt.
        UpdateUser();
        if (!IsLogin()) {
            Log.d(TAG, "onStart: Do Real Login In");
            // Uses the client built by DoInit, so this depends on DoInit having run on the
            // LoginMgr instance.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            // Back unity Result
            final SignCallBackMsg callBackMsg = new SignCallBackMsg();
            callBackMsg.state = true;
            callBackMsg.token = currentUser.getIdToken();
            OnSignCallBack(callBackMsg);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Tavi ====>LoginView onDestroy...");
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }



    @Override
    public void DoInit() {
        Activity activity = LoginMgr.sActivity;

        Log.d(TAG, "Tavi ====> Google Login DoInit");

        // The client id is looked up by resource name at run time. If the app has no
        // server_client_id string, the id is 0 and getString throws.
        int defaultStringId = activity.getResources().getIdentifier("server_client_id",
                "string", activity.getPackageName());
        String clientId = activity.getApplication().getString(defaultStringId);
        Log.d(TAG, "onCreate: clientId is " + clientId);

        // requestIdToken makes the account carry the ID token that GetAssetToken returns.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestProfile()
                .requestEmail()
                .requestId()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

    }

    @Override
    public void DoLogin() {
        if (IsLogin()) {
            // Back unity Result
            SignCallBackMsg callBackMsg = new SignCallBackMsg();
            callBackMsg.state = true;
            callBackMsg.token = GetAssetToken();
            OnSignCallBack(callBackMsg);
        } else {
            Intent intent = new Intent(LoginMgr.sActivity, GoogleLoginMgr.class);
            LoginMgr.sActivity.startActivity(intent);
        }
    }

    @Override
    public void DoLogout() {
        // Before DoInit there is no client, so there is nothing to sign out of.
        if (mGoogleSignInClient == null) {
            return;
        }

        mGoogleSignInClient.signOut();
        currentUser = null;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, sending control
            // to the failure branch. On success the account is cached first, because GetAssetToken
            // reads it through IsLogin.
            currentUser = completedTask.getResult(ApiException.class);
            // Back Unity Result
            SignCallBackMsg callBackMsg = new SignCallBackMsg();
            callBackMsg.state = true;
            callBackMsg.token = GetAssetToken();
            OnSignCallBack(callBackMsg);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // The failure message carries the error text and status code; state is not assigned
            // here.
            SignCallBackMsg callBackMsg = new SignCallBackMsg();
            callBackMsg.errorMsg = e.getLocalizedMessage();
            callBackMsg.errorCode = e.getStatusCode();
            OnSignCallBack(callBackMsg);
        }
    }

    @Override
    public void OnSignCallBack(SignCallBackMsg callBackMsg) {
        callBackMsg.type = LoginTypeEnum.GOOGLE;
        // Delivered immediately, before the activity closes.
        LoginMgr.INSTANCE.OnSignCallBack(callBackMsg);
        finish();
    }



    @Override
    public boolean IsLogin() {
        // A null cache triggers a reload from GoogleSignIn. A cached but expired account yields
        // false without being cleared, so later calls keep returning false until UpdateUser or a
        // new sign-in replaces it.
        if (currentUser == null) {
            UpdateUser();
        }else {
            if (currentUser.isExpired()) {
                return false;
            }
        }
        return currentUser != null;
    }

    @Override
    public String GetAssetToken() {
        // Every getter returns an empty string when not logged in.
        if (!IsLogin()) {
            return "";
        }

        return currentUser.getIdToken();
    }

    @Override
    public String GetUserId() {
        if (!IsLogin()) {
            return "";
        }

        return currentUser.getId();
    }

    @Override
    public String GetUserName() {
        if (!IsLogin()) {
            return "";
        }

        return currentUser.getDisplayName();
    }

    @Override
    public String GetPhotoUrl() {
        if (!IsLogin()) {
            return "";
        }

        // An account without a photo gives "".
        return currentUser.getPhotoUrl() == null ? "" : currentUser.getPhotoUrl().toString();
    }

    private void UpdateUser() {
        // Check if user has signed in (non-null).
        currentUser = GoogleSignIn.getLastSignedInAccount(LoginMgr.sActivity);
        if (currentUser == null) {
            return;
        }
        // An expired account is treated as signed out.
        if (currentUser.isExpired()) {
            currentUser = null;
        }

    }

    @Override
    public int GetGender() {
        return -1;
    }
}
