/*
 * Reply with an error code, an error message and a list of NoticesReslutChildInfo; no field is
 * given a default, so each stays null or zero unless filled.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class NewNoticesResultInfo {
    private int errorCode;
    private String errorMessage;
    private List<NoticesReslutChildInfo> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<NoticesReslutChildInfo> getResult() {
        return result;
    }
}
