/*
 * Turns off overscroll effects on the given view, but only when the device check reports alleink;
 * elsewhere the view keeps its setting.
 */
package com.obrovex.viscomp;

import android.view.View;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;

public class OverScrollDisabler {
    public static void doItForMe(View view) {

            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.alleink)) {
                view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
    }
}
