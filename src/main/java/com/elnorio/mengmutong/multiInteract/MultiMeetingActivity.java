/*
 * Runs a meeting screen with three alternative areas: a live stream in a VideoView, a remote call
 * picture decoded into a VideoSurfaceView, and a screen-projection panel for remote devices. The
 * activity creates a MultiInteractPresenter, which passes itself back through setData. From then
 * on, button clicks are forwarded to that controller, and the controller and IjkPlayer call back
 * into the view methods below to switch which area is visible. View binding happens in stages:
 * onBottomPeriodClick binds the call area in onCreate, while onCreateView, onDestroyView and
 * onResumeCall bind the live and projection views, register the receiver and start the timer.
 * Several dialogs are created lazily and reused, and the projecting flag and the remoteDevices
 * list are shared between the device callbacks and the device dialog.
 */
package com.elnorio.mengmutong.multiInteract;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AbstractPlayerActivity;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.listener.MediaPlayerListener;
import com.elnorio.mengmutong.mediaProcess.VideoSurfaceView;
import com.elnorio.mengmutong.player.IjkPlayer;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;
import com.elnorio.mengmutong.widgets.ConfirmDialog;
import com.elnorio.mengmutong.widgets.TvBottomDialog;
import com.elnorio.mengmutong.widgets.VideoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.RemoteDevice;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements three callback roles at once: click handling, player events through
 * MediaPlayerListener, and the controller's view interface through CallListener.
 */
public class MultiMeetingActivity extends AbstractPlayerActivity implements View.OnClickListener, MediaPlayerListener, CallCallbacks.CallListener<MultiInteractPresenter> {
    //直播布局
    private VideoView liveVideoView;
    private View liveButtonLayout;
    private TextView liveTitleView;

    private VideoSurfaceView remoteSurfaceView;
    private View buttonLayout;
    private ImageView speakApplyButton;
    private ImageView joinApplyButton;
    private TextView retryButton;
    private LinearLayout errorLayout;

    //投屏布局
    private View toupingLayout;
    private View volumeLayout;
    private ImageView volumeUpButton;
    private ImageView volumeDownButton;
    private TextView deviceNameText;
    private TextView deviceStateText;
    private TextView deviceSelectText;
    private TextView deviceExitText;

    private Chronometer timer;
    private TvBottomDialog bottomDialog;
    private ConfirmDialog confirmDialog;
    private VideoInfoDialog progressDialog;
    private ClearCacheDialog clearCacheDialog;

    private CallCallbacks.CallScreen controller;
    private String callPeerOutXml = null;

    /**
     * Each share outcome is logged, and errors and cancellations also show a one-time toast;
     * updateMeetingInfo attaches this listener to every ShareAction it opens.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("vvv", "onStart: share");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("vvv", "onStart: share success");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            UiHelper.showToastOnce(MultiMeetingActivity.this, throwable.getMessage());
            Log.e("vvv", "onStart: share error");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            UiHelper.showToastOnce(MultiMeetingActivity.this, "取消了");
            Log.e("vvv", "onStart: share cancel");
        }
    };

    //网络变化与耳机插拔监听
    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity or headset-plug broadcast is passed unchanged to the controller,
            // so controller must already be set when onDestroyView registers this receiver.
            controller.launchIntent(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this screen appear on top of the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_multi_meeting);
        setupWindow();

        // Read once here and used only in onPauseCall, which hands it to controller.showMessage;
        // it stays null when the intent has no such extra.
        callPeerOutXml = getIntent().getStringExtra("callPeerOutReqXml");

        // controller is set only through setData; the null check further down covers the
        // case where that did not happen.
        new MultiInteractPresenter(this);

        // The call-area views are bound before startIntent, so controller callbacks such as
        // setIconState or sendAudioFrame find speakApplyButton and remoteSurfaceView already set.
        onBottomPeriodClick();

        if (controller != null)
            controller.startIntent(getIntent());
    }

    /**
     * Each view is null-checked because the live views are bound only in onCreateView, which may
     * not have run yet.
     */
    private void setLiveVisibility(int visibility) {
        if (liveVideoView != null)
            liveVideoView.setVisibility(visibility);
        if (liveButtonLayout != null)
            liveButtonLayout.setVisibility(visibility);
        if (liveTitleView != null)
            liveTitleView.setVisibility(visibility);
    }

