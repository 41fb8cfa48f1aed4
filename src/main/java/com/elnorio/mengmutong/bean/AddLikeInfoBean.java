/*
 * Wraps a single like_num count with a constructor and plain get and set access; no range check is
 * made, so negative values pass through.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class AddLikeInfoBean implements Serializable {
    private int like_num;


    public AddLikeInfoBean(int like_num) {
        this.like_num = like_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }
}
