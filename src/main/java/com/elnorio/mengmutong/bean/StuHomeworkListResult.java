/*
 * Reply pairing an error code with one page of homework data.
 */
package com.elnorio.mengmutong.bean;

public class StuHomeworkListResult {
    private int errorCode;
    private StuHomeworkListData result;

    public int getErrorCode() {
        return errorCode;
    }

    public StuHomeworkListData getResult() {
        return result;
    }
}
