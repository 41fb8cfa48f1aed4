/*
 * One comment with author name, avatar, text, time and like state.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class SuperintendentCommentBean implements Serializable {
    private int id;
    private String nickname;
    private String avatar;
    private String content;
    private String create_time;
    /**
     * A string here, while like_count is an int; callers compare it as text.
     */
    private String is_like;
    private int like_count;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIs_like() {
        return is_like;
    }

    public int getLike_count() {
        return like_count;
    }

    /**
     * is_like and like_count are the only fields with setters, so they are the only ones that can
     * change once the object is filled.
     */
    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }
}