    private void setToupingVisibility(int visibility) {
        if (toupingLayout != null) toupingLayout.setVisibility(visibility);
    }

    private void setRemoteVisibility(int visibility) {
        if (remoteSurfaceView != null) remoteSurfaceView.setVisibility(visibility);
        if (buttonLayout != null) buttonLayout.setVisibility(visibility);
    }

    private void setupWindow() {
        Log.e("MultiInteractive", "onCreate: ");
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The keep-screen-on flag is merged into the existing window flags rather than replacing
        // them.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(params);
        // Layout-fullscreen plus layout-stable, together with the transparent status bar, lets the
        // content draw underneath the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode , @NonNull String[] permissions ,@NonNull int[] grantResults) {
        // 1009 is the code used by onPauseCall, which requests CAMERA first and RECORD_AUDIO
        // second. Index 0 is therefore the camera and index 1 the microphone, and both must be
        // granted. The length check covers the empty result that Android returns when the request
        // is interrupted.
        switch (requestCode) {
            case 1009:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // onPauseCall checks the permissions again, so on success it reaches
                    // controller.showMessage.
                    onPauseCall();
                } else {
                    Toast.makeText(this, "无摄像头权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode , permissions , grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        controller.setVisible(false);
        Log.e("MultiInteractive", "onResume: ");
        // Each return to the foreground asks, through the switch broadcast, for the notification
        // to be hidden.
        sendSwitchBroadcast("HIDE_NOTIFICATION");
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.setVisible(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MultiInteractive", "onStop: ");
        // When the screen leaves view, the notification is requested only if the controller
        // reports no recording.
        if (!controller.isRecording()) {
            Log.e("MultiInteractive", "onStop: sendNotification===");
            sendSwitchBroadcast("SHOW_NOTIFICATION");
        }
    }

    private void sendSwitchBroadcast(String broadcastType) {
        // All front/back switch messages use this one action. The extras carry the sender class,
        // the operation string and the meeting id under the key "type". The method reads
        // controller, so it must not run before setData.
        Intent intent = new Intent("com.elnorio.mengmutong.switch.front.and.back");
        intent.putExtra("from", getClass().getName());
        intent.putExtra("operation", broadcastType);
        intent.putExtra("type", controller.getMeetingId());
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never finishes the activity here. It only reaches
        // controller.refreshView once the projection views have been bound.
        if (toupingLayout != null) {
            controller.refreshView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissClearCacheDialog();
        controller.setMuted(false);
        if (timer != null) timer.stop(); // null when the call was never set up (3002)
        sendSwitchBroadcast("HIDE_NOTIFICATION");
        // The receiver is unregistered only when timer exists, which means onResumeCall has run.
        if (timer != null) unregisterReceiver(switchReceiver);
        controller.showLoading();
    }

    @Override
    public void onClick(View view) {
        Log.e("MultiInteractive", "== onClick enter == view.getId(): " + view.getId() + ", R.id.end_Call:" + R.id.end_Call);
        // Most ids map directly to a controller call. end_Call and live_title share refreshView,
        // and push_screen and tv_device_select_tv share pauseCall.
        switch (view.getId()) {
            case R.id.speak_apply:
                // The speak button switches to the waiting icon and is disabled before the
                // controller is told, so repeated taps are ignored until setIconState enables it
                // again.
                setIconState(R.mipmap.icon_speak_waiting, false);
                controller.hideLoading();
                break;
            case R.id.switch_camera:
                controller.finishCall();
                break;
            case R.id.end_Call:
                controller.refreshView();
                break;
            case R.id.live_title:
                controller.refreshView();
                break;
            case R.id.join_apply:
                controller.showNetworkError();
                break;
            case R.id.share:
                controller.releaseResources();
                break;
            case R.id.push_screen:
                controller.pauseCall();
                break;
            case R.id.retry:
                controller.showDialog();
                break;
            case R.id.tv_device_select_tv:
                controller.pauseCall();
                break;
            case R.id.tv_device_exit_tv:
                controller.resumeCall();
                break;
            case R.id.tv_volume_up_img:
                onVolumeAdjust(true);
                break;
            case R.id.tv_volume_down_img:
                onVolumeAdjust(false);
                break;
        }
    }

    //显示数据统计对话框
    private void showProgressDialog() {
        // The stats dialog is created once and reused; onStats pushes numbers to it only while it
        // is showing.
        if (progressDialog == null) {
            progressDialog = new VideoInfoDialog(this, R.style.center_dialog);
        }
        progressDialog.show();
    }

    @Override
    public void setData(MultiInteractPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void setMeetingInfo(MeetingInfo meetingInfo) {
        // Registering as IjkPlayer's static state callback routes onInfo and onError here, and
        // onStopCall clears it again.
        IjkPlayer.stateCallback = this;
        if (liveVideoView != null) {
            if (meetingInfo == null) {
                Log.e("vvv", "startLiving: meetingInfo == null");
            } else {
                Log.e("vvv", "startLiving: meetingInfo != null, getLive_url return:" + meetingInfo.getLive_url());
            }
            // A null meetingInfo still opens and starts the player, using an empty Uri.
            liveVideoView.openVideo(this, Uri.parse(meetingInfo == null ? "" : meetingInfo.getLive_url()));
            liveVideoView.start();
        }
    }

    @Override
    public void showPrompt(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }

    @Override
    public int sendAudioFrame(byte[] data, int size, long timeStamp) {
        // The bytes go straight to remoteSurfaceView.decodeFrame, and its return value is passed
        // back to the caller unchanged.
        return remoteSurfaceView.decodeFrame(data, size, timeStamp);
    }

    public void onBottomPeriodClick() {
        remoteSurfaceView = (VideoSurfaceView) findViewById(R.id.remote_surface_view);
        buttonLayout = findViewById(R.id.btn_layout);
        speakApplyButton = (ImageView) findViewById(R.id.speak_apply);
        speakApplyButton.setOnClickListener(this);
        findViewById(R.id.end_Call).setOnClickListener(this);
        findViewById(R.id.switch_camera).setOnClickListener(this);
    }

    @Override
    public void onCreateView() {
        liveVideoView = (VideoView) findViewById(R.id.live_surface_view);
        liveButtonLayout = findViewById(R.id.live_btn_layout);
        liveTitleView = (TextView) findViewById(R.id.live_title);
        joinApplyButton = (ImageView) findViewById(R.id.join_apply);
        retryButton = (TextView) findViewById(R.id.retry);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.push_screen).setOnClickListener(this);
        joinApplyButton.setOnClickListener(this);
        liveTitleView.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        toupingLayout = findViewById(R.id.touping_Rl);
        volumeLayout = findViewById(R.id.tv_volume_linear_layout);
        volumeUpButton = (ImageView) findViewById(R.id.tv_volume_up_img);
        volumeDownButton = (ImageView) findViewById(R.id.tv_volume_down_img);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        deviceNameText = (TextView) findViewById(R.id.tv_device_name_tv);
        deviceStateText = (TextView) findViewById(R.id.tv_device_state_tv);
        deviceSelectText = (TextView) findViewById(R.id.tv_device_select_tv);
        deviceExitText = (TextView) findViewById(R.id.tv_device_exit_tv);
        deviceSelectText.setOnClickListener(this);
        deviceExitText.setOnClickListener(this);

        // The projection panel starts hidden and only onDeviceNameChanged makes it visible.
        toupingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String title) {
        // The text is written into the live title view, not shown as a toast.
        liveTitleView.setText(title);
    }

    @Override
    public void onPauseCall() {
        // Both CAMERA and RECORD_AUDIO must be held. If either is missing, both are requested
        // under 1009, and the result handler calls back here, so showMessage is reached only with
        // both granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            controller.showMessage(callPeerOutXml);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1009);
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver listens for the two actions that switchReceiver forwards, connectivity
        // changes and headset plugging.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(switchReceiver, filter);
        Log.e("MultiInteractive", "onCreate: end");
    }

    @Override
    public void onResumeCall() {
        timer = (Chronometer) findViewById(R.id.timeTv);
        // Stopping, rebasing to the current elapsed time and starting again restarts the display
        // from zero, even if the timer was already running.
        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        timer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showProgressDialog();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public void setIconState(@DrawableRes int drawableRes, boolean isEnable) {
        speakApplyButton.setImageResource(drawableRes);
        speakApplyButton.setEnabled(isEnable);
    }

    @Override
    public void setLoading(boolean isEnable) {
        joinApplyButton.setEnabled(isEnable);
        // A disabled join button is dimmed to 40% opacity, and an enabled one is fully opaque.
        joinApplyButton.setAlpha(isEnable ? 1.0f : 0.4f);
    }

    @Override
    public void joinRoom(int type, String obj, String title, String content, String textLeft, Handler handler) {
        // The dialog keeps the handler from its first creation, so handlers passed later are
        // ignored. A request that arrives while the dialog is showing is dropped, so its title and
        // content are not overwritten.
        if (confirmDialog == null)
            confirmDialog = new ConfirmDialog(this, handler);
        if (!confirmDialog.isShowing()) {
            confirmDialog.setTitle(title);
            confirmDialog.setContent(content, textLeft);
            confirmDialog.setType(type);
            confirmDialog.setObj(obj);
            confirmDialog.show();
        }
    }

    @Override
    public void onStats(float avsync, long totalFrames, long lostFrames, long firstFrameDelay, long rtt, int totalRecord, int lostRecord) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.showStats(avsync, totalFrames, lostFrames, firstFrameDelay, rtt, totalRecord, lostRecord);
    }

    @Override
    public void onStartCall() {
        // Switches to the call area: the remote view is shown, the live player is closed through
        // onStopCall, and the live and projection areas are hidden.
        setRemoteVisibility(View.VISIBLE);
        onStopCall();
        setLiveVisibility(View.GONE);
        setToupingVisibility(View.GONE);
    }

    @Override
    public void onStopCall() {
        IjkPlayer.stateCallback = null;
        if (liveVideoView != null) liveVideoView.closeVideo();
    }

    @Override
    public void onConnected() {
        // After a successful request, the join button stays disabled for 35000 ms (35 s). It is
        // then re-enabled on the main looper, which limits how often a join can be requested.
        if (controller.isConnected()) {
            UiHelper.showToastOnce(this, "请等待...");
            setLoading(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            }, 35000);
        } else {
            UiHelper.showToastOnce(this, "申请加入会议失败");
        }
    }

    @Override
    public void updateMeetingInfo(MeetingInfo meetingInfo) {
        if (meetingInfo == null) {
            showPrompt("获取会议信息失败", Toast.LENGTH_SHORT);
        } else {
            // The share card is built from the meeting's share URL, title, cover image and remark,
            // with a null title or remark turned into an empty string. The share panel offers only
            // the WEIXIN and WEIXIN_CIRCLE targets.
            UMWeb web = new UMWeb(meetingInfo.getShare_url());
            web.setTitle(meetingInfo.getTitle() == null ? "" : meetingInfo.getTitle());//标题
            web.setThumb(new UMImage(this, meetingInfo.getCover_img()));  //缩略图
            web.setDescription(meetingInfo.getRemark() == null ? "" : meetingInfo.getRemark());//描述
            new ShareAction(this)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .open();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Any player error reveals the error layout, whose retry button leads to
        // controller.showDialog.
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

    }

    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Only the buffering-end event changes anything here. It hides the error, projection and
        // remote areas and shows the live area again, so the live stream is treated as recovered.
        if (i == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            errorLayout.setVisibility(View.GONE);
            setToupingVisibility(View.GONE);
            setLiveVisibility(View.VISIBLE);
            controller.showDialog();
            controller.setMuted(false);
            setRemoteVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onDeviceNameChanged(String name) {
        // When a device is chosen, the screen switches to the projection panel in a starting
        // state. The volume row stays hidden until onVolumeChanged, local live playback is closed,
        // and projecting is reset until onPlaybackStarted.
        setToupingVisibility(View.VISIBLE);
        setLiveVisibility(View.GONE);
        deviceNameText.setText(name == null ? "" : name);
        deviceNameText.setVisibility(View.VISIBLE);
        deviceStateText.setText("正在启动");
        deviceStateText.setVisibility(View.VISIBLE);
        volumeLayout.setVisibility(View.GONE);
        onStopCall();
        projecting = false;
    }

    @Override
    public void onPlaybackStarted() {
        String action = getResources().getString(R.string.screen_project_ing);

        deviceStateText.setText(action);

        // projecting becomes true only here; onDeviceNameChanged and onPlaybackStopped set it back
        // to false.
        projecting = true;
    }

    @Override
    public void onPlaybackStopped() {
        String action = getResources().getString(R.string.screen_project_failed);
        deviceStateText.setText(action);

        projecting = false;
    }

    @Override
    public void onVolumeChanged() {
        volumeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPositionChanged(int i, int i1) {

    }

    @Override
    public void onDeviceListChanged(List<RemoteDevice> remoteDevices) {
        // The field is replaced by the caller's list rather than copied. The dialog refresh is
        // posted to the main looper so the dialog is updated on the main thread.
        this.remoteDevices = remoteDevices;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bottomDialog != null)
                    bottomDialog.reflushData(MultiMeetingActivity.this.remoteDevices);
            }
        });
    }

    boolean projecting = false;
    private List<RemoteDevice> remoteDevices = new ArrayList<>();

    @Override
    public void setHandler(Handler handler) {
        // Each call refreshes the dialog with the latest stored device list before showing it,
        // even when the dialog is reused.
        if (bottomDialog == null)
            bottomDialog = new TvBottomDialog(this, handler);
        bottomDialog.reflushData(remoteDevices);
        bottomDialog.show();
    }

    @Override
    public void registerHandler(Handler handler) {
        // Title and size are applied only when the dialog is built. dismissClearCacheDialog nulls
        // the field, so the next call builds a new dialog with the new handler.
        if (clearCacheDialog == null) {
            clearCacheDialog = new ClearCacheDialog(this, handler);
            clearCacheDialog.setTitle("是否申请入会？");
            clearCacheDialog.setSize();
        }
        clearCacheDialog.show();
    }

    private void dismissClearCacheDialog() {
        if (clearCacheDialog != null) {
            clearCacheDialog.dismiss();
            clearCacheDialog = null;
        }
    }

    @Override
    public void onDisconnected() {
        // On disconnect, playback is stopped, the projection panel is hidden and the controller's
        // showDialog runs.
        stopPlayback();
        setToupingVisibility(View.GONE);
        controller.showDialog();
    }

    @Override
    public void sendMessage(Message msg, String url1) {
        // msg.obj is cast to RemoteDevice, so the message must carry one. A null or empty url
        // shows the failure prompt with length 0, which is Toast.LENGTH_SHORT.
        if (!TextUtils.isEmpty(url1))
            startPlayback(url1, (RemoteDevice) msg.obj);
        else
            showPrompt("投屏失败", 0);
    }

    @Override
    public void onRefreshDevices() {
        // A refresh request simply starts a new device search, whose results arrive later through
        // onDeviceListChanged.
        searchDevices();
    }
}
