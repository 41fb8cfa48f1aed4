/*
 * Single callback with no arguments, raised after a comment succeeds.
 */
package com.elnorio.mengmutong.listener;

/**
 * 评论事件监听
 */
public interface CommentSuccessListener {
    void onCommentSuccess();
}
