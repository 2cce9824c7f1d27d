package com.vallezo.android.sdk.api.device.screensaver;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class ScreenUtils {

    private ScreenUtils() {
        // This is a static-only helper. Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Return the size of screen.
     *
     * @return the size of screen.
     */
    public static int[] getScreenSize(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, the size comes from display metrics, which can leave out areas
        // such as system bars. getRealSize reports the full display.
        if (wm == null) {
            return new int[]{context.getApplicationContext().getResources().getDisplayMetrics().widthPixels,
                    context.getApplicationContext().getResources().getDisplayMetrics().heightPixels};
        } else {
            Point point = new Point();
            android.view.Display disp = wm.getDefaultDisplay();
            disp.getRealSize(point);
            // The order is always {width, height}. getScreenWidth and getScreenHeight index into
            // it by that order.
            return new int[]{point.x, point.y};
        }
    }


    /**
     * Return the height of screen.
     *
     * @return the height of screen.
     */
    public static int getScreenHeight(@NonNull Context context) {
        return getScreenSize(context)[1];
    }

    /**
     * Return the width of screen.
     *
     * @return the width of screen.
     */
    public static int getScreenWidth(@NonNull Context context) {
        return getScreenSize(context)[0];
    }
}
