/*
 * Response adding a HomeworkTopMsgData result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkTopMsgResult extends BaseResult {
    private HomeworkTopMsgData result;

    public HomeworkTopMsgData getResult() {
        return result;
    }
}
