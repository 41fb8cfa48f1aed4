/*
 * Pairs a notice_id with a signature_img string in one object, set by the constructor and
 * changeable through setters.
 */
package com.elnorio.mengmutong.bean;

public class UpSignatureAddressRequest {
    /**
     * notice_id :
     * signature_img :
     */

    private int notice_id;
    /**
     * Stored exactly as given; the sample leaves it blank, and nothing here checks it.
     */
    private String signature_img;

    public UpSignatureAddressRequest(int notice_id, String signature_img) {
        this.notice_id = notice_id;
        this.signature_img = signature_img;
    }

    public int getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(int notice_id) {
        this.notice_id = notice_id;
    }

    public String getSignature_img() {
        return signature_img;
    }

    public void setSignature_img(String signature_img) {
        this.signature_img = signature_img;
    }
}
