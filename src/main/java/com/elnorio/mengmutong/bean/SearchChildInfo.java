/*
 * Request envelope like ParamsRequestInfo, but its params are typed as UserInfo.
 */
package com.elnorio.mengmutong.bean;

public class SearchChildInfo {
    private String method;
    private UserInfo params;
    private String token;

    public SearchChildInfo(String method, UserInfo params, String token) {
        this.method = method;
        this.params = params;
        this.token = token;
    }
}
