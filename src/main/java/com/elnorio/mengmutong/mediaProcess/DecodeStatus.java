/*
 * AacDecoder.decode sets status to 0 when input was queued, -1 otherwise.
 */
package com.elnorio.mengmutong.mediaProcess;

public class DecodeStatus {
    public int status;

    public DecodeStatus(int status){
        this.status = status;
    }
}
