/*
 * Turns gravity-sensor readings into three callbacks: portrait, tilted right and tilted left. One
 * shared instance keeps the context from the latest getInstance call. start registers for gravity
 * events through that context and stores the callback, and stop unregisters and clears it.
 */
package com.elnorio.mengmutong.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener{
	private static OrientationSensor instance;
	private static Context context;
	private SensorManager sensorManager;
	private Sensor sensor;
	private int orientation;
	private OrientationCallback listener;

	/**
	 * Each call replaces the stored context, even when the instance already exists.
	 */
	public synchronized static OrientationSensor getInstance(Context context) {
		OrientationSensor.context = context;
		if (instance == null) {
			instance = new OrientationSensor();
		}
		return instance;
	}

	public void start(OrientationCallback callback) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			sensorManager.registerListener(this,sensor, SensorManager.SENSOR_DELAY_UI);
		}
		this.listener = callback;
	}

	public void stop() {
		if (sensorManager != null ) {
			sensorManager.unregisterListener(this);
		}
		listener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null) {
			return;
		}

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 设备过于平放时不判断方向
		if ( (x*x + y*y) * 4.0f >= z*z) {
			float oneEightyOverPi = 57.29577957855f;
			double gravityAngle = Math.atan2(-y, x);
			// Example: upright with x = 0 and y = 9.8 gives atan2(-9.8, 0) = -90°, so orientation
			// is 180 and onPortrait fires; x = 9.8 and y = 0 give 0°, orientation 90, and
			// onTiltRight.
			orientation = 90 - Math.round((float) (gravityAngle * oneEightyOverPi));

			while (orientation >= 360) {
				orientation -= 360;
			}
			while (orientation < 0) {
				orientation += 360;
			}
			// The exact boundaries 0, 45, 135, 225 and 315 fire no callback.
			if (orientation > 45 && orientation < 135) {
				this.listener.onTiltRight();
			}else if (orientation > 135 && orientation < 225) {
				this.listener.onPortrait();
			}else if (orientation > 225 && orientation < 315) {
				this.listener.onTiltLeft();
			}else if (orientation > 315 || (orientation > 0 && orientation < 45)) {
				this.listener.onPortrait();
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
