/*
 * Carries a method name and a token, set only by the constructor; there are no accessors.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class BaseHotkeyBean implements Serializable {
    private String method;
    private String token;

    public BaseHotkeyBean(String method, String token) {
        this.method = method;
        this.token = token;
    }
}
