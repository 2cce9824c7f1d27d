package com.obrovex.res;

/**
 * Attribute sets read by MyEllipsizingTextView; the index of each attribute is its position here,
 * in ascending id order as obtainStyledAttributes needs.
 */
public class Styleables {
    public static final int[] ellipsizingTextView = {
            android.R.attr.textAppearance,
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.ellipsize,
            android.R.attr.gravity,
            android.R.attr.maxWidth,
            android.R.attr.maxHeight,
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            android.R.attr.text,
            android.R.attr.textScaleX,
            android.R.attr.maxLines,
            android.R.attr.lines,
            android.R.attr.height,
            android.R.attr.minLines,
            android.R.attr.width
    };

    public static final int[] textAppearance = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };
}
