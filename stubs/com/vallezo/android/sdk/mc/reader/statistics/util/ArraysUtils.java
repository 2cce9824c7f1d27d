package com.vallezo.android.sdk.mc.reader.statistics.util;

/**
 * Stand-in for the e-ink device SDK's array helper.
 */
public class ArraysUtils {
    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
