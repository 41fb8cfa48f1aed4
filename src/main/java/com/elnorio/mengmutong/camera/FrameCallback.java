package com.elnorio.mengmutong.camera;

/**
 * Gets the JPEG bytes of a picture taken by AudioRecorder.
 */
public interface FrameCallback {
    void onFrame(byte[] data);
}
