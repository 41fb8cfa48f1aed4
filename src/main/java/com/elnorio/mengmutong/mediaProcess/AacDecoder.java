/*
 * Decodes ADTS-framed AAC into 16-bit PCM with a MediaCodec and plays PCM through an
 * AudioTrackPlayer it owns. start builds the player first and then configures and starts the
 * codec. release stops both and clears them, and restart and setSessionId just run release then
 * start. decode never waits on either side: it queues one frame if an input buffer is free and
 * drains whatever output is ready, so the PCM for a frame may come back on a later call.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.elnorio.mengmutong.listener.MediaEventListener;
import com.elnorio.mengmutong.util.AppConstants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <p>
 * Decodes ADTS AAC frames to PCM and plays PCM through an {@link AudioTrackPlayer}.
 * </p>
 *
 */
public class AacDecoder {
    /**
     * Null until start succeeds and again after release; decode uses it without a null check, so
     * start must run first.
     */
    private MediaCodec codec;
    private static final int channelCount = AppConstants.AUDIO_CHANNELS;
    private static final int sampleRate = AppConstants.AAC_SAMPLE_RATE;
    private static final int outputSampleRate = AppConstants.SPEECH_SAMPLE_RATE;
    private AudioTrackPlayer player = null;
    private int errorCount = 0;
    /**
     * -1 means no session, and AudioTrackPlayer then builds its track without a session id.
     */
    private int sessionId = -1;
    private MediaEventListener listener = null;


    /**
     * The listener is stored as well as forwarded, because start builds a new player and hands it
     * this stored listener.
     */
    public void setListener(MediaEventListener listener) {
        if (player != null)
            player.setListener(listener);
        this.listener = listener;
    }


    public void restart() {
        release();
        start();
    }

    /**
     * The new id takes effect only through the rebuild, when start creates a fresh player with it.
     */
    public void setSessionId(int sid) {
        sessionId = sid;
        release();
        start();
    }

    /**
     * Returns false when the codec can't be created, but the player built before that keeps
     * running until release.
     */
    public boolean start() {
        final byte[] mAACCSD;
        int channelConfig = 4;
        if (AppConstants.AUDIO_CHANNELS == 2)
            channelConfig = 12;

        player = new AudioTrackPlayer(outputSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, sessionId);
        player.setListener(listener);
        player.start();

        try {

            codec = MediaCodec.createDecoderByType("audio/mp4a-latm");

            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            // The csd-0 bytes passed to the codec are chosen by the configured AAC sample rate.
            if (AppConstants.AAC_SAMPLE_RATE == 16000) {

                mAACCSD = new byte[]{0x14, 0x08}; // 20  08 for 16k
                mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mAACCSD));
            } else {
                mAACCSD = new byte[2];
                mAACCSD[0] = 0x12; //18
                mAACCSD[1] = (byte) 0x08;
                mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mAACCSD));
            }
            codec.configure(mediaFormat, null,
                    null, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (codec == null) {
            return false;
        }
        codec.start();

        return true;
    }


    /**
     * Returns the PCM drained in this call, or null when nothing was ready or an exception was
     * thrown. dcs.status is 0 when the frame was queued and -1 when it was dropped for lack of a
     * free input buffer.
     */
    public byte[] decode(byte[] buf, int offset, int length, DecodeStatus dcs) {
        byte[] res = null;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        try {
            // Timeout 0 means no wait, so when all input buffers are busy the frame is dropped,
            // not retried.
            int bufferindex = this.codec.dequeueInputBuffer(0);
            if (bufferindex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[bufferindex];
                inputBuffer.clear();
                Log.e("AACDecoder", "decode data.............");
                inputBuffer.put(buf, offset, length);
                codec.queueInputBuffer(bufferindex, 0, length, 0, 0);
                dcs.status = 0;
            }
            else
            {
                dcs.status = -1;
                Log.e("AACDecoder", "decode error.............");

            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputIndex = this.codec.dequeueOutputBuffer(info, 0);
            if (outputIndex < 0)
                errorCount++;
            byte[] buffer = new byte[8192];
            int sz = 0;
            // Output goes into an 8192-byte scratch array, which grows when a buffer would overflow
            // it.
            while (outputIndex >= 0) {
                // Example: 8000 bytes already gathered plus a 2048-byte buffer makes 10048, so the
                // array is copied to exactly 10048 bytes.
                if (info.size + sz > buffer.length)
                    buffer = Arrays.copyOf(buffer, info.size + sz);
                Log.e("AACDecoder", "got 2048..... ");
                ByteBuffer outbuf = outputBuffers[outputIndex];
                outbuf.get(buffer, sz, info.size);
                sz += info.size;
                outbuf.clear();
                codec.releaseOutputBuffer(outputIndex, false);
                // The loop runs until dequeue returns a negative value, so every buffer ready now
                // is joined into one result.
                outputIndex = this.codec.dequeueOutputBuffer(info, 0);
            }
            if (sz > 0) {
                res = new byte[sz];
                System.arraycopy(buffer, 0, res, 0, sz);
            } else {
                res = null;
            }
        } catch (Exception e) {
            Log.e("AACDecoder", e.toString());
            e.printStackTrace();
        }
        return res;
    }



    /**
     * Returns the player's write result, or -1 when there is no player, before start or after
     * release.
     */
    public int playPcm(byte[] data, int size) {
        if (player != null)
            return player.write(data, 0, size);
        else
            return -1;
    }


    /**
     * The player is stopped before the codec; exceptions are printed and swallowed, so release can
     * be called in any state.
     */
    public void release() {
        try {
            if (player != null) {
                player.stop();
                player = null;
            }
            if (this.codec != null) {
                this.codec.stop();
                this.codec.release();
                this.codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
