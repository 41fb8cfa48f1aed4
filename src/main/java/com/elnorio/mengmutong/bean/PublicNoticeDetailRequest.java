/*
 * Carries the single notice_id whose detail is requested; the constructor sets it and the
 * accessors read or replace it.
 */
package com.elnorio.mengmutong.bean;

public class PublicNoticeDetailRequest {
    /**
     * notice_id -- 公告id
     */
    private int notice_id;

    public int getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(int notice_id) {
        this.notice_id = notice_id;
    }

    public PublicNoticeDetailRequest(int notice_id) {
        this.notice_id = notice_id;
    }
}
