/*
 * LinearLayout that dims everything it draws with a black overlay whose opacity follows a static
 * shadow level, but only when the device type is devAll0. Each constructor stores the new instance
 * in a static field, so setLevel can invalidate the most recently created layout and getForRepaint
 * can hand it out. init switches the Onyx device types to a software layer.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrovex.mainApp;
import com.obrovex.utils.finit;

public class TBrightLayout extends LinearLayout {

    /**
     * Upper bound of the level; at 72 the overlay alpha is (int)(72 * 2.56) = 184 of 255.
     */
    public final static int MAX_SHADOW_LEVEL = 72;

    /**
     * Overwritten by every constructor, so only the latest instance is repainted by setLevel.
     */
    private static TBrightLayout ourInstance = null;
    private static int shadowLevel = 0;

    public static View getForRepaint() {
        return ourInstance;
    }

    public static int getLevel() {
        return shadowLevel;
    }

    /**
     * Ignored on other device types; the level is clamped to 0..72 (100 becomes 72, -5 becomes 0),
     * and the view is invalidated only when the value actually changes.
     */
    public static void setLevel(int level) {
        if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)
            return;

        if (level > MAX_SHADOW_LEVEL)
            level = MAX_SHADOW_LEVEL;
        if (level < 0)
            level = 0;

        if (shadowLevel != level) {
            shadowLevel = level;
            try {
                if (ourInstance != null)
                    ourInstance.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TBrightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ourInstance = this;

        init();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);

        // darken the content with a black overlay whose alpha follows the shadow level
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && shadowLevel > 0)
            canvas.drawColor((int) (shadowLevel * 2.56) << 24);

        return result;
    }

    public void init() {
        finit.DEVICE_TYPE dt = mainApp.customDevice.deviceType;
        if (dt == finit.DEVICE_TYPE.devOnyxOld || dt == finit.DEVICE_TYPE.devOnyxMono ||
                dt == finit.DEVICE_TYPE.devOnyxColor) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public TBrightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ourInstance = this;

        init();
    }

    public TBrightLayout(Context context) {
        super(context);
        ourInstance = this;

        init();
    }
}
