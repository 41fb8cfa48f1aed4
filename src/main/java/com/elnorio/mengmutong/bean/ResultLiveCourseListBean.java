/*
 * A page of CourseLiveBean items with a total page count and a count.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLiveCourseListBean implements Serializable {
    private int total_page;
    /**
     * Text rather than a number, as in ResultCourseListBean.
     */
    private String count;
    private List<CourseLiveBean> list;

    public int getTotal_page() {
        return total_page;
    }

    public String getCount() {
        return count;
    }

    public List<CourseLiveBean> getList() {
        return list;
    }
}
