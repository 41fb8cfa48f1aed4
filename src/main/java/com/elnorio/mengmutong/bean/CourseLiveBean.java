/*
 * Serializable, read-only record whose every field is a String, courseid and amount included, so
 * any numeric use needs parsing. LoveCourseDetailResultInfo keeps courseid as an int instead.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CourseLiveBean implements Serializable {
    private String courseid;
    private String t;
    private String title;
    private String realname;
    private String coverpic;
    private String amount;
    private String course_members;

    public String getCourseid() {
        return courseid;
    }

    public String getT() {
        return t;
    }

    public String getTitle() {
        return title;
    }

    public String getRealname() {
        return realname;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public String getAmount() {
        return amount;
    }

    public String getCourse_members() {
        return course_members;
    }
}
