/*
 * Delivers one string message to the implementing class.
 */
package com.elnorio.mengmutong.listener;

public interface DataCallbackListener {
    void onMessage(String message);
}
