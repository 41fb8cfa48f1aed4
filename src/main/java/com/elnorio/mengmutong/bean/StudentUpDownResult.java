/*
 * Reply pairing an error code with one StudentUpDownInfo.
 */
package com.elnorio.mengmutong.bean;

public class StudentUpDownResult {
    private int errorCode;
    private StudentUpDownInfo result;

    public int getErrorCode() {
        return errorCode;
    }

    public StudentUpDownInfo getResult() {
        return result;
    }
}
