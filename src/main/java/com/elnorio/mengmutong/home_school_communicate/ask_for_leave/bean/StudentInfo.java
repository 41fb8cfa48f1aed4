/*
 * Holds a student's id and name as strings, exposed only through getters and never set here.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class StudentInfo {
    private String student_id;
    private String student_name;

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }
}
