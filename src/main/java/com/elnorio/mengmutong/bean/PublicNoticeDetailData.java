/*
 * Holds the details of one notice as plain fields: title, content, author name, creation time,
 * read count, permission flags, video attachment, picture list and a detail link. Values enter
 * through the all-fields constructor or the setters and leave through the getters. No method
 * computes, validates or converts anything, so every rule about the data lies with the code that
 * fills and reads it. Field names are spelled exactly as the snake_case keys in the sample payload
 * comment below.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class PublicNoticeDetailData {
    /**
     * "id": 23,
     * "title": "公告标题1",
     * "notify_content": "具体的公告内容",
     * "create_time": "03-05 11:37",
     * "person_name": "发布人姓名",
     * "read_count": 2,
     * "allow_message": 0,
     * "allow_sign": 1,
     * "video_path": 视频地址,
     * "video_name": "news0001",
     * "did_signature": 0,
     * "detail_link": 详情链接,
     * "pictures": [
     * {
     * "id": 17,
     * "notify_id": 21,
     * "attach_path": 图片地址
     * },
     */
    private int id;
    private String title;
    private String notify_content;
    /**
     * Kept as already formatted text (month-day hour:minute, with no year, in the sample); nothing
     * here parses it, so comparing two values compares strings.
     */
    private String create_time;
    private String person_name;
    private int read_count;
    /**
     * allow_message, allow_sign and did_signature are int flags; the sample shows only 0 and 1,
     * but any int is accepted and stored unchanged.
     */
    private int allow_message;
    private int allow_sign;
    private String video_path;
    private String video_name;
    private int did_signature;
    private String detail_link;

    /**
     * Takes every field, with pictures last, and stores each argument as given, including null;
     * the pictures list is kept by reference, so later changes to the caller's list show through
     * getPictures.
     */
    public PublicNoticeDetailData(int id, String title, String notify_content, String create_time, String person_name, int read_count, int allow_message, int allow_sign, String video_path, String video_name, int did_signature, String detail_link, List<PicUrlInfo> pictures) {
        this.id = id;
        this.title = title;
        this.notify_content = notify_content;
        this.create_time = create_time;
        this.person_name = person_name;
        this.read_count = read_count;
        this.allow_message = allow_message;
        this.allow_sign = allow_sign;
        this.video_path = video_path;
        this.video_name = video_name;
        this.did_signature = did_signature;
        this.detail_link = detail_link;
        this.pictures = pictures;
    }

    /**
     * Declared after the constructor but without an initializer, so the value the constructor
     * assigns is kept; each element matches one entry of the sample's pictures array.
     */
    private List<PicUrlInfo> pictures;

    public List<PicUrlInfo> getPictures() {
        return pictures;
    }

    /**
     * Replaces the stored reference with the given list; no copy is made.
     */
    public void setPictures(List<PicUrlInfo> pictures) {
        this.pictures = pictures;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotify_content() {
        return notify_content;
    }

    public void setNotify_content(String notify_content) {
        this.notify_content = notify_content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public int getAllow_message() {
        return allow_message;
    }

    public void setAllow_message(int allow_message) {
        this.allow_message = allow_message;
    }

    public int getAllow_sign() {
        return allow_sign;
    }

    public void setAllow_sign(int allow_sign) {
        this.allow_sign = allow_sign;
    }


    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public int getDid_signature() {
        return did_signature;
    }

    public void setDid_signature(int did_signature) {
        this.did_signature = did_signature;
    }

    public String getDetail_link() {
        return detail_link;
    }

    public void setDetail_link(String detail_link) {
        this.detail_link = detail_link;
    }
}
