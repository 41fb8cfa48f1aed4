/*
 * Response whose result is a StuHomeworkInfo, beside the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkMsgDetailResult extends BaseResult {
    private StuHomeworkInfo result;

    public StuHomeworkInfo getResult() {
        return result;
    }
}
