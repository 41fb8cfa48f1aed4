/*
 * Decodes a compressed video stream with a MediaCodec that renders straight to the Surface given
 * at construction. The constructor creates the decoder, builds the format, then configures and
 * starts it, in that order. queueFrame feeds one frame and renders every output buffer that is
 * ready, and stopCodec frees the codec. On API 21 and later, output is released with a render time
 * built from the frame pts plus a start-up offset; on earlier versions each buffer renders at
 * once.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoDecoder {
    public MediaCodec codec;
    private String mimeType;
    private MediaFormat format;
    /**
     * Used only to make a pts for frames that arrive with pts 0.
     */
    private final int frameRate = 30;
    private long frameIndex = 0;
    private long nowNanos = -1;
    private long presentationNanos = -1;
    /**
     * Set from nowNanos - startNanos the first time output appears less than 1 s after the first
     * queueFrame call. If that takes longer, it stays 0 for good, because the gap only grows.
     */
    private long ptsOffset = 0;
    private long startNanos = -1;
    private Surface outputSurface;
    private int extraFlags;
    private List<Integer> frameSizes = new ArrayList<>();

    public VideoDecoder(Surface surface, String queueMimeType, String claimedCodec, int width, int height, int extraFlags, boolean withBug) {
        outputSurface = surface;
        createCodec(queueMimeType);
        createFormat(queueMimeType, width, height);
        this.extraFlags = extraFlags;
        startCodec(extraFlags);
    }

    /**
     * Returns 0 when the frame was queued or buf is null, since a null buf only drains output.
     * Returns -1 when no input buffer freed up within 5000 µs or an exception came before
     * queueing; a dropped frame is not retried and frameIndex does not advance.
     */
    public int queueFrame(byte[] buf, int size, long pts) {
        int ret = -1;
        if (buf == null) {
            ret = 0;
        }

        // initialized on the first call
        if (startNanos == -1) {
            startNanos = System.nanoTime();
        }
        try {
            if (Build.VERSION.SDK_INT < 21) {
                if (buf != null) {
                    ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
                    int bufferindex = this.codec.dequeueInputBuffer(5000);
                    if (bufferindex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[bufferindex];
                        inputBuffer.clear();
                        inputBuffer.put(buf, 0, size);
                        // A pts of 0 falls back to frameIndex / frameRate seconds, in microseconds.
                        if(pts!=0)
                            codec.queueInputBuffer(bufferindex, 0, size, pts, 0);
                        else
                            codec.queueInputBuffer(bufferindex, 0, size, frameIndex * 1000000L / frameRate, 0);
                        // Example of the fallback: frame 3 gets 3*1000000/30 = 100000 µs.
                        frameIndex ++;
                        ret = 0;
                    }
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int outputIndex = this.codec.dequeueOutputBuffer(info, 0);
                while (outputIndex >= 0) {
                    // true renders the buffer to the Surface as soon as it is released.
                    codec.releaseOutputBuffer(outputIndex, true);
                    outputIndex = this.codec.dequeueOutputBuffer(info, 0);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        break;
                    }
                }
                this.codec.getOutputBuffers();
            } else {
                if (buf != null) {
                    int bufferindex = this.codec.dequeueInputBuffer(5000);
                    if (bufferindex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(bufferindex);
                        inputBuffer.clear();
                        inputBuffer.put(buf, 0, size);
                        if(pts!=0)
                            codec.queueInputBuffer(bufferindex, 0, size, pts, 0);
                        else
                            codec.queueInputBuffer(bufferindex, 0, size, frameIndex * 1000000L / frameRate, 0);
                        frameIndex ++;
                        ret = 0;
                    }
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int ndx = this.codec.dequeueOutputBuffer(info, 0);
                // One clock reading per call serves every output buffer drained below.
                nowNanos = System.nanoTime();
                while (ndx >= 0) {
                    // parameterize a simulated start buffering latency
                    if (ptsOffset == 0) { // bootstrap with first frame pts
                        if(nowNanos - startNanos < 1000000000) // and only absorb latency less than 1 sec!
                            ptsOffset = (nowNanos - startNanos);
                    }
                    // A negative pts renders at the current time. Otherwise, for example,
                    // ptsOffset 200 ms and pts 33333 µs give 33,333,000 + 200,000,000 =
                    // 233,333,000 ns.
                    if (info.presentationTimeUs < 0)
                        presentationNanos = System.nanoTime();
                    else
                        presentationNanos = (long)(info.presentationTimeUs) * 1000 + ptsOffset;
                    codec.getOutputBuffer(ndx);
                    // The long overload schedules rendering at presentationNanos on the
                    // System.nanoTime clock.
                    codec.releaseOutputBuffer(ndx, presentationNanos);
                    ndx = codec.dequeueOutputBuffer(info, 0);
                }
            }

        } catch (Exception e) {
            Log.e("MediaCoder", "MediaCoder exception>>>>" + e.toString());
        }
        return ret;

    }

    /**
     * Builds a new decoder only when type differs from the current mimeType. If creation throws,
     * the error is logged and codec keeps its old value, so on first use it stays null and the
     * configure in startCodec fails into its log.
     */
    public void createCodec(String type) {
        try {
            if ((mimeType == null) || (!type.equals(mimeType))) {
                mimeType = type;
                this.codec = MediaCodec.createDecoderByType(type);
            }
        } catch (Exception e) {
            Log.v("panda", "some error in resetType");
        }
    }

    public void createFormat(String mime, int width, int height) {
        format = MediaFormat.createVideoFormat(mime, width, height);
    }

    public void startCodec(int extraFlags) {
        try {
            codec.configure(format, outputSurface, null, 0);
            codec.start();
        } catch (Exception e) {
            Log.e("surfaceCreated", "refresh Exception:" + e.toString());
        }
    }

    /**
     * Nulls codec, so a second call does nothing; a later queueFrame throws inside its try and
     * only logs.
     */
    public void stopCodec() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
