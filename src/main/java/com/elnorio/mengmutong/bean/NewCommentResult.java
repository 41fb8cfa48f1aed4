/*
 * Reply pairing an error code with a list of NewCommentInfo; the list is null unless the reply
 * filled it.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class NewCommentResult {
    private int errorCode;
    private List<NewCommentInfo> result;

    public int getErrorCode() {
        return errorCode;
    }

    public List<NewCommentInfo> getResult() {
        return result;
    }
}
