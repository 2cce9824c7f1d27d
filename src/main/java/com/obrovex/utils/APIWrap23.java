/*
 * Share and window-color helpers for newer API levels. getOpenTextIntent builds a plain-text send
 * intent. openExternalText shows that intent in a chooser and asks the system to report the chosen
 * target to ShareBroadcastReceiver. changeInterfaceColor picks a bar color like the API 21
 * variant, but in full screen it makes the status bar transparent, and it toggles the light flags
 * for both status and navigation bars.
 */
package com.obrovex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

public class APIWrap23 {

    public static Intent getOpenTextIntent(Activity act, String text, String title) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The title extra is added only when a title is given.
        if (null !=title) {
            sendIntent.putExtra(Intent.EXTRA_TITLE, title);
        }
        sendIntent.setType("text/plain");

        return sendIntent;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean openExternalText(Activity act, Intent sendIntent) {
        PendingIntent intent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT refreshes any earlier PendingIntent with the same request
        // code and target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getBroadcast(mainApp.mainActivity, 1002, new Intent(act, ShareBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getBroadcast(mainApp.mainActivity, 1002, new Intent(act, ShareBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The chooser sends the picked component through this IntentSender; the method reports
        // success without checking the outcome.
        act.startActivity(Intent.createChooser(sendIntent, mainApp.resources.getString(R.string.message_open_text), intent.getIntentSender()));
        return true;
    }

    @TargetApi(23)
    public static void changeInterfaceColor(final Activity activity, boolean isMenu) {
        int color;
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            color = mainApp.prefs.getMenuBackColor();
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            color = mainApp.prefs.getMenuBackColor();
        } else if (isMenu) {

            color = mainApp.prefs.getMenuBackColor();
            // darker variants of two menu background colors
            if (color == -11243910) {
                color = -13154481;
            } else if (color == -12232092) {
                color = -14273992;
            }
        } else {
            color = mainApp.prefs.getStatusBackColor1(false);
        }
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            activity.getWindow().setStatusBarColor(color);
            Log.e("changeInterfaceColor: ",Integer.toHexString(color));
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            activity.getWindow().setStatusBarColor(color);
            Log.e("changeInterfaceColor: ",Integer.toHexString(color));
        } else if (mainApp.prefs.screen.isFullScreen != 0) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            if(isMenu) color = mainApp.prefs.getStatusBackColor1(false);
         }
        else {
            activity.getWindow().setStatusBarColor(color);
        }


        // Light colors set the light flags so bar icons draw dark, and dark colors clear them,
        // keeping all other visibility flags. The navigation bar color itself is not changed here.
        boolean isDark = ColorUtils.isDark(color);
        int cl = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isDark) {
            cl &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            cl &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            cl |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            cl |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(cl);
    }
}
