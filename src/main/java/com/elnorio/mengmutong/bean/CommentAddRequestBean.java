/*
 * Comment payload holding chapterid, content, score and is_anonymity, filled only through setters
 * and offering no getters. A setter that is never called leaves its int at 0, or content at null.
 */
package com.elnorio.mengmutong.bean;

public class CommentAddRequestBean {
    private int chapterid;
    private String content;
    private int score;
    private int is_anonymity;

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIs_anonymity(int is_anonymity) {
        this.is_anonymity = is_anonymity;
    }
}
