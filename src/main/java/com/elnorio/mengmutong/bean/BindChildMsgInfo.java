/*
 * Describes one child with an int studentid, a name, an avatar and a space_url, all set through
 * the constructor and each with a getter and setter.
 */
package com.elnorio.mengmutong.bean;

public class BindChildMsgInfo {
    /**
     * Only studentid is numeric and so can never be null; the three other fields are strings
     * stored exactly as given, null included.
     */
    private int studentid;
    private String studentname;
    private String avatar;
    private String space_url;

    public BindChildMsgInfo(int studentid, String studentname, String avatar, String space_url) {
        this.studentid = studentid;
        this.studentname = studentname;
        this.avatar = avatar;
        this.space_url = space_url;
    }

    public int getStudentid() {
        return studentid;
    }

    public void setStudentid(int studentid) {
        this.studentid = studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSpace_url() {
        return space_url;
    }

    public void setSpace_url(String space_url) {
        this.space_url = space_url;
    }
}
