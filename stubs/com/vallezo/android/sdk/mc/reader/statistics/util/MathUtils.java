package com.vallezo.android.sdk.mc.reader.statistics.util;

/**
 * Stand-in for the e-ink device SDK's number helper.
 */
public class MathUtils {
    public static <T extends Comparable<T>> T clamp(T value, T min, T max) {
        return value.compareTo(min) < 0 ? min : value.compareTo(max) > 0 ? max : value;
    }

    /**
     * 0 when s is not a whole number.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
