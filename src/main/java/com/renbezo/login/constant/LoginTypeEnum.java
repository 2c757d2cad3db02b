package com.renbezo.login.constant;

/**
 * @ClassName LoginTypeEnum
 * @Description These are supported login type.
 * 已支持登陆方式列表
 */
public enum LoginTypeEnum {
    /**
     * LoginMgr registers no manager for it; lookups return empty defaults.
     */
    DEFAULT,  // 默认值没用
    FACEBOOK, // facebook登陆
    GOOGLE,   // google登陆
    TWITTER   // twitter登陆
}
