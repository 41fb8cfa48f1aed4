package com.elnorio.mengmutong.listener2;

/**
 * Single abstract method, so a lambda can serve as this callback.
 */
public interface DataCallbackListener {
    void onMessage(String message);
}
