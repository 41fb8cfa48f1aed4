/*
 * Encodes frames drawn into a surface as H.264 using MediaCodec in asynchronous mode, and passes
 * them on through a FrameListener. The output callback copies each buffer. It keeps the first
 * buffer that starts with a 4-byte start code as codec config, prefixes that config to key frames,
 * and appends frames to frameQueue with a wall-clock microsecond timestamp. A separate
 * FrameSenderThread polls the queue about every millisecond while running is true and hands frames
 * to the listener in arrival order. stop() ends both by clearing running and releasing the codec.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import com.elnorio.mengmutong.listener.FrameListener;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoEncoder {
    private MediaCodec codec = null;
    private boolean running = false;
    private byte[] spsPps = null;   // Sequence Parameter Set, SPS； Picture Parameter Set, PPS
    private Surface inputSurface = null;    // 输入的surface,存放需要编码的原始数据
    private ArrayList<EncodedFrame> frameQueue = new ArrayList<>();
    /**
     * Kept next to frameQueue so the sender can skip locking when it reads zero. It is refreshed
     * from the list size under the lock before a frame is taken.
     */
    private long queueSize = 0;
    private long frameCount = 0;
    /**
     * Microseconds from System.nanoTime when the output arrives, not the codec's presentation
     * time.
     */
    private long lastTimestampUs = 0;
    private MediaFormat format;
    private FrameListener frameListener = null;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoEncoder(int width, int height, int frameRate, int bitRate) {
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate); // 码率: 即每秒比特率（bps）
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate); // 帧率
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);   //1:每秒1个关键帧 GOP size
        // 指定编码格式等属性
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        //编码器的输入必须是通过createInpuSurface()函数创建的Surface，只接受Surface形式的数据输入
        inputSurface = codec.createInputSurface();
        // 异步设置编码回调
        codec.setCallback(new EncoderCallback());
        codec.start();
        running = true;
        // One sender thread per encoder. It exits its loop once stop() clears running.
        new FrameSenderThread().start();
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * bitRate is in kb/s, so 1024 becomes 1048576 bits/s, applied to the running codec without
     * reconfiguring it.
     */
    public void setBitrate(int bitRate) {
        if (codec != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate * 1024);
            codec.setParameters(params);
        }
    }

    /**
     * 停止视频编码
     */
    public void stop() {
        try {
            // Clearing running ends the sender loop. Because frameQueue becomes null here, the
            // sender reads the field into a local and null-checks it.
            running = false;
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }

            if (frameQueue != null) {
                frameQueue.clear();
                queueSize = 0;
                frameQueue = null;
            }
            frameCount = 0;
            lastTimestampUs = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 编码后帧对象
     */
    public class EncodedFrame {
        public byte[] data;
        public long timestampUs;

        public EncodedFrame(byte[] data, long timestampUs) {
            this.data = data;
            this.timestampUs = timestampUs;
        }
    }

    /**
     * 编码器回调
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class EncoderCallback extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // Copies info.size bytes from info.offset into a new array, so the codec buffer can be
            // returned at the end of this callback.
            ByteBuffer buffer = VideoEncoder.this.codec.getOutputBuffer(index);
            // 编码后数据保存到buff
            byte[] buff = new byte[info.size];
            ((Buffer) buffer).position(info.offset);
            ((Buffer) buffer).limit(info.size + info.offset);
            buffer.get(buff, 0, info.size);

            lastTimestampUs = System.nanoTime() / 1000;
            if (spsPps == null) {
                Log.e("VideoEncoderAsync", "video encoder: ======== sps pps =======");
                //第一次接收编码数据是视频分辨率等数据
                ByteBuffer buf = ByteBuffer.wrap(buff);
                // Only a buffer beginning with the start code 0x00000001 is kept as config. Until
                // one arrives, each output buffer ends up here and is dropped without being
                // queued.
                if (buf.getInt() == 0x00000001) {
                    spsPps = new byte[buff.length];
                    System.arraycopy(buff, 0, spsPps, 0, buff.length);

                    for (int i = 0; i < spsPps.length; i++) {
                        Log.e("VideoEncoderAsync", "video encoder: m_info[" + i + "]==" + (spsPps[i] & 0XFF));
                    }
                }
            } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                // The flags must equal the key-frame flag exactly, so a buffer with any extra flag
                // bit takes the plain branch. Example: 30 config bytes and a 5000-byte key frame
                // make a 5030-byte frame with the config first.
                Log.e("VideoEncoderAsync", "video encoder: ======== key frame =======");
                //关键帧往前务必加入视频分辨率相关信息
                byte[] newBuf = new byte[info.size + spsPps.length];
                System.arraycopy(spsPps, 0, newBuf, 0, spsPps.length);
                System.arraycopy(buff, 0, newBuf, spsPps.length, info.size);
                synchronized (VideoEncoder.this.frameQueue) {
                    VideoEncoder.this.frameQueue.add(new EncodedFrame(newBuf, lastTimestampUs));
                    queueSize++;
                }
            } else {
                synchronized (VideoEncoder.this.frameQueue) {
                    VideoEncoder.this.frameQueue.add(new EncodedFrame(buff, lastTimestampUs));
                    queueSize++;
                }
            }

            // Returned without rendering, since the output is a byte stream rather than a surface.
            VideoEncoder.this.codec.releaseOutputBuffer(index, false);
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            Log.d("VideoEncoderAsync", "Error: " + e);
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            Log.d("VideoEncoderAsync", "encoder output format changed: " + format);
        }
    }

    /**
     * 外抛视频帧
     *
     * @param frame 编码后帧（含数据与时间戳）
     */
    private void sendFrame(EncodedFrame frame) {
        Log.d("VideoEncoderAsync", "sendFrameData: ");
        byte[] data = frame.data;
        int length = data.length;
        // With no listener set, the frame is dropped.
        if (frameListener != null) {
            frameListener.onLocalVideoData(data, length, frame.timestampUs);
        }
    }

    /**
     * 采集队列中的数据，并且外抛
     */
    class FrameSenderThread extends Thread {
        @Override
        public void run() {
            EncodedFrame encodedFrame = null;
            while (running) {
                // A local copy, because stop() may set the field to null while this loop runs.
                ArrayList<EncodedFrame> queue = frameQueue;
                // An unlocked pre-check. The count is re-read from the list under the lock before
                // a frame is removed from the front.
                if (queue != null && queueSize > 0) {
                    encodedFrame = null;
                    synchronized (queue) {
                        queueSize = queue.size();
                        if (queueSize > 0) {
                            encodedFrame = queue.remove(0);
                            queueSize--;
                        }
                    }

                    if (encodedFrame != null) {
                        sendFrame(encodedFrame);
                    }
                }

                //防止空转
                try {
                    // A 1 ms sleep between polls keeps the loop from spinning on an empty queue.
                    sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
