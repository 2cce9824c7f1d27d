/*
 * Builds a Context that carries a theme overlay read from a view's attributes. wrap() first looks
 * up the overlay style through MATERIAL_THEME_OVERLAY_ATTR, honouring the default style attribute
 * and resource. If that style is set and the context is not already a ContextThemeWrapper using
 * it, a new wrapper is built around it. A second style, read through ANDROID_THEME_OVERLAY_ATTRS,
 * is then forced on top of that wrapper. Each lookup recycles its TypedArray straight after
 * reading, so the arrays never outlive the call.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import b.a.a.a.b_2;

public class a {

    /**
     * Order matters: obtainAndroidThemeOverlayId() reads index 0 as the platform theme attribute
     * and index 1 as the fallback.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, b_2.a0};

    /**
     * Holds a single attribute, read back at index 0.
     */
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {b_2.I};

    // Prefers the platform theme attribute and falls back to the second one.
    @StyleRes
    private static int obtainAndroidThemeOverlayId(@NonNull Context context, AttributeSet attrs) {
        // Uses no default style attribute or resource, so only the AttributeSet and the context
        // theme can supply these values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int resourceId = typedArray.getResourceId(0, 0);
        int resourceId2 = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return resourceId != 0 ? resourceId : resourceId2;
    }

    @StyleRes
    private static int obtainMaterialThemeOverlayId(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // A value of 0 from getResourceId means no overlay was found through the attributes, the
        // default style attribute or the default style resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resourceId;
    }

    // Wraps the context in the overlay theme unless it already carries it.
    @NonNull
    public static Context wrap(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int overlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // Stops a context that was wrapped earlier with the same overlay from being wrapped a
        // second time, for example when nested views inflate with an already wrapped context.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == overlayId;
        if (overlayId != 0 && !alreadyThemed) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, overlayId);
            // Reads from the original context and attributes, not from the new wrapper.
            int themeAttr = obtainAndroidThemeOverlayId(context, attrs);
            if (themeAttr != 0) {
                // The true flag forces this style's values over those already set by overlayId.
                contextThemeWrapper.getTheme().applyStyle(themeAttr, true);
            }
            return contextThemeWrapper;
        }
        // Reached when the overlay id is 0 or is already applied, so the caller gets its own
        // context back.
        return context;
    }
}
