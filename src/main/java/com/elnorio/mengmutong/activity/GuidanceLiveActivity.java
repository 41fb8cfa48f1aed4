/*
 * Plays a live stream whose URL comes from a detail request, and can cast it to a remote device or
 * share it. One PlaybackHandler, created on the main thread, is handed to the API request, the
 * device dialog and the MQTT subscriber, and its handleMessage acts by msg.what: it stores the
 * detail, starts casting, searches for devices or ends the live. controller.isTvShowing() decides
 * whether lifecycle and end-of-live steps act on local playback or on casting. The pendingPlay
 * flag keeps onRestart and a share success from both starting the stream. Orientation sensor
 * callbacks turn tilts into requested screen orientations.
 */
package com.elnorio.mengmutong.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.LiveSimpleDetailInfo;
import com.elnorio.mengmutong.bean.LiveSimpleDetailResult;
import com.elnorio.mengmutong.bean.LiveSimpleDetailShare;
import com.elnorio.mengmutong.mqtt.MqttSubscriber;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.nicevideoplayer.GuidanceLiveController;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayer;
import com.elnorio.mengmutong.nicevideoplayer.PlayerManager;
import com.elnorio.mengmutong.orientation.OrientationCallback;
import com.elnorio.mengmutong.orientation.OrientationSensor;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.TvBottomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.RemoteDevice;

