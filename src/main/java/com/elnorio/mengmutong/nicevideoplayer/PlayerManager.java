/*
 * Keeps at most one NiceVideoPlayer in a lazily created singleton. Registering a different player
 * releases the previous one first. Suspend, resume and the back-press check act only on the
 * registered player, and only in matching states.
 */
package com.elnorio.mengmutong.nicevideoplayer;

/**
 * Holds the player that started last, so screens can pause, resume or release it.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private NiceVideoPlayer current;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        // Registering the player already held is a no-op, so it is not released.
        if (current != player) {
            release();
            current = player;
        }
    }

    public void suspend() {
        if (current != null && (current.isPlaying() || current.isBufferingPlaying())) {
            current.pause();
        }
    }

    public void resume() {
        if (current != null && (current.isPaused() || current.isBufferingPaused())) {
            current.restart();
        }
    }

    public void release() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    public boolean handleBackPressed() {
        // The tiny window is tried only when exitFullScreen returns false; true means the back
        // press was used up.
        return current != null && (current.exitFullScreen() || current.exitTinyWindow());
    }
}
