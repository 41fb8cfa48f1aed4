/*
 * Holds a method name and untyped params, both set only by the constructor.
 */
package com.elnorio.mengmutong.bean;

public class BaseUserBean {
    private String method;
    private Object params;

    public BaseUserBean(String method, Object params) {
        this.method = method;
        this.params = params;
    }
}
