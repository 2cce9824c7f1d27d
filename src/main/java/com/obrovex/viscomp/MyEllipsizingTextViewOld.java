/*
 * A text view subclass whose attribute-based constructors read the maxLines attribute from XML or
 * the given default style and apply it, falling back to two lines; the context-only constructor
 * skips this step.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obrovex.viscomp.dialogs.MyTextView;

public class MyEllipsizingTextViewOld  extends MyTextView {

    public MyEllipsizingTextViewOld(Context context) {
        super(context);
    }

    private void getValuesFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Index 0 of the returned array matches maxLines, the first entry of the requested
        // attribute list; recycle hands the TypedArray back to the framework, so it must not be
        // read afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.maxLines, android.R.attr.ellipsize}, defStyle, 0);

        setMaxLines(a.getInt(0, 2));
        a.recycle();
    }

    public MyEllipsizingTextViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        getValuesFromAttributes(context, attrs, 0);
    }

    public MyEllipsizingTextViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getValuesFromAttributes(context, attrs, defStyle);
    }
}
