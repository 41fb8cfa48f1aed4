/*
 * Draws the overlay on top of the video player and turns the player's state and mode callbacks
 * into view visibility. onPlayStateChanged and onPlayModeChanged show or hide the loading, error,
 * top, bottom and right bars. onClick sends player buttons straight to niceVideoPlayer, and passes
 * join, share, cast, device and remote volume taps to ControlListener. The bars hide themselves
 * through an 8-second CountDownTimer that setTopBottomVisible starts and cancels, and
 * isFullScreen, set on mode change, decides which second bar is toggled. The host shows, hides and
 * labels a separate TV panel through public setters.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayer;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayerController;

/**
 * 播放器控制层实现类.
 */
public class VideoController extends NiceVideoPlayerController implements View.OnClickListener {

    private Context context;

    private LinearLayout loadingLayout; // 加载loading
    private LinearLayout brightnessLayout; // 变更亮度提示条
    private LinearLayout volumeLayout; // 变更音量提示条
    private LinearLayout errorLayout; // 加载出错提示条
    private RelativeLayout topLayout; // 顶部信息条
    private RelativeLayout bottomLayout; // 底部操作条
    private LinearLayout fullScreenRightLayout; // 全屏时的中部右侧操作条
    private ImageView joinReqBtn; // 进入发言排队
    private ImageView shareBtn; // 视频分享
    private ImageView tvBtn; // 连接远程设备
    private ImageView fullScreenBtn; // 全屏
    private ImageView backBtn; // 仅在全屏状态下显示的后退按钮
    private TextView titleTv; // 头部的播放视频的标题
    private ImageView playBtn; // 开始播放按钮
    private TextView retryTv; // 播放失败控制区
    private ImageView controlBtn; // 操作底部播放暂停按钮
    private ImageView thumbImg; // 封面图片
    private ProgressBar volumeProgress;
    private ProgressBar brightnessProgress;

    /**
     * Created on first use and then reused; startHideTimer cancels it before each start, so the
     * 8-second countdown always begins again from zero.
     */
    private CountDownTimer hideTimer;
    /**
     * Records what setTopBottomVisible last applied, and a tap outside the buttons flips it;
     * resetControls sets it false while leaving the top bar shown, so the next tap shows all bars.
     */
    private boolean isTopBottomVisible = false;
    /**
     * Holds the last URL given to setmVideoUrl, even when no player was attached at that time.
     */
    private String videoUrl = "";

    /**
     * Set only in onPlayModeChanged; setTopBottomVisible reads it to choose the bottom bar (false)
     * or the right bar (true).
     */
    private boolean isFullScreen = false;
    /**
     * Holds what this controller last asked for through start() and stop(), not the player's own
     * state; the iv_control button picks between the two by this flag.
     */
    private boolean isPlaying = false;

    // tv控制相关ui
    private View tvLayout; // 外部布局
    private View tvVolumeLayout; // 音量调节区
    private ImageView tvVolumeUpImg; // 音量键+
    private ImageView tvVolumeDownImg; // 音量键-
    private TextView deviceNameTv; // 设备名称
    private TextView deviceStateTv; // 设备状态
    private TextView deviceSelectTv; // 重新选择设备
    private TextView deviceExitTv; // 退出播放

    private boolean isTvPanelShown = false; // 标记当前是否显示tv操作面板
    private boolean isTvPlaying = false; // 标记tv播放器当前是否正在播放

    /**
     * Every ControlListener method except onPlayerExit is called from onClick; onPlayerExit is
     * called from onPlayStateChanged on STATE_PLAYING.
     */
    private ControlListener listener = null; // 控制信号监听器

    /**
     * 控制监听器
     */
    public interface ControlListener {
        void onCastClick(); // 点击远程连接

        void onDeviceListClick(); // 重新选择设备按钮点击

        void onBottomPeriodClick(); // 点击发言排队

        void shareMeeting(); // 点击分享

        void switchToLive(); // 退出按钮点击

        void onVolumeAdjust(boolean isUp); // 远程设备音量调节

        void onPlayerExit(); // 视频开始播放时回调
    }

    @Override
    public void setTitle(String title) {
        titleTv.setText(title == null ? "" : title);
    }

    @Override
    public void setImage(int resId) {
        thumbImg.setImageResource(resId);
    }

    public ImageView getThumbImg() {
        return thumbImg;
    }

    @Override
    public void setLenght(long l) {}

