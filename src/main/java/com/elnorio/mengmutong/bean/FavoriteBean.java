/*
 * Carries one int courseid, set only in the constructor, with no accessors.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
    private int courseid;

    public FavoriteBean(int courseid) {
        this.courseid = courseid;
    }
}
