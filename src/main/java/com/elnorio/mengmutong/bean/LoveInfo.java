/*
 * Takes method, params and token, and passes them to BaseBean as method, token, params.
 */
package com.elnorio.mengmutong.bean;

public class LoveInfo extends BaseBean<LoveParamsInfo> {
    public LoveInfo(String method, LoveParamsInfo params, String token) {
        super(method, token, params);
    }
}
