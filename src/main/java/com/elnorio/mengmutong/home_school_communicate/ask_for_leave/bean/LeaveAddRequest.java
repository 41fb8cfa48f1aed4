package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

/**
 * The edit request without an id (Gson leaves the null id out).
 */
public class LeaveAddRequest extends LeaveEditRequest {

    public LeaveAddRequest(String method, String token, String student_id, String teacher_id, String start_time, String end_time, String content, String type, String attachment_ids) {
        super(method, token, null, student_id, teacher_id, start_time, end_time, content, type, attachment_ids);
    }
}
