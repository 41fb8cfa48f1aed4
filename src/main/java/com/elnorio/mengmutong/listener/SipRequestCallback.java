/*
 * Two string callbacks: sendMessage to pass data out and sipRequestCallback for request data.
 */
package com.elnorio.mengmutong.listener;

public interface SipRequestCallback {
    void sendMessage(String data);

    void sipRequestCallback(String data);
}
