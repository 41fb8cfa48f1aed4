/*
 * Response adding a LoveResultListInfo result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class LoveResultInfo extends BaseResult {
    private LoveResultListInfo result;

    public LoveResultListInfo getResult() {
        return result;
    }
}
