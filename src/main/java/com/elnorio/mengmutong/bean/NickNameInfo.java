/*
 * Wraps one nickname string, set only by the constructor.
 */
package com.elnorio.mengmutong.bean;

public class NickNameInfo {
    private String nickname;

    public NickNameInfo(String nickname) {
        this.nickname = nickname;
    }
}
