/*
 * Wraps one int comment_id, fixed at construction, with no getter.
 */
package com.elnorio.mengmutong.bean;

public class CommentAssistRequest {
    private int comment_id;

    public CommentAssistRequest(int comment_id) {
        this.comment_id = comment_id;
    }
}
