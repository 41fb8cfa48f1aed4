/*
 * Response adding a ChildListChildrenInfo result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class ChildListResultInfo extends BaseResult {
    private ChildListChildrenInfo result;

    public ChildListChildrenInfo getResult() {
        return result;
    }
}
