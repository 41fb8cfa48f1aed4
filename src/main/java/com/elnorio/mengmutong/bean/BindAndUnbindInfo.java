/*
 * Takes method, params and token, but passes them to BaseBean as method, token, params.
 */
package com.elnorio.mengmutong.bean;

public class BindAndUnbindInfo extends BaseBean<Object> {
    public BindAndUnbindInfo(String method, Object params, String token) {
        super(method, token, params);
    }
}
