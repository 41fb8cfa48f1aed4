/*
 * Read-only course record with an int courseid, plus title, coverpic, amount and course_members as
 * Strings. CourseLiveBean keeps courseid as a String instead.
 */
package com.elnorio.mengmutong.bean;

public class LoveCourseDetailResultInfo {
    private int courseid;
    private String title;
    private String coverpic;
    private String amount;
    private String course_members;

    public int getCourseid() {
        return courseid;
    }

    public String getTitle() {
        return title;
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
