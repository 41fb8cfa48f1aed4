/*
 * Callbacks for remote audio and video frames and for transfer status and rate reports.
 */
package com.elnorio.mengmutong.listener;

public interface RemoteAvCallback {
    void onRemoteVideoData(byte[] data , int len , long info);

    void onRemoteAudioData(byte[] data , int len , long info);

    void reportStatus(float rate , long inBytes , long outBytes , long rcvPack , long sendPack , int width , int height);

    void onRateReport(int rate , long errorCode , long size);

}
