/*
 * Adds nothing to PlayerCallbackListener; it only gives it a name in this package.
 */
package com.elnorio.mengmutong.callback;

import com.elnorio.mengmutong.listener.PlayerCallbackListener;

public interface VideoViewCallback extends PlayerCallbackListener {
}
