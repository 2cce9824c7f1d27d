package com.vallezo.android.sdk.mc.reader.statistics.util;

import android.content.Context;

import com.vallezo.android.sdk.mc.reader.data.Constants;

/**
 * Stand-in for the e-ink device SDK's statistics capability check: statistics go by intent
 * unless the device has the older statistics content provider.
 */
public class ProviderUtils {
    public static boolean isSupportUseIntentStatistics(Context context) {
        return context.getPackageManager().resolveContentProvider(
                Constants.StatisticsConstants.ENDPOINT_URI.getAuthority(), 0) == null;
    }
}
