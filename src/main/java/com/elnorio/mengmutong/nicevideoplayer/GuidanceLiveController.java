/*
 * Overlays a live-stream player with top and bottom bars, loading and error panels, volume and
 * brightness indicators, and a panel for playing on a remote TV device. Player state callbacks
 * decide which panels are visible. A tap on the controller itself toggles the top and bottom bars,
 * and an 8-second countdown hides them again while playback runs. Most buttons just forward to the
 * ControllerListener given at construction, while back and retry act on the attached player
 * directly. The URL is kept in a field so it reaches the player whether it is set before or after
 * the player is attached. Once showLiveEnd sets liveEnded, resets and toggles leave the bottom bar
 * hidden.
 */
package com.elnorio.mengmutong.nicevideoplayer;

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

public class GuidanceLiveController extends NiceVideoPlayerController implements View.OnClickListener {

    private Context context;
    private ImageView backButton; // Back
    private ImageView tvBackButton; // TV Back
    private TextView titleText; // title
    private LinearLayout loadingLayout; // Loading
    private TextView loadText; // Loading
    private TextView tvPlayerTitleText; // title
    private TextView liveEndText; // Live ended text
    private LinearLayout errorLayout; // Error
    private TextView retryText; // Retry
    private RelativeLayout playerTopLayout; // Top bar
    private RelativeLayout playerBottomLayout; // Bottom bar
    private LinearLayout changeVolumeLayout; // Change Volume
    private ProgressBar changeVolumeProgress; // Change Volume
    private LinearLayout changeBrightnessLayout; // Change Brightness
    private ProgressBar changeBrightnessProgress; // Change Brightness
    private ImageView tvPlayButton; // TV
    private ImageView playerShareButton; // Share
    private RelativeLayout tvLayout; // TV layout
    private LinearLayout tvVolumeLayout; // TV volume change
    private ImageView volumeUpButton;
    private ImageView volumeDownButton;
    private TextView deviceNameText; // Device name
    private TextView deviceStateText; // Device status
    private TextView deviceSelectText; // Select device button
    private TextView deviceExitText; // Exit TV mode button
    /**
     * Flipped by taps on the controller and kept in step with the bars by setTopBottomVisible and
     * reset.
     */
    private boolean isTopBottomVisible = false; // Whether the top and bottom bars are visible
    /**
     * Mirrors the visibility of tvLayout; it changes only through showTvLayout and hideTvLayout.
     */
    private boolean tvShowing = false; // Whether TV mode is visible
    private boolean tvPlay = false; // Whether TV play is in progress
    private boolean lived = false; // Whether playing live
    /**
     * Set only by showLiveEnd and never cleared here, so once true the bottom bar stays hidden
     * until a new controller is made.
     */
    private boolean liveEnded = false; // Whether live ended
    /**
     * Starts as an empty string, so attaching a player before any URL is set calls setUp with "".
     */
    private String videoUrl = ""; // URL
    /**
     * One timer is created lazily and reused for every auto-hide countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * May be null; every forwarding branch in onClick checks it first.
     */
    private ControllerListener listener = null;

    public interface ControllerListener {
        void onTvPlayClick();
        void onShareClick();
        void onSelectDeviceClick();
        void onExitDeviceClick();
        void onBackClick();
        void onVolumeAdjust(boolean isUp);
    }

    /**
     * The layout is inflated here, so views can be used only after this returns. The listener may
     * be null.
     */
    public GuidanceLiveController(Context context, ControllerListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
    }

    /**
     * Stores the URL first so setNiceVideoPlayer can apply it later if no player is attached yet.
     * With a player attached, the URL goes straight to setUp.
     */
    public void setmVideoUrl(String mVideoUrl) {
        this.videoUrl = mVideoUrl;
        if (niceVideoPlayer != null) {
            niceVideoPlayer.setUp(mVideoUrl, null);
        }
    }

