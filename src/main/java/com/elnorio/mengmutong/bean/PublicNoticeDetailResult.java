/*
 * Reply pairing an error code with one PublicNoticeDetailData result.
 */
package com.elnorio.mengmutong.bean;

public class PublicNoticeDetailResult {
    private int errorCode;
    private PublicNoticeDetailData result;

    public int getErrorCode() {
        return errorCode;
    }

    public PublicNoticeDetailData getResult() {
        return result;
    }
}
