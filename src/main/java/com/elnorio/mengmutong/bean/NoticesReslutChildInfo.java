/*
 * Holds one notice entry: nine string values for identifiers, title, body, two image references, a
 * type, a time and a related id, plus a nested StudentMsgInfo. The constructor sets them all, and
 * plain setters can replace them.
 */
package com.elnorio.mengmutong.bean;

public class NoticesReslutChildInfo {
    /**
     * The identifiers, including uid and relate_id, are Strings, so comparing them with int ids
     * needs a conversion.
     */
    private String id;
    private String uid;
    private String title;
    private String body;
    private String face_img;
    private String camera_img;
    /**
     * A string type code compared as text; nothing limits it to known values.
     */
    private String notice_type;
    private String time;
    private String relate_id;
    /**
     * Stored by reference, so a change made through getStu_info is seen by every holder of that
     * object. It may be null.
     */
    private StudentMsgInfo stu_info;

    /**
     * The first nine parameters are all Strings, so their order must match exactly; a swap
     * compiles without error.
     */
    public NoticesReslutChildInfo(String id, String uid, String title, String body, String face_img, String camera_img, String notice_type, String time, String relate_id, StudentMsgInfo stu_info) {
        this.id = id;
        this.uid = uid;
        this.title = title;
        this.body = body;
        this.face_img = face_img;
        this.camera_img = camera_img;
        this.notice_type = notice_type;
        this.time = time;
        this.relate_id = relate_id;
        this.stu_info = stu_info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFace_img() {
        return face_img;
    }

    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }

    public String getCamera_img() {
        return camera_img;
    }

    public void setCamera_img(String camera_img) {
        this.camera_img = camera_img;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRelate_id() {
        return relate_id;
    }

    public void setRelate_id(String relate_id) {
        this.relate_id = relate_id;
    }

    public StudentMsgInfo getStu_info() {
        return stu_info;
    }

    public void setStu_info(StudentMsgInfo stu_info) {
        this.stu_info = stu_info;
    }
}
