package com.elnorio.mengmutong.listener;

/**
 * Single abstract method, so a lambda can implement this listener.
 */
public interface CallEventListener {
    void onChunk(byte[] data, int len, long info);
}
