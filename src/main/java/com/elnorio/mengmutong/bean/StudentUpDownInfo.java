/*
 * Like state read from a reply: a like flag, a name and a count.
 */
package com.elnorio.mengmutong.bean;

public class StudentUpDownInfo {
    /**
     * An int flag here, while SuperintendentCommentBean keeps is_like as a string.
     */
    private int is_like;
    private String name;
    private int num;

    public int getIs_like() {
        return is_like;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
