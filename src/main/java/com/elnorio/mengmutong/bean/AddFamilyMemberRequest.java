/*
 * Typed request that passes method, token and AddFamilyMemberData params straight to BaseBean.
 */
package com.elnorio.mengmutong.bean;

public class AddFamilyMemberRequest extends BaseBean<AddFamilyMemberData> {
    public AddFamilyMemberRequest(String method, String token, AddFamilyMemberData params) {
        super(method, token, params);
    }
}
