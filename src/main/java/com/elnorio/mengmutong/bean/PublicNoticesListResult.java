/*
 * Reply pairing an error code with one page of notices in PublicNoticesResultData.
 */
package com.elnorio.mengmutong.bean;

public class PublicNoticesListResult {
    private int errorCode;
    private PublicNoticesResultData result;

    public int getErrorCode() {
        return errorCode;
    }

    public PublicNoticesResultData getResult() {
        return result;
    }
}
