/*
 * Pairs an int status with an ApkResponseBean.
 */
package com.elnorio.mengmutong.bean;

public class UpdateApk {
    private int status;
    private ApkResponseBean response;

    public int getStatus() {
        return status;
    }

    public ApkResponseBean getResponse() {
        return response;
    }
}
