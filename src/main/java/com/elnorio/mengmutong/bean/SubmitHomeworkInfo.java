/*
 * Holds the one int returned after a homework submission.
 */
package com.elnorio.mengmutong.bean;

public class SubmitHomeworkInfo {
    private int num;

    public int getNum() {
        return num;
    }
}
