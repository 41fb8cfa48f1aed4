/*
 * Pair of int values, course_id then type, fixed at construction with no getters.
 */
package com.elnorio.mengmutong.bean;

public class AddLogReq {
    private int course_id;
    private int type;

    public AddLogReq(int course_id, int type) {
        this.course_id = course_id;
        this.type = type;
    }
}
