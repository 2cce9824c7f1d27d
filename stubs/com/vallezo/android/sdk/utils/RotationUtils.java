package com.vallezo.android.sdk.utils;

import android.app.Activity;

/**
 * Stand-in for the e-ink device SDK's rotation helper: there is no device rotation service here,
 * so the orientation is requested from the activity as on any device; the two device-side options
 * are ignored.
 */
public class RotationUtils {
    public static void setRequestedOrientation(Activity activity, int orientation, boolean byDevice, int mode) {
        activity.setRequestedOrientation(orientation);
    }
}
