package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class LeaveAddRequest {
    private String method;
    private String token;
    private Params params;

    public LeaveAddRequest(String method, String token, String student_id, String teacher_id, String start_time, String end_time, String content, String type, String attachment_ids) {
        this.method = method;
        this.token = token;
        params = new Params();
        params.student_id = student_id;
        params.teacher_id = teacher_id;
        params.start_time = start_time;
        params.end_time = end_time;
        params.content = content;
        params.type = type;
        params.attachment_ids = attachment_ids;
    }

    public static class Params {
        public String student_id;
        public String teacher_id;
        public String start_time;
        public String end_time;
        public String content;
        public String type;
        public String attachment_ids;
    }
}
