/*
 * Callback that receives the largest per-axis acceleration change the motion sensor detects.
 */
package com.obrovex.ttsservice;

public interface IMotionEvent {
    void motionDetect(double value);
}
