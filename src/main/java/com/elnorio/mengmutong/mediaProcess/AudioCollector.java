/*
 * Captures 16-bit PCM from an AudioRecord on a background thread and hands each block read, with a
 * microsecond timestamp, to a FrameListener. One shared instance owns the recorder, and the
 * volatile recording flag is the stop signal. Each RecordThread keeps its own recorder reference,
 * so a thread whose recorder was replaced exits and frees only its own. Changing the source while
 * recording stops the thread, and once that thread has released its recorder it posts a message
 * that builds a new recorder and thread.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnorio.mengmutong.listener.FrameListener;
import com.elnorio.mengmutong.multiInteract.CallConfig;
import com.elnorio.mengmutong.util.AppConstants;

import java.io.FileOutputStream;

/**
 * 音频采集类
 */
public class AudioCollector {

    //是否录音
    private volatile boolean recording = false;
    //是否重启
    private volatile boolean restartPending = false;
    /**
     * Created by the first getInstance call; that call's thread is also where the restart Handler
     * runs.
     */
    private static AudioCollector instance;
    private volatile AudioRecord audioRecord = null;
    private FileOutputStream fileOutput = null;
    private String debugPcmPath = "/sdcard/Music/recordLocal.pcm";
    private int sampleRate = AppConstants.CAPTURE_SAMPLE_RATE;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private boolean running = false;  //是否开始录音
    private byte[] silenceBuffer = null;
    private byte[] readBuffer = null;
    private FrameListener dataListener = null;
    private Handler handler;
    private long lastTimestamp = 0;
    private long timestampUs = 0;

    private AudioCollector()
    {
        silenceBuffer=new byte[960];
        for(int i=0;i<960;i++)
            silenceBuffer[i]=(byte)0;

    }

    //单例
    public static AudioCollector getInstance() {
        if (instance == null)
            instance = new AudioCollector();
        return instance;
    }

    public void setDataListener(FrameListener listener) {
        dataListener = listener;
    }

    //停止录音
    public void stopRecording() {
        // While a thread runs, this only clears the flag, and the thread releases the recorder on
        // exit; otherwise the recorder is released here.
        if (recording) {
            recording = false;
        } else {
            releaseAudioRecord();
        }
    }

    //开始录音
    public void startRecording() {

        // A start while already recording does nothing, so no second thread is created.
        if (recording == false) {
            recording = true;
            initAudioRecord();
            RecordThread recordThread = new RecordThread();
            recordThread.start();
        }
    }

    /**
     * While recording with a different source, the thread is told to stop, and restartPending
     * makes it post the restart once the old recorder is released. The same source while recording
     * changes nothing. While idle, recording starts at once with the new source.
     */
    public void setAudioSource(int source) {

        if (recording) {
            if (audioSource != source) {
                audioSource = source;
                restartPending = true;
                recording = false;
            }
        } else {
            audioSource = source;
            recording = true;
            initAudioRecord();
            RecordThread recordThread = new RecordThread();
            recordThread.start();
        }
    }

    public int getAudioSessionId() {
        if (audioRecord == null)
            return -1;
        else
            return audioRecord.getAudioSessionId();
    }

    //初始化录音
    private void initAudioRecord() {
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        if (AppConstants.AUDIO_CHANNELS == 2)
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        // The recorder's internal buffer is the platform minimum for this rate and layout, while
        // each read asks for CallConfig.aecFrameLength bytes.
        int recordbufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        Log.e("CollectAudioThread", "initAudioCollect: recordbufferSize = " + recordbufferSize);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, recordbufferSize);

        readBuffer = new byte[CallConfig.aecFrameLength];
    }

    private void releaseAudioRecord() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                running = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //录音线程
    private class RecordThread extends Thread {
        // The recorder and buffer this thread was started with.
        private final AudioRecord record = audioRecord;
        /**
         * Both fields copy the outer fields when the thread object is built, so initAudioRecord
         * must run before new RecordThread(), and a later initAudioRecord doesn't affect this
         * thread.
         */
        private final byte[] buffer = readBuffer;
        @Override
        public void run() {
            super.run();
            try {
                record.startRecording();
                // The loop also ends once audioRecord points to a newer recorder; the check runs
                // once per read.
                while (recording && record == audioRecord) {  //录音,这里相当于一个生产者

                        int bufferReadResult = record.read(buffer, 0, buffer.length);
                        Log.i("CollectAudioThread", " bufferReadResult = " + bufferReadResult);
                        // A zero or negative result skips the block and reads again at once,
                        // without the 1 ms sleep.
                        if (bufferReadResult < 1) {//返回一个实际读取的类型的数据
                            Log.i("CollectAudioThread", "CollectAudioThread: Audio record error, result " + bufferReadResult);
                            continue;
                        }
                        // A fresh copy per block, because buffer is overwritten by the next read.
                        byte[] data = new byte[bufferReadResult];
                        System.arraycopy(buffer, 0, data, 0, bufferReadResult);//拷贝数据
                         if (dataListener != null) {
                            timestampUs = System.nanoTime() / 1000;
                            dataListener.onLocalAudioData(data, bufferReadResult, timestampUs);//录到的数据
                        }
                    sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only the thread owning the current recorder clears the flag, so a failing old
                // thread can't stop a newer one.
                if (record == audioRecord)
                    recording = false;
            }
            // The current recorder goes through releaseAudioRecord, which also clears the shared
            // field; a replaced one is freed directly, leaving the newer recorder alone.
            if (record == audioRecord) {
                releaseAudioRecord();
            } else {
                try {
                    record.stop();
                    record.release();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (restartPending) {
                handler.sendEmptyMessage(6000);
                restartPending = false;
            }

        }
    }

    /**
     * 用于发送重启消息
     */
    {
        // The no-argument Handler binds to the Looper of the thread that made the instance, so
        // that thread needs a Looper, and restarts run there; 6000 is the only message handled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 6000:
                        Log.e("CollectAudioThread", "MSG_RESTART_AUDIO_RECORD.............. ");
                        recording = true;
                        initAudioRecord();
                        RecordThread recordThread = new RecordThread();
                        recordThread.start();
                        break;
                }
            }
        };
    }
}
