/*
 * Wraps a single int id that only the constructor sets, with no accessors.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class LikeCommentLive implements Serializable {
    private int id;

    public LikeCommentLive(int id) {
        this.id = id;
    }
}
