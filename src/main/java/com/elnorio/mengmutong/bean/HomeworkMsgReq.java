/*
 * Two ints, page then page_size, fixed at construction without getters.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkMsgReq {
    private int page;
    private int page_size;

    public HomeworkMsgReq(int page, int page_size) {
        this.page = page;
        this.page_size = page_size;
    }
}
