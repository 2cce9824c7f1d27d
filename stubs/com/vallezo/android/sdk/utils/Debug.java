package com.vallezo.android.sdk.utils;

import android.util.Log;

/**
 * Stand-in for the e-ink device SDK's logger: errors go to the Android log.
 */
public class Debug {
    public static void e(Throwable t) {
        Log.e("Debug", String.valueOf(t.getMessage()), t);
    }
}
