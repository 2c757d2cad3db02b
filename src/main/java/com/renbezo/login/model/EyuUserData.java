/*
 * Plain holder for a user's id, name, email and picture.
 */
package com.renbezo.login.model;

// 用户信息
public class EyuUserData {
    public String id;
    public String name;
    public String email;
    public String picture;
}
