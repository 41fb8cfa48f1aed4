/*
 * Avatar-upload reply of a message, a HeadResultInfo and an error code.
 */
package com.elnorio.mengmutong.bean;

public class UpHeadImageResultInfo {
    private String errorMessage;
    private HeadResultInfo result;
    private int errorCode;

    /**
     * Unlike the other result beans, this one can also be built in code from all three values.
     */
    public UpHeadImageResultInfo(String errorMessage, HeadResultInfo result, int errorCode) {
        this.errorMessage = errorMessage;
        this.result = result;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public HeadResultInfo getResult() {
        return result;
    }
}
