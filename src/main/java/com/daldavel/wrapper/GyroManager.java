package com.daldavel.wrapper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * Hands accelerometer readings to the game in the screen's axes, whatever way the display is
 * turned.
 */
public class GyroManager implements SensorEventListener {
	private final int rotation;

	public GyroManager() {
		// With no rotation given, the axes pass through unchanged.
		rotation = Surface.ROTATION_0;
	}

	/**
	 * The rotation alone decides how the device's axes map to the screen's; orientation is the
	 * configuration's, given with it.
	 */
	public GyroManager(int orientation, int _rotation) {
		rotation = _rotation;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Other sensors sending to this listener are ignored.
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		switch (rotation) {
		case Surface.ROTATION_90:
			// With the display turned 90°, a device reading of (1, 2, 9.8) reaches the game as
			// (-2, 1, 9.8); z never changes.
			nativeAccelerometer(-y, x, z);
			break;
		case Surface.ROTATION_180:
			nativeAccelerometer(-x, -y, z);
			break;
		case Surface.ROTATION_270:
			nativeAccelerometer(y, -x, z);
			break;
		default:
			nativeAccelerometer(x, y, z);
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private native void nativeAccelerometer(float x, float y, float z);
}
