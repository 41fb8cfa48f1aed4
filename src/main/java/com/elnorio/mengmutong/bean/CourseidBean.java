/*
 * Holds a courseid and an islive flag as ints, with getters and setters for both.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CourseidBean implements Serializable {
    private int courseid;
    private int islive;

    /**
     * Leaves islive at the int default of 0; the two-argument constructor sets both fields.
     */
    public CourseidBean(int courseid) {
        this.courseid = courseid;
    }

    public CourseidBean(int courseid, int islive) {
        this.courseid = courseid;
        this.islive = islive;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public int getIslive() {
        return islive;
    }

    public void setIslive(int islive) {
        this.islive = islive;
    }
}
