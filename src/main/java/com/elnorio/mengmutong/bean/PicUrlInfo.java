/*
 * Holds one picture URL string, exposed through a getter only.
 */
package com.elnorio.mengmutong.bean;

public class PicUrlInfo {
    private String pic_url;

    public String getPic_url() {
        return pic_url;
    }
}
