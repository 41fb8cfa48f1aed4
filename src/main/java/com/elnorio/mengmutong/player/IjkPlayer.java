/*
 * Adds video control to AudioPlayer: a SurfaceHolder for display, start, pause and seeks on the
 * current player, and a PNG frame grab through PixelCopy. Overriding listener() routes events to
 * this class's own static stateCallback, so audio and video listeners stay separate. Each control
 * call does nothing while no player is open.
 */
package com.elnorio.mengmutong.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceHolder;

import com.elnorio.mengmutong.listener.MediaPlayerListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Video on a SurfaceHolder; events go to the static stateCallback.
 */
public class IjkPlayer extends AudioPlayer {
    public static MediaPlayerListener stateCallback;

    public IjkPlayer(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    protected MediaPlayerListener listener() {
        return stateCallback;
    }

    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
        // A running player gets the new surface at once; otherwise the surface is used at the next
        // open.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /**
     * pause: stay paused once prepared instead of starting.
     */
    public void setArguements(boolean pause, boolean isPre, boolean isNf) {
        // Takes effect at the next onPrepared, so it must be set before openVideo to keep that
        // video from starting.
        startOnPrepared = !pause;
    }

    public void openVideo(Context context, Uri uri) {
        open(context, uri);
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stopVideo() {
        stop();
    }

    public void seekTo(int percent) {
        if (mediaPlayer != null) {
            // percent is a share of the duration in milliseconds, not clamped to 0-100. At 25 and
            // a 200,000 ms video the seek goes to 25 * 200,000 / 100 = 50,000 ms; multiplying
            // before dividing keeps small percents from becoming zero.
            mediaPlayer.seekTo(mediaPlayer.getDuration() * percent / 100);
        }
    }

    public void seek_start(long position, boolean isNf) {
        if (mediaPlayer != null) {
            // Starts right after the seek call, without waiting for onSeekComplete.
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }
    }

    /**
     * Copies the frame on the surface into a PNG at path.
     */
    public void screenShot(final String path, int type, int page, Context context, boolean isNf) {
        // Returns silently when there is no player or no valid surface.
        if (mediaPlayer == null || holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Rect frame = holder.getSurfaceFrame();
        // Uses the video's own size, and falls back to the surface frame while the video size is
        // still 0; PixelCopy scales the frame into a bitmap of that size.
        int width = mediaPlayer.getVideoWidth() > 0 ? mediaPlayer.getVideoWidth() : frame.width();
        int height = mediaPlayer.getVideoHeight() > 0 ? mediaPlayer.getVideoHeight() : frame.height();
        if (width <= 0 || height <= 0) {
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The copy is asynchronous. Its result runs on the main thread after this method has
        // returned, so the PNG compression and the file write happen there.
        PixelCopy.request(holder.getSurface(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                if (result != PixelCopy.SUCCESS) {
                    return;
                }
                File file = new File(path);
                // Creates missing parent directories; an existing file at path is overwritten.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
