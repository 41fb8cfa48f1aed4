/*
 * Java side of a native resampler from the "resample" library. open must run before resample,
 * since nativeHandle is -1 until then and again after release. A -1 from native init makes open
 * throw IllegalArgumentException.
 */
package com.elnorio.mengmutong.mediaProcess;

import java.nio.ByteBuffer;

public class Resample {

    static {
        System.loadLibrary("resample");
    }

    private long nativeHandle = -1;

    public void open(int inrate,int inch,int outrate, int outch){
        nativeHandle = init(inrate, inch, outrate, outch);
        if(nativeHandle == -1){
            throw new IllegalArgumentException("create failed");
        }
    }

    public void release(){
        close(nativeHandle);
        nativeHandle = -1;
    }

    public int resample(ByteBuffer inbuf, ByteBuffer outbuf, int count){
        return resampleEx(nativeHandle, inbuf, outbuf, count);
    }

    //返回类的句柄
    private native long init(int inrate,int inch,int outrate, int outch);

    private native int resampleEx(long handle, ByteBuffer inbuf, ByteBuffer outbuf, int count);

    private native void close(long handle);
}
