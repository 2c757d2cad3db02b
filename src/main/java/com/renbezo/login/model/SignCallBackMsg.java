/*
 * Outcome of a sign-in attempt: success flag, token, login type and error details.
 */
package com.renbezo.login.model;

import com.renbezo.login.constant.LoginTypeEnum;

public class SignCallBackMsg {
    public boolean state;
    public String token;
    public LoginTypeEnum type;
    public String errorMsg;
    public int errorCode;
}
