/*
 * Runs a camera screen that either takes a photo or records a video, then returns the result to
 * the caller. The result uses code 1005 with extras "type" (1 for video, 2 for photo) and
 * "media_path". recorderMode picks what the control button does. In photo mode, the captured frame
 * arrives in pictureCallback and is shown as a frozen preview, and confirming it sends message
 * 2050 to save it. In video mode, timerTask ticks once a second on the handler, recording stops
 * itself past 180 ticks, and clips of 2 ticks or fewer are discarded. Kept clips and exits both go
 * through the confirmation dialog, whose YES_BTN message the handler reads with the exiting flag
 * to tell the two apart.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.camera.AudioRecorder;
import com.elnorio.mengmutong.camera.FrameCallback;
import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.TimeFormatter;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;

import java.io.File;
import java.util.UUID;

/**
 * 视频拍摄界面
 */
public class VideoRecorderActivity extends BaseActivity implements View.OnClickListener {
    //返回
    private ImageView          backImg;
    //拍照按钮
    private TextView           takePhotoTv;
    //录像按钮
    private TextView           recorderTv;
    //控制按钮
    private ImageView          controlImg;
    //预览图
    private SurfaceView        surfaceView;
    //模式
    private boolean            recorderMode  = false;
    //视频录制
    private AudioRecorder      recorder;
    //录制时长
    private int                recordSeconds = 0;
    //时间显示tv
    private TextView           timeTv;
    //是否退出
    private boolean            exiting       = false;
    //正在录制tv
    private TextView           recordingTv;
    //拍照完成
    private RelativeLayout     finishLayout;
    //对话框
    private ClearCacheDialog   confirmDialog;
    //取消图片
    private ImageView          finishBackImg;
    //确定
    private ImageView          finishConfirmImg;
    //是否拍照成功
    private boolean            photoTaken    = false;
    //照片对象
    private Bitmap             photo;
    @SuppressLint("HandlerLeak")
    private Handler handler      = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ClearCacheDialog.YES_BTN) {
                // With exiting false, the dialog came from stopRecording asking whether to keep
                // the clip, so the recorder's output path is returned as type 1. Otherwise it was
                // the exit prompt: the timer stops, any recording is cancelled, and the activity
                // finishes without setting a result.
                if (!exiting) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("media_path", recorder.getOutputPath());
                    setResult(1005, intent);
                    finish();
                } else {
                    handler.removeCallbacks(timerTask);
                    if (recorder.isRecording()) {
                        recorder.cancelRecording();
                    }
                    finish();
                }

            } else if (msg.what == 2050) {
                String path = Environment.getExternalStorageDirectory() + "/MengmuTong/homework/picture/";
                File file = MediaFileUtils.saveBitmap(photo, path);
                // If the saved file is missing, the screen goes back to live capture and
                // re-enables the confirm and back buttons that were disabled before 2050 was sent.
                if (!file.exists()) {
                    UiHelper.showToastOnce(VideoRecorderActivity.this, "文件保存失败,请重试!");
                    showCaptureUi();
                    recorder.restartPreview();
                    enableView(finishConfirmImg);
                    enableView(finishBackImg);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("media_path", file.getAbsolutePath());
                    setResult(1005, intent);
                    finish();
                }
            }
        }
    };
    /**
     * Decodes the captured JPEG bytes and rotates the bitmap 90 degrees about its center; with the
     * matrix applied, createBitmap swaps the dimensions, so 1280x720 becomes 720x1280. It then
     * re-enables the control button that takePhoto disabled, shows the confirm/cancel layout and
     * freezes the camera preview.
     */
    private FrameCallback      pictureCallback = new FrameCallback() {

        @Override
        public void onFrame(byte[] data) {
            //BitmapFactory处理成bitmap后显示
            Bitmap grabBitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length);
            //旋转90度
            Matrix mtx = new Matrix();
            mtx.setRotate(90, grabBitmap.getWidth() / 2, grabBitmap.getHeight() / 2);
            photo = Bitmap.createBitmap(grabBitmap, 0, 0, grabBitmap.getWidth(),
                    grabBitmap.getHeight(), mtx, true);

            enableView(controlImg);
            //显示拍照完成的ui
            showPreviewUi();
            //关闭预览图
            recorder.stopPreview();
        }
    };
    /**
     * The first tick runs at once and sets the count to 1, then one tick follows per second. The
     * tick that raises the count to 181 stops recording instead of rescheduling itself, which is
     * about 180 s in.
     */
    Runnable timerTask       = new Runnable() {

        public void run() {
            recordSeconds++;
            timeTv.setText(TimeFormatter.formatDuration(recordSeconds));
            if (recordSeconds > 180) {
                stopRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        //设置状态栏
        setStatusBar(getResources().getColor(R.color.black2), true);
        // Views are bound first because the listeners and the recorder's preview surface both use
        // them.
        bindViews();
        bindListeners();
        initRecorder();
    }

    /**
     * 初始化视频拍摄控件
     */
    private void initRecorder() {
        // Mode 1, with output going to the public Movies directory under a random UUID .mp4 name.
        // The name is set only once, here, when the activity is created.
        recorder = new AudioRecorder(this, pictureCallback);
        recorder.setMode(1);
        recorder.setOutputDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        recorder.setOutputFileName(UUID.randomUUID() + ".mp4");
        recorder.setPreviewSurface(surfaceView);
    }

    /**
     * 绑定点击事件监听器
     */
    private void bindListeners() {
        takePhotoTv.setOnClickListener(this);
        recorderTv.setOnClickListener(this);
        controlImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        finishBackImg.setOnClickListener(this);
        finishConfirmImg.setOnClickListener(this);
    }

    /**
     * 绑定view
     */
    private void bindViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        takePhotoTv = (TextView) findViewById(R.id.take_photo_tv);
        recorderTv = (TextView) findViewById(R.id.recorder_tv);
        controlImg = (ImageView) findViewById(R.id.control_img);
        timeTv = (TextView) findViewById(R.id.video_recorder_time_tv);
        recordingTv = (TextView) findViewById(R.id.recording_tv);
        finishLayout = (RelativeLayout) findViewById(R.id.take_photo_finish_rl);
        surfaceView = (SurfaceView) findViewById(R.id.video_recorder_surface_view);
        finishBackImg = (ImageView) findViewById(R.id.take_photo_finish_back_img);
        finishConfirmImg = (ImageView) findViewById(R.id.take_photo_finish_confirm_img);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording ends the recording, keeping or discarding it by
        // length, unless an exit confirmation is already pending.
        if (recorder.isRecording() && !exiting) {
            stopRecording();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // takePicture only reports whether capture began; the frame arrives later in
        // pictureCallback. The control button stays disabled until then so a second tap cannot
        // trigger another capture.
        photoTaken = recorder.takePicture();
        //防止重复点击
        disableView(controlImg);
        if (!photoTaken) {
            enableView(controlImg);
            UiHelper.showToastOnce(this, "拍照失败!");
        } else {
            showPhotoUi();
        }
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        controlImg.setImageResource(R.drawable.icon_record_pause);
        showRecordingUi();
        // The count is reset before starting so the timer begins from 0. On failure the recorder's
        // flag is cleared and the capture UI comes back.
        recordSeconds = 0;
        boolean started = recorder.startRecording();
        if (started) {
            // Removing any queued tick before posting keeps a single timer chain running.
            handler.removeCallbacks(timerTask);
            handler.postDelayed(timerTask, 0);
        } else {
            UiHelper.showToastOnce(this, "录制失败!");
            recorder.setRecording(false);
            controlImg.setImageResource(R.drawable.icon_video_recorder);
            showCaptureUi();
        }
    }

    /**
     * 停止录制
     */
    private void stopRecording() {
        handler.removeCallbacks(timerTask);
        controlImg.setImageResource(R.drawable.icon_video_recorder);
        showCaptureUi();
        // Because the first tick fires at start, stopping about 1.5 s in leaves the count at 2 and
        // the clip is cancelled. A count of 3 keeps it, and exiting is set false so the dialog's
        // YES means "use this clip".
        if (recordSeconds <= 2) {
            recorder.cancelRecording();
            UiHelper.showToastOnce(this, "录制时间过短");
        } else {
            recorder.stopRecording();
            exiting = false;
            showConfirmDialog("是否选取该段录像视频?");
        }
        // Reset so the next recording and the next length check start from zero.
        recordSeconds = 0;
    }

    /**
     * 退出
     */
    private void handleExit() {
        // There are three outcomes: while recording, the user is asked to confirm exiting (exiting
        // true); with a captured but unsaved photo, back returns to the live preview instead of
        // leaving; otherwise the activity finishes.
        if (recorder.isRecording()) {
            //正在录像
            exiting = true;
            showConfirmDialog("是否退出录像?");
        } else if (photoTaken) {
            //已拍摄照片但没有保存情况
            recorder.restartPreview();
            showCaptureUi();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                handleExit();
                break;
            case R.id.take_photo_tv:
                //照相
                takePhotoTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                recorderTv.setTextColor(getResources().getColor(R.color.white_));
                controlImg.setImageResource(R.drawable.icon_capture);
                recorderMode = false;
                break;
            case R.id.recorder_tv:
                //视频录制
                takePhotoTv.setTextColor(getResources().getColor(R.color.white_));
                recorderTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                controlImg.setImageResource(R.drawable.icon_video_recorder);
                recorderMode = true;
                break;
            case R.id.control_img:
                if (recorderMode) {
                    if (recorder.isRecording()) {
                        //停止录制
                        stopRecording();
                    } else {
                        //开始录制
                        startRecording();
                    }
                } else {
                    //拍照
                    takePhoto();
                }
                break;
            case R.id.take_photo_finish_back_img:
                //返回
                showCaptureUi();
                recorder.restartPreview();
                break;
            case R.id.take_photo_finish_confirm_img:
                //保存
                if (photo == null) {
                    UiHelper.showToastOnce(this, "拍照失败,请重试!");
                    showCaptureUi();
                } else {
                    disableView(finishConfirmImg);
                    disableView(finishBackImg);
                    handler.sendEmptyMessage(2050);
                }
                break;
        }
    }

    /**
     * 录像ui
     */
    private void showRecordingUi() {
        backImg.setVisibility(View.GONE);
        takePhotoTv.setVisibility(View.GONE);
        recorderTv.setVisibility(View.GONE);
        //显示时间Tv
        recordingTv.setVisibility(View.VISIBLE);
        timeTv.setVisibility(View.VISIBLE);
    }

    /**
     * 拍照后ui
     */
    private void showPhotoUi() {
        backImg.setVisibility(View.GONE);
        takePhotoTv.setVisibility(View.GONE);
        recorderTv.setVisibility(View.GONE);
    }

    /**
     * 拍照完成变化ui
     */
    private void showPreviewUi() {
        controlImg.setVisibility(View.GONE);
        finishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 拍摄前ui
     */
    private void showCaptureUi() {
        // Clearing photoTaken here means a later back press finishes the activity instead of
        // returning to the preview.
        photoTaken = false;
        backImg.setVisibility(View.VISIBLE);
        takePhotoTv.setVisibility(View.VISIBLE);
        recorderTv.setVisibility(View.VISIBLE);
        controlImg.setVisibility(View.VISIBLE);
        recordingTv.setVisibility(View.GONE);
        finishLayout.setVisibility(View.GONE);
        timeTv.setVisibility(View.GONE);
    }

    /**
     * 显示对话框
     *
     * @param title 标题
     */
    private void showConfirmDialog(String title) {
        // The dialog is created once with this handler and reused, with only its title changing
        // between the keep-clip and exit prompts.
        if (confirmDialog == null) {
            confirmDialog = new ClearCacheDialog(this, handler);
        }
        confirmDialog.setTitle(title);
        confirmDialog.setSize();
        confirmDialog.show();
    }
}
