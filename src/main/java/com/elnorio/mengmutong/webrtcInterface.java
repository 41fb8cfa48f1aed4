/*
 * Bridge to a native media-transport library. Java calls set up the engine, open channels and send
 * data, and native code calls the static callback methods with remote audio, video and statistics.
 * Every callback is passed to the single RemoteAvCallback set through
 * setRemoteAvDataCallBackListener, or dropped while none is set.
 */
package com.elnorio.mengmutong;

import android.util.Log;

import com.elnorio.mengmutong.listener.RemoteAvCallback;

import java.io.FileOutputStream;

public class webrtcInterface {
    private static final String TAG = "gggg";
    private static FileOutputStream os=null;
    /**
     * One listener serves all four callbacks; setting a new one replaces the old one, and null
     * stops delivery.
     */
    private static RemoteAvCallback remoteAvCb = null;

    static {
        try {
            // The C++ runtime loads first, so the interface library finds it when it links.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("WebrtcInterface_Android");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //java to c++
    public static native int webrtcInit(int frameRate,int width,int height,int minBitRate,int bitRate,int maxBitRate, int lossRate, int packetType);

    public static native int webrtcCreateChn(int delay,int fixedFrameRate,String localIp,int localPort,int ssrc,String remoteIp,int remotePort);

    public static native void webrtcSendPeerPacket(int delay);

    public static native void webrtcChangeRemoteAddr(int chnId, String ip, int port);

    public static native void webrtcDeleteChn(int chnId);

    public static native void webrtcUnInit();

    public static native int webrtcSendData(int chnId,byte[] data,int len,long ts);

    public static native void webrtcStartAvCallBack();

    public static native void webrtcStopAvCallBack();

    public static native void webrtcSetRateCallBack();
    public static native int getRemoteNtp(int cmd);

    public static native void webrtcVideoInfoCallBack();


    public static void setRemoteAvDataCallBackListener(RemoteAvCallback cb){
        remoteAvCb = cb;
    }

    public static void videoDataCallBack(byte[] data, int len, long ts){
        Log.v(TAG, "remoteVideoDataCallBack, len=="+len+", ts=="+ts);
        // Timestamps are scaled by 1000 before forwarding, e.g. 40 becomes 40000. The audio path
        // does the same, so both streams reach the listener in one unit.
        ts = ts*1000;
        if(remoteAvCb != null) {
            remoteAvCb.onRemoteVideoData(data, len, ts);
        }
    }

    public static void audioDataCallBack(byte[] data, int len, long ts){
        Log.v(TAG, "remoteAudioDataCallBack, len=="+len+", ts=="+ts);
        ts = ts*1000;
        if(remoteAvCb != null) {
            remoteAvCb.onRemoteAudioData(data, len, ts);
        }
    }

    /**
     * Statistics pass through unchanged, with no timestamp scaling.
     */
    public static void videoInfoCallBack(float fps, long bps, long rtt, long rp, long js, int w, int h){
        if(remoteAvCb != null) {
            remoteAvCb.reportStatus(fps, bps, rtt, rp, js, w, h);
        }
    }
    public static void setRateCallBack(int len, long now, long ntp){
        if(remoteAvCb != null) {
            remoteAvCb.onRateReport(len, now, ntp);

        }
    }
}
