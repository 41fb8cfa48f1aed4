/*
 * One page of homework entries with current and last page numbers.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class StuHomeworkListData {
    private int current_page;
    private int last_page;
    private List<StuHomeworkInfo> data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public List<StuHomeworkInfo> getData() {
        return data;
    }
}
