/*
 * Notified with the orientation OrientationSensor derives from gravity: portrait, right or left.
 */
package com.elnorio.mengmutong.orientation;

public interface OrientationCallback {
	public void onPortrait();

	public void onTiltRight();

	public void onTiltLeft();

}
