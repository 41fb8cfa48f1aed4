/*
 * Request envelope like ParamsRequestInfo, but its params are typed as PictureInfo.
 */
package com.elnorio.mengmutong.bean;

public class UpHeadImageInfo {
    private String method;
    private PictureInfo params;
    private String token;

    public UpHeadImageInfo(String method, PictureInfo params, String token) {
        this.method = method;
        this.params = params;
        this.token = token;
    }
}
