/*
 * Callback receiving the largest per-axis acceleration change that exceeded the threshold.
 */
package com.obrovex.ttsservice;

public interface MotionListener {
    void motionDetect(double value);
}
