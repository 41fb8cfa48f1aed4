/*
 * Response adding a ResultSuperintendentComments result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanSuperintendentCommentsListResult extends BaseResult {
    private ResultSuperintendentComments result;

    public ResultSuperintendentComments getResult() {
        return result;
    }
}
