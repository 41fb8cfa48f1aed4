package com.elnorio.mengmutong.listener;

/**
 * Two methods with identical parameters, so a lambda cannot implement this.
 */
public interface FrameListener {
    void writeChunk(byte[] data , int len , long info);

    void flushChunk(byte[] data , int len , long info);
}
