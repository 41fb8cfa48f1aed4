/*
 * Paged comment request: an id, a page and a page size, set once by the constructor; serializable.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class SuperintendentCommentReq implements Serializable {
    private int frontendid;
    private int page;
    private int pagesize;

    public SuperintendentCommentReq(int frontendid, int page, int pagesize) {
        this.frontendid = frontendid;
        this.page = page;
        this.pagesize = pagesize;
    }
}
