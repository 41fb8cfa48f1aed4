package com.elnorio.mengmutong.nicevideoplayer;

import android.content.Context;

/**
 * The player the screens create; the controllers bind it as NiceVideoPlayer2.
 */
public class NiceVideoPlayer extends NiceVideoPlayer2 {
    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public void a() {
        start();
    }
}
