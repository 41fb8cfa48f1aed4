/*
 * Wraps one IjkMediaPlayer at a time. Each open releases the previous instance, creates a new one
 * with this object as every listener, and prepares asynchronously. Every event goes to whatever
 * listener() returns at that moment, so reassigning the callback affects the next event of a
 * running player. Subclasses override listener() to route events to their own field, and set
 * holder and startOnPrepared before open.
 */
package com.elnorio.mengmutong.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.elnorio.mengmutong.listener.MediaPlayerListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one source on ijkplayer, starts it once prepared and passes every event to stateCallback.
 */
public class AudioPlayer implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
    /**
     * Static, so the last assignment applies to every AudioPlayer; IjkPlayer overrides listener()
     * and does not read this field.
     */
    public static MediaPlayerListener stateCallback;
    protected IMediaPlayer mediaPlayer;
    /**
     * Null for audio-only use; it is passed to setDisplay on each open.
     */
    protected SurfaceHolder holder;
    protected boolean startOnPrepared = true;

    protected MediaPlayerListener listener() {
        return stateCallback;
    }

    public void play(Context context, String path) {
        open(context, Uri.parse(path));
    }

    protected void open(Context context, Uri uri) {
        // Releasing first means this object never has two sources playing at once.
        stop();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting the source, display or prepare is reported through onError
            // with what 1 and extra 0.
            onError(mediaPlayer, 1, 0);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // When false, the prepared player is not started until a caller starts it.
        if (startOnPrepared) {
            mp.start();
        }
        if (listener() != null) {
            listener().onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (listener() != null) {
            listener().onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (listener() != null) {
            listener().onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (listener() != null) {
            listener().onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (listener() != null) {
            listener().onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (listener() != null) {
            listener().onError(mp, what, extra);
        }
        // Returns true even when no listener is set, marking the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (listener() != null) {
            listener().onInfo(mp, what, extra);
        }
        // Returns true whether or not a listener is set.
        return true;
    }
}
