/*
 * Serializable pair of a teacheruid and a picture address, both kept as Strings.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class TeacherBean implements Serializable {
    /**
     * teacheruid : 老师uid
     * picture : 照片地址
     */

    private String teacheruid;
    /**
     * teacheruid is a String, unlike the int ids in the other beans, so compare it with equals
     * rather than ==.
     */
    private String picture;

    public TeacherBean(String teacheruid, String picture) {
        this.teacheruid = teacheruid;
        this.picture = picture;
    }

    public String getTeacheruid() {
        return teacheruid;
    }

    public void setTeacheruid(String teacheruid) {
        this.teacheruid = teacheruid;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