    private void initView() {
        // Inflates into this view (attachToRoot true), so the findViewById calls below search the
        // controller's own children.
        LayoutInflater.from(context).inflate(R.layout.guidance_live_view, this, true);
        backButton = findViewById(R.id.player_back);
        titleText = findViewById(R.id.player_title_tv);
        loadingLayout = findViewById(R.id.loading);
        loadText = findViewById(R.id.load_text);
        changeBrightnessLayout = findViewById(R.id.change_brightness);
        changeVolumeLayout = findViewById(R.id.change_volume);
        errorLayout = findViewById(R.id.error);
        playerTopLayout = findViewById(R.id.player_top_rl);
        playerBottomLayout = findViewById(R.id.player_bottom_rl);
        retryText = findViewById(R.id.retry);
        changeVolumeProgress = findViewById(R.id.change_volume_progress);
        changeBrightnessProgress = findViewById(R.id.change_brightness_progress);
        tvPlayButton = findViewById(R.id.player_tv);
        playerShareButton = findViewById(R.id.player_share);
        volumeUpButton = findViewById(R.id.tv_volume_up_img);
        volumeDownButton = findViewById(R.id.tv_volume_down_img);
        deviceNameText = findViewById(R.id.tv_device_name_tv);
        deviceStateText = findViewById(R.id.tv_device_state_tv);
        deviceSelectText = findViewById(R.id.tv_device_select_tv);
        deviceExitText = findViewById(R.id.tv_device_exit_tv);
        tvLayout = findViewById(R.id.tv_rl);
        tvVolumeLayout = findViewById(R.id.tv_volume_linear_layout);
        tvBackButton = findViewById(R.id.tv_player_back);
        tvPlayerTitleText = findViewById(R.id.tv_player_title_tv);
        liveEndText = findViewById(R.id.live_end_tv);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        // Registers the controller itself, which onClick treats as a tap that toggles the top and
        // bottom bars.
        this.setOnClickListener(this);
        tvPlayButton.setOnClickListener(this);
        playerShareButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        deviceSelectText.setOnClickListener(this);
        deviceExitText.setOnClickListener(this);
        tvBackButton.setOnClickListener(this);
        tvPlayerTitleText.setOnClickListener(this);
    }

    @Override
    public void setNiceVideoPlayer(NiceVideoPlayer nicePlayer) {
        super.setNiceVideoPlayer(nicePlayer);
        // Re-applies the stored URL, so setmVideoUrl may be called before or after the player is
        // attached.
        niceVideoPlayer.setUp(videoUrl, null);
    }

    @Override
    public void setTitle(String title) {
        // A null title is shown as empty text on both the normal and the TV title views.
        titleText.setText(title == null ? "" : title);
        tvPlayerTitleText.setText(title == null ? "" : title);
    }

    @Override
    public void setImage(int resId) {

    }

    @Override
    public void setLenght(long length) {
        // do nothing
    }

