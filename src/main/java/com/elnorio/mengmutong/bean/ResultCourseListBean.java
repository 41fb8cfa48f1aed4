/*
 * A page of CourseBean items with a total page count and a count.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCourseListBean implements Serializable {
    private int total_page;
    /**
     * A string, unlike total_page; callers parse it themselves if they need a number.
     */
    private String count;
    private List<CourseBean> list;

    public int getTotal_page() {
        return total_page;
    }

    public String getCount() {
        return count;
    }

    public List<CourseBean> getList() {
        return list;
    }
}
