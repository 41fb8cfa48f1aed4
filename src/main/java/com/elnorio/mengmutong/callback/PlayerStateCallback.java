/*
 * Adds nothing to MediaPlayerListener; it only gives it a name in this package.
 */
package com.elnorio.mengmutong.callback;

import com.elnorio.mengmutong.listener.MediaPlayerListener;

public interface PlayerStateCallback extends MediaPlayerListener {
}
