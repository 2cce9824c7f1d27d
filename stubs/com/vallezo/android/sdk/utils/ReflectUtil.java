package com.vallezo.android.sdk.utils;

/**
 * Stand-in for the e-ink device SDK's reflection helper: lookups that give null instead of
 * throwing.
 */
public class ReflectUtil {
    public static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object getStaticFieldSafely(Class<?> cls, String name) {
        try {
            return cls.getField(name).get(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
