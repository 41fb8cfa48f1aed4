/*
 * Serializable comment record whose values are Strings, score and like_num included, while is_like
 * is an int. Only like_num and is_like have setters, so those two can change in place after the
 * record is filled, while the rest stay read-only.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CommentsBean implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String content;
    private String score;
    private String is_anonymity;
    private String create_time;
    private String like_num;
    private int is_like;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getIs_anonymity() {
        return is_anonymity;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getLike_num() {
        return like_num;
    }

    /**
     * like_num is a String, so changing the count means parsing and formatting it again, for
     * example from "12" to "13".
     */
    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }
}
