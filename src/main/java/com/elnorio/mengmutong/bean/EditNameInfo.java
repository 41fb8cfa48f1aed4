/*
 * Takes method, params and token, and passes them to BaseBean reordered as method, token, params.
 */
package com.elnorio.mengmutong.bean;

public class EditNameInfo extends BaseBean<NickNameInfo> {
    public EditNameInfo(String method, NickNameInfo params, String token) {
        super(method, token, params);
    }
}
