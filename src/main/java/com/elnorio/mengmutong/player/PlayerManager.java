package com.elnorio.mengmutong.player;

import android.content.Context;

/**
 * One audio player for the whole app: a new play stops the one before.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private final AudioPlayer audioPlayer = new AudioPlayer();

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void play(Context context, String path) {
        audioPlayer.play(context, path);
    }

    public void stop() {
        audioPlayer.stop();
    }
}
