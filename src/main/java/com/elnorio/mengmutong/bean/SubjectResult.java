/*
 * Reply with an error code, a message and a list of SubjectInfo.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class SubjectResult {
    private int errorCode;
    private String errorMessage;
    private List<SubjectInfo> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<SubjectInfo> getResult() {
        return result;
    }
}
