/*
 * Immutable message record: the thirteen constructor arguments fill every field once and there are
 * no setters, so a changed message means building a new instance. Every field except stuId is a
 * String, time, type and relate_id included.
 */
package com.elnorio.mengmutong.bean;

public class MessageInfo {
    private String msgId;
    private String uid;
    private String title;
    private String content;
    private String picUrl;
    private String cameraUrl;
    private String time;
    private String type;
    private String realName;
    private String schoolName;
    private String className;
    private int stuId;
    private String relate_id;

    /**
     * Twelve of the arguments are Strings in a fixed order, so swapping neighbours such as picUrl
     * and cameraUrl, or schoolName and className, still compiles and silently mislabels the data.
     */
    public MessageInfo(String msgId, String uid, String title, String content, String picUrl, String cameraUrl, String time, String type, String realName, String schoolName, String className, int stuId, String relate_id) {
        this.msgId = msgId;
        this.uid = uid;
        this.title = title;
        this.content = content;
        this.picUrl = picUrl;
        this.cameraUrl = cameraUrl;
        this.time = time;
        this.type = type;
        this.realName = realName;
        this.schoolName = schoolName;
        this.className = className;
        this.stuId = stuId;
        this.relate_id = relate_id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCameraUrl() {
        return cameraUrl;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getRealName() {
        return realName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * This is the only int field; every other getter returns a String, which is null when null was
     * passed in.
     */
    public int getStuId() {
        return stuId;
    }

    public String getRelate_id() {
        return relate_id;
    }
}
