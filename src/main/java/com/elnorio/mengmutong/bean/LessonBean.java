/*
 * Holds eight string values, each with a getter and setter. There is no explicit constructor, so
 * every field starts as null until its setter runs. The class implements Serializable, so all
 * these fields take part in Java serialization.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class LessonBean implements Serializable {
    private String chapterid;
    private String lesson;
    private String playurl;
    private String lesson_title;
    private String chapter_time;
    /**
     * Kept as a String, so any status check is a string comparison made by the caller.
     */
    private String lesson_live_status;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Declared after its accessors, as liveurl is too. Java allows field declarations anywhere in
     * the class body, so the order has no effect.
     */
    private String share_url;

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getLesson_title() {
        return lesson_title;
    }

    public void setLesson_title(String lesson_title) {
        this.lesson_title = lesson_title;
    }

    public String getChapter_time() {
        return chapter_time;
    }

    public void setChapter_time(String chapter_time) {
        this.chapter_time = chapter_time;
    }

    public String getLesson_live_status() {
        return lesson_live_status;
    }

    public void setLesson_live_status(String lesson_live_status) {
        this.lesson_live_status = lesson_live_status;
    }

    public String getLiveurl() {
        return liveurl;
    }

    public void setLiveurl(String liveurl) {
        this.liveurl = liveurl;
    }

    private String liveurl;
}
