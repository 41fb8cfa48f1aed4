/*
 * Pairs a TeacherInfo with a changeable selected flag. This lets a list of teachers track which
 * entries are checked without changing TeacherInfo itself.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class TeacherSelectInfo {

    private TeacherInfo teacherInfo;
    private boolean isSelected;

    public TeacherSelectInfo(TeacherInfo teacherInfo, boolean isSelected) {
        this.teacherInfo = teacherInfo;
        this.isSelected = isSelected;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
