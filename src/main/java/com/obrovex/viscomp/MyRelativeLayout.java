/*
 * A RelativeLayout subclass with no behavior of its own; each of its three constructors forwards
 * to the matching RelativeLayout constructor, so it can be inflated from XML or built in code.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context) {
        super(context);
    }
}
