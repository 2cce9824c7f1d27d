/*
 * Watches the accelerometer for sudden movement and reports it to one MotionListener.
 * startMotionDetection registers this object with the system sensor service and stores the
 * listener. Every reading then goes through onSensorChanged, which compares each axis with the
 * previous reading and calls the listener when any axis jumps past the shared static threshold.
 * stopMotionDetection unregisters the object and drops the listener.
 */
package com.obrovex.ttsservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;

public class MotionDetector implements SensorEventListener {
	public String logTag = "Motion";

	/**
	 * Static, so one value is shared by every detector; a positive threshold passed to
	 * startMotionDetection overwrites it.
	 */
	public static double motionThreshold = 0.75; // when detect shake device

	void logStatus(String s) {
		logMessage(s, false);
	}

	void logMessage(String s, boolean append) {
		MainLog.logMessage(logTag, s, append);
	}

	private final double []deltaValues = new double[3];
	/**
	 * Holds the previous reading; 1000 on all three axes marks that no reading has arrived yet.
	 */
	private final double []lastValues = new double[3];

	private MotionListener listener = null;

	public boolean startMotionDetection(MotionListener listener, double threshold) {
		boolean res = false;

		if (listener != null) {
	    	logStatus("reg");
			SensorManager mgr = (SensorManager) mainApp.instance.getSystemService(Context.SENSOR_SERVICE);
			if (mgr != null) {
				Sensor sensor = mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (sensor != null) {
					// Reset to the marker so the first event after registration reports zero
					// deltas instead of comparing against stale values.
					lastValues[0] = lastValues[1] = lastValues[2] = 1000;
					res = mgr.registerListener(this, sensor , SensorManager.SENSOR_DELAY_NORMAL);
					this.listener = listener;
				}
			}
		}

		// Applied even when registration failed; zero or negative keeps the current threshold.
		if (threshold > 0)
			motionThreshold = threshold;

		return res;
	}

	public void stopMotionDetection() {
		if (listener != null) {
			logStatus("unreg");
			SensorManager mgr = (SensorManager) mainApp.instance.getSystemService(Context.SENSOR_SERVICE);
			mgr.unregisterListener(this);
		}
		this.listener = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (lastValues[0] == 1000 && lastValues[1] == 1000 && lastValues[2] == 1000) {
			deltaValues[0] = deltaValues[1] = deltaValues[2] = 0;
		} else {
			// Compares magnitudes per axis, so a pure sign flip such as 5 to -5 gives 0, while 9.0
			// to -9.9 gives 0.9, which exceeds the default 0.75.
			deltaValues[0] = Math.abs(Math.abs(evt.values[0]) - Math.abs(lastValues[0]));
			deltaValues[1] = Math.abs(Math.abs(evt.values[1]) - Math.abs(lastValues[1]));
			deltaValues[2] = Math.abs(Math.abs(evt.values[2]) - Math.abs(lastValues[2]));
		}

		if (deltaValues[0] > motionThreshold || deltaValues[1] > motionThreshold || deltaValues[2] > motionThreshold) {
			logMessage(Integer.toString((int) (deltaValues[0] * 100)) + "/" + Integer.toString((int) (deltaValues[1] * 100)) + "/" + Integer.toString((int) (deltaValues[2] * 100)), true);

			if (listener != null)
				listener.motionDetect(Math.max(deltaValues[0], Math.max(deltaValues[1], deltaValues[2])));
		}

		lastValues[0] = evt.values[0];
		lastValues[1] = evt.values[1];
		lastValues[2] = evt.values[2];
	}
}
