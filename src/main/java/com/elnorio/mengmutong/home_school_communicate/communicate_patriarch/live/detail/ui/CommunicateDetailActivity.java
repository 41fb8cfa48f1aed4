/*
 * Shows one meeting's details and, for a live meeting, an embedded video player with casting to
 * remote devices, join requests and sharing. onCreate finds the views and lets
 * MeetingDetailPresenter hand itself back through onResult. It then asks the presenter to load the
 * MeetingInfo from the intent extras. showMeeting, called through the DetailView interface, fills
 * the text views and builds either the player or a cover image. Dialog results and the reject
 * broadcast come back through ActivityHandler, and the join controls are re-enabled on a timer.
 * The start time of a join request is kept in shared preferences, so the disabled window survives
 * leaving and reopening the screen.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AbstractPlayerActivity;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.DetailContract;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.MeetingDetailPresenter;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayer;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;
import com.elnorio.mengmutong.widgets.TvBottomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.fourthline.cling.model.meta.RemoteDevice;

/**
 * Implements DetailView so the presenter can deliver itself and the meeting, and
 * VideoController.ControlListener for the player's join, cast, share and back-to-live actions.
 */
public class CommunicateDetailActivity extends AbstractPlayerActivity implements View.OnClickListener,
        DetailContract.DetailView, VideoController.ControlListener {

    /**
     * Holds the activity only weakly, so queued or delayed messages do not keep a finished
     * activity in memory. Each message is ignored once the activity is gone.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<AppCompatActivity> activityRef;

        public ActivityHandler(AppCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                CommunicateDetailActivity activity = (CommunicateDetailActivity) activityRef.get();
                // Both dialogs are constructed with this handler, so their results arrive here as
                // message codes. Code 117 starts a device search, and code 111 casts the live
                // stream to the RemoteDevice carried in msg.obj.
                switch (msg.what) {
                    case 117:
                        activity.searchDevices();
                        break;
                    case 111:
                        String url = activity.meetingInfo.getLive_url();
                        // Without a live URL there is nothing to cast, so the user only sees the
                        // failure toast.
                        if (!TextUtils.isEmpty(url)) {
                            activity.startPlayback(url, (RemoteDevice) msg.obj);
                        } else {
                            UiHelper.showToastOnce(activity, activity.getResources().getString(R.string.screen_project_failed));
                        }
                        break;
                    case ClearCacheDialog.YES_BTN:
                        // Reached when the apply dialog is confirmed. A meeting whose status is
                        // "2" gets a meeting-ended toast instead of a request, while
                        // Objects.equals lets a null status through to requestJoin.
                        if (!Objects.equals(activity.meetingInfo.getStatus(), "2")) {
                            activity.requestJoin();
                        } else {
                            UiHelper.showToastOnce(activity, "会议已结束！");
                        }
                        break;
                }
            }
        }
    }

    private DetailContract.DetailPresenter presenter;
    private TextView titleText;
    private TextView timeText;
    private TextView teacherText;
    private TextView descText;
    private Button joinButton;
    private FrameLayout videoContainer;
    private ImageView coverImage;

    private ClearCacheDialog applyDialog;
    private TvBottomDialog tvBottomDialog;

    private NiceVideoPlayer videoPlayer;
    private VideoController videoController;

    /**
     * Set only by showMeeting. The handler cases, shareMeeting and switchToLive read it
     * afterwards.
     */
    private MeetingInfo meetingInfo;

    /**
     * Created in onCreate on the main thread, so the runnables and messages posted to it run
     * there.
     */
    private ActivityHandler handler;

    /**
     * Replaced as a whole by onDeviceListChanged, and read whenever the device dialog is shown or
     * refreshed.
     */
    private List<RemoteDevice> remoteDevices = new ArrayList<>();

    //申请加入耗时，耗时期间视为申请中，35秒
    private long joinWaitMillis = 3 * 10 * 1000 + 5000;

    /**
     * One shared instance, so removeCallbacks can cancel the pending re-enable before a new one is
     * posted or when a rejection arrives.
     */
    private final Runnable enableJoinRunnable = new Runnable() {
        @Override
        public void run() {
            enableJoinButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_detail);

        handler = new ActivityHandler(this);

        // The instance isn't kept here. The presenter field is only assigned through onResult,
        // so that call must happen before loadMeetingInfo uses it.
        new MeetingDetailPresenter(this);
        initViews();
        loadMeetingInfo();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(rejectReceiver, new IntentFilter("com.elnorio.meeting.apply.reject"));
    }

    @Override
    public void onDeviceNameChanged(String deviceName) {
        // Switches the controller to its TV panel with the chosen device name and a launching
        // status. TV volume stays hidden until onVolumeChanged, and local playback stops so only
        // one stream plays.
        videoController.setRemoteDeviceName(deviceName);
        videoController.setRemoteDeviceStatus(getResources().getString(R.string.launchering));
        videoController.setTvVolumeVisible(false);
        videoController.showTvPanel();
        videoController.stop();
    }

    @Override
    public void onPlaybackStarted() {
        videoController.setRemoteDeviceStatus(getResources().getString(R.string.screen_project_ing));
        videoController.setTvPlay(true);
    }

    @Override
    public void onPlaybackStopped() {
        videoController.setRemoteDeviceStatus(getResources().getString(R.string.screen_project_failed));
        videoController.setTvPlay(false);
    }

    @Override
    public void onVolumeChanged() {
        videoController.setTvVolumeVisible(true);
    }

    @Override
    public void onPositionChanged(int position, int duration) {

    }

    @Override
    public void onDeviceListChanged(List<RemoteDevice> deviceList) {
        remoteDevices = deviceList;
        // Posting moves the dialog refresh onto the handler's thread. The runnable reads the field
        // when it runs, so the newest list is shown even if several updates are queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tvBottomDialog != null)
                    tvBottomDialog.reflushData(remoteDevices);
            }
        });
    }

    private void requestJoin() {
        // On success the start time is stored, so a later showMeeting can tell whether the wait
        // window is still running. On failure the join controls stay enabled.
        if (presenter.sendApplyJoin(meetingInfo)) {
            UiHelper.showToastOnce(this, "请等待...");
            SharedPreferenceHelper.getInstance().putLong("START_JOIN_APPLY_TIME", System.currentTimeMillis());
            disableJoinTemporarily(joinWaitMillis);
        } else {
            UiHelper.showToastOnce(this, "申请加入会议失败");
        }
    }

    /**
     * Disables joining both on the button and in the video controller. The posted runnable
     * re-enables it after the given delay. A reject broadcast can re-enable it earlier and
     * cancels that runnable.
     */
    private void disableJoinTemporarily(long time) {
        joinButton.setEnabled(false);
        joinButton.setAlpha(0.4f);
        videoController.setJoinReqEnabled(false);
        Log.e("CommuniDetailActivity", "setJoinBtnUnEnabled: time = " + time);
        // Cancelling first keeps only one pending re-enable, so a second call restarts the window
        // instead of letting an older timer cut it short.
        handler.removeCallbacks(enableJoinRunnable);
        handler.postDelayed(enableJoinRunnable, time);
    }

    private void enableJoinButton() {
        joinButton.setEnabled(true);
        joinButton.setAlpha(1.0f);
        videoController.setJoinReqEnabled(true);
    }

    private void loadMeetingInfo() {
        presenter.loadMeetingFromBundle(getIntent().getExtras());
    }

    @Override
    public void onResult(DetailContract.DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMeeting(MeetingInfo meeting) {
        this.meetingInfo = meeting;

        // Null values become an empty title or a bare label prefix, and styleLabel still colours
        // the prefix.
        titleText.setText(meeting.getTitle() == null ? "" : meeting.getTitle()); //标题
        timeText.setText(meeting.getStart_time() == null ? "时间:" : "时间: " + meeting.getStart_time());
        teacherText.setText(meeting.getUser_real_name() == null ? "主讲:" : "主讲: " + meeting.getUser_real_name());
        descText.setText(meeting.getRemark() == null ? "" : meeting.getRemark());

        styleLabel(timeText);
        styleLabel(teacherText);

        // Status "1" gets the join button and the player, and any other status shows only a cover
        // image.
        if (meeting.getStatus().equals("1")) { //视频直播
            //显示加入按钮
            joinButton.setVisibility(View.VISIBLE);

            //显示视频
            initVideoPlayer();
            String liveUrl = meeting.getLive_url();
            videoController.setTitle(meeting.getTitle());
            Glide.with(this)
                    .load(meeting.getCover_img())
                    .apply(new RequestOptions().centerCrop())
                    .into(videoController.getThumbImg());
            videoController.setmVideoUrl(TextUtils.isEmpty(liveUrl) ? "" : liveUrl);

            //判断当前是否仍在申请等待中
            long startTime = SharedPreferenceHelper.getInstance().getLong("START_JOIN_APPLY_TIME", 0L);
            // Worked example: if the stored time is 10000 ms ago, 10000 is not above 35000, so
            // joining stays disabled for the remaining 25000 ms. A stored 0, from never applying
            // or from a reset after rejection, makes the difference huge and enables joining at
            // once.
            if (System.currentTimeMillis() - startTime > joinWaitMillis) {
                enableJoinButton();
            } else {
                disableJoinTemporarily(joinWaitMillis - (System.currentTimeMillis() - startTime));
            }
        } else {
            //隐藏加入按钮
            joinButton.setVisibility(View.GONE);

            showCoverImage(); //显示封面图片

            Glide.with(this).load(meeting.getCover_img())
                    .apply(new RequestOptions().centerCrop())
                    .into(coverImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen. The join button goes through onBottomPeriodClick, which asks
            // for confirmation before any request is sent.
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_meeting_in:
                onBottomPeriodClick();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the embedded player. The null check covers meetings that never
        // built a player.
        super.onStop();
        if (videoController != null) {
            videoController.stop();
            videoController.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissApplyDialog();
        // Drops the pending re-enable and any queued dialog messages, so none of them run against
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        unregisterReceiver(rejectReceiver);
    }

    private void initVideoPlayer() {
        videoPlayer = new NiceVideoPlayer(this);
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        videoController = new VideoController(this, this);
        videoPlayer.setController(videoController);
        videoPlayer.setResumeFromLastPosition(false);
        // Reuses the container's existing layout params and forces full width and a 16:9 height
        // before the player view is added.
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.height = computeVideoHeight();
        videoContainer.setLayoutParams(layoutParams);

        videoContainer.addView(videoPlayer);
    }

    private void showCoverImage() {
        // Non-live meetings get a plain ImageView in the same full-width 16:9 container instead of
        // a player.
        coverImage = new ImageView(this);

        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.height = computeVideoHeight();
        videoContainer.setLayoutParams(layoutParams);

        videoContainer.addView(coverImage);
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("会议详情");

        titleText = (TextView) findViewById(R.id.tv_detail_title);
        timeText = (TextView) findViewById(R.id.tv_detail_time);
        teacherText = (TextView) findViewById(R.id.tv_detail_teacher);
        descText = (TextView) findViewById(R.id.tv_detail_desc);

        videoContainer = (FrameLayout) findViewById(R.id.video_parent);
        joinButton = (Button) findViewById(R.id.btn_meeting_in);

        View back = findViewById(R.id.ibtn_back);

        back.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    /**
     * Expects a three-character label prefix followed by a space. Indexes 0 to 3 turn black and,
     * if more text follows, index 4 to the end turns grey. Example: "时间: 09:00" has length 9, so
     * 0..3 covers "时间:" and 4..9 covers "09:00". Empty text is left unstyled.
     */
    private void styleLabel(TextView label) {
        String labelText = label.getText().toString().trim();
        if (!TextUtils.isEmpty(labelText)) {
            SpannableString spannableString = new SpannableString(labelText);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (labelText.length() > 4) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grayDark)), 4, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            label.setText(spannableString);
        }
    }

    /**
     * Example: a screen 1080 pixels wide gives 1080 * 9 / 16 = 607 after integer division. A width
     * of zero or less falls back to 300 pixels.
     */
    private int computeVideoHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int videoWidth = metrics.widthPixels;
        if (videoWidth <= 0) {
            return 300;
        }
        //保持16:9比例
        return videoWidth * 9 / 16;
    }

    //申请加入会议
    @Override
    public void onBottomPeriodClick() {
        // Created once and reused. Passing the handler routes the confirm button to the
        // ClearCacheDialog.YES_BTN case, and dismissApplyDialog clears the dialog in onDestroy.
        if (applyDialog == null) {
            applyDialog = new ClearCacheDialog(CommunicateDetailActivity.this, handler);
            applyDialog.setTitle("是否申请入会？");
            applyDialog.setSize();
        }
        applyDialog.show();
    }

    @Override
    public void onPlayerExit() {

    }

    private void dismissApplyDialog() {
        if (applyDialog != null) {
            applyDialog.dismiss();
            applyDialog = null;
        }
    }

    //展示设备列表
    private void showDeviceDialog() {
        // Created lazily, but refreshed with the current device list every time it opens.
        if (tvBottomDialog == null)
            tvBottomDialog = new TvBottomDialog(this, handler);
        tvBottomDialog.reflushData(remoteDevices);
        tvBottomDialog.show();
    }

    @Override
    public void onCastClick() {
        showDeviceDialog();
    }

    @Override
    public void onDeviceListClick() {
        showDeviceDialog();
    }

    @Override
    public void shareMeeting() {
        Log.e("CommuniDetailActivity", "share: meetingInfo.getShare_url() = " + meetingInfo.getShare_url());
        // Builds a web link card from the share URL with the title, cover thumbnail and remark,
        // turning nulls into empty text. Only the two WEIXIN targets are offered, and results go
        // to shareListener.
        UMWeb web = new UMWeb(meetingInfo.getShare_url());
        web.setTitle(meetingInfo.getTitle() == null ? "" : meetingInfo.getTitle());//标题
        web.setThumb(new UMImage(this, meetingInfo.getCover_img()));  //缩略图
        web.setDescription(meetingInfo.getRemark() == null ? "" : meetingInfo.getRemark());//描述
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();
    }

    @Override
    public void switchToLive() {
        // Ends casting in order: mark TV playback off, stop the remote playback, hide the TV
        // panel, then resume local playback of the live URL.
        videoController.setTvPlay(false);
        stopPlayback();
        videoController.hideTvPanel();
        videoController.playVideo(meetingInfo.getLive_url());
    }

    /**
     * Only errors and cancellation reach the user as toasts; start and success are just logged.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMedia) {
            Log.e("vvv", "onStart: share");
        }

        @Override
        public void onResult(SHARE_MEDIA shareMedia) {
            Log.e("vvv", "onStart: share success");
        }

        @Override
        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
            UiHelper.showToastOnce(CommunicateDetailActivity.this, throwable.getMessage());
            Log.e("vvv", "onStart: share error");
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {
            UiHelper.showToastOnce(CommunicateDetailActivity.this, "取消了");
            Log.e("vvv", "onStart: share cancel");
        }
    };

    /**
     * A rejection re-enables joining at once instead of waiting out the 35 s window. The earlier
     * delayed enable is cancelled.
     */
    private BroadcastReceiver rejectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("CommuniDetailActivity", "onReceive: action = " + action);
            if (action.equals("com.elnorio.meeting.apply.reject")) {
                // The work runs through the handler. The stored start time is reset to 0, so
                // reopening the screen enables joining instead of restoring the old wait window.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(enableJoinRunnable);
                        SharedPreferenceHelper.getInstance().putLong("START_JOIN_APPLY_TIME", 0L);
                        enableJoinButton();
                        UiHelper.showToastCentered(CommunicateDetailActivity.this, "您的申请已被拒绝！");
                    }
                });
            }
        }
    };
}
