/*
 * Response whose result is a ResultCourseListBean, beside the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanQualityCourseListResult extends BaseResult {
    private ResultCourseListBean result;

    public ResultCourseListBean getResult() {
        return result;
    }
}
