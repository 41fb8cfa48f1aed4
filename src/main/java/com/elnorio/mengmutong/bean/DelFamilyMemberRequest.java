/*
 * Request forwarding method, token and DelFamilyRequestData params to BaseBean unchanged.
 */
package com.elnorio.mengmutong.bean;

public class DelFamilyMemberRequest extends BaseBean<DelFamilyRequestData> {
    public DelFamilyMemberRequest(String method, String token, DelFamilyRequestData params) {
        super(method, token, params);
    }
}
