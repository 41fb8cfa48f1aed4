/*
 * Describes one course with string and int fields and no explicit constructor, so a new instance
 * starts with null strings and zero ints until setters fill it.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CourseBean implements Serializable {
    /**
     * courseid is a string here, while CourseidBean and FavoriteBean carry it as an int, so moving
     * it between them needs a conversion.
     */
    private String courseid;
    private String title;
    private String course_type;
    private String coverpic;
    /**
     * amount and count_buy are strings, whereas count_study is an int, so any arithmetic on the
     * first two needs parsing first.
     */
    private String amount;
    private String count_buy;
    private int count_study;
    /**
     * grade is an int here but a string in ChildCourseMsgInfo.
     */
    private int grade;
    private int chapter_time;//总课程时长

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCount_buy() {
        return count_buy;
    }

    public void setCount_buy(String count_buy) {
        this.count_buy = count_buy;
    }

    public int getCount_study() {
        return count_study;
    }

    public void setCount_study(int count_study) {
        this.count_study = count_study;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getChapter_time() {
        return chapter_time;
    }

    public void setChapter_time(int chapter_time) {
        this.chapter_time = chapter_time;
    }
}
