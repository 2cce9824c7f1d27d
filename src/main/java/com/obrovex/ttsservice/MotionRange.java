/*
 * Plain holder for an integer range, its current value and a label.
 */
package com.obrovex.ttsservice;

public class MotionRange {
    public int minValue = -1;
    public int maxValue = -1;
    public int currentValue = -1;
    public String description = null;
}
