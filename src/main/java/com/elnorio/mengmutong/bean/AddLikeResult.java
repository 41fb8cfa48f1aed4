/*
 * Response with the common error fields plus an AddLikeInfoBean result.
 */
package com.elnorio.mengmutong.bean;

public class AddLikeResult extends BaseResult {
    private AddLikeInfoBean result;

    public AddLikeInfoBean getResult() {
        return result;
    }
}
