/*
 * Student details read from a reply: real name, school, class and id.
 */
package com.elnorio.mengmutong.bean;

public class StudentMsgInfo {
    private String realname;
    private String schoolname;
    private String classname;
    /**
     * An int here, while other beans in this package hold ids as strings.
     */
    private int studentid;

    public String getRealname() {
        return realname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getClassname() {
        return classname;
    }

    public int getStudentid() {
        return studentid;
    }
}
