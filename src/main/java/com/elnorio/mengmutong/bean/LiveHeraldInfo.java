/*
 * Read-only record of five Strings: title, lesson_index, lesson_title, start_time_desc and
 * coverpic. lesson_index is text, so ordering lessons by number needs parsing.
 */
package com.elnorio.mengmutong.bean;

public class LiveHeraldInfo {
    private String title;
    private String lesson_index;
    private String lesson_title;
    private String start_time_desc;
    private String coverpic;

    public String getTitle() {
        return title;
    }

    public String getLesson_index() {
        return lesson_index;
    }

    public String getLesson_title() {
        return lesson_title;
    }

    public String getStart_time_desc() {
        return start_time_desc;
    }

    public String getCoverpic() {
        return coverpic;
    }
}
