/*
 * Carries an edit request as a method name, a token and a nested Params object. Params holds the
 * record id, student and teacher ids, start and end times, content, type and attachment ids, all
 * as strings.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class LeaveEditRequest {

    private String method;
    private String token;
    private Params params;

    /**
     * Every argument is copied into a new Params, so the request is complete as soon as it is
     * constructed.
     */
    public LeaveEditRequest(String method, String token, String id, String student_id, String teacher_id, String start_time, String end_time, String content, String type, String attachment_ids) {
        this.method = method;
        this.token = token;
        params = new Params();
        params.id = id;
        params.student_id = student_id;
        params.teacher_id = teacher_id;
        params.start_time = start_time;
        params.end_time = end_time;
        params.content = content;
        params.type = type;
        params.attachment_ids = attachment_ids;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Params is an inner, non-static class, so creating one outside this class needs an enclosing
     * LeaveEditRequest instance.
     */
    public class  Params {
        public String student_id;
        public String teacher_id;
        public String start_time;
        public String end_time;
        public String content;
        public String type;
        public String attachment_ids;
        public String id;
    }
}
