package com.obrovex.utils;

import android.annotation.TargetApi;
import android.app.Activity;

@TargetApi(31)
public class APIWrap31 {

    /**
     * From S the full screen window flag is no longer set (see TCustomDevice.setFullScreen), so
     * the window stops fitting the system bars itself and lays the page under them; the bars are
     * then hidden as on R.
     */
    public static void actionSetFullScreen(Activity activity, boolean fullscreen) {
        activity.getWindow().setDecorFitsSystemWindows(!fullscreen);
        APIWrap30.actionSetFullScreen(activity, fullscreen);
    }

    /**
     * The status bar comes back and the window fits the bars again, so nothing is drawn under
     * the shown status bar.
     */
    public static void actionShowStatusInFullscreen(Activity activity) {
        activity.getWindow().setDecorFitsSystemWindows(true);
        APIWrap30.actionShowStatusInFullscreen(activity);
    }
}
