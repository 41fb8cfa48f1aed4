/*
 * Carries one int comment id, set only by the constructor, with no getter or setter.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class AddLikeComment implements Serializable {
    private int commentid;

    public AddLikeComment(int commentid) {
        this.commentid = commentid;
    }
}
