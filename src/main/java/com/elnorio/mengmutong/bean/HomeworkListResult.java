/*
 * Response adding a HomeworkListResultData result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkListResult extends BaseResult {
    private HomeworkListResultData result;

    public HomeworkListResultData getResult() {
        return result;
    }
}
