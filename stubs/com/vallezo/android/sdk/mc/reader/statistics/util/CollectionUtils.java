package com.vallezo.android.sdk.mc.reader.statistics.util;

/**
 * Stand-in for the e-ink device SDK's statistics collection helper: the same as the SDK's
 * api.utils.CollectionUtils.
 */
public class CollectionUtils extends com.vallezo.android.sdk.api.utils.CollectionUtils {
}
