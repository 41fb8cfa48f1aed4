/*
 * Holds a total_page int, 0 when unset, and a list of LoveCourseDetailResultInfo.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class LoveResultListInfo {
    private int total_page;
    private List<LoveCourseDetailResultInfo> list;

    public int getTotal_page() {
        return total_page;
    }

    public List<LoveCourseDetailResultInfo> getList() {
        return list;
    }
}
