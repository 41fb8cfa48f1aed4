/*
 * A read-only leave record: ids, times, type, status, names and result all held as strings, plus a
 * list of attachments.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

import java.util.List;

public class LeaveDetailInfo {
    private String id;
    private String student_id;
    private String teacher_id;
    /**
     * Times are kept as text; nothing here parses them, so callers compare or format them
     * themselves.
     */
    private String start_time;
    private String end_time;
    private String type;
    private String content;
    private String type_desc;
    private String student_name;
    private String teacher_name;
    private String start_time_week;
    private String end_time_week;
    /**
     * A string, not a number; callers must compare it as text.
     */
    private String status;
    private String status_desc;
    private String result;
    /**
     * Nothing here sets a default, so it is null unless the reply supplies a list.
     */
    private List<AttachInfo> attach_list;

    public String getId() {
        return id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getType_desc() {
        return type_desc;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getStart_time_week() {
        return start_time_week;
    }

    public String getEnd_time_week() {
        return end_time_week;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getResult() {
        return result;
    }

    public List<AttachInfo> getAttach_list() {
        return attach_list;
    }

    /**
     * Static, so items exist without an outer record; its two public fields are read directly,
     * with no getters.
     */
    public static class AttachInfo {
        public String id;
        public String file_path;
    }
}
