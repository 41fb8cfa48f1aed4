/*
 * Reorders its method, params and token arguments to method, token, params for BaseBean.
 */
package com.elnorio.mengmutong.bean;

public class ExitLoginInfo extends BaseBean<PlatfromInfo> {
    public ExitLoginInfo(String method, PlatfromInfo params, String token) {
        super(method, token, params);
    }
}
