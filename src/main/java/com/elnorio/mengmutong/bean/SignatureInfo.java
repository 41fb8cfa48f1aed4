/*
 * Describes one signature entry: header and signature image addresses, the signer's name, the
 * signing time as text, and a numeric user id. Every value is set through the constructor or a
 * setter and returned unchanged by its getter.
 */
package com.elnorio.mengmutong.bean;

public class SignatureInfo {
    /**
     * header_img : http://imurl
     * person_name : 张三
     * signature_time : 2017-06-08 11:44:35
     * signature_img : http://imurl
     * user_id :
     */

    private String header_img;
    private String person_name;
    /**
     * Stored as text in year-month-day hour:minute:second form per the sample and never parsed
     * here; string order matches time order only while that zero-padded form holds.
     */
    private String signature_time;
    private String signature_img;
    /**
     * Held as an int, though the sample shows a blank value; an int has no empty state, so callers
     * must choose a number to mean none.
     */
    private int user_id;

    public SignatureInfo(String header_img, String person_name, String signature_time, String signature_img, int user_id) {
        this.header_img = header_img;
        this.person_name = person_name;
        this.signature_time = signature_time;
        this.signature_img = signature_img;
        this.user_id = user_id;
    }

    public String getHeader_img() {
        return header_img;
    }

    public void setHeader_img(String header_img) {
        this.header_img = header_img;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getSignature_time() {
        return signature_time;
    }

    public void setSignature_time(String signature_time) {
        this.signature_time = signature_time;
    }

    public String getSignature_img() {
        return signature_img;
    }

    public void setSignature_img(String signature_img) {
        this.signature_img = signature_img;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
