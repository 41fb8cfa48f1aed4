/*
 * Read-only pair of Strings, realname and header_pic, each null until filled from outside.
 */
package com.elnorio.mengmutong.bean;

public class FamilyChildrenInfo {
    private String realname;
    private String header_pic;

    public String getRealname() {
        return realname;
    }

    public String getHeader_pic() {
        return header_pic;
    }
}
