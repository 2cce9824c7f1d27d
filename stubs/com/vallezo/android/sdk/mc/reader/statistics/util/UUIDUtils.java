package com.vallezo.android.sdk.mc.reader.statistics.util;

import java.util.UUID;

/**
 * Stand-in for the e-ink device SDK's id helper: a random UUID without dashes.
 */
public class UUIDUtils {
    public static String randomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
