package com.elnorio.mengmutong.listener;

/**
 * Single abstract method, so callers may pass a lambda.
 */
public interface DownloadCallback {

    /**
     * @param url 下载地址
     */
    void bindDownloadService(String url);
}
