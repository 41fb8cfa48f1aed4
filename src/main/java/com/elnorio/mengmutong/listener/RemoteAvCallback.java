package com.elnorio.mengmutong.listener;

/**
 * Four methods, so implementers need a full class, not a lambda.
 */
public interface RemoteAvCallback {
    void writeData(byte[] data , int len , long info);

    void readData(byte[] data , int len , long info);

    void onStats(float rate , long inBytes , long outBytes , long rcvPack , long sendPack , int width , int height);

    void onProgress(int rate , long errorCode , long size);

}
