/*
 * A contract for posting a JSON payload to a URL and reporting the outcome to a NetCallback.
 */
package com.elnorio.mengmutong.net;

public interface HttpProcessor {
    void post(String url,String json,NetCallback callback);
}
