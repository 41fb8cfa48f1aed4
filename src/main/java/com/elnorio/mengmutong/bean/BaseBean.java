/*
 * Request envelope of method, token and params, where params is held as a plain Object so any
 * payload type fits.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class BaseBean<T> implements Serializable {
    @Override
    public String toString() {
        // Builds a readable form from all three fields, using the params object's own toString, or
        // the text null when params is null.
        return "BaseBean{" +
                "method='" + method + '\'' +
                ", token ='" + token + '\'' +
                ", params=" + params +
                '}';
    }

    private String method;
    private String token;
    /**
     * Typed as Object rather than T, so callers reading it back through getParams must cast it
     * themselves.
     */
    private Object params;

    public BaseBean(String method, String token, Object params) {
        this.method = method;
        this.token = token;
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public String getToken() {
        return token;
    }

    public Object getParams() {
        return params;
    }
}
