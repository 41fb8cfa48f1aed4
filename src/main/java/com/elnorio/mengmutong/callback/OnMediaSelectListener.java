/*
 * Five callbacks, one for each way a user can pick or record media.
 */
package com.elnorio.mengmutong.callback;

public interface OnMediaSelectListener {
    void onRecordVideo();

    void onRecordAudio();

    void onPickImage();

    void onPickVideo();

    void onWriteImage();
}
