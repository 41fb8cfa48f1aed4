/*
 * Read-only record of student and class ids and names, teacher name, frontendid and coverimg.
 * studentid and classid are ints, while frontendid is a String here but an int in
 * ChildLiveMsgInfo.
 */
package com.elnorio.mengmutong.bean;

public class LiveClazzInfo {
    private int studentid;
    private String studentname;
    private int classid;
    private String classname;
    private String teachername;
    private String frontendid;
    private String coverimg;

    public int getStudentid() {
        return studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public int getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getFrontendid() {
        return frontendid;
    }

    public String getCoverimg() {
        return coverimg;
    }
}
