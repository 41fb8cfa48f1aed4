package com.elnorio.mengmutong.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Overlay a NiceVideoPlayer2 drives. The controllers name the same hooks in different ways
 * (reset/resetUi/resetControls, updateProgress/updateProgressUi, showChangeVolume/onVolumeChanged...),
 * so each hook here also calls its other names.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {
    protected NiceVideoPlayer2 niceVideoPlayer;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer2 niceVideoPlayer) {
        this.niceVideoPlayer = niceVideoPlayer;
        onPlayerAttached();
    }

    public abstract void setTitle(String title);

    public abstract void setImage(int resId);

    public abstract void setLenght(long length);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void onPlayModeChanged(int playMode);

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        progressHandler.post(progressTask);
    }

    protected void cancelUpdateProgressTimer() {
        progressHandler.removeCallbacks(progressTask);
    }

    protected void reset() {
        resetUi();
        resetControls();
    }

    protected void resetUi() {
    }

    protected void resetControls() {
    }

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
