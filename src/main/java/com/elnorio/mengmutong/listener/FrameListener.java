/*
 * Two callbacks for local audio and video frames, each given a byte array, length and long info.
 */
package com.elnorio.mengmutong.listener;

public interface FrameListener {
    void onLocalAudioData(byte[] data , int len , long info);

    void onLocalVideoData(byte[] data , int len , long info);
}
