/*
 * Read-only set of four Strings, title, desc, img and url, each null until filled from outside.
 */
package com.elnorio.mengmutong.bean;

public class LiveSimpleDetailShare {
    private String title;
    private String desc;
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
