/*
 * Response adding a FamilyDetailData result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class FamilyDetailResult extends BaseResult {
    private FamilyDetailData result;

    public FamilyDetailData getResult() {
        return result;
    }
}
