/*
 * Holds a teacher's id and name as strings, exposed only through getters and never set here.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class TeacherInfo {
    private String teacher_id;
    private String teacher_name;

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }
}
