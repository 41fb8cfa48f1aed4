/*
 * Response adding a ChildLiveMsgInfo result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class ChildLiveResultInfo extends BaseResult {
    private ChildLiveMsgInfo result;

    public ChildLiveMsgInfo getResult() {
        return result;
    }
}
