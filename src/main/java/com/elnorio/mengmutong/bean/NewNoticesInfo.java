/*
 * Same method, params and token shape as ParamsRequestInfo, under its own type; it adds no fields.
 */
package com.elnorio.mengmutong.bean;

public class NewNoticesInfo extends ParamsRequestInfo {

    public NewNoticesInfo(String method, Object params, String token) {
        super(method, params, token);
    }
}
