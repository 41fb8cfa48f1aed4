/*
 * Response whose result is a list of FamilyMemberInfo, beside the common error fields.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class FamilyMembersResult extends BaseResult {
    private List<FamilyMemberInfo> result;

    public List<FamilyMemberInfo> getResult() {
        return result;
    }
}
