/*
 * Single callback with no arguments, called once a surface is created.
 */
package com.elnorio.mengmutong.listener;

public interface PlayerCallbackListener {
    void onSurfaceCreated();
}
