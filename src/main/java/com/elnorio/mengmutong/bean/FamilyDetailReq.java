/*
 * Request forwarding method, token and IdRequest params to BaseBean unchanged.
 */
package com.elnorio.mengmutong.bean;

public class FamilyDetailReq extends BaseBean<IdRequest> {
    public FamilyDetailReq(String method, String token, IdRequest params) {
        super(method, token, params);
    }
}
