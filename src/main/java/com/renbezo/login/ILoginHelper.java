package com.renbezo.login;

import com.renbezo.login.model.SignCallBackMsg;

/**
 * LoginHelper 接口
 */
public interface ILoginHelper {

    /**
     * 初始化
     */
    void DoInit();

    /**
     * 登陆
     *
     * @param type 登陆类型
     */
    void DoLogin(int type);

    /**
     * 退出登陆
     *
     * @param type 登陆类型
     */
    void DoLogout(int type);

    /**
     * 当前是否已经登陆
     *
     * @param type 登陆类型
     * @return 是否已经登陆
     */
    boolean IsLogin(int type);

    /**
     * 得到用户ID
     *
     * @param type 登陆类型
     * @return 用户ID
     */
    String GetUserId(int type);

    /**
     * 获取用户名称
     *
     * @param type 登陆类型
     * @return 用户名称
     */
    String GetUserName(int type);

    /**
     * 获取用户性别
     *
     * @param type 登陆类型
     * @return 性别
     */
    int GetGender(int type);

    /**
     * 获取头像url
     *
     * @param type 登陆类型
     * @return 头像地址
     */
    public String GetPhotoUrl(int type);

    /**
     * 获取验证token
     *
     * @param type 登陆类型
     * @return 授权token
     */
    String GetAssetToken(int type);

    /**
     * 登陆返回处理
     *
     * @param msg signCallBackMsg
     */
    void OnSignCallBack(SignCallBackMsg msg);

}
