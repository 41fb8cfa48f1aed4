/*
 * Pairs an id with a content string for one leave type; both can only be read.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class LeaveTypeInfo {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
