/*
 * Null-tolerant string checks and conversions, handed on to the JDK's String and Normalizer.
 */
package com.vallezo.android.sdk.mc.reader.statistics.util;

import java.text.Normalizer;

/**
 * Stand-in for the e-ink device SDK's string helper.
 */
public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * "" for null.
     */
    public static String safelyGetStr(String s) {
        return s == null ? "" : s;
    }

    public static String join(Iterable<String> parts, String delimiter) {
        return String.join(delimiter, parts);
    }

    public static String normalizeStringByNFKCForm(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFKC);
    }
}
