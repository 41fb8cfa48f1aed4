/*
 * Builds its child views in code and hands its URL to the player when it is attached. Play-state
 * callbacks hide the cover and title once preparing starts, and hide the play icon while playback
 * runs; reset shows all three again. A tap on the controller steps idle to start, playing to pause
 * and any other state to restart. The corner button toggles full screen, and its icon follows the
 * play mode.
 */
package com.elnorio.mengmutong.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

/**
 * A plain overlay for one URL: cover image and title until playback runs, a tap starts, pauses or
 * resumes, and a button toggles full screen unless setIsFullScreen(false) hides it.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController implements View.OnClickListener {
    private final String url;
    private final ImageView coverImage;
    private final TextView titleText;
    private final ImageView playImg;
    private final ImageView fullScreenImg;

    public TxVideoPlayerController(Context context, String url) {
        super(context);
        this.url = url;
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        playImg = new ImageView(context);
        playImg.setImageResource(R.drawable.ic_player_start);
        addView(playImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullScreenImg = new ImageView(context);
        fullScreenImg.setImageResource(R.drawable.ic_player_enlarge);
        addView(fullScreenImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // The whole controller takes clicks, so a tap anywhere except on the full-screen button
        // reaches the play, pause and restart branches of onClick.
        setOnClickListener(this);
        fullScreenImg.setOnClickListener(this);
    }

    @Override
    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        super.setNiceVideoPlayer(niceVideoPlayer);
        // The player gets its source only here, from the constructor's URL, with null as the
        // second argument; this runs again each time a player is attached.
        niceVideoPlayer.setUp(url, null);
    }

    public void setIsFullScreen(boolean enabled) {
        fullScreenImg.setVisibility(enabled ? VISIBLE : GONE);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setImage(int resId) {
        coverImage.setImageResource(resId);
    }

    @Override
    public void setLenght(long length) {
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // Cover and title are hidden at STATE_PREPARING only; no later state shows them again,
        // only reset does.
        if (playState == NiceVideoPlayer.STATE_PREPARING) {
            coverImage.setVisibility(GONE);
            titleText.setVisibility(GONE);
        }
        // The play icon is hidden while preparing, prepared, playing or buffering while playing;
        // every other state shows it.
        boolean running = playState == NiceVideoPlayer.STATE_PLAYING || playState == NiceVideoPlayer.STATE_BUFFERING_PLAYING
                || playState == NiceVideoPlayer.STATE_PREPARING || playState == NiceVideoPlayer.STATE_PREPARED;
        playImg.setVisibility(running ? GONE : VISIBLE);
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        // The icon shows what a click will do: shrink while in full screen, enlarge in any other
        // mode.
        fullScreenImg.setImageResource(playMode == NiceVideoPlayer.MODE_FULL_SCREEN ? R.drawable.ic_player_shrink : R.drawable.ic_player_enlarge);
    }

    @Override
    protected void reset() {
        coverImage.setVisibility(VISIBLE);
        titleText.setVisibility(VISIBLE);
        playImg.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == fullScreenImg) {
            // Reads the player's mode rather than a local flag, so the toggle stays correct after
            // a back press has left full screen through PlayerManager.
            if (niceVideoPlayer.isFullScreen()) {
                niceVideoPlayer.exitFullScreen();
            } else {
                niceVideoPlayer.enterFullScreen();
            }
        } else if (niceVideoPlayer.isIdle()) {
            niceVideoPlayer.start();
        } else if (niceVideoPlayer.isPlaying() || niceVideoPlayer.isBufferingPlaying()) {
            niceVideoPlayer.pause();
        } else {
            niceVideoPlayer.restart();
        }
    }
}
