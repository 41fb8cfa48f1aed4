/*
 * Takes method, params and token, and hands them to BaseBean as method, token, params.
 */
package com.elnorio.mengmutong.bean;

public class DeviceTokenInfo extends BaseBean<DeviceParams> {
    public DeviceTokenInfo(String method, DeviceParams params, String token) {
        super(method, token, params);
    }
}
