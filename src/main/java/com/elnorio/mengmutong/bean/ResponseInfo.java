/*
 * Reply reduced to its error code alone.
 */
package com.elnorio.mengmutong.bean;

public class ResponseInfo {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
