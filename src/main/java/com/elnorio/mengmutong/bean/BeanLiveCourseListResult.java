/*
 * Response adding a ResultLiveCourseListBean result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanLiveCourseListResult extends BaseResult {
    private ResultLiveCourseListBean result;

    public ResultLiveCourseListBean getResult() {
        return result;
    }
}
