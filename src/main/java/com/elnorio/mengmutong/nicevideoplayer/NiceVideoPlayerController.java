/*
 * Abstract overlay that the player calls into. Subclasses implement title, image, length and the
 * state and mode hooks, and override whichever empty hooks they need. A main-thread Handler reruns
 * updateProgress once a second between startUpdateProgressTimer and cancelUpdateProgressTimer.
 * onTouchEvent records the down point, picks a volume or brightness drag after 40 pixels of
 * vertical travel in full screen, and applies it relative to the values read at that moment.
 */
package com.elnorio.mengmutong.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Overlay a NiceVideoPlayer drives. The controllers name the same hooks in different ways
 * (reset/resetUi/resetControls, updateProgress/updateProgressUi, showChangeVolume/onVolumeChanged...),
 * so each hook here also calls its other names. In full screen a vertical drag on the right half
 * sets the volume, on the left half the window brightness.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {
    protected NiceVideoPlayer niceVideoPlayer;
    /**
     * Bound to the main looper, so progress updates run on the UI thread whichever thread starts
     * the timer.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so it runs every 1000 ms until cancelUpdateProgressTimer removes it.
            progressHandler.postDelayed(this, 1000);
        }
    };

    private float downX;
    private float downY;
    /**
     * 0 means no drag has been chosen, 1 volume and 2 brightness; it is reset on each down and at
     * the end of a drag.
     */
    private int gesture;
    /**
     * Starting values captured when the drag is chosen; each move applies an offset from them, not
     * from the previous move.
     */
    private int downVolume;
    private float downBrightness;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        Activity activity = PlayerUtils.scanForActivity(getContext());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gesture = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The fraction of the view's height moved since the down, positive upward: a 300
                // px drag up on a 1080 px tall view gives about 0.28.
                float delta = (downY - event.getY()) / getHeight();
                // A drag starts only after more than 40 px of vertical travel, so taps and small
                // moves still reach normal click handling.
                if (gesture == 0 && Math.abs(downY - event.getY()) > 40 && niceVideoPlayer != null
                        && niceVideoPlayer.isFullScreen() && activity != null) {
                    // A touch that starts right of the middle controls volume; one that starts on
                    // the left half or exactly at the middle controls brightness.
                    gesture = downX > getWidth() / 2f ? 1 : 2;
                    downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    downBrightness = activity.getWindow().getAttributes().screenBrightness;
                    // A negative screenBrightness means the window follows the system setting, and
                    // 0.5 is used as the starting value then.
                    downBrightness = downBrightness < 0 ? 0.5f : downBrightness;
                }
                if (gesture == 1) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Example: with max 15, a start of 5 and delta 0.28, the volume becomes 5 + 4
                    // = 9, because the cast truncates 4.2; the result is clamped to 0..max.
                    int volume = Math.max(0, Math.min(max, downVolume + (int) (max * delta)));
                    // Flag 0 shows no system volume panel; the overlay is told the percent
                    // instead.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    // Integer percent: a volume of 9 out of 15 gives 60.
                    showChangeVolume(100 * volume / max);
                    return true;
                } else if (gesture == 2) {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    // The lower bound 0.01 keeps the value above 0, which is the darkest setting.
                    params.screenBrightness = Math.max(0.01f, Math.min(1f, downBrightness + delta));
                    activity.getWindow().setAttributes(params);
                    showChangeBrightness((int) (100 * params.screenBrightness));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a chosen drag hides its indicator; plain taps pass through unchanged.
                if (gesture != 0) {
                    if (gesture == 1) {
                        hideChangeVolume();
                    } else {
                        hideChangeBrightness();
                    }
                    gesture = 0;
                    // Ends the touch without a click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        // For ACTION_DOWN this result decides whether later moves reach this method at all. super
        // returns true only when the view is clickable or long-clickable, so the drag gestures
        // need that.
        return super.onTouchEvent(event);
    }

    /**
     * The player is stored before onPlayerAttached runs, so that hook can already use
     * niceVideoPlayer.
     */
    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        this.niceVideoPlayer = niceVideoPlayer;
        onPlayerAttached();
    }

    public abstract void setTitle(String title);

    public abstract void setImage(int resId);

    public abstract void setLenght(long length);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void onPlayModeChanged(int playMode);

    /**
     * Cancels first, so a second start never leaves two loops running; the first update runs at
     * once, not after a second.
     */
    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        progressHandler.post(progressTask);
    }

    protected void cancelUpdateProgressTimer() {
        progressHandler.removeCallbacks(progressTask);
    }

    /**
     * The player calls this when a controller is attached and again after release; it runs
     * resetUi, then resetControls, so subclasses may override either one.
     */
    protected void reset() {
        resetUi();
        resetControls();
    }

    protected void resetUi() {
    }

    protected void resetControls() {
    }

    /**
     * Called on each timer tick; forwards to updateProgressUi, which subclasses may override
     * instead.
     */
    protected void updateProgress() {
        updateProgressUi();
    }

    protected void updateProgressUi() {
    }

    protected void onVideoSizeChanged() {
    }

    protected void onBufferChanged(int percent) {
    }

    protected void onPlayerError() {
    }

    protected void onNetChanged(int netState) {
    }

    protected void onPlayerAttached() {
    }

    protected void onPlayerDetached() {
    }

    protected void hideChangePosition() {
    }

    /**
     * Receives the 0..100 percent computed in onTouchEvent and forwards it to onVolumeChanged.
     */
    protected void showChangeVolume(int percent) {
        onVolumeChanged(percent);
    }

    protected void hideChangeVolume() {
        onVolumeHidden();
    }

    protected void onVolumeChanged(int percent) {
    }

    protected void onVolumeHidden() {
    }

    /**
     * Receives the percent computed from the window brightness and forwards it to
     * onBrightnessChanged.
     */
    protected void showChangeBrightness(int percent) {
        onBrightnessChanged(percent);
    }

    protected void hideChangeBrightness() {
        onBrightnessHidden();
    }

    protected void onBrightnessChanged(int percent) {
    }

    protected void onBrightnessHidden() {
    }
}
