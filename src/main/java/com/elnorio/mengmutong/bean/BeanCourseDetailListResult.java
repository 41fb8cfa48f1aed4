/*
 * Response adding a ResultCourseDetailListBean result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanCourseDetailListResult extends BaseResult {
    private ResultCourseDetailListBean result;

    public ResultCourseDetailListBean getResult() {
        return result;
    }
}
