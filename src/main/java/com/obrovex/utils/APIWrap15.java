/*
 * Background and color helpers that use the older View and GradientDrawable calls; they take the
 * same arguments as the helpers in APIWrap16.
 */
package com.obrovex.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

public class APIWrap15 {
    public static void setBackground(View view, @SuppressWarnings("deprecation") GradientDrawable _bd) {

        view.setBackgroundDrawable(_bd);
    }

    public static void setPopupBackgroundDrawableForSpinner(Spinner spinner, Drawable _bd) {

    }

    /**
     * Only the first color is used, so the drawable gets a solid fill instead of a gradient.
     */
    public static void setColorsForDrawable(GradientDrawable ddd, int []cc) {
    	ddd.setColor(cc[0]);
    }

    public static void setBackground(ViewGroup view, GradientDrawable _bd) {
        view.setBackgroundDrawable(_bd);
    }

}
