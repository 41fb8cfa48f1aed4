/*
 * A page of SuperintendentCommentBean items with a total page count; serializable, like the items
 * it holds.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ResultSuperintendentComments implements Serializable {
    private int total_page;
    private List<SuperintendentCommentBean> list;

    public int getTotal_page() {
        return total_page;
    }

    public List<SuperintendentCommentBean> getList() {
        return list;
    }
}
