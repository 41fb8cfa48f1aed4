/*
 * Receives the outcome of one request: the response body text on success, or an error description
 * otherwise.
 */
package com.elnorio.mengmutong.net;

public interface NetCallback {
    /**
     * 获得返回内容
     */
    void onResponse(String json);

    /**
     * 请求失败
     */
    void onFailure(String error);
}
