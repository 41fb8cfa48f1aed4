/*
 * Holds a user name and password, set only by the constructor.
 */
package com.elnorio.mengmutong.bean;

public class UserInfo {
    private String user;
    private String pwd;

    public UserInfo(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }
}
