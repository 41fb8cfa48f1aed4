/*
 * Subject id and name, set by the constructor and exposed through getters.
 */
package com.elnorio.mengmutong.bean;

public class SubjectInfo {
    private int id;
    private String name;

    public SubjectInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
