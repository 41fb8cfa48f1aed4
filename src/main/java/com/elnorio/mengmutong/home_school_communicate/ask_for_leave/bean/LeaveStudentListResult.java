/*
 * Wraps a list of StudentInfo under result; it stays null until set from outside.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

import java.util.List;

public class LeaveStudentListResult {
    private List<StudentInfo> result;

    public List<StudentInfo> getResult() {
        return result;
    }
}
