/*
 * Response adding a LiveSimpleDetailInfo result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class LiveSimpleDetailResult extends BaseResult {
    private LiveSimpleDetailInfo result;

    public LiveSimpleDetailInfo getResult() {
        return result;
    }
}
