/*
 * Holds gradelevel, grade and time as strings plus a list of ChildSubjectMsgInfo entries, all set
 * at construction and exposed by getters and setters; toString prints every field.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class ChildCourseMsgInfo {
    private String gradelevel;
    private String grade;
    private String time;
    /**
     * The list is kept by reference, so edits made through getCourse change this object's
     * contents.
     */
    private List<ChildSubjectMsgInfo> course;

    public ChildCourseMsgInfo(String gradelevel, String grade, String time, List<ChildSubjectMsgInfo> course) {
        this.gradelevel = gradelevel;
        this.grade = grade;
        this.time = time;
        this.course = course;
    }

    public String getGradelevel() {
        return gradelevel;
    }

    public void setGradelevel(String gradelevel) {
        this.gradelevel = gradelevel;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<ChildSubjectMsgInfo> getCourse() {
        return course;
    }

    public void setCourse(List<ChildSubjectMsgInfo> course) {
        this.course = course;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and the course list is printed through its
        // own toString, which calls toString on each entry.
        return "ChildCourseMsgInfo{" +
                "gradelevel='" + gradelevel + '\'' +
                ", grade='" + grade + '\'' +
                ", time='" + time + '\'' +
                ", course=" + course +
                '}';
    }
}
