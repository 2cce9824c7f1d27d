/*
 * FrameLayout subclass with no behaviour of its own; its three constructors forward to FrameLayout
 * so it can be created in code or inflated from XML.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TClockFrame extends FrameLayout {

    public TClockFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TClockFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TClockFrame(Context context) {
        super(context);
    }
}
