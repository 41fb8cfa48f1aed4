/*
 * A page of CommentsBean items with the total page count; serializable.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCommentsListBean implements Serializable {
    private int total_page;
    private List<CommentsBean> list;

    public int getTotal_page() {
        return total_page;
    }

    public List<CommentsBean> getList() {
        return list;
    }
}
