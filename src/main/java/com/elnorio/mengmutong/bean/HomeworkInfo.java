/*
 * Carries one record of twenty-three values: integer identifiers and codes, free text, time
 * strings, media paths and a list of attachment strings. The constructor fills every field in one
 * call. Each field then has a plain getter and setter with no checks, conversion or derived
 * values, so readers get back exactly what the caller stored.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class HomeworkInfo {
    private int id;
    private int classes_id;
    private int student_id;
    private int student_ucenter_uid;
    /**
     * Stored as a raw int. No method restricts it to a set of values, so any meaning given to
     * particular numbers lives with the callers.
     */
    private int status;
    private String content;
    private int submit_uid;
    /**
     * This field and read_time, create_time and end_time are kept as strings and never parsed, so
     * nothing enforces a format or an order between them.
     */
    private String submit_time;
    private String read_time;
    /**
     * Held as a String rather than a number, so an empty or non-numeric value is stored as is, and
     * a reader must parse it before doing arithmetic.
     */
    private String score;
    private String read_content;
    private String student_real_name;
    private String student_header_pic;
    /**
     * subject holds an int code while subject_name and subject_short_name hold text. Each setter
     * updates only its own field, so changing one does not refresh the others.
     */
    private int subject;
    private String create_time;
    private String end_time;
    /**
     * Kept as ready text beside the int in display_time_color. Nothing recomputes either one from
     * the time strings, so changing end_time leaves both untouched.
     */
    private String display_time_text;
    private int display_time_color;
    private String subject_name;
    private String subject_short_name;
    private String video_path;
    private String audio_path;
    /**
     * The only collection field. It can be null, since neither the constructor nor setAttach
     * checks it.
     */
    private List<String> attach;

    /**
     * Argument order must match the field order exactly. Many neighbouring parameters share a
     * type, such as student_id and student_ucenter_uid, or submit_time and read_time, so a swapped
     * pair compiles without complaint and lands in the wrong field.
     */
    public HomeworkInfo(int id, int classes_id, int student_id, int student_ucenter_uid, int status, String content, int submit_uid, String submit_time, String read_time, String score, String read_content, String student_real_name, String student_header_pic, int subject, String create_time, String end_time, String display_time_text, int display_time_color, String subject_name, String subject_short_name, String video_path, String audio_path, List<String> attach) {
        this.id = id;
        this.classes_id = classes_id;
        this.student_id = student_id;
        this.student_ucenter_uid = student_ucenter_uid;
        this.status = status;
        this.content = content;
        this.submit_uid = submit_uid;
        this.submit_time = submit_time;
        this.read_time = read_time;
        this.score = score;
        this.read_content = read_content;
        this.student_real_name = student_real_name;
        this.student_header_pic = student_header_pic;
        this.subject = subject;
        this.create_time = create_time;
        this.end_time = end_time;
        this.display_time_text = display_time_text;
        this.display_time_color = display_time_color;
        this.subject_name = subject_name;
        this.subject_short_name = subject_short_name;
        this.video_path = video_path;
        this.audio_path = audio_path;
        // The list reference is stored, not copied, so later changes the caller makes to that list
        // show through getAttach.
        this.attach = attach;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClasses_id() {
        return classes_id;
    }

    public void setClasses_id(int classes_id) {
        this.classes_id = classes_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getStudent_ucenter_uid() {
        return student_ucenter_uid;
    }

    public void setStudent_ucenter_uid(int student_ucenter_uid) {
        this.student_ucenter_uid = student_ucenter_uid;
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

    public int getSubmit_uid() {
        return submit_uid;
    }

    public void setSubmit_uid(int submit_uid) {
        this.submit_uid = submit_uid;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRead_content() {
        return read_content;
    }

    public void setRead_content(String read_content) {
        this.read_content = read_content;
    }

    public String getStudent_real_name() {
        return student_real_name;
    }

    public void setStudent_real_name(String student_real_name) {
        this.student_real_name = student_real_name;
    }

    public String getStudent_header_pic() {
        return student_header_pic;
    }

    public void setStudent_header_pic(String student_header_pic) {
        this.student_header_pic = student_header_pic;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDisplay_time_text() {
        return display_time_text;
    }

    public void setDisplay_time_text(String display_time_text) {
        this.display_time_text = display_time_text;
    }

    public int getDisplay_time_color() {
        return display_time_color;
    }

    public void setDisplay_time_color(int display_time_color) {
        this.display_time_color = display_time_color;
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
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's attachments.
     */
    public List<String> getAttach() {
        return attach;
    }

    public void setAttach(List<String> attach) {
        this.attach = attach;
    }
}
