/*
 * Response adding a HomeworkDetailInfo result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkDetailResult extends BaseResult {
    private HomeworkDetailInfo result;

    public HomeworkDetailInfo getResult() {
        return result;
    }
}
