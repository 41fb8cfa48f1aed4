/*
 * Mutable holder of four Strings, method, resultCode, url and sipUid, each with a getter and a
 * setter. resultCode is a String, so checking it means comparing text rather than numbers, and any
 * field that was never set reads null.
 */
package com.elnorio.mengmutong.bean;

public class LiveSipInfo {
    private String method;
    private String resultCode;
    private String url;
    private String sipUid;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSipUid() {
        return sipUid;
    }

    public void setSipUid(String sipUid) {
        this.sipUid = sipUid;
    }
}
