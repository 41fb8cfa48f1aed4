/*
 * Serializable, read-only course record. title, description, coverpic, grade_name, subject_name
 * and comment_score are Strings, while comment_count, count_study and is_favorite are ints. It has
 * no setters or constructor arguments, so its values come from outside the class, and any int left
 * unfilled reads 0.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CourseInfoBean implements Serializable {
    private String title;
    private String description;
    private String coverpic;
    private String grade_name;
    private String subject_name;
    private String comment_score;
    private int comment_count;
    private int count_study;
    private int is_favorite;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getComment_score() {
        return comment_score;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getCount_study() {
        return count_study;
    }

    public int getIs_favorite() {
        return is_favorite;
    }
}
