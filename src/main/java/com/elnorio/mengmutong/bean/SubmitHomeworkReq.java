/*
 * Homework submission: an id, text content and a URL, fixed at construction.
 */
package com.elnorio.mengmutong.bean;

public class SubmitHomeworkReq {
    private int id;
    private String content;
    private String url;

    public SubmitHomeworkReq(int id, String content, String url) {
        this.id = id;
        this.content = content;
        this.url = url;
    }
}
