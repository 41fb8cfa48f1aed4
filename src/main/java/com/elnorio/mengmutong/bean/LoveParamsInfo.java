/*
 * Passes its five paging and filter arguments to PageBean unchanged and in the same order.
 */
package com.elnorio.mengmutong.bean;

public class LoveParamsInfo extends PageBean {
    public LoveParamsInfo(int page, int pagesize, String keywords, int grade, int teacherid) {
        super(page, pagesize, keywords, grade, teacherid);
    }
}