public class GuidanceLiveActivity extends AbstractPlayerActivity implements OrientationCallback,
        GuidanceLiveController.ControllerListener {

    private RelativeLayout container;
    private GuidanceLiveController controller;
    private NiceVideoPlayer player;
    private RemoteDevice remoteDevice;
    private TvBottomDialog devicesDialog;
    /**
     * Starts empty so the dialog can open before any device list arrives; onDeviceListChanged
     * replaces this reference with the list it is given.
     */
    private List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
    /**
     * Read from the "id" extra and compared as text with the numeric live id carried by
     * end-of-live messages.
     */
    private String liveId;
    /**
     * Null until the detail reply is handled; local playback, casting and replay all read it.
     */
    private String liveUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;
    /**
     * Share fields stay null when the detail has no share block, and an empty shareUrl makes
     * onShareClick show a toast instead of sharing.
     */
    private String shareUrl;

    /**
     * Stops onRestart and a share success from starting the same stream twice. onPause and a share
     * error or cancel clear it so the next one may start again.
     */
    private boolean pendingPlay = false;
    /**
     * The no-arg Handler constructor binds to the looper of the thread running the field
     * initializers, the main thread for an activity, so every message and posted runnable runs
     * there.
     */
    private PlaybackHandler handler = new PlaybackHandler(this);

    /**
     * Share outcome callbacks. Only a success restarts playback, and only while not casting.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("vvv", "onStart: share");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("vvv", "onStart: share success");
            //播放
            if (!controller.isTvShowing()) {
                // Locks on the class object, the same lock onRestart takes, so checking and
                // setting pendingPlay happen as one step.
                synchronized (GuidanceLiveActivity.class) {
                    if (!pendingPlay) {
                        controller.playUrl(liveUrl);
                        pendingPlay = true;
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            UiHelper.showToastOnce(GuidanceLiveActivity.this, throwable.getMessage());
            Log.e("vvv", "onStart: share error");
            pendingPlay = false;
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            UiHelper.showToastOnce(GuidanceLiveActivity.this, "取消了");
            Log.e("vvv", "onStart: share cancel");
            pendingPlay = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_live);
        setStatusBar(getResources().getColor(R.color.black2),true);
        // Registers this activity for tilt callbacks; onDestroy stops them.
        OrientationSensor.getInstance(this).start(this);
        // The extras must be read before requestLiveDetail, which sends liveId.
        readIntentExtras();
        initViews();

        // The handler's case 0 expects the reply as a LiveSimpleDetailResult; local playback
        // starts there, not here.
        requestLiveDetail();
        // Starts the MQTT subscriber on its own thread, reporting to the same handler.
        startConnection();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        //播放
        if (!controller.isTvShowing()) {
            synchronized (GuidanceLiveActivity.class) {
                if (!pendingPlay) {
                    controller.playUrl(liveUrl);
                    pendingPlay = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendingPlay = false;
        // Local playback is released on every pause unless casting, which is why onRestart has to
        // start it again.
        if(!controller.isTvShowing()){
            controller.releaseAndReset();
        }
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first; the activity finishes only when it returns
        // false.
        if (!PlayerManager.getInstance().handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: player manager, orientation sensor, casting, then the MQTT connection.
        PlayerManager.getInstance().release();
        OrientationSensor.getInstance(this).stop();
        stopPlayback();
        stopConnection();
    }

    private void initViews() {
        container = (RelativeLayout) findViewById(R.id.container);
        initPlayer();
    }

    private void initPlayer() {
        player = new NiceVideoPlayer(this);
        player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // The activity is both the controller's context and its ControllerListener, receiving the
        // TV, share, device and back clicks.
        controller = new GuidanceLiveController(this,this);
        player.setController(controller);
        controller.setLived(true);

        // The container is stretched to match its parent before the player view is added, so the
        // player fills that area.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        container.addView(player);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras liveId stays null, the detail request is sent with null, and the
        // end-of-live check never matches.
        if (bundle != null) {
            liveId = bundle.getString("id");
        }
    }

    private void requestLiveDetail() {
        ApiService.getInstance().getCourseSimpleInfo(liveId,handler);
    }

    @Override
    public void onDeviceNameChanged(String deviceName) {
        controller.setRemoteDeviceName(deviceName);
        controller.setRemoteDeviceStatus(getResources().getString(R.string.launchering));
        controller.setTvVolumeVisible(false);
        controller.showTvLayout();
        controller.releaseAndReset();
    }

    @Override
    public void onPlaybackStarted() {
        controller.setRemoteDeviceStatus(getResources().getString(R.string.screen_project_ing));
        controller.setTvPlay(true);
    }

    @Override
    public void onPlaybackStopped() {
        // Any stop is reported with the failure status string and turns the TV play state off.
        controller.setRemoteDeviceStatus(getResources().getString(R.string.screen_project_failed));
        controller.setTvPlay(false);
    }

    @Override
    public void onVolumeChanged() {
        controller.setTvVolumeVisible(true);
    }

    @Override
    public void onPositionChanged(int i, int position_sec) {

    }

    @Override
    public void onDeviceListChanged(List<RemoteDevice> remoteDevices) {
        this.devices = remoteDevices;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(devicesDialog!=null){
                    devicesDialog.reflushData(devices);
                }
            }
        });
    }

    @Override
    public void onTvPlayClick() {
        showDeviceDialog();
    }

    @Override
    public void onShareClick() {
        // shareUrl stays empty until a detail reply with share data is handled, so an early or
        // data-less share only shows a toast.
        if (TextUtils.isEmpty(shareUrl)) {
            UiHelper.showToastOnce(this,"分享失败");
        } else {
            shareLive();
        }
    }

    @Override
    public void onSelectDeviceClick() {
        showDeviceDialog();
    }

    @Override
    public void onExitDeviceClick() {
        controller.setTvPlay(false);
        stopPlayback();
        controller.hideTvLayout();
        controller.playUrl(liveUrl);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    static class PlaybackHandler extends Handler {
        WeakReference<GuidanceLiveActivity> activityRef;

        public PlaybackHandler(GuidanceLiveActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly so a queued message does not keep a finished activity
            // alive; messages arriving after it is collected are dropped.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    LiveSimpleDetailResult result = (LiveSimpleDetailResult) msg.obj;
                    // A null result or a null inner result leaves every field unchanged.
                    if (result != null && result.getResult() != null) {
                        LiveSimpleDetailInfo detailInfo = result.getResult();
                        activityRef.get().liveUrl = detailInfo.getLive_url();
                        activityRef.get().controller.setTitle(detailInfo.getName());
                        LiveSimpleDetailShare shareData = detailInfo.getShare();
                        // Without a share block the earlier share fields are kept.
                        if (shareData != null) {
                            activityRef.get().shareTitle = shareData.getTitle();
                            activityRef.get().shareDesc = shareData.getDesc();
                            activityRef.get().shareImg = shareData.getImg();
                            activityRef.get().shareUrl = shareData.getUrl();
                        }
                        // liveUrl is stored even when empty, but only a non-empty URL starts local
                        // playback.
                        if (!TextUtils.isEmpty(activityRef.get().liveUrl)) {
                            activityRef.get().controller.playUrl(activityRef.get().liveUrl);
                        }
                    }
                    break;
                case 111:
                    // msg.obj must be a RemoteDevice; it is saved before the URL check, so it is
                    // kept even when casting cannot start.
                    activityRef.get().remoteDevice = (RemoteDevice) msg.obj;
                    if (!TextUtils.isEmpty(activityRef.get().liveUrl)) {
                        activityRef.get().startPlayback(activityRef.get().liveUrl, activityRef.get().remoteDevice);
                    } else {
                        UiHelper.showToastOnce(activityRef.get(), activityRef.get().getResources().getString(R.string.screen_project_failed));
                    }
                    break;
                case 117:
                    activityRef.get().searchDevices();
                    break;
                case 186:
                    final int liveId = msg.arg1;
                    final int sourceType = msg.arg2;
                    // arg1 holds the numeric live id, which matches when its decimal text equals
                    // liveId: 42 becomes "42" and matches liveId "42". An empty or null liveId
                    // never matches.
                    if (!TextUtils.isEmpty(activityRef.get().liveId) && activityRef.get().liveId.equals(String.valueOf(liveId))) {
                        // The live has ended: local playback is released, or casting stops and the
                        // TV layout hides. Both branches then show the end of the live.
                        if (!activityRef.get().controller.isTvShowing()) {
                            activityRef.get().controller.releaseAndReset();
                        } else {
                            activityRef.get().controller.setTvPlay(false);
                            activityRef.get().stopPlayback();
                            activityRef.get().controller.hideTvLayout();
                        }
                        activityRef.get().controller.showLiveEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showDeviceDialog() {
        // The dialog is created once with the shared handler and reused; each opening refreshes it
        // with the latest device list.
        if(devicesDialog==null){
            devicesDialog = new TvBottomDialog(this,handler);
        }
        devicesDialog.reflushData(devices);
        devicesDialog.show();
    }

    private void shareLive() {
        UMWeb web = new UMWeb(shareUrl);
        // Null title and description become empty before being set; the image value is passed on
        // as it is.
        web.setTitle(shareTitle == null ? "" : shareTitle);//标题
        web.setThumb(new UMImage(GuidanceLiveActivity.this, shareImg));  //缩略图
        web.setDescription(shareDesc == null ? "" : shareDesc);//描述
        // The share panel offers only the two WEIXIN targets, and shareListener decides whether
        // playback restarts afterwards.
        ShareAction action = new ShareAction(GuidanceLiveActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener);
        action.open();
    }

    @Override
    public void onTiltRight() {
        GuidanceLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPortrait() {
        GuidanceLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onTiltLeft() {
        GuidanceLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    private Thread connectionThread = null;
    private MqttSubscriber connection = null;

    private void startConnection() {
        String mqttIp = MengMuApp.getInstance().getMqttIp();
        int clientPort = MengMuApp.getInstance().getMqttPort();
        String deviceIp = "192.168.7.230";
        // A cached broker address, when present, replaces the default host.
        if (mqttIp != null) {
            deviceIp = mqttIp;
        }
        // The subscriber is a Runnable run on its own thread and reports to the main-thread
        // handler.
        connection = new MqttSubscriber(deviceIp, clientPort, handler);
        connectionThread = new Thread(connection);
        connectionThread.start();
    }

    private void stopConnection() {
        // Disconnects before interrupting the thread, and nulls both so a repeated call does
        // nothing.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (connectionThread != null) {
            connectionThread.interrupt();
            connectionThread = null;
        }
    }
}
