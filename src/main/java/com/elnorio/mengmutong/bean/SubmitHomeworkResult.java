/*
 * Reply pairing an error code with one SubmitHomeworkInfo.
 */
package com.elnorio.mengmutong.bean;

public class SubmitHomeworkResult {
    private int errorCode;
    private SubmitHomeworkInfo result;

    public int getErrorCode() {
        return errorCode;
    }

    public SubmitHomeworkInfo getResult() {
        return result;
    }
}
