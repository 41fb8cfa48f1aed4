/*
 * Carries chapterid, page and pagesize; the constructor takes them in that order, which differs
 * from the field order.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CommentRequestBean implements Serializable {
    private int pagesize;
    private int page;
    private int chapterid;

    public CommentRequestBean(int chapterid, int page, int pagesize) {
        this.chapterid = chapterid;
        this.page = page;
        this.pagesize = pagesize;
    }
}
