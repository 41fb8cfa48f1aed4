/*
 * Holds the detail of one zuoye record: ids, names, status, content, display time text and color,
 * an expiry flag, media paths and a list of attachment strings. Every field is set at once by the
 * single constructor and then read or replaced one at a time through its own getter and setter. No
 * value is checked or derived, so the object reflects exactly what it was given.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class HomeworkDetailInfo {
    /**
     * Several ids sit side by side as ints; zuoye_student_id and student_ucenter_uid are kept
     * apart from zuoye_id, ucenter_uid and user_id.
     */
    private int zuoye_id;
    private int ucenter_uid;
    private int user_id;
    /**
     * subject is an int code, while subject_name and subject_short_name carry text; nothing here
     * keeps them consistent with each other.
     */
    private int subject;
    private String real_name;
    private int status;
    private String content;
    private int zuoye_student_id;
    private int student_ucenter_uid;
    private String student_real_name;
    private String subject_name;
    private String subject_short_name;
    /**
     * display_time_color is an int and display_time_text a string; they are stored separately and
     * can be set independently.
     */
    private int display_time_color;
    private String display_time_text;
    /**
     * is_expire is an int rather than a boolean, so any value, not just 0 and 1, is accepted.
     */
    private int is_expire;
    private String video_path;
    private String audio_path;//音频地址
    /**
     * The constructor and setter store the caller's list itself, not a copy.
     */
    private List<String> attach;

    /**
     * Takes eighteen arguments in field order; many neighbours share a type, such as
     * zuoye_student_id and student_ucenter_uid or video_path and audio_path, so a swapped pair
     * compiles and stores values in the wrong fields.
     */
    public HomeworkDetailInfo(int zuoye_id, int ucenter_uid, int user_id, int subject, String real_name, int status, String content, int zuoye_student_id, int student_ucenter_uid, String student_real_name, String subject_name, String subject_short_name, int display_time_color, String display_time_text, int is_expire, String video_path, String audio_path, List<String> attach) {
        this.zuoye_id = zuoye_id;
        this.ucenter_uid = ucenter_uid;
        this.user_id = user_id;
        this.subject = subject;
        this.real_name = real_name;
        this.status = status;
        this.content = content;
        this.zuoye_student_id = zuoye_student_id;
        this.student_ucenter_uid = student_ucenter_uid;
        this.student_real_name = student_real_name;
        this.subject_name = subject_name;
        this.subject_short_name = subject_short_name;
        this.display_time_color = display_time_color;
        this.display_time_text = display_time_text;
        this.is_expire = is_expire;
        this.video_path = video_path;
        this.audio_path = audio_path;
        this.attach = attach;
    }

    public int getZuoye_id() {
        return zuoye_id;
    }

    public void setZuoye_id(int zuoye_id) {
        this.zuoye_id = zuoye_id;
    }

    public int getUcenter_uid() {
        return ucenter_uid;
    }

    public void setUcenter_uid(int ucenter_uid) {
        this.ucenter_uid = ucenter_uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getZuoye_student_id() {
        return zuoye_student_id;
    }

    public void setZuoye_student_id(int zuoye_student_id) {
        this.zuoye_student_id = zuoye_student_id;
    }

    public int getStudent_ucenter_uid() {
        return student_ucenter_uid;
    }

    public void setStudent_ucenter_uid(int student_ucenter_uid) {
        this.student_ucenter_uid = student_ucenter_uid;
    }

    public String getStudent_real_name() {
        return student_real_name;
    }

    public void setStudent_real_name(String student_real_name) {
        this.student_real_name = student_real_name;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_short_name() {
        return subject_short_name;
    }

    public void setSubject_short_name(String subject_short_name) {
        this.subject_short_name = subject_short_name;
    }

    public int getDisplay_time_color() {
        return display_time_color;
    }

    public void setDisplay_time_color(int display_time_color) {
        this.display_time_color = display_time_color;
    }

    public String getDisplay_time_text() {
        return display_time_text;
    }

    public void setDisplay_time_text(String display_time_text) {
        this.display_time_text = display_time_text;
    }

    public int getIs_expire() {
        return is_expire;
    }

    public void setIs_expire(int is_expire) {
        this.is_expire = is_expire;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object; it is null
     * if null was passed in.
     */
    public List<String> getAttach() {
        return attach;
    }

    public void setAttach(List<String> attach) {
        this.attach = attach;
    }
}
