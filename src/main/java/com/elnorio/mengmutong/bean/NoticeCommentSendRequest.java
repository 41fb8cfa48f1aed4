/*
 * Pairs a notice id with comment text; both are fixed once the constructor sets them.
 */
package com.elnorio.mengmutong.bean;

public class NoticeCommentSendRequest {
    private int notice_id;
    private String content;

    public NoticeCommentSendRequest(int notice_id, String content) {
        this.notice_id = notice_id;
        this.content = content;
    }
}