    /**
     * 重写此方法监听播放状态改变
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        // Each state changes only the views it names, so a view stays as an earlier state left it
        // until another state or resetControls changes it; for example, the error bar shown on
        // STATE_ERROR is hidden again only by STATE_PREPARING or resetControls.
        switch (playState) {
            case NiceVideoPlayer.STATE_ERROR: // 出错
                cancelUpdateProgressTimer();
                // Hiding the bars also cancels the hide timer; the top bar is then shown again by
                // itself so the title stays above the error message.
                setTopBottomVisible(false);
                topLayout.setVisibility(VISIBLE);
                errorLayout.setVisibility(VISIBLE);
                playBtn.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_IDLE:
                playBtn.setVisibility(VISIBLE);
                break;
            case NiceVideoPlayer.STATE_PREPARING: // 加载中
                thumbImg.setVisibility(GONE);
                loadingLayout.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
                playBtn.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                playBtn.setVisibility(GONE);
                // Progress updates start at PREPARED and are stopped again on STATE_ERROR and in
                // resetControls.
                startUpdateProgressTimer();
                break;
            case NiceVideoPlayer.STATE_PLAYING: // 播放中
                controlBtn.setImageResource(R.drawable.ic_player_pause);
                loadingLayout.setVisibility(GONE);
                playBtn.setVisibility(GONE);
                // Restarting the countdown here means bars that were visible when playback starts
                // or resumes vanish 8 seconds later.
                startHideTimer();

                // This runs every time the player enters STATE_PLAYING, including after a pause or after
                // buffering, and there is no null check here, so a null listener fails at this
                // point.
                listener.onPlayerExit();
                break;
            case NiceVideoPlayer.STATE_PAUSED: // 暂停
                controlBtn.setImageResource(R.drawable.ic_player_start);
                loadingLayout.setVisibility(GONE);
                // With the countdown stopped, bars that are visible while paused stay until the
                // next tap.
                cancelHideTimer();
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING: // 缓冲中（播放）
                controlBtn.setImageResource(R.drawable.ic_player_pause);
                loadingLayout.setVisibility(VISIBLE);
                playBtn.setVisibility(GONE);
                startHideTimer();
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PAUSED: // 缓冲中（暂停）
                controlBtn.setImageResource(R.drawable.ic_player_start);
                loadingLayout.setVisibility(VISIBLE);
                playBtn.setVisibility(GONE);
                cancelHideTimer();
                break;
            default:
                break;
        }
    }

    /**
     * 监听全屏/普通屏的切换
     */
    @Override
    protected void onPlayModeChanged(int playMode) {
        switch (playMode) {
            // Only MODE_NORMAL shows the bottom bar and only MODE_FULL_SCREEN shows the right bar;
            // setTopBottomVisible chooses between them using isFullScreen.
            case NiceVideoPlayer.MODE_NORMAL: // 普通模式
                fullScreenRightLayout.setVisibility(GONE);
                bottomLayout.setVisibility(VISIBLE);
                backBtn.setVisibility(GONE);
                isFullScreen = false;
                break;
            case NiceVideoPlayer.MODE_FULL_SCREEN: // 全屏模式
                fullScreenRightLayout.setVisibility(VISIBLE);
                bottomLayout.setVisibility(GONE);
                backBtn.setVisibility(VISIBLE);
                isFullScreen = true;
                break;
            default:
                // Other modes, such as a tiny window, are handled like normal mode when bars are
                // toggled, but no bar visibility is changed here.
                isFullScreen = false;
                break;
        }
    }

    /**
     * Releases the player, clears isPlaying and returns the overlay to its pre-play look through
     * resetControls; playVideo calls this before loading a new URL.
     */
    public void stop() {
        niceVideoPlayer.release();
        isPlaying = false;
        controlBtn.setImageResource(R.drawable.ic_player_start);
        resetControls();
    }

    /**
     * Sets isPlaying and the pause icon at once, without waiting for the player's callbacks;
     * STATE_PLAYING later sets the same icon again.
     */
    public void start() {
        niceVideoPlayer.start();
        isPlaying = true;
        controlBtn.setImageResource(R.drawable.ic_player_pause);
    }

