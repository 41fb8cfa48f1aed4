package com.elnorio.mengmutong.bean;

public class NewNoticesInfo {
    private String method;
    private Object params;
    private String token;

    public NewNoticesInfo(String method, Object params, String token) {
        this.method = method;
        this.params = params;
        this.token = token;
    }
}
