/*
 * Teacher profile read from a reply: real name, avatar, title and introduction, with getters only.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class TeacherinfoBean implements Serializable {
    private String realname;
    private String avatar;
    private String teacher_title;
    private String introduce;

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTeacher_title() {
        return teacher_title;
    }

    public String getIntroduce() {
        return introduce;
    }
}
