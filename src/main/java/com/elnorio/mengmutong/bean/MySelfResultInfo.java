/*
 * Reply holding an error code, a message and a MySelfMsgInfo result; with no setters, its fields
 * can be set only by reflection.
 */
package com.elnorio.mengmutong.bean;

public class MySelfResultInfo {
    private int errorCode;
    private String errorMessage;
    private MySelfMsgInfo result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public MySelfMsgInfo getResult() {
        return result;
    }
}
