/*
 * Connects an inflated overlay layout to a NiceVideoPlayer. Player state and mode callbacks decide
 * which overlay views are visible. Clicks either act on the player directly or go to the listener,
 * and the host pushes TV progress, device and course status in through public setters. Several
 * flags carry state between these paths: isLive hides seeking and makes the play button release
 * the player instead of pausing it, locked and controlsVisible govern taps, tvConnected and
 * tvPlaying track the TV row, and showBottomControls decides what resetUi restores. Methods that
 * use niceVideoPlayer need setNiceVideoPlayer to have run first.
 */
package com.elnorio.mengmutong.nicevideoplayer;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

/**
 * Overlay controller for NiceVideoPlayer that drives local playback and a separate row of TV
 * controls. User actions go to ControllerListener, and every call is null-checked, so a null
 * listener just drops them.
 */
public class GuidancePlayerController extends NiceVideoPlayerController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private Context context;
    private ImageView playerBackImg;
    private ImageView lockScreenImg;
    private ImageView playImg;
    private ImageView fullScreenImg;
    private ImageView tvImg;
    private ImageView shareImg;
    private ImageView tvVolumeUpImg;
    private ImageView tvVolumeDownImg;
    private ImageView tvPlayImg;
    private ImageView screenshotImg;
    private ImageView tvFullScreenImg;
    private ImageView tvPlayerBackImg;

    private TextView playerTitleText;
    private TextView positionCurrentText;
    private TextView positionTotalText;
    private TextView loadText;
    private TextView replayText;
    private TextView retryText;
    private TextView bottomPeriodText;
    private TextView tvDeviceNameText;
    private TextView tvDeviceStateText;
    private TextView tvDeviceSelectText;
    private TextView tvDeviceExitText;
    private TextView playStatusText;
    private TextView tvPositionCurrentText;
    private TextView tvPositionTotalText;
    private TextView tvPlayerTitleText;

    private SeekBar tvSeekBar;
    private SeekBar seekBar;

    private LinearLayout loadingLayout;
    private LinearLayout changeBrightnessLayout;
    private LinearLayout changeVolumeLayout;
    private LinearLayout completedLayout;
    private LinearLayout errorLayout;
    private LinearLayout tvVolumeLayout;

    private RelativeLayout bottomLayout;
    private RelativeLayout topLayout;
    private RelativeLayout tvLayout;

    private CheckBox loveCheckBox;
    private CountDownTimer hideTimer;

    /**
     * Mirrors whether setTopBottomVisible last showed the bars; a tap on the overlay inverts it.
     */
    private boolean controlsVisible = false;
    /**
     * While true, a tap on the overlay only toggles the lock icon and never the bars.
     */
    private boolean locked = false;
    private boolean lockIconVisible = false;
    /**
     * Changed only by setTvConnected and setTvDisconnected; setVideoStatus reads it to choose
     * between onTvExit(false) and releasing the local player.
     */
    private boolean tvConnected = false;
    /**
     * Local record of the remote play state. Each tvPlayImg click flips it without confirmation,
     * and setTvPlay overwrites it.
     */
    private boolean tvPlaying = false;
    private boolean isLive = false;
    /**
     * Once true, the TV play button calls onPlayToggle instead of onTvPlayToggle.
     */
    private boolean tvPlayFinished = false;
    /**
     * Becomes true only when setVideoStatus receives "2" or "9". resetUi shows the bottom bar,
     * lock and screenshot only while it holds.
     */
    private boolean showBottomControls = false;
    private ControllerListener listener = null;
    /**
     * Kept so setNiceVideoPlayer can apply a URL that was set before the player was attached;
     * replay also uses it as the key for the saved position.
     */
    private String videoUrl = "";

    public interface ControllerListener {
        void onBack();

        void onTvClick();

        void onShare();

        /**
         * Receives true from the exit button, and false from setVideoStatus when a non-playable
         * status arrives while connected.
         */
        void onTvExit(boolean isConfirm);

        void onPlayToggle();

        void onBottomPeriodClick();

        void onLoveChanged(boolean love);

        void onDeviceSelect();

        void onVolumeAdjust(boolean increase);

        /**
         * Receives the raw tvSeekBar progress, which is in the units updateTvProgress used for its
         * max.
         */
        void onTvSeekTo(int position);

        /**
         * This and onPlayStopped fire only while isLive is set.
         */
        void onPlayStarted();

        void onPlayStopped();

        /**
         * Receives the requested new state, which is the opposite of tvPlaying before the click.
         */
        void onTvPlayToggle(boolean isPlaying);

        void onScreenshot();

        void onPlayCompleted();
    }

    /**
     * Views are inflated and wired here, but no player is attached yet.
     */
    public GuidancePlayerController(Context context, ControllerListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
    }

    /**
     * If a player is attached it receives the URL now; otherwise setNiceVideoPlayer passes it on
     * at attach time.
     */
    public void setmVideoUrl(String url) {
        videoUrl = url;
        if (niceVideoPlayer != null) {
            niceVideoPlayer.setUp(url, null);
        }
    }

    private void initView() {
        // attachToRoot is true, so the layout becomes this controller's children and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.guidance_player_view, this, true);
        playerBackImg = findViewById(R.id.player_back);
        playerTitleText = findViewById(R.id.player_title_tv);
        lockScreenImg = findViewById(R.id.lock_screen_img);
        playImg = findViewById(R.id.play_img);
        positionCurrentText = findViewById(R.id.position_current_tv);
        positionTotalText = findViewById(R.id.position_total_tv);
        seekBar = findViewById(R.id.seek);
        loadingLayout = findViewById(R.id.loading);
        loadText = findViewById(R.id.load_text);
        changeBrightnessLayout = findViewById(R.id.change_brightness);
        changeVolumeLayout = findViewById(R.id.change_volume);
        completedLayout = findViewById(R.id.completed);
        errorLayout = findViewById(R.id.error);
        topLayout = findViewById(R.id.player_top_rl);
        bottomLayout = findViewById(R.id.player_bottom_rl);
        replayText = findViewById(R.id.replay);
        retryText = findViewById(R.id.retry);
        bottomPeriodText = findViewById(R.id.screen_play_bottom_period_tv);
        fullScreenImg = findViewById(R.id.full_screen);
        loveCheckBox = findViewById(R.id.love_img);
        tvImg = findViewById(R.id.tv_img);
        shareImg = findViewById(R.id.share_img);
        tvVolumeUpImg = findViewById(R.id.tv_volume_up_img);
        tvVolumeDownImg = findViewById(R.id.tv_volume_down_img);
        tvDeviceNameText = findViewById(R.id.tv_device_name_tv);
        tvDeviceStateText = findViewById(R.id.tv_device_state_tv);
        tvDeviceSelectText = findViewById(R.id.tv_device_select_tv);
        tvDeviceExitText = findViewById(R.id.tv_device_exit_tv);
        screenshotImg = findViewById(R.id.screenshot_img);
        tvLayout = findViewById(R.id.tv_rl);
        tvVolumeLayout = findViewById(R.id.tv_volume_linear_layout);
        tvSeekBar = findViewById(R.id.tv_seek);
        playStatusText = findViewById(R.id.play_status_tv);
        tvPlayImg = findViewById(R.id.tv_play_img);
        tvPositionCurrentText = findViewById(R.id.tv_position_current_tv);
        tvPositionTotalText = findViewById(R.id.tv_position_total_tv);
        tvFullScreenImg = findViewById(R.id.tv_full_screen);
        tvPlayerBackImg = findViewById(R.id.tv_player_back);
        tvPlayerTitleText = findViewById(R.id.tv_player_title_tv);
        // Seek bars and time labels start hidden. resetUi for a non-live stream brings back only
        // the seek bars, while setLived(false) also shows the labels.
        setListeners();
        seekBar.setVisibility(GONE);
        tvSeekBar.setVisibility(GONE);
        positionCurrentText.setVisibility(GONE);
        positionTotalText.setVisibility(GONE);
    }

    private void setListeners() {
        playerBackImg.setOnClickListener(this);
        lockScreenImg.setOnClickListener(this);
        playImg.setOnClickListener(this);
        replayText.setOnClickListener(this);
        retryText.setOnClickListener(this);
        // Registering on the controller itself sends taps anywhere on the overlay to onClick with
        // v == this.
        setOnClickListener(this);
        // Both seek bars share one listener; onStopTrackingTouch tells them apart by identity.
        seekBar.setOnSeekBarChangeListener(this);
        tvSeekBar.setOnSeekBarChangeListener(this);
        bottomPeriodText.setOnClickListener(this);
        fullScreenImg.setOnClickListener(this);
        tvImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        tvVolumeUpImg.setOnClickListener(this);
        tvVolumeDownImg.setOnClickListener(this);
        tvDeviceSelectText.setOnClickListener(this);
        tvDeviceExitText.setOnClickListener(this);
        loveCheckBox.setOnCheckedChangeListener(this);
        screenshotImg.setOnClickListener(this);
        tvPlayImg.setOnClickListener(this);
        tvFullScreenImg.setOnClickListener(this);
        tvPlayerBackImg.setOnClickListener(this);
        tvPlayerTitleText.setOnClickListener(this);
    }

    @Override
    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        super.setNiceVideoPlayer(niceVideoPlayer);
        // Calls setUp at attach time with whatever URL is stored, even if setmVideoUrl has not
        // supplied one yet.
        this.niceVideoPlayer.setUp(videoUrl, null);
    }

    @Override
    public void setTitle(String title) {
        // A null title shows as empty text on both the local and the TV title.
        playerTitleText.setText(title == null ? "" : title);
        tvPlayerTitleText.setText(title == null ? "" : title);
    }

    @Override
    public void setImage(int resId) {
    }

    @Override
    public void setLenght(long length) {
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_ERROR:
                // Stop and start notices reach the listener only for live streams; on-demand
                // playback changes nothing there.
                if (listener != null && isLive) {
                    listener.onPlayStopped();
                }
                // Progress polling stops and every bar hides; then only the top bar comes back,
                // next to the error view.
                cancelUpdateProgressTimer();
                setTopBottomVisible(false);
                topLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_IDLE:
                if (listener != null && isLive) {
                    listener.onPlayStopped();
                }
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                // Clears the error, completed, bottom, lock and screenshot views that a previous
                // run may have left visible.
                loadingLayout.setVisibility(View.VISIBLE);
                loadText.setText("正在缓冲...");
                errorLayout.setVisibility(View.GONE);
                completedLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                lockScreenImg.setVisibility(View.GONE);
                screenshotImg.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                if (listener != null && isLive) {
                    listener.onPlayStarted();
                }
                // Progress polling starts at PREPARED rather than PLAYING. It stops at ERROR, at
                // COMPLETED, or in resetUi.
                startUpdateProgressTimer();
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                loadingLayout.setVisibility(View.GONE);
                playImg.setImageResource(R.drawable.ic_player_pause);
                // Playing states re-arm auto-hide, and paused states cancel it so the controls
                // stay on screen.
                startHideTimer();
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                loadingLayout.setVisibility(View.GONE);
                playImg.setImageResource(R.drawable.ic_player_start);
                cancelHideTimer();
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
                loadingLayout.setVisibility(View.VISIBLE);
                playImg.setImageResource(R.drawable.ic_player_pause);
                loadText.setText("正在缓冲...");
                startHideTimer();
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PAUSED:
                loadingLayout.setVisibility(View.VISIBLE);
                playImg.setImageResource(R.drawable.ic_player_start);
                loadText.setText("正在缓冲...");
                cancelHideTimer();
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                cancelUpdateProgressTimer();
                setTopBottomVisible(false);
                topLayout.setVisibility(View.VISIBLE);
                completedLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        // Only these two modes change the icons; bottomPeriodText shows only in MODE_FULL_SCREEN.
        switch (playMode) {
            case NiceVideoPlayer.MODE_NORMAL:
                fullScreenImg.setImageResource(R.drawable.ic_player_enlarge);
                tvFullScreenImg.setImageResource(R.drawable.ic_player_enlarge);
                bottomPeriodText.setVisibility(GONE);
                break;
            case NiceVideoPlayer.MODE_FULL_SCREEN:
                fullScreenImg.setImageResource(R.drawable.ic_player_shrink);
                tvFullScreenImg.setImageResource(R.drawable.ic_player_shrink);
                bottomPeriodText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVideoSizeChanged() {
    }

    @Override
    protected void onBufferChanged(int percent) {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void onNetChanged(int netState) {
    }

    @Override
    protected void onPlayerError() {
    }

    @Override
    protected void resetUi() {
        // Returns the overlay to a stopped look. The bottom bar, lock and screenshot are made
        // visible only when showBottomControls is set; otherwise their visibility is left
        // unchanged.
        controlsVisible = false;
        cancelUpdateProgressTimer();
        cancelHideTimer();
        // Live streams keep both seek bars hidden. On-demand streams show them and zero the local
        // bar's progress and buffer marks.
        if (isLive) {
            seekBar.setVisibility(GONE);
            tvSeekBar.setVisibility(GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            tvSeekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        playImg.setImageResource(R.drawable.ic_player_start);
        topLayout.setVisibility(View.VISIBLE);
        if (showBottomControls) {
            bottomLayout.setVisibility(View.VISIBLE);
            lockScreenImg.setVisibility(View.VISIBLE);
            screenshotImg.setVisibility(View.VISIBLE);
        }
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        completedLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateProgressUi() {
        // Progress is kept as a percent on a 0–100 scale, matching the /100f in
        // onStopTrackingTouch. For example, position 50000 of duration 200000 gives
        // 100f*50000/200000 = 25.
        long duration = niceVideoPlayer.getDuration();
        long position = niceVideoPlayer.getCurrentPosition();
        int bufferPercent = niceVideoPlayer.getBufferPercentage();
        // The buffer percentage is written straight to secondary progress on the same 0–100 scale.
        seekBar.setSecondaryProgress(bufferPercent);
        int progress = (int) (100f * position / duration);
        seekBar.setProgress(progress);
        positionCurrentText.setText(PlayerUtils.formatTime(position));
        positionTotalText.setText(PlayerUtils.formatTime(duration));
    }

    @Override
    public void onClick(View v) {
        // Back leaves full screen first, then tiny window; only in normal mode does it reach the
        // listener.
        if (v == playerBackImg) {
            if (niceVideoPlayer.isFullScreen()) {
                niceVideoPlayer.exitFullScreen();
            } else if (niceVideoPlayer.isTinyWindow()) {
                niceVideoPlayer.exitTinyWindow();
            } else if (listener != null) {
                listener.onBack();
            }
        } else if (v == playImg) {
            if (niceVideoPlayer.isPlaying() || niceVideoPlayer.isBufferingPlaying()) {
                // Live playback is released and reset instead of paused. An on-demand pause stores
                // the isPause flag in shared preferences, and resuming clears it.
                if (isLive) {
                    resetPlayer();
                } else {
                    niceVideoPlayer.pause();
                    SharedPreferenceHelper.getInstance().putBoolean("isPause", true);
                }
            } else if (niceVideoPlayer.isPaused() || niceVideoPlayer.isBufferingPaused()) {
                niceVideoPlayer.restart();
                SharedPreferenceHelper.getInstance().putBoolean("isPause", false);
            } else if (niceVideoPlayer.isIdle()) {
                niceVideoPlayer.start();
            }
        } else if (v == replayText) {
            // Saves position 0 for this URL, then performClick runs the retry branch of this same
            // method to restart.
            PlayerUtils.savePlayPosition(context, videoUrl, 0);
            retryText.performClick();
        } else if (v == retryText) {
            niceVideoPlayer.restart();
        } else if (v == this) {
            // While locked, a tap only toggles the lock icon. Otherwise the bars toggle only in
            // playing, paused or buffering states, so taps while preparing, in error or completed
            // do nothing.
            if (locked) {
                lockIconVisible = !lockIconVisible;
                lockScreenImg.setVisibility(lockIconVisible ? VISIBLE : INVISIBLE);
            } else if (niceVideoPlayer.isPlaying() || niceVideoPlayer.isPaused()
                    || niceVideoPlayer.isBufferingPlaying() || niceVideoPlayer.isBufferingPaused()) {
                setTopBottomVisible(!controlsVisible);
            }
        } else if (v == lockScreenImg) {
            // lockIconVisible follows locked, so the first overlay tap after locking hides the
            // icon.
            locked = !locked;
            lockIconVisible = locked;
            lockScreenImg.setImageResource(locked ? R.drawable.lock_screen : R.drawable.unlock_screen);
            if (locked) {
                topLayout.setVisibility(INVISIBLE);
                bottomLayout.setVisibility(INVISIBLE);
                screenshotImg.setVisibility(INVISIBLE);
            } else {
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                screenshotImg.setVisibility(View.VISIBLE);
            }
        } else if (v == fullScreenImg) {
            if (niceVideoPlayer.isNormal() || niceVideoPlayer.isTinyWindow()) {
                niceVideoPlayer.enterFullScreen();
            } else if (niceVideoPlayer.isFullScreen()) {
                niceVideoPlayer.exitFullScreen();
            }
        } else if (v == bottomPeriodText) {
            if (listener != null) {
                listener.onBottomPeriodClick();
            }
        } else if (v == tvImg) {
            if (listener != null) {
                listener.onTvClick();
            }
        } else if (v == shareImg) {
            if (listener != null) {
                listener.onShare();
            }
        } else if (v == tvVolumeUpImg) {
            if (listener != null) {
                listener.onVolumeAdjust(true);
            }
        } else if (v == tvVolumeDownImg) {
            if (listener != null) {
                listener.onVolumeAdjust(false);
            }
        } else if (v == tvDeviceSelectText) {
            if (listener != null) {
                listener.onDeviceSelect();
            }
        } else if (v == tvDeviceExitText) {
            if (listener != null) {
                listener.onTvExit(true);
            }
        } else if (v == screenshotImg) {
            if (listener != null) {
                listener.onScreenshot();
            }
        } else if (v == tvPlayImg) {
            // After the remote has finished, the button asks for a local play toggle instead.
            // Either way tvPlaying flips and the icon updates without waiting for the remote.
            if (tvPlayFinished) {
                if (listener != null) {
                    listener.onPlayToggle();
                }
            } else {
                if (listener != null) {
                    listener.onTvPlayToggle(!tvPlaying);
                }
            }
            tvPlaying = !tvPlaying;
            tvPlayImg.setImageResource(tvPlaying ? R.drawable.ic_player_pause : R.drawable.ic_player_start);
        } else if (v == tvFullScreenImg) {
            // The TV full-screen and back buttons reuse the local buttons' click handling, so both
            // rows behave the same.
            fullScreenImg.performClick();
        } else if (v == tvPlayerBackImg) {
            playerBackImg.performClick();
        }
    }

    /**
     * Shows or hides top, bottom, lock and screenshot together and syncs both flags. Showing arms
     * auto-hide unless paused, and hiding cancels any pending countdown. The timer's onFinish
     * calls this with false.
     */
    private void setTopBottomVisible(boolean visible) {
        topLayout.setVisibility(visible ? View.VISIBLE : INVISIBLE);
        bottomLayout.setVisibility(visible ? View.VISIBLE : INVISIBLE);
        lockScreenImg.setVisibility(visible ? View.VISIBLE : INVISIBLE);
        screenshotImg.setVisibility(visible ? View.VISIBLE : INVISIBLE);
        controlsVisible = visible;
        lockIconVisible = visible;
        if (visible) {
            if (!niceVideoPlayer.isPaused() && !niceVideoPlayer.isBufferingPaused()) {
                startHideTimer();
            }
        } else {
            cancelHideTimer();
        }
    }

    // Hides the top and bottom controls after 8 seconds.
    private void startHideTimer() {
        // Cancelling first makes every call restart the full countdown. One timer object is
        // created lazily and then reused.
        cancelHideTimer();
        if (hideTimer == null) {
            // The tick interval equals the total, so only onFinish does any work.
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The local bar resumes a paused player, converts the percent back to time, and re-arms
        // auto-hide. For example, progress 25 of 200000 gives 200000*25/100f = 50000.
        if (seekBar == this.seekBar) {
            if (niceVideoPlayer.isBufferingPaused() || niceVideoPlayer.isPaused()) {
                niceVideoPlayer.restart();
            }
            long duration = niceVideoPlayer.getDuration();
            long newPosition = (long) (duration * seekBar.getProgress() / 100f);
            niceVideoPlayer.seekTo(newPosition);
            startHideTimer();
        } else if (seekBar == tvSeekBar) {
            // The TV bar only reports its raw progress; the remote side performs the seek.
            if (listener != null) {
                listener.onTvSeekTo(tvSeekBar.getProgress());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setLove also reaches the listener when it actually changes the checked state.
        if (listener != null) {
            listener.onLoveChanged(isChecked);
        }
    }

    public void setTvPlayFinish(boolean isFinished) {
        // updateTvProgress only ever sets this to true; only a caller passing false clears it.
        tvPlayFinished = isFinished;
    }

    public void setRemoteDeviceName(String name) {
        tvDeviceNameText.setText(name == null ? "" : name);
    }

    public void setRemoteDeviceStatus(String status) {
        tvDeviceStateText.setText(status == null ? "" : status);
    }

    public void setTvPlay(boolean isPlaying) {
        // Keeping tvPlaying in step makes the next click request the opposite state.
        tvPlaying = isPlaying;
        tvPlayImg.setImageResource(isPlaying ? R.drawable.ic_player_pause : R.drawable.ic_player_start);
    }

    public void setTvVolumeVisible(boolean isVisible) {
        tvVolumeLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTvControlVisible(boolean isVisible) {
        // Only views that are GONE are made visible, so INVISIBLE ones stay as they are; hiding
        // sets all four to GONE.
        if (isVisible) {
            if (tvPlayImg.getVisibility() == GONE) {
                tvPlayImg.setVisibility(VISIBLE);
            }
            if (tvPositionCurrentText.getVisibility() == GONE) {
                tvPositionCurrentText.setVisibility(VISIBLE);
            }
            if (tvSeekBar.getVisibility() == GONE) {
                tvSeekBar.setVisibility(VISIBLE);
            }
            if (tvPositionTotalText.getVisibility() == GONE) {
                tvPositionTotalText.setVisibility(VISIBLE);
            }
        } else {
            tvPlayImg.setVisibility(GONE);
            tvPositionCurrentText.setVisibility(GONE);
            tvSeekBar.setVisibility(GONE);
            tvPositionTotalText.setVisibility(GONE);
        }
    }

    public void updateTvProgress(int position, int duration) {
        // Each update reveals the TV controls. For example, position 125 and duration 600 give max
        // 600, progress 125, and the times are formatted from 125000 and 600000.
        setTvControlVisible(true);
        // The max is rewritten only when the duration changes.
        if (tvSeekBar.getMax() != duration) {
            tvSeekBar.setMax(duration);
        }
        // Reaching the end with both values positive, such as 600 of 600, marks the remote stopped
        // and finished and notifies onPlayCompleted on every update that meets it.
        if (position >= duration && position > 0 && duration > 0) {
            setTvPlay(false);
            setTvPlayFinish(true);
            if (listener != null) {
                listener.onPlayCompleted();
            }
        }
        // A position past the duration shows as 0 on the bar.
        tvSeekBar.setProgress(position <= duration ? position : 0);
        String start = PlayerUtils.formatTime(position * 1000);
        String total = PlayerUtils.formatTime(duration * 1000);
        tvPositionCurrentText.setText(start);
        tvPositionTotalText.setText(total);
    }

    public void setVideoStatus(String status) {
        // Null or empty input only sets the unknown text and clears showBottomControls; no view or
        // player state changes.
        showBottomControls = false;
        if (TextUtils.isEmpty(status)) {
            playStatusText.setText("课程状态未知");
        } else {
            switch (status) {
                case "-1":
                    playStatusText.setText(R.string.status_unstart);
                    break;
                case "3":
                    playStatusText.setText(R.string.status_end);
                    break;
                case "1":
                    playStatusText.setText(R.string.status_ready);
                    break;
                case "9":
                // "2" and "9" are the only playable statuses: they reveal the TV, love and share
                // views, let resetUi restore the bottom controls, and return without touching the
                // player.
                case "2":
                    playStatusText.setVisibility(GONE);
                    tvImg.setVisibility(VISIBLE);
                    loveCheckBox.setVisibility(VISIBLE);
                    shareImg.setVisibility(VISIBLE);
                    showBottomControls = true;
                    return;
                case "0":
                    playStatusText.setText(R.string.status_playerror);
                    break;
                case "100":
                    playStatusText.setText(R.string.live_time_end);
                    break;
                case "8":
                    playStatusText.setText("课时不存在");
                    break;
                default:
                    playStatusText.setText("课程状态未知");
                    break;
            }

            // Every other status hides all overlay controls, shows the status text and cancels
            // auto-hide.
            bottomLayout.setVisibility(GONE);
            lockScreenImg.setVisibility(GONE);
            screenshotImg.setVisibility(GONE);
            loveCheckBox.setVisibility(GONE);
            tvImg.setVisibility(GONE);
            shareImg.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            playStatusText.setVisibility(View.VISIBLE);
            completedLayout.setVisibility(GONE);
            errorLayout.setVisibility(GONE);
            cancelHideTimer();

            // When connected, the listener is asked to leave TV mode with isConfirm false;
            // otherwise the local player is released and the UI reset.
            if (tvConnected) {
                if (listener != null) {
                    listener.onTvExit(false);
                }
            } else {
                resetPlayer();
            }
        }
    }

    public void resetPlayer() {
        // Releasing before resetUi means the reset overlay matches a player with nothing loaded.
        niceVideoPlayer.release();
        resetUi();
    }

    public boolean isTvConnected() {
        return tvConnected;
    }

    public void setLove(boolean isLove) {
        loveCheckBox.setChecked(isLove);
    }

    public void setTvConnected() {
        tvConnected = true;
        tvLayout.setVisibility(VISIBLE);
    }

    public void setTvDisconnected() {
        tvConnected = false;
        tvLayout.setVisibility(GONE);
    }

    public void setLived(boolean isLived) {
        isLive = isLived;
        // Needs an attached player. Seeking on the player and the seek bars and time labels all
        // switch together.
        niceVideoPlayer.setSeekEnabled(!isLive);
        seekBar.setVisibility(isLived ? GONE : VISIBLE);
        tvSeekBar.setVisibility(isLived ? GONE : VISIBLE);
        positionCurrentText.setVisibility(isLived ? GONE : VISIBLE);
        positionTotalText.setVisibility(isLived ? GONE : VISIBLE);
    }

    public void startPlay(String url) {
        // The old stream is released before setUp receives the new URL, then playback starts.
        resetPlayer();
        setmVideoUrl(url);
        niceVideoPlayer.start();
    }

    public void startPlayback(String title, int width, int height, Context context, boolean isArc) {
        niceVideoPlayer.startPlayback(title, width, height, context, isArc);
    }
}
