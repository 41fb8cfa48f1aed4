package com.elnorio.mengmutong.bean;

public class ChildrenMsgInfo {
    private int studentid;
    private String realname;
    private String schoolname;
    private String classname;

    public int getStudentid() {
        return studentid;
    }

    public String getRealname() {
        return realname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getClassname() {
        return classname;
    }
}
