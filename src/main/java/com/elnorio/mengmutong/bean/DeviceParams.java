/*
 * Pair of Strings, device_token then platform, fixed by the constructor with no getters.
 */
package com.elnorio.mengmutong.bean;

public class DeviceParams {
    private String device_token;
    private String platform;

    public DeviceParams(String device_token, String platform) {
        this.device_token = device_token;
        this.platform = platform;
    }
}
