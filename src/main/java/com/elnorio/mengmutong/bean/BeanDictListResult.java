/*
 * Response whose result is a ResultGradeListBean, added to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanDictListResult extends BaseResult {
    private ResultGradeListBean result;

    public ResultGradeListBean getResult() {
        return result;
    }
}
