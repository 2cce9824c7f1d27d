package com.obrovex.utils;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.obrovex.mainApp;

@TargetApi(28)
public class APIWrap28 {

    /**
     * Reads the system's own configuration rather than the application's, which a night mode set
     * through AppCompatDelegate overrides. Any error gives false.
     */
    public static boolean isUINight() {
        try {
            return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setLocalNightMode(AppCompatActivity activity, int mode) {
        activity.getDelegate().setLocalNightMode(mode);
    }

    public static void setDefaultNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * With the notch option on (useNotch1 1) the window also draws into the cutout on the short
     * edges; otherwise the system default applies.
     */
    public static void setCutOffScreen(AppCompatActivity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = mainApp.prefs.options.useNotch1 == 1 ?
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(lp);
    }
}
