/*
 * Reports the audio playback position as an int.
 */
package com.elnorio.mengmutong.listener;

public interface MediaEventListener {
    void onAudioPlayPosition(int pos);
}