    /**
     * When the player state changes, shows or hides the top/bottom bars,
     * the loading layout and the error layout.
     *
     * @param playerState the new player state
     */
    @Override
    protected void onPlayStateChanged(int playerState) {
        switch (playerState) {
            case NiceVideoPlayer.STATE_PREPARING:
                loadingLayout.setVisibility(View.VISIBLE);
                // Preparing shows the loading text and hides both the error panel and the bottom
                // bar with GONE. Later states do not restore the bottom bar; reset and
                // setTopBottomVisible do.
                loadText.setText("正在缓冲...");
                errorLayout.setVisibility(View.GONE);
                playerBottomLayout.setVisibility(View.GONE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                // Only the progress timer starts here. The auto-hide countdown waits until the
                // PLAYING state.
                startUpdateProgressTimer();
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                loadingLayout.setVisibility(View.GONE);
                startDismissTopBottomTimer();
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                loadingLayout.setVisibility(View.GONE);
                // Paused playback cancels the countdown, so bars that are showing stay up until
                // tapped.
                cancelDismissTopBottomTimer();
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
                loadingLayout.setVisibility(View.VISIBLE);
                loadText.setText("正在缓冲...");
                // Buffering while playing keeps the auto-hide countdown running, just like
                // PLAYING.
                startDismissTopBottomTimer();
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PAUSED:
                loadingLayout.setVisibility(View.VISIBLE);
                loadText.setText("正在缓冲...");
                cancelDismissTopBottomTimer();
                break;
            case NiceVideoPlayer.STATE_ERROR:
                cancelUpdateProgressTimer();
                // Hides both bars and cancels the countdown, then forces the top bar back to
                // visible so its back button stays reachable next to the error panel. Nothing
                // restarts the countdown, so the top bar stays until reset.
                setTopBottomVisible(false);
                playerTopLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                cancelUpdateProgressTimer();
                // On completion both bars are hidden and the countdown is cancelled.
                setTopBottomVisible(false);
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        // not implemented
    }

    /**
     * Need to initialize default states when click to switch to play mode in case error, completion, etc.
     */
    @Override
    protected void reset() {
        // Resets the flag directly without changing the bars, which are forced visible below, so
        // the first tap afterwards sets visibility to true again.
        isTopBottomVisible = false;
        cancelUpdateProgressTimer();
        cancelDismissTopBottomTimer();
        // A finished live stream keeps its bottom bar hidden even through a reset.
        if (!liveEnded) {
            playerBottomLayout.setVisibility(View.VISIBLE);
        }
        playerTopLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateProgress() {
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    protected void showChangeVolume(int oldPercentage) {
        changeVolumeLayout.setVisibility(View.VISIBLE);
        // The percentage is applied straight to the ProgressBar, so it relies on that bar's max
        // matching the percentage range.
        changeVolumeProgress.setProgress(oldPercentage);
    }

    @Override
    protected void hideChangeVolume() {
        changeVolumeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showChangeBrightness(int oldPercentage) {
        changeBrightnessLayout.setVisibility(VISIBLE);
        changeBrightnessProgress.setProgress(oldPercentage);
    }

    @Override
    protected void hideChangeBrightness() {
        changeBrightnessLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back leaves full screen first, then the tiny window. Only in the normal window does
            // it reach the listener's onBackClick.
            if (niceVideoPlayer.isFullScreen()) {
                niceVideoPlayer.exitFullScreen();
            } else if (niceVideoPlayer.isTinyWindow()) {
                niceVideoPlayer.exitTinyWindow();
            } else {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        } else if (v == retryText) {
            // Retry asks the player to restart the current source without going through the
            // listener.
            niceVideoPlayer.restart();
        } else if (v == GuidanceLiveController.this) {
            // Tapping the controller's own area inverts the current bar state, for example hidden
            // to visible, which also starts the countdown while playing.
            setTopBottomVisible(!isTopBottomVisible);
        } else if (v == tvPlayButton) {
            if (listener != null) {
                listener.onTvPlayClick();
            }
        } else if (v == playerShareButton) {
            if (listener != null) {
                listener.onShareClick();
            }
        } else if (v == volumeUpButton) {
            if (listener != null) {
                listener.onVolumeAdjust(true);
            }
        } else if (v == volumeDownButton) {
            if (listener != null) {
                listener.onVolumeAdjust(false);
            }
        } else if (v == deviceSelectText) {
            if (listener != null) {
                listener.onSelectDeviceClick();
            }
        } else if (v == deviceExitText) {
            if (listener != null) {
                listener.onExitDeviceClick();
            }
        } else if (v == tvBackButton) {
            // Reuses the back button's logic so both back buttons behave the same way.
            backButton.performClick();
        }
    }

    /**
     * Whether the controller top and bottom bars are visible
     *
     * @param visible true to show the bars
     */
    private void setTopBottomVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bars' space in the layout, so content does not
        // shift when they toggle.
        playerTopLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (!liveEnded) {
            playerBottomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        isTopBottomVisible = visible;
        if (visible) {
            // Bars shown while paused or paused mid-buffer get no countdown and stay until the
            // next tap. In other states they hide after 8 seconds. This needs an attached player.
            if (!niceVideoPlayer.isPaused() && !niceVideoPlayer.isBufferingPaused()) {
                startDismissTopBottomTimer();
            }
        } else {
            cancelDismissTopBottomTimer();
        }
    }

    /**
     * start a delayed task that hides the top/bottom layouts after 8 seconds
     */
    private void startDismissTopBottomTimer() {
        // Cancelling first means a second call restarts the full 8 seconds instead of keeping the
        // earlier deadline.
        cancelDismissTopBottomTimer();
        if (countDownTimer == null) {
            // The tick interval equals the total duration, so the timer does its work in onFinish.
            countDownTimer = new CountDownTimer(8 * 1000, 8 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Hiding also cancels this same timer, which is harmless because it has
                    // already finished.
                    setTopBottomVisible(false);
                }
            };
        }
        countDownTimer.start();
    }

    private void cancelDismissTopBottomTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setRemoteDeviceName(String name) {
        // Null name or status values are shown as empty text.
        deviceNameText.setText(name == null ? "" : name);
    }

    public void setRemoteDeviceStatus(String status) {
        deviceStateText.setText(status == null ? "" : status);
    }

    public void setTvPlay(boolean isTvPlay) {
        tvPlay = isTvPlay;
    }

    public void setTvVolumeVisible(boolean visible) {
        // GONE removes the TV volume controls from the layout entirely rather than just hiding
        // them.
        tvVolumeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void releaseAndReset() {
        niceVideoPlayer.release();
        // Releasing first stops the old source before reset cancels timers and restores the
        // default bars and panels.
        reset();
    }

    public boolean isTvShowing() {
        return tvShowing;
    }

    public void showTvLayout() {
        tvShowing = true;
        // Only the TV panel's visibility changes; the normal bars and the player are left as they
        // are.
        tvLayout.setVisibility(View.VISIBLE);
    }

    public void hideTvLayout() {
        tvShowing = false;
        tvLayout.setVisibility(View.GONE);
    }

    public void setLived(boolean lived) {
        this.lived = lived;
        // The player takes the opposite flag, so setLived(true) calls setNotLive(false). This
        // needs an attached player.
        niceVideoPlayer.setNotLive(!this.lived);
    }

    public void playUrl(String videoUrl) {
        // Releases the old playback before storing the new URL and passing it to setUp, then
        // starts, so the player never starts on the old URL. This needs an attached player.
        releaseAndReset();
        setmVideoUrl(videoUrl);
        niceVideoPlayer.start();
    }

    public void showLiveEnd() {
        liveEnded = true;
        liveEndText.setVisibility(View.VISIBLE);
        // Hides the bottom bar immediately. The liveEnded flag set just above keeps later calls
        // from showing it again.
        playerBottomLayout.setVisibility(View.GONE);
    }

}