    /**
     * When niceVideoPlayer is null the URL is only stored here; otherwise it is also passed to
     * setUp.
     */
    public void setmVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        if (null != niceVideoPlayer)
            niceVideoPlayer.setUp(videoUrl, null);
    }

    /**
     * 释放时回到初始状态
     */
    @Override
    protected void resetControls() {
        // Stops both timers, hides the bottom, right, loading and error views, and shows the top
        // bar and the play button.
        isTopBottomVisible = false;
        cancelUpdateProgressTimer();
        cancelHideTimer();
        topLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(GONE);
        fullScreenRightLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        playBtn.setVisibility(VISIBLE);
    }

    @Override
    protected void onPlayerDetached() {}

    @Override
    protected void onPlayerAttached() {}

    @Override
    protected void onVolumeChanged(int percent) {
        volumeLayout.setVisibility(VISIBLE);
        volumeProgress.setProgress(percent);
    }

    @Override
    protected void onVolumeHidden() {
        volumeLayout.setVisibility(GONE);
    }

    @Override
    protected void onBrightnessChanged(int percent) {
        brightnessLayout.setVisibility(VISIBLE);
        brightnessProgress.setProgress(percent);
    }

    @Override
    protected void onBrightnessHidden() {
        brightnessLayout.setVisibility(GONE);
    }

    /**
     * Cancelling before start() restarts the single countdown, so repeated calls push the hiding
     * back rather than stacking timers.
     */
    private void startHideTimer() {
        cancelHideTimer();
        if (hideTimer == null) {
            // The tick interval equals the duration, so the timer only waits 8000 ms and then
            // onFinish hides the bars.
            hideTimer = new CountDownTimer(8000, 8000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * The top bar follows visible, and the second bar is the bottom bar in normal mode or the
     * right bar in full screen; showing starts the countdown only when the player is neither
     * paused nor buffering-paused, and hiding always cancels it.
     */
    private void setTopBottomVisible(boolean visible) {
        topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!isFullScreen) {
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            fullScreenRightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        isTopBottomVisible = visible;
        if (visible) {
            if (!niceVideoPlayer.isPaused() && !niceVideoPlayer.isBufferingPaused()) {
                startHideTimer();
            }
        } else {
            cancelHideTimer();
        }
    }

    /**
     * The listener may be null; the click handlers check for null, but STATE_PLAYING in
     * onPlayStateChanged does not.
     */
    public VideoController(Context context, ControlListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Runs after context is stored, because initViews inflates the layout through it.
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // attachToRoot is true, so the layout becomes this view's children and the findViewById
        // calls below search it.
        LayoutInflater.from(context).inflate(R.layout
                .communicate_video_view, this, true);
        loadingLayout = findViewById(R.id.loading);
        brightnessLayout = findViewById(R.id.change_brightness);
        volumeLayout = findViewById(R.id.change_volume);
        errorLayout = findViewById(R.id.error);
        topLayout = findViewById(R.id.player_top_rl);
        bottomLayout = findViewById(R.id.player_bottom_rl);
        fullScreenRightLayout = findViewById(R.id.full_screen_right_rl);
        fullScreenBtn = findViewById(R.id.full_screen);
        backBtn = findViewById(R.id.full_back);
        titleTv = findViewById(R.id.player_title_tv);
        volumeProgress = findViewById(R.id.change_volume_progress);
        brightnessProgress = findViewById(R.id.change_brightness_progress);
        playBtn = findViewById(R.id.iv_play);
        retryTv = findViewById(R.id.retry);
        controlBtn = findViewById(R.id.iv_control);
        thumbImg = findViewById(R.id.video_img);

        tvLayout = findViewById(R.id.tv_rl);
        tvVolumeLayout = findViewById(R.id.tv_volume_linear_layout);
        tvVolumeUpImg = findViewById(R.id.tv_volume_up_img);
        tvVolumeDownImg = findViewById(R.id.tv_volume_down_img);
        deviceNameTv = findViewById(R.id.tv_device_name_tv);
        deviceStateTv = findViewById(R.id.tv_device_state_tv);
        deviceSelectTv = findViewById(R.id.tv_device_select_tv);
        deviceExitTv = findViewById(R.id.tv_device_exit_tv);

        // The TV panel buttons only forward to the listener, as the matching cases in onClick
        // show.
        tvVolumeUpImg.setOnClickListener(this);
        tvVolumeDownImg.setOnClickListener(this);
        deviceSelectTv.setOnClickListener(this);
        deviceExitTv.setOnClickListener(this);

        joinReqBtn = findViewById(R.id.iv_r_join_req);
        shareBtn = findViewById(R.id.iv_r_share);
        tvBtn = findViewById(R.id.iv_r_tv);
        joinReqBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        tvBtn.setOnClickListener(this);

        retryTv.setOnClickListener(this);
        // Listening on the controller itself lets taps that miss every button reach the default
        // branch of onClick, which toggles the bars.
        this.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Retry goes through start(), so it also sets isPlaying and the pause icon.
                start();
                break;

            case R.id.tv_device_select_tv: // 选择设备
                if (null != listener)
                    listener.onDeviceListClick();
                break;
            case R.id.tv_device_exit_tv: // 退出播放
                if (null != listener)
                    listener.switchToLive();
                break;
            case R.id.tv_volume_up_img: // 音量+
                if (null != listener)
                    listener.onVolumeAdjust(true);
                break;
            case R.id.tv_volume_down_img:
                if (null != listener)
                    listener.onVolumeAdjust(false);
                break;

            case R.id.full_back:
                // Leaves full screen, or else a tiny window; in normal mode the tap does nothing.
                if (niceVideoPlayer.isFullScreen()) {
                    niceVideoPlayer.exitFullScreen();
                } else {
                    if (niceVideoPlayer.isTinyWindow())
                        niceVideoPlayer.exitTinyWindow();
                }
                break;
            case R.id.iv_control:
                // The choice comes from the isPlaying flag; the pausing path is stop(), which
                // releases the player and resets the overlay.
                if (isPlaying) // 暂停播放
                    stop();
                else // 否则启动播放
                    start();
                break;
            case R.id.full_screen:
                // From normal or tiny window the tap enters full screen; from full screen it exits
                // it; any other mode ignores the tap.
                if (niceVideoPlayer.isNormal() || niceVideoPlayer.isTinyWindow())
                    niceVideoPlayer.enterFullScreen();
                else {
                    if (niceVideoPlayer.isFullScreen())
                        niceVideoPlayer.exitFullScreen();
                }
                break;
            case R.id.iv_r_join_req:
                if (null != listener)
                    listener.onBottomPeriodClick();
                break;
            case R.id.iv_r_share:
                if (null != listener)
                    listener.shareMeeting();
                break;
            case R.id.iv_r_tv:
                if (null != listener)
                    listener.onCastClick();
                break;
            case R.id.iv_play:
                // 空闲状态下开始播放
                if (niceVideoPlayer.isIdle()) {
                    start();
                }
                break;
            default:
                // 单击videoView来显示操作栏，要进行延时隐藏
                if (niceVideoPlayer.isPlaying() || niceVideoPlayer.isPaused() ||
                        niceVideoPlayer.isBufferingPlaying() ||
                        niceVideoPlayer.isBufferingPaused()) {
                    // Toggles only in playing, paused or buffering states, so a tap while idle,
                    // preparing or in error leaves the overlay unchanged.
                    setTopBottomVisible(!isTopBottomVisible);
                }
                break;
        }
    }

    /**
     * For the host's back key: it only leaves full screen and does nothing in other modes.
     */
    public void onBackPressed() {
        if (niceVideoPlayer.isFullScreen()) {
            niceVideoPlayer.exitFullScreen();
        }
    }

    /**
     * 设置是否可以进行互动
     * 禁用后将显示不可用
     */
    public void setJoinReqEnabled(boolean enabled) {
        // A disabled button stops taking clicks and is dimmed to 40% opacity; enabling restores
        // full opacity.
        if (null != joinReqBtn) {
            if (enabled) {
                joinReqBtn.setEnabled(true);
                joinReqBtn.setAlpha(1.0f);
            } else {
                joinReqBtn.setEnabled(false);
                joinReqBtn.setAlpha(0.4f);
            }
        }
    }

    /**
     * 设置远程设备名称
     */
    public void setRemoteDeviceName(String name) {
        deviceNameTv.setText(name == null ? "" : name);
    }

    /**
     * 设置远程设备状态
     */
    public void setRemoteDeviceStatus(String statue) {
        deviceStateTv.setText(statue == null ? "" : statue);
    }

    /**
     * 是否显示tv界面的音量调节控制
     */
    public void setTvVolumeVisible(boolean visiblity) {
        tvVolumeLayout.setVisibility(visiblity ? VISIBLE : GONE);
    }

    /**
     * 显示tv操作界面
     */
    public void showTvPanel() {
        // Only the flag and the panel's visibility change here; the host decides when the panel is
        // shown.
        isTvPanelShown = true;
        tvLayout.setVisibility(VISIBLE);
    }

    /**
     * 隐藏tv操作控制界面
     */
    public void hideTvPanel() {
        isTvPanelShown = false;
        tvLayout.setVisibility(GONE);
    }

    /**
     * 设置当前tv播放状态
     */
    public void setTvPlay(boolean isPlaying) {
        this.isTvPlaying = isPlaying;
    }

    /**
     * Order matters: the current playback is released first, then the new URL is set up, then
     * playback starts.
     */
    public void playVideo(String url) {
        stop();
        setmVideoUrl(url);
        // The player is started through start(), so isPlaying becomes true and the control icon
        // shows "pause".
        start();
    }
}
