/*
 * Holds one audio block and its microsecond timestamp; the constructor copies the first length
 * bytes of data into its own array, so the caller may reuse its buffer.
 */
package com.elnorio.mengmutong.mediaProcess;

public class AudioFrame {
    private byte[] data;
    private int offset;
    private int length;
    private long timestampUs;

    public AudioFrame(byte[] data, int offset, int length, long timestampUs){
        this.data = new byte[length];
        System.arraycopy(data,0,this.data,0,length);
        this.offset = offset;
        this.length = length;
        this.timestampUs = timestampUs;
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public long getTimestampUs() {
        return timestampUs;
    }
}
