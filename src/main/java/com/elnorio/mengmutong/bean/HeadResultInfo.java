/*
 * Holds one avatar String, set by the constructor and read through its getter.
 */
package com.elnorio.mengmutong.bean;

public class HeadResultInfo {
    private String avatar;

    public HeadResultInfo(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
