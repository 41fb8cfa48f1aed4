/*
 * Owns a VideoDecoder tied to the surface's lifetime. surfaceCreated builds a "video/avc" decoder
 * at 1920x1080 that draws to the surface, and surfaceDestroyed stops and drops it. decodeFrame
 * forwards frames to that decoder and skips decoding while no surface exists, so frames sent then
 * are lost.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public VideoDecoder mediaCoder;
    private Surface surface = null;
    private SurfaceHolder holder;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void releaseCoder() {
        if (mediaCoder != null) {
            mediaCoder.stopCodec();
            mediaCoder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surfaceCreated", "run start+++");
        // Uses the holder stored by the constructor to get the Surface the decoder renders into.
        surface=this.holder.getSurface();
        mediaCoder = new VideoDecoder(surface, "video/avc", "mime", 1920, 1080, -1, false);
        Log.e("surfaceCreated", "run end+++");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("surfaceDestroyed", "run start+++");
        releaseCoder();
        Log.e("surfaceDestroyed", "run end+++");
    }

    public void setSurfaceBackground(int bgColorId) {

    }

    /**
     * Returns the decoder's queueFrame result, or 0 with no decoder; that is the same value a
     * queued frame gives, so the result can't tell a dropped frame from a decoded one.
     */
    public int decodeFrame(byte[] buf,int size,long timestamp) {
        if(mediaCoder != null){
            return mediaCoder.queueFrame(buf,size,timestamp);
        }
        else
            return 0;
    }
}
