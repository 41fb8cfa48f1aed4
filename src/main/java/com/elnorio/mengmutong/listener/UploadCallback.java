/*
 * Reports an upload outcome, passing the path on success or on failure.
 */
package com.elnorio.mengmutong.listener;

public interface UploadCallback {
    void onSuccess(String path);
    void onFailure(String path);
}
