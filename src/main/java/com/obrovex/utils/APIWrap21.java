/*
 * Applies preference colors to platform widgets and window bars on API 21 and later. The tint
 * helpers build ColorStateLists from colors in mainApp.prefs. changeInterfaceColor picks one color
 * from the device type, the menu flag and the full-screen setting. It paints the status and
 * navigation bars with that color and sets the light status bar flag from its darkness.
 */
package com.obrovex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;

public class APIWrap21 {

    public static void setTheme(AppCompatActivity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setEditTextTint(EditText et) {

        // A ColorStateList returns the color of the first row whose states match, so row order
        // decides which color wins when several rows match; e.g. an enabled, pressed field takes
        // the accent color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                mainApp.prefs.getMenuAccentColor(),
                mainApp.prefs.getMenuDisableColor(),
                mainApp.prefs.getMenuTextColor(),
                mainApp.prefs.getMenuTextColor()
        };

        et.setBackgroundTintList(new ColorStateList(states, colors));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void setProgressTint(ProgressBar p) {
        // Disabled bars use the text color, enabled ones the accent color.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_enabled}, // enabled
        };

        int[] colors = new int[] {
                mainApp.prefs.getMenuTextColor(),
                mainApp.prefs.getMenuAccentColor()
        };

        p.setProgressTintList(new ColorStateList(states, colors));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void setRadioButtonTint(AppCompatRadioButton b) {
        // Unchecked buttons use the text color, checked ones the accent color.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[] {
                mainApp.prefs.getMenuTextColor(),
                mainApp.prefs.getMenuAccentColor()
        };

        b.setButtonTintList(new ColorStateList(states, colors));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void setSeekBarTint(SeekBar s, ColorStateList v) {
        // One list tints both thumb and progress, so the two always match.
        s.setThumbTintList(v);
        s.setProgressTintList(v);
    }

    @TargetApi(21)
    public static void changeInterfaceColor(final Activity activity, boolean isMenu) {
        int color;
        // The two special device types use the menu background color whatever isMenu is. On other
        // devices a menu uses the status color in full screen and the configured menu color
        // otherwise.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            color = mainApp.prefs.getMenuBackColor();
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            color = mainApp.prefs.getMenuBackColor();
        } else if (isMenu) {
            color = mainApp.prefs.screen.isFullScreen != 0 ? mainApp.prefs.getStatusBackColor1(false) : mainApp.prefs.options.menuConfigBackColor;
        } else {
            color = mainApp.prefs.getStatusBackColor1(false);
        }
        // Every branch sets the same status bar color; the special device types also log it as
        // hex.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            activity.getWindow().setStatusBarColor(color);
            Log.e("changeInterfaceColor: ",Integer.toHexString(color));
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            activity.getWindow().setStatusBarColor(color);
            Log.e("changeInterfaceColor: ",Integer.toHexString(color));
        } else activity.getWindow().setStatusBarColor(color);
        activity.getWindow().setNavigationBarColor(color);

        // A light color gets the light status bar flag, so the system draws dark icons on it, and
        // a dark color clears the flag. Other visibility flags are kept by editing the current
        // value.
        boolean isDark = ColorUtils.isDark(color);
        int cl = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isDark) {
            cl = cl & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            cl = cl | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(cl);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void registerMediaButton(Context context) {
    }

    public static void unregisterMediaButton(Context context) {
    }

}
