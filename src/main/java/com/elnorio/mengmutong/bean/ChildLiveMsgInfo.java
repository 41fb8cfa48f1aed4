/*
 * Read-only, Serializable record of a student, school, class, grade, subject and teacher, with a
 * frontend id and provider, a channel list of HisiMsgInfo, and domain, cpip, cpport and cpsip
 * Strings. Serializing it also serializes every channel element, which works only if each element
 * is Serializable.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ChildLiveMsgInfo implements Serializable {
    private int studentid;
    private String studentname;
    private String schoolname;
    private String classname;
    private String grade;
    private String subject;
    private String teachername;
    /**
     * This is an int here, while LiveClazzInfo keeps frontendid as a String, so moving it between
     * the two needs a conversion.
     */
    private int frontendid;
    private String frontend_provider;
    private List<HisiMsgInfo> channel;
    private String domain;
    private String cpip;
    private String cpport;
    private String cpsip;

    public int getStudentid() {
        return studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getClassname() {
        return classname;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeachername() {
        return teachername;
    }

    public int getFrontendid() {
        return frontendid;
    }

    public String getFrontend_provider() {
        return frontend_provider;
    }

    public List<HisiMsgInfo> getChannel() {
        return channel;
    }

    public String getDomain() {
        return domain;
    }

    public String getCpip() {
        return cpip;
    }

    public String getCpport() {
        return cpport;
    }

    public String getCpsip() {
        return cpsip;
    }
}
