/*
 * Records audio into a new UUID-named .mp3 in the public Music directory. A one-second ticker on
 * handler counts elapsed seconds in times and stops recording on its own near 300 seconds. The
 * control button starts or stops recording, and stopping enables the finish button. Finish hands
 * the file path and the seconds counted back to the caller. Leaving while recording asks through
 * ClearCacheDialog, whose YES reply reaches the same handler and finishes the page.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.camera.AudioRecorder;
import com.elnorio.mengmutong.util.TimeFormatter;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;

import java.util.UUID;

/**
 * 录音界面
 */
public class AudioRecorderActivity extends BaseActivity implements View.OnClickListener {

    private ClearCacheDialog clearCacheDialog;
    private TextView timeText;
    private TextView stateText;
    private ImageView controlImage;
    private ImageView finishImage;
    private AudioRecorder recorder;
    /**
     * Serves two jobs: it runs the ticker and receives the exit dialog's reply, finishing on
     * ClearCacheDialog.YES_BTN.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ClearCacheDialog.YES_BTN) {
                finish();
            }
        }
    };
    /**
     * Elapsed seconds of the current recording; also returned as "media_time".
     */
    private int times = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first tick runs right away, so times is 1 at start, 2 after one second and 3
            // after two seconds.
            times++;
            timeText.setText(TimeFormatter.formatDuration(times));
            // Ticks run at 0 s, 1 s … 300 s, so times reaches 301 about 300 seconds in and
            // recording stops automatically.
            if (times > 300) {
                stopRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        setStatusBar(getResources().getColor(R.color.colorTheme), true);
        initViews();
        setListeners();
        initRecorder();
    }

    private void initRecorder() {
        // Mode 0 with a fresh random file name; the name is chosen once per activity, so every
        // recording in this session goes to the same path.
        recorder = new AudioRecorder(this, null);
        recorder.setMode(0);
        recorder.setOutputDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        recorder.setOutputFileName(UUID.randomUUID() + ".mp3");
    }

    private void startRecording() {

        // 计时方法

        times = 0;
        // On failure the UI is put back to the idle state that onClick changed just before the
        // call, and no ticker is started.
        if (!recorder.startRecording()) {
            UiHelper.showToastOnce(this, "录音失败");
            controlImage.setImageResource(R.drawable.icon_start_audio);
            stateText.setText("准备录音");
            timeText.setText("00:00");
        } else {
            // Removing first ensures only one ticker runs, even if a previous one was still
            // queued.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    private void stopRecording() {
        controlImage.setImageResource(R.drawable.icon_start_audio);
        // The finish button becomes usable only after a stop; starting a new recording disables it
        // again.
        enableView(finishImage);
        stateText.setText("准备录音");
        timeText.setText("00:00");
        handler.removeCallbacks(runnable);
        recorder.stopRecording();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // Back and the back icon both come here, so an active recording always prompts before
        // leaving.
        if (recorder.isRecording()) {
            // 询问是否退出录音
            showExitDialog();
        } else {
            // 直接退出
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes the ticker callback, so no tick updates timeText after the page is gone.
        stopRecording();
    }

    private void setListeners() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        controlImage.setOnClickListener(this);
        finishImage.setOnClickListener(this);
    }

    private void initViews() {
        timeText = (TextView) findViewById(R.id.audio_record_time_tv);
        stateText = (TextView) findViewById(R.id.audio_record_state_tv);
        controlImage = (ImageView) findViewById(R.id.audio_record_control_iv);
        finishImage = (ImageView) findViewById(R.id.audio_record_finish_iv);
        disableView(finishImage);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                handleBack();
                break;
            case R.id.audio_record_control_iv:
                if (recorder.isRecording()) {
                    // Stopping is refused until the third tick (about two seconds in), and
                    // recording keeps going.
                    if (times <= 2) {
                        UiHelper.showToastOnce(this, "录制时间过短");
                    } else {
                        stopRecording();
                    }
                } else {
                    controlImage.setImageResource(R.drawable.icon_stop_audio);
                    disableView(finishImage);
                    stateText.setText("录音中");
                    startRecording();
                }
                break;
            case R.id.audio_record_finish_iv:
                // An empty output path means nothing can be returned, so the page stays open.
                if (TextUtils.isEmpty(recorder.getOutputPath())) {
                    UiHelper.showToastOnce(this, "保存失败!");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("media_path", recorder.getOutputPath());
                    intent.putExtra("media_time", times);
                    // The caller receives result code 1006 with the file path under "media_path"
                    // and the seconds under "media_time".
                    setResult(1006, intent);
                    finish();
                }
                break;
        }
    }

    private void showExitDialog() {
        // The dialog is built once and then reused on every later back press.
        if (clearCacheDialog == null) {
            clearCacheDialog = new ClearCacheDialog(this, handler);
            clearCacheDialog.setTitle("确定退出录音?");
            clearCacheDialog.setSize();
        }
        clearCacheDialog.show();
    }
}
