/*
 * Declares native audio calls: aecInit returns an int handle that aecProc uses to turn a
 * microphone frame plus a reference frame into a processed frame, and aecFree releases the handle.
 * Loading the class loads both native libraries.
 */
package com.elnorio.mengmutong;

/**
 * 音视频通话接口
 */
public class aecInterface {

    //java to c++
    public static native int aecInit(int sampleRate, int blockSiz, int delayMs, int frontNoiseLevel, int afterNoiseLevel, int enableResidualEcho);

    //java to c++
    public static native int aecFree(int aec) ;

    //java to c++
    public static native byte[] aecProc(int aec, byte [] engineer_mic_frame , byte []engineer_ref_frame);



    static {
        try {
            System.loadLibrary("AECInterface_Android");
            System.loadLibrary("MNPCMCSQE");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
