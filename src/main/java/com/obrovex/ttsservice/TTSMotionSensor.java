/*
 * Turns accelerometer readings into motion events for one IMotionEvent listener. register fetches
 * the default accelerometer, sets the previous-reading array to its sentinel and subscribes this
 * object. Each onSensorChanged then compares every axis with the previous reading. When any change
 * exceeds the static MOTION_STEP, it logs the changes and passes the largest one to the listener.
 * unregister detaches from the sensor service and clears the listener.
 */
package com.obrovex.ttsservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;

public class TTSMotionSensor implements SensorEventListener {
    public String TAG = "Motion";

    public static double MOTION_STEP = 0.75;

    private final double[] deltas = new double[3];
    private final double[] lastValues = new double[3];

    private IMotionEvent listener = null;


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // 1000 in every axis marks that no previous reading exists yet
        if (lastValues[0] == 1000 && lastValues[1] == 1000 && lastValues[2] == 1000) {
            deltas[0] = 0;
            deltas[1] = 0;
            deltas[2] = 0;
        } else {
            // Magnitudes are compared, so a sign flip such as -2 to 2 gives a change of 0.
            deltas[0] = Math.abs(Math.abs(sensorEvent.values[0]) - Math.abs(lastValues[0]));
            deltas[1] = Math.abs(Math.abs(sensorEvent.values[1]) - Math.abs(lastValues[1]));
            deltas[2] = Math.abs(Math.abs(sensorEvent.values[2]) - Math.abs(lastValues[2]));
        }
        // Example with the default threshold 0.75: previous (0.5, 9.5, 0.25) and new (1.5, 9.25,
        // 0.25) give changes 1.0, 0.25 and 0. Since 1.0 exceeds 0.75, "100/25/0" is logged and the
        // listener gets 1.0.
        if (deltas[0] > MOTION_STEP || deltas[1] > MOTION_STEP || deltas[2] > MOTION_STEP) {
            logWithFlag(Integer.toString(((int)(deltas[0] * 100))) + "/" +
                    Integer.toString(((int)(deltas[1] * 100))) + "/" +
                    Integer.toString(((int)(deltas[2] * 100))), true);
            if (listener != null) {
                listener.motionDetect(Math.max(deltas[0], Math.max(deltas[1], deltas[2])));
            }
        }
        // Saved after the check so the next event is compared with this one; the first event after
        // register only sets this baseline.
        lastValues[0] = sensorEvent.values[0];
        lastValues[1] = sensorEvent.values[1];
        lastValues[2] = sensorEvent.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public boolean register(IMotionEvent l, double threshold) {
        boolean reg = false;
        if (l != null) {
            log("reg");
            final SensorManager sensorManager = (SensorManager) mainApp.appContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    lastValues[0] = 1000;
                    lastValues[1] = 1000;
                    lastValues[2] = 1000;

                    // The listener is stored whatever registerListener returns, and register
                    // reports that returned flag.
                    reg = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    listener = l;
                }
            }
        }
        // A non-positive threshold keeps the current one. The field is static, so a new value
        // applies to every instance, even when registration fails.
        if (threshold > 0)
            MOTION_STEP = threshold;
        return reg;
    }

    public void unregister() {
        if (listener != null) {
            log("unreg");

            final SensorManager sensorManager = (SensorManager) mainApp.appContext.getSystemService(Context.SENSOR_SERVICE);

            sensorManager.unregisterListener(this);
        }
        listener = null;
    }

    void log(String message) {
        logWithFlag(message, false);
    }
    void logWithFlag(String message, boolean flag) {
        MainLog.logMessage(TAG, message, flag);
    }
}
