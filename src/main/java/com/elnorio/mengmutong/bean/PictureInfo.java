/*
 * Describes a picture by a type string and an int length.
 */
package com.elnorio.mengmutong.bean;

public class PictureInfo {
    private String type;
    private int length;

    public PictureInfo(String type, int length) {
        this.type = type;
        this.length = length;
    }
}
