/*
 * RelativeLayout subclass whose drawChild override only delegates to the parent, so it draws
 * exactly like RelativeLayout; unlike TBrightLayout it adds no shadow overlay, and its
 * constructors pass their arguments straight through.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TBrightRelativeLayout extends RelativeLayout {

    public TBrightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public TBrightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBrightRelativeLayout(Context context) {
        super(context);
    }
}
