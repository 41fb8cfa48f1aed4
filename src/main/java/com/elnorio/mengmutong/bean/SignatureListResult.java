/*
 * Reply pairing an error code with a list of SignatureInfo.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class SignatureListResult {
    private int errorCode;
    private List<SignatureInfo> result;

    public int getErrorCode() {
        return errorCode;
    }

    public List<SignatureInfo> getResult() {
        return result;
    }
}
