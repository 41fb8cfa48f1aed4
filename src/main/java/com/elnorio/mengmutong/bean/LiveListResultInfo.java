/*
 * Response whose LiveListInfo result is read through getListInfo rather than getResult.
 */
package com.elnorio.mengmutong.bean;

public class LiveListResultInfo extends BaseResult {
    private LiveListInfo result;

    public LiveListInfo getListInfo() {
        return result;
    }
}
