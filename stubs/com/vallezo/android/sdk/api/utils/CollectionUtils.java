package com.vallezo.android.sdk.api.utils;

import java.util.Collection;

/**
 * Stand-in for the e-ink device SDK's collection helper.
 */
public class CollectionUtils {
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
