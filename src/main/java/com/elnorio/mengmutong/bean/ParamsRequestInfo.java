/*
 * Request envelope of a method name, a params object of any type and a token, all fixed at
 * construction.
 */
package com.elnorio.mengmutong.bean;

public class ParamsRequestInfo {
    private String method;
    private Object params;
    private String token;

    public ParamsRequestInfo(String method, Object params, String token) {
        this.method = method;
        this.params = params;
        this.token = token;
    }
}
