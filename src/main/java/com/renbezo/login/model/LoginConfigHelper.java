/*
 * Converts between integer login codes and LoginTypeEnum values, in both directions.
 */
package com.renbezo.login.model;

import com.renbezo.login.constant.LoginTypeEnum;

// 用于处理登录渠道枚举和配置文件的选型对应
public class LoginConfigHelper {
    //根据渠道选项来确定登录枚举值
    public static LoginTypeEnum GetLoginType(int type) {
        // Codes 1 to 3 map to the three named types; any other code, including 0, gives DEFAULT,
        // so GetLoginTypeCode(GetLoginType(7)) returns 0.
        switch (type) {
            case 1:
                return (LoginTypeEnum.FACEBOOK);
            case 2:
                return (LoginTypeEnum.GOOGLE);
            case 3:
                return (LoginTypeEnum.TWITTER);
        }
        return (LoginTypeEnum.DEFAULT);
    }

    public static int GetLoginTypeCode(LoginTypeEnum type) {
        switch (type) {
            case FACEBOOK:
                return (1);
            case GOOGLE:
                return (2);
            case TWITTER:
                return (3);
        }
        return (0);
    }
}
