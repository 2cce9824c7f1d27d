/*
 * Same helpers as APIWrap15, built on setBackground, setPopupBackgroundDrawable and setColors,
 * which need API 16 as the TargetApi annotation marks.
 */
package com.obrovex.utils;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

@TargetApi(16)
public class APIWrap16 {
    public static void setBackground(View view, @SuppressWarnings("deprecation") GradientDrawable _bd) {
        view.setBackground(_bd);
    }

    public static void setPopupBackgroundDrawableForSpinner(Spinner spinner, Drawable _bd) {
        spinner.setPopupBackgroundDrawable(_bd);
    }

    public static void setColorsForDrawable(GradientDrawable ddd, int []cc) {
    	// Uses every entry of the array as gradient colors, unlike APIWrap15, which keeps only the
    	// first.
    	ddd.setColors(cc);
    }

    public static void setBackground(ViewGroup view, GradientDrawable _bd) {
        view.setBackground(_bd);
    }

}
