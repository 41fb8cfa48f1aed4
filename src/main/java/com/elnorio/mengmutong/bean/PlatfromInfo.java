/*
 * Pairs an int platform code with a device token string.
 */
package com.elnorio.mengmutong.bean;

public class PlatfromInfo {
    private int platform;
    private String device_token;

    public PlatfromInfo(int platform, String device_token) {
        this.platform = platform;
        this.device_token = device_token;
    }
}
