/*
 * Encodes raw PCM into AAC-LC with a MediaCodec and hands each encoded frame, prefixed with a
 * 7-byte ADTS header, to a CallEventListener. The constructor creates, configures and starts the
 * codec and caches its buffer arrays, so encode can be called right away. release stops and frees
 * the codec; the object can't encode after that, because only the constructor makes a codec. Each
 * encode call queues at most one input block and then drains all output that is ready.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.elnorio.mengmutong.listener.CallEventListener;
import com.elnorio.mengmutong.util.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder {
    private MediaCodec codec;
    private String encoderName = "OMX.google.aac.encoder";
    MediaCodec.BufferInfo bufferInfo;
    ByteBuffer[] inputBuffers = null;
    ByteBuffer[] outputBuffers = null;
    long frameCount = 0;

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private long baseTimestamp = 0;
    private long lastTimestamp = 0;

    private CallEventListener listener = null;


    public AacEncoder() {

        try {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Only the first two entries are used: 32000 bit/s when AAC_SAMPLE_RATE is 16000, else
        // 64000.
        int[] bitrate = {32 * 1000, 64 * 1000, 96 * 1000, 128 * 1000};  //默认是64000

        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", AppConstants.AAC_SAMPLE_RATE, AppConstants.AUDIO_CHANNELS);
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        if (AppConstants.AAC_SAMPLE_RATE == 16000)
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate[0]);
        else
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate[1]);
        // Lets one input buffer hold up to 1 MiB, since encode puts the caller's whole array into
        // a single buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        codec.start();

        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

    }


    public void release() {
        try {
            codec.stop();
            codec.release();
            outputStream.flush();
            outputStream.close();
            baseTimestamp = 0;
            lastTimestamp = 0;
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CallEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 when the input was queued, and -1 when no input buffer freed up within 2000 µs, in
     * which case data is dropped. A presentationTimeUs of 0 is replaced by the frame-count
     * timestamp.
     */
    public int encode(byte[] data, long presentationTimeUs) {
        int status;

        int inputBufferIndex = codec.dequeueInputBuffer(2000);
        if (inputBufferIndex >= 0) {
            status = 0;
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(data);
            inputBuffer.limit(data.length);
            // frameCount advances only for queued frames, so dropped input doesn't shift later
            // timestamps.
            long pts = frameTimestamp(frameCount);
            if (presentationTimeUs == 0)
                presentationTimeUs = pts;
            codec.queueInputBuffer(inputBufferIndex, 0, data.length, presentationTimeUs, 0);
            frameCount++;
        } else {
            status = -1;
            Log.e("AACEncoder", "offerEncoder, audio decode error, inputBufferIndex==" + inputBufferIndex);
        }

        bufferInfo = new MediaCodec.BufferInfo();
        // Only this first output wait lasts up to 2000 µs; the dequeues inside the loop don't
        // wait.
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 2000);
        long presentationTimeUs_ = 0;
        while (outputBufferIndex >= 0) {
            int outBitsSize = bufferInfo.size;
            // The length written into the header counts the 7 header bytes plus the payload.
            int outPacketSize = outBitsSize + 7; // 7 is ADTS size

            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + outBitsSize);

            byte[] outData = new byte[outPacketSize];
            writeAdtsHeader(outData, outPacketSize);

            outputBuffer.get(outData, 7, outBitsSize);
            outputBuffer.position(bufferInfo.offset);

            presentationTimeUs_ = bufferInfo.presentationTimeUs;
            // Codec-config output is released without being delivered, so the listener gets only
            // audio frames.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                deliverFrame(outData, presentationTimeUs_);

            codec.releaseOutputBuffer(outputBufferIndex, false);
            bufferInfo = new MediaCodec.BufferInfo();
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return status;
    }

    private void deliverFrame(byte[] data, long timestamp) {
        if (listener != null)
            listener.onAudioEncoded(data, data.length, timestamp);
    }

    /**
     * Packs the header into outBitsArray[0..6]. Example with one channel, AAC_SAMPLE_RATE 16000
     * and packetLen 300: byte 2 = (1<<6)+(8<<2)+0 = 96, byte 3 = (1<<6)+(300>>11) = 64, byte 4 =
     * (300&0x7FF)>>3 = 37, byte 5 = ((300&7)<<5)+0x1F = 159. packetLen is split across bytes 3 to
     * 5, so it has to fit in 13 bits.
     */
    private void writeAdtsHeader(byte[] outBitsArray, int packetLen) {
        int profile = 2; // AAC LC
        int sampleRate = 4;
        if (AppConstants.AAC_SAMPLE_RATE == 16000)
            sampleRate = 8;
        else if (AppConstants.AAC_SAMPLE_RATE == 44100)
            sampleRate = 4;
        else
            sampleRate = 4;

        int channels = AppConstants.AUDIO_CHANNELS;

        // fill in ADTS data
        outBitsArray[0] = (byte) 0xFF;
        outBitsArray[1] = (byte) 0xF9;
        outBitsArray[2] = (byte) (((profile - 1) << 6) + (sampleRate << 2) + (channels >> 2));
        outBitsArray[3] = (byte) (((channels & 3) << 6) + (packetLen >> 11));
        outBitsArray[4] = (byte) ((packetLen & 0x7FF) >> 3);
        outBitsArray[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        outBitsArray[6] = (byte) 0xFC;
    }

    /**
     * Integer division truncates: index 1 gives 1*90000*1024/44100 = 2089, and index 2 gives 4179.
     */
    private long frameTimestamp(long index)//生成时间戳
    {
        long timeStamp = 0;
        timeStamp = (index * 90000 * 1024) / 44100;//44100 44.1k/s 一般

        return timeStamp;
    }

}
