/*
 * Reply with an error code, a message and one ChildrenMsgInfo result.
 */
package com.elnorio.mengmutong.bean;

public class SearchChildResultInfo {
    private int errorCode;
    private String errorMessage;
    private ChildrenMsgInfo result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ChildrenMsgInfo getResult() {
        return result;
    }
}
