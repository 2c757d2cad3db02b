/*
 * Holds the list of integer login type codes an app offers.
 */
package com.renbezo.login.model;

// 应用所使用的登录方式列表
public class LoginConfig {
    public int[] loginTypeList;
}
