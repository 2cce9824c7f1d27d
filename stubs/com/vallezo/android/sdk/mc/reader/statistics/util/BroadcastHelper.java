package com.vallezo.android.sdk.mc.reader.statistics.util;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the e-ink device SDK's broadcast helper.
 */
public class BroadcastHelper {
    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
