/*
 * Wraps one string set by the constructor, with no getter or setter.
 */
package com.elnorio.mengmutong.bean;

public class MethodBean {
    private String method;

    public MethodBean(String method) {
        this.method = method;
    }
}
