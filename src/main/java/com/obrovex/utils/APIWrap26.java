package com.obrovex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.view.View;

import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;

import java.io.File;
import java.nio.file.Files;

@TargetApi(26)
public class APIWrap26 {

    /**
     * The colour the system bars take: the menu colour on Onyx devices and for menus, with the two
     * darker variants of APIWrap23, and the status colour otherwise. Full screen keeps this colour
     * for the navigation bar and the icons, while the status bar itself turns transparent.
     */
    static int getInterfaceColor(boolean isMenu) {
        int color;
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono
                || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            color = mainApp.prefs.getMenuBackColor();
        } else if (isMenu) {
            color = mainApp.prefs.getMenuBackColor();
            // darker variants of two menu background colors
            if (color == -11243910) {
                color = -13154481;
            } else if (color == -12232092) {
                color = -14273992;
            }
            if (mainApp.prefs.screen.isFullScreen != 0) color = mainApp.prefs.getStatusBackColor1(false);
        } else {
            color = mainApp.prefs.getStatusBackColor1(false);
        }
        return color;
    }

    /**
     * True when the status bar is drawn transparent over the page: full screen on devices other
     * than Onyx ones.
     */
    static boolean isTransparentStatus() {
        return mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devOnyxMono
                && mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devOnyxColor
                && mainApp.prefs.screen.isFullScreen != 0;
    }

    /**
     * From O the navigation bar can show dark icons, so it takes the same colour as the status
     * bar, and both icon sets follow that colour: light icons on a dark colour, dark ones on a
     * light colour.
     */
    public static void changeInterfaceColor(final Activity activity, boolean isMenu) {
        int color = getInterfaceColor(isMenu);

        activity.getWindow().setStatusBarColor(isTransparentStatus() ? Color.TRANSPARENT : color);
        activity.getWindow().setNavigationBarColor(color);

        int cl = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (ColorUtils.isDark(color)) {
            cl &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            cl &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            cl |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            cl |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(cl);
    }

    /**
     * Asks the launcher to pin a shortcut; its id is the shortcut's link, so pinning the same book
     * again updates the one shortcut. Returns false when the launcher cannot pin shortcuts.
     */
    public static boolean addShortCut(Context app, Intent sendIntent, Icon drawableIcon, String name) {
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) return false;

        String id = sendIntent.getDataString() != null ? sendIntent.getDataString() : name;
        ShortcutInfo info = new ShortcutInfo.Builder(app, id)
                .setShortLabel(name)
                .setIcon(drawableIcon)
                .setIntent(sendIntent)
                .build();

        return manager.requestPinShortcut(info, null);
    }

    public static void setTooltipTextForButton(View button, String tooltipText) {
        button.setTooltipText(tooltipText);
    }

    public static void setTooltipTextForButton(View button, int resId) {
        button.setTooltipText(mainApp.resources.getString(resId));
    }

    public static boolean isFingerprintAvailable() {
        return mainApp.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    public static void startForegroundService(Intent intent) {
        mainApp.instance.startForegroundService(intent);
    }

    /**
     * Low importance: the services' notifications are silent status lines. Creating a channel that
     * exists again only updates its name.
     */
    public static void createServiceNotificationChannel(Service service, String channelId, String channelName) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (manager == null) return;

        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
    }

    /**
     * 0 when the time cannot be read.
     */
    public static long getLastModifiedFileTime(File file) {
        try {
            return Files.getLastModifiedTime(file.toPath()).toMillis();
        } catch (Exception e) {
            return 0;
        }
    }
}
