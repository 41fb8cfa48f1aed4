/*
 * Response adding a ResultCommentsListBean result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanCommentsListResult extends BaseResult {
    private ResultCommentsListBean result;

    public ResultCommentsListBean getResult() {
        return result;
    }
}
