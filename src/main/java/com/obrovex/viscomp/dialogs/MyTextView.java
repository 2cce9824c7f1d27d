/*
 * A text view whose drawing follows MenuButton's glyph pass. It draws normally except on
 * devOnyxOld while disabled in day mode, where clearOnyxColor runs on the canvas after the text.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obrovex.mainApp;
import com.obrovex.utils.finit;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override protected void onDraw(Canvas canvas) {
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            super.onDraw(canvas);
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            super.onDraw(canvas);
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld && !isEnabled() && mainApp.prefs.getIsDay()) {
            // The interned literal is the same lock object MenuButton uses, so these gray-colour
            // passes never overlap between the two view types.
            synchronized ("onyxSyncTestOnyxGrayButtons") {
                super.onDraw(canvas);
                TestOnyxGrayButtons.clearOnyxColor(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
