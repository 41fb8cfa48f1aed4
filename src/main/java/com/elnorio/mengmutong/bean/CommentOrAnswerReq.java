/*
 * Three ints and a content String, set once by the constructor. Swapping the three adjacent int
 * arguments still compiles, so their order matters.
 */
package com.elnorio.mengmutong.bean;

public class CommentOrAnswerReq {
    private int zuoye_student_id;
    private int to_ucenter_uid;
    private int is_reply;
    private String content;

    public CommentOrAnswerReq(int zuoye_student_id, int to_ucenter_uid, int is_reply, String content) {
        this.zuoye_student_id = zuoye_student_id;
        this.to_ucenter_uid = to_ucenter_uid;
        this.is_reply = is_reply;
        this.content = content;
    }
}
