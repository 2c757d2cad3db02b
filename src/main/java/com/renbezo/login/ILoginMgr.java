package com.renbezo.login;

import com.renbezo.login.model.SignCallBackMsg;

public interface ILoginMgr {

    /**
     * 初始化
     */
    void DoInit();

    /**
     * 登陆
     */
    void DoLogin();

    /**
     * 退出登陆
     */
    void DoLogout();

    /**
     * 当前是否已经登陆
     *
     * @return 是否已经登陆
     */
    boolean IsLogin();

    /**
     * 得到用户ID
     *
     * @return 用户ID
     */
    String GetUserId();

    /**
     * 获取用户名称
     *
     * @return 用户名称
     */
    String GetUserName();

    /**
     * 获取用户性别
     *
     * @return 性别
     */
    int GetGender();

    /**
     * 获取头像url
     *
     * @return 头像地址
     */
    String GetPhotoUrl();

    /**
     * 获取验证token
     *
     * @return 授权token
     */
    String GetAssetToken();

    /**
     * 登陆返回
     *
     * @param msg 登陆结果
     */
    void OnSignCallBack(SignCallBackMsg msg);
}
