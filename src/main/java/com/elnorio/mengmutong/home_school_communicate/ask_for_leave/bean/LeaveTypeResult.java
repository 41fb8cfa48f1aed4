/*
 * Wraps the list of LeaveTypeInfo under result; nothing in this class assigns it.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

import java.util.List;

public class LeaveTypeResult {
    private List<LeaveTypeInfo> result;

    public List<LeaveTypeInfo> getResult() {
        return result;
    }
}
