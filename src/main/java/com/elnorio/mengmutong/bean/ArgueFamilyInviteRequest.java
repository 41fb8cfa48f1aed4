/*
 * Request that forwards method, token and ArgueFamilyInviteDataReq params to BaseBean unchanged.
 */
package com.elnorio.mengmutong.bean;

public class ArgueFamilyInviteRequest extends BaseBean<ArgueFamilyInviteDataReq> {
    public ArgueFamilyInviteRequest(String method, String token, ArgueFamilyInviteDataReq params) {
        super(method, token, params);
    }
}
