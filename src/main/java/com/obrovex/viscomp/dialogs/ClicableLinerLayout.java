/*
 * LinearLayout that takes every touch gesture for itself, so its children never receive touches
 * and the whole row acts as one target.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ClicableLinerLayout extends LinearLayout {

    public ClicableLinerLayout(Context context) {
        super(context);
        init();
    }

    public ClicableLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClicableLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true sends the gesture to this layout's own onTouchEvent; a child that already
        // had it gets a cancel event.
        return true;
    }
}
