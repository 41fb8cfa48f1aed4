/*
 * Request for one page of a homework's entries: page number, homework id and page size.
 */
package com.elnorio.mengmutong.bean;

public class StuHomeworksReq {
    private int page;
    private int zuoye_id;
    private int page_size;

    public StuHomeworksReq(int page, int zuoye_id, int page_size) {
        this.page = page;
        this.zuoye_id = zuoye_id;
        this.page_size = page_size;
    }
}
