/*
 * LinearLayout subclass whose drawChild override only delegates to the parent, so it draws exactly
 * like LinearLayout; unlike TBrightLayout it adds no shadow overlay, and its constructors pass
 * their arguments straight through.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TBrightLinearLayout extends LinearLayout {

    public TBrightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public TBrightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBrightLinearLayout(Context context) {
        super(context);
    }
}
