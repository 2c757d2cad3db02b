/*
 * Keeps one ILoginMgr per login type named in the JSON config and routes integer-coded calls to
 * it. DoInit(String) must be called first: it stores the Unity activity, parses the config, builds
 * the managers and initializes each one. Each query converts the code with LoginConfigHelper and
 * falls back to an empty string, false or -1 when that type was not configured. The Facebook and
 * Google managers send their results to OnSignCallBack, which serializes the message and sends it
 * to Unity.
 */
package com.renbezo.login.entity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.renbezo.login.ILoginHelper;
import com.renbezo.login.ILoginMgr;
import com.renbezo.login.constant.LoginTypeEnum;
import com.renbezo.login.model.LoginConfig;
import com.renbezo.login.model.LoginConfigHelper;
import com.renbezo.login.model.SignCallBackMsg;
import com.renbezo.unitool.UniToolMgr;
import com.renbezo.unitool.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 处理ILoginMgr登陆管理
 */
public class LoginMgr implements ILoginHelper {

    private static final String TAG = "LoginMgr";

    /**
     * Single shared instance, through which the platform managers report results.
     */
    public static final LoginMgr INSTANCE = new LoginMgr();

    /**
     * The Unity activity, used by the managers as the context for starting login activities and
     * reading resources.
     */
    public static Activity sActivity;

    /**
     * One manager per type; a type listed twice keeps the last instance created.
     */
    private static HashMap<LoginTypeEnum, ILoginMgr> mgrList = new HashMap<>();

    private static boolean hadInit = false;

    private static LoginConfig config = new LoginConfig();

    public void DoInit(String data) {
        Log.d(TAG, "Tavi ====> DoInit");

        // Later calls return at once, so the map is built only once. hadInit is set before
        // parsing, so even a call that fails partway is not repeated.
        if (hadInit) {
            return;
        }
        hadInit = true;

        // 保存当前Activity，用于支持跳转到其他登陆页面;
        // 保存当前支持的登陆方式列表
        sActivity = UnityPlayer.currentActivity;
        // The parsed config replaces the default instance, whose class serves as the target type.
        config = JsonUtil.fromJson(data, config.getClass());
        LoginTypeEnum loginTypeEnum;
        for (int i = 0; i < config.loginTypeList.length; i++) {
            // Each configured code becomes an enum value; DEFAULT reaches the default case and
            // gets no manager.
            loginTypeEnum = LoginConfigHelper.GetLoginType(config.loginTypeList[i]);
            switch (loginTypeEnum) {

                case FACEBOOK:
                    mgrList.put(loginTypeEnum, new FacebookLoginMgr());
                    break;

                case GOOGLE:
                    mgrList.put(loginTypeEnum, new GoogleLoginMgr());
                    break;
                case TWITTER:
                    mgrList.put(loginTypeEnum, new TwitterLoginMgr());
                    break;
                default:
                    break;
            }
        }
        // The managers are initialized only after all of them have been created.
        DoInit();
    }

    @Override
    public void DoInit() {
        Log.d(TAG, "Tavi ====> DoInit");
        for (Map.Entry<LoginTypeEnum, ILoginMgr> entry : mgrList.entrySet()) {

            ILoginMgr loginMgr = entry.getValue();
            loginMgr.DoInit();
            String token = loginMgr.GetAssetToken();
            // Logs only whether a token exists, never the token itself.
            Log.d(TAG, "DoInit: Token = " + (TextUtils.isEmpty(token) ? "<empty>" : "<hidden>"));
        }
    }


    @Override
    public void DoLogin(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        Log.d(TAG, "Tavi ====> DoLogin");

        // An unconfigured type is ignored, so no login message reaches Unity.
        if (mgrList.containsKey(loginTypeEnum)) {
            mgrList.get(loginTypeEnum).DoLogin();
        }
    }

    @Override
    public void DoLogout(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        Log.d(TAG, "Tavi ====> DoLogout");
        if (mgrList.containsKey(loginTypeEnum)) {
            mgrList.get(loginTypeEnum).DoLogout();
        }
    }


    @Override
    public boolean IsLogin(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        Log.d(TAG, "Tavi ====> IsLogin");

        if (mgrList.containsKey(loginTypeEnum)) {
            return mgrList.get(loginTypeEnum).IsLogin();
        }

        return false;
    }

    @Override
    public String GetAssetToken(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        Log.d(TAG, "Tavi ====> GetAssetToken");

        if (mgrList.containsKey(loginTypeEnum)) {
            return mgrList.get(loginTypeEnum).GetAssetToken();
        }
        return "";

    }

    @Override
    public String GetUserId(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        String res = "";

        if (mgrList.containsKey(loginTypeEnum)) {
            res = mgrList.get(loginTypeEnum).GetUserId();
        }
        Log.d(TAG, "Tavi ====> type = " + loginTypeEnum + ", GetUserId: " + res);
        return res;
    }
    @Override
    public String GetUserName(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        String res = "";
        if (mgrList.containsKey(loginTypeEnum)) {
            res = mgrList.get(loginTypeEnum).GetUserName();
        }
        Log.d(TAG, "Tavi ====> type = " + loginTypeEnum + ", GetUserName: " + res);
        return res;
    }
    @Override
    public String GetPhotoUrl(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        String res = "";
        if (mgrList.containsKey(loginTypeEnum)) {
            res = mgrList.get(loginTypeEnum).GetPhotoUrl();
        }
        Log.d(TAG, "Tavi ====> type = " + loginTypeEnum + ", GetPhotoUrl: " + res);
        return res;
    }

    @Override
    public int GetGender(int type) {
        LoginTypeEnum loginTypeEnum = LoginConfigHelper.GetLoginType(type);
        Log.d(TAG, "Tavi ====> GetGender");
        if (mgrList.containsKey(loginTypeEnum)) {
            return mgrList.get(loginTypeEnum).GetGender();
        }

        return -1;
    }

    @Override
    public void OnSignCallBack(SignCallBackMsg callBackMsg) {
        // A null message can arrive from Facebook's onDestroy when no result was stored. It is
        // reported as a Facebook failure.
        if (callBackMsg == null) {
            callBackMsg = new SignCallBackMsg();
            callBackMsg.state = false;
            callBackMsg.type = LoginTypeEnum.FACEBOOK;
        }

        // Unity receives the message before the debug reads below.
        String msg = JsonUtil.toJson(callBackMsg);
        Log.d(TAG, "Tavi ====> OnSignCallBack state = " + callBackMsg.state);

        UniToolMgr.SendMessageToUnity(UniToolMgr.LoginMsgTypeConstant, msg);

        // Debug
        int type = LoginConfigHelper.GetLoginTypeCode(callBackMsg.type);
        String token = GetAssetToken(type);
        String userId = GetUserId(type);
        String userName = GetUserName(type);
        String photoUrl = GetPhotoUrl(type);
        Log.d(TAG, "Tavi ===> OnSignCallBack: Token = " + (TextUtils.isEmpty(token) ? "<empty>" : "<hidden>"));
        Log.d(TAG, "Tavi ===> OnSignCallBack: userId = " + userId);
        Log.d(TAG, "Tavi ===> OnSignCallBack: userName = " + userName);
        Log.d(TAG, "Tavi ===> OnSignCallBack: photoUrl = " + photoUrl);

    }
}
