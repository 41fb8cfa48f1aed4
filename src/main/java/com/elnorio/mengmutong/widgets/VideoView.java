/*
 * A SurfaceView that owns an IjkPlayer and forwards playback calls to it, skipping each call when
 * the player or a required argument is missing. The player is created in the constructor with this
 * view's holder. It gets the holder again in surfaceCreated, after which the static callback,
 * shared by every instance, is told the surface exists.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnorio.mengmutong.listener.PlayerCallbackListener;
import com.elnorio.mengmutong.player.IjkPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";
    private IjkPlayer ijkPlayer;
    /**
     * Set from getHolder() during construction, before the constructor body registers this view as
     * its callback.
     */
    private SurfaceHolder holder = getHolder();
    /**
     * Static, so it is shared by all VideoView instances and the last assignment wins.
     */
    public static PlayerCallbackListener finishCallback;
    public VideoView(Context context) {
        this(context,null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holder.addCallback(this);
        if(ijkPlayer == null){
            ijkPlayer = new IjkPlayer(holder);
        }

    }

    public void setArguements(boolean pause,boolean isPre,boolean isNf) {
        if (ijkPlayer != null) {
            ijkPlayer.setArguements(pause, isPre, isNf);
        }
    }

    public void screenShot(String url, int type, int page, Context context, boolean isNf) {
        if (ijkPlayer != null) {
            ijkPlayer.screenShot(url, type, page, context, isNf);
        }
    }

    public void seek_start(long position, boolean isNf) {
        if (ijkPlayer != null) {
            ijkPlayer.seek_start(position, isNf);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(ijkPlayer!=null) {
            ijkPlayer.setHolder(holder);
        }
        // Notified after the player has the new holder, so a listener reacting to this event
        // drives a player already attached to the surface.
        if (finishCallback != null) {
            finishCallback.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Unregisters this view so later surface lifecycle events no longer reach surfaceCreated or
     * the callback.
     */
    public void releaseHolder() {
        if (holder != null) {
            holder.removeCallback(this);
        }
    }

    public void openVideo(Context context,Uri path){
        // Does nothing unless the player, context and URI are all present.
        if(ijkPlayer!=null && context != null && path != null){
            Log.e(TAG, "openVideo: in  videoview" );
            ijkPlayer.openVideo(context,path);
        }
    }

    public void start(){
        if(ijkPlayer!=null){
            ijkPlayer.start();
        }
    }

    public void closeVideo(){
        if(ijkPlayer!=null){
            ijkPlayer.stopVideo();
        }
    }

    public void pause(){
        if(ijkPlayer!=null){
            ijkPlayer.pause();
        }
    }

    /**
     * Forwards the value unchanged to the player's seekTo.
     */
    public void seek(int percent){
        if(ijkPlayer!=null){
            ijkPlayer.seekTo(percent);
        }
    }

}
