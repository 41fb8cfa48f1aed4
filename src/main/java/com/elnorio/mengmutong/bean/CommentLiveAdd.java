/*
 * Passes frontendid and content unchanged to the SuperintendentCommentAdd constructor and adds
 * nothing else.
 */
package com.elnorio.mengmutong.bean;

public class CommentLiveAdd extends SuperintendentCommentAdd {
    public CommentLiveAdd(int frontendid, String content) {
        super(frontendid, content);
    }
}
