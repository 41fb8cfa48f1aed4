/*
 * Response whose result is a list of Strings, beside the common error fields.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class FamilyAddResult extends BaseResult {
    private List<String> result;

    public List<String> getResult() {
        return result;
    }
}
