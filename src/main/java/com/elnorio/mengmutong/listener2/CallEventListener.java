package com.elnorio.mengmutong.listener2;

/**
 * Single abstract method, so a lambda can implement this listener.
 */
public interface CallEventListener {
    void onChunk(byte[] data, int len, long info);
}
