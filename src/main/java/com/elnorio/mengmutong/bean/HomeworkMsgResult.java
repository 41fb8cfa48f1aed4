/*
 * Response adding a HomeworkMsgResultData result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkMsgResult extends BaseResult {
    private HomeworkMsgResultData result;

    public HomeworkMsgResultData getResult() {
        return result;
    }
}
