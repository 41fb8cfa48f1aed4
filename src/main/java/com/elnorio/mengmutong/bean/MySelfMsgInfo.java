/*
 * Holds eleven values for one record: integer identifiers and counts, plus strings for contact,
 * display and connection details. Each field has a plain getter and setter. The class is
 * Serializable, so all the fields go through Java serialization.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class MySelfMsgInfo implements Serializable {
    private int uid;
    private String mobile;
    private String nickname;
    private String avatar;
    private String domain;
    private String cpip;
    private String cpport;
    private String cpsip;
    /**
     * Stored as given with no bounds check, so zero or negative values pass through.
     */
    private int usable_play_time;
    /**
     * Changes only through setUnReadCount; nothing here increments it.
     */
    private int unReadCount;
    /**
     * Not among the constructor's ten parameters, so it stays null until setSpace_url is called.
     */
    private String space_url;

    /**
     * Parameter order matters here. mobile, nickname, avatar, domain, cpip, cpport and cpsip are
     * seven Strings in a row, so a swapped pair compiles and stores the wrong value.
     */
    public MySelfMsgInfo(int uid, String mobile, String nickname, String avatar, String domain, String cpip, String cpport, String cpsip, int usable_play_time, int unReadCount) {
        this.uid = uid;
        this.mobile = mobile;
        this.nickname = nickname;
        this.avatar = avatar;
        this.domain = domain;
        this.cpip = cpip;
        this.cpport = cpport;
        this.cpsip = cpsip;
        this.usable_play_time = usable_play_time;
        this.unReadCount = unReadCount;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCpip() {
        return cpip;
    }

    public void setCpip(String cpip) {
        this.cpip = cpip;
    }

    public String getCpport() {
        return cpport;
    }

    public void setCpport(String cpport) {
        this.cpport = cpport;
    }

    public String getCpsip() {
        return cpsip;
    }

    public void setCpsip(String cpsip) {
        this.cpsip = cpsip;
    }

    public int getUsable_play_time() {
        return usable_play_time;
    }

    public void setUsable_play_time(int usable_play_time) {
        this.usable_play_time = usable_play_time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getSpace_url() {
        return space_url;
    }

    public void setSpace_url(String space_url) {
        this.space_url = space_url;
    }
}
