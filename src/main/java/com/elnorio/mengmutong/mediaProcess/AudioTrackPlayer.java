/*
 * Plays PCM through a streaming AudioTrack and tells a MediaEventListener when playback reaches
 * its first frame. The constructor only stores parameters; start builds and plays the track and
 * stop releases it, so write works only between them. start sizes the track buffer in 640-byte
 * steps and can raise the shared CallConfig.maxRetry to match.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.elnorio.mengmutong.listener.MediaEventListener;
import com.elnorio.mengmutong.multiInteract.CallConfig;

import java.nio.ByteBuffer;

class AudioTrackPlayer {
    private AudioTrack audioTrack;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private int audioSessionId;
    private MediaEventListener listener;

    public AudioTrackPlayer(int sampleRate, int channelConfig, int audioFormat, int sessionId) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.audioSessionId = sessionId;
        this.listener = null;
    }

    public void setListener(MediaEventListener listener) {
        this.listener = listener;
    }

    /**
     * Calling start again replaces the existing track.
     */
    public void start() {
        if (audioTrack != null)
            this.stop();
        int minSize = getMinBufferSize();

        // The buffer is a multiple of 640 bytes and at least 640 * maxRetry. Example: a platform
        // minimum of 3000 with maxRetry 3 is not below 1920, so maxRetry becomes 3000/640+1 = 5
        // and the buffer 3200 bytes.
        if (minSize < 640 * CallConfig.maxRetry) {
            minSize = 640 * CallConfig.maxRetry;
        } else {
            CallConfig.maxRetry = minSize / 640 + 1;
            minSize = 640 * CallConfig.maxRetry;
        }
        Log.e("MyAudioTrack", "AudioTrack minBufSize: " + minSize);

        if (this.audioSessionId == -1) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    audioFormat, minSize, AudioTrack.MODE_STREAM);
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    audioFormat, minSize, AudioTrack.MODE_STREAM, audioSessionId);

        }
        //注册当播放头到达指定帧时要接收到通知的监听器
        audioTrack.setNotificationMarkerPosition(1);
        /**
         * 设置AudioTrack播放位置回调的
         * AudioTrack.OnPlaybackPositionUpdateListener
         * */
        audioTrack.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener() {
                    /**
                     * 当AudioTrack的播放头到达了之前通过AudioTrack.setNotificationMarkerPosition(int)注册的位置时调用
                     */
                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        // Fires once, when the play head first reaches marker frame 1, and passes
                        // 1 to the listener.
                        if (listener != null)
                            listener.onAudioPlayPosition(1);
                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack track) {

                    }
                }
        );
        /**
         * 播放数据
         */
        audioTrack.play();
    }

    /**
     * The track is released and the reference cleared; start() calls this before it builds a new one.
     */
    public void stop() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * 来播放pcm类型的音频
     *
     * @param data     音频的pcm类型的字节数组
     * @param position 起始点（未使用）
     * @param size     数组的size
     * @return 写入的字节数，失败返回-1
     */
    public int write(byte[] data, int position, int size) {
        // Never blocks. A write that accepts fewer than half the requested bytes is reported as -1
        // even though part was queued; exceptions, including a call with no track, also give -1.
        // Example: size 640 with 300 bytes accepted gives -1.
        if (data == null || data.length == 0)
            return -1;
        int ret = -1;
        try {
            ret = audioTrack.write(ByteBuffer.wrap(data), size, AudioTrack.WRITE_NON_BLOCKING);
            if (ret < size / 2) {
                ret = -1;
            }
            Log.e("MyAudioTrack", "AudioTrack write ret: " + ret);
        } catch (Exception e) {
            Log.e("MyAudioTrack", "AudioTrack Exception : " + e.toString());
        }
        return ret;
    }

    /**
     * start uses this as the floor for its buffer size.
     */
    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }
}
