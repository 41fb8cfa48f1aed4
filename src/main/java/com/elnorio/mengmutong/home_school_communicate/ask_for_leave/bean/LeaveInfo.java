/*
 * Holds one leave entry as string fields that can only be read through getters. Nothing here sets
 * or parses them, so each stays null until it is filled from outside, for example by reflection.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class LeaveInfo {
    private String id;
    /**
     * Kept as a raw string beside status_desc; the class does not relate the two.
     */
    private String status;
    private String type_desc;
    private String student_name;
    private String start_time_week;
    private String end_time_week;
    private String create_time;
    private String status_desc;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getType_desc() {
        return type_desc;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStart_time_week() {
        return start_time_week;
    }

    public String getEnd_time_week() {
        return end_time_week;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus_desc() {
        return status_desc;
    }
}
