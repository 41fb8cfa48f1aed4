/*
 * Serializable grade entry built from id, title and value Strings, all set by the constructor;
 * only title and value have getters.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class GradeBean implements Serializable {
    private String id;
    private String title;
    private String value;

    public GradeBean(String id, String title, String value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
