/*
 * Wraps a single int student id.
 */
package com.elnorio.mengmutong.bean;

public class StudentIdInfo {
    private int studentid;

    public StudentIdInfo(int studentid) {
        this.studentid = studentid;
    }
}
