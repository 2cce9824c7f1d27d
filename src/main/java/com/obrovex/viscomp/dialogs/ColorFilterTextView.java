/*
 * Text view that forces the ARGB color 0xff00ff00, fully opaque green, onto its text paint just
 * before each draw.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class ColorFilterTextView extends AppCompatTextView {

    public ColorFilterTextView(Context context) {
        super(context);
        init();
    }

    public ColorFilterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorFilterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set on every draw rather than once, since the paint is shared with TextView's own
        // drawing.
        getPaint().setColor(0xff00ff00);

        super.onDraw(canvas);
    }
}
