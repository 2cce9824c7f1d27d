/*
 * Drives the e-reader front light and a wake lock through a vendor SDK, keeping all state in
 * static fields shared by every caller. The static initializer fixes the cool and warm channel ids
 * once, before any brightness call reads them. incBacklight1 and decBacklight1 test
 * backlightNatural first and backlightFrontLight second: the first steps two color channels after
 * remapping the key side from preferences, the second walks the device's list of brightness
 * levels. setWakeLock1 and clearWakeLock1 are a pair: the first acquires a lock and saves the
 * device's power-off and standby timeouts, the second passes those saved values back and releases
 * the lock.
 */
package com.obrovex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.obrovex.mainApp;
import com.vallezo.android.sdk.api.device.FrontLightController;
import com.vallezo.android.sdk.device.Device;
import com.vallezo.android.sdk.utils.ReflectUtil;

import java.util.Collections;
import java.util.List;

public class OnyxUtils {

    /**
     * Channel ids passed to FrontLightController for cool and warm light; assigned only in the
     * static initializer below.
     */
    public static int COOL_COLOR_LIGHT;
    public static int WARM_COLOR_LIGHT;

    /**
     * Choose the branch taken by incBacklight1 and decBacklight1; backlightNatural wins when both
     * are true, and with both false those methods do nothing.
     */
    public static boolean backlightNatural = false;
    public static boolean backlightFrontLight = false;

    public static boolean canShowSystemBrightnessDialog = true;


    static {
        // On Android P and newer the ids are fixed at 3 and 2; older systems read them by
        // reflection, falling back to the argument, so the cool id falls back to 2 and the warm id
        // to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            COOL_COLOR_LIGHT = 3;
            WARM_COLOR_LIGHT = 2;
        } else {
            COOL_COLOR_LIGHT = getNewLightType(2);
            WARM_COLOR_LIGHT = getNewLightType(1);
        }
    }

    /**
     * Maps 1 to the platform's warm constant and 2 to its cold constant; a missing class, a null
     * field or any exception returns the argument unchanged, as does any other argument.
     */
    private static int getNewLightType(int type){
        try {
            Class localClass = ReflectUtil.classForName("android.onyx.hardware.DeviceConfig");
            if (type == 1) {
                final Object t = ReflectUtil.getStaticFieldSafely(localClass, "LIGHT_TYPE_CTM_WARM");
                if (t != null)
                    return (int)t;
            } else if (type == 2) {
                final Object t = ReflectUtil.getStaticFieldSafely(localClass, "LIGHT_TYPE_CTM_COLD");
                if (t != null)
                    return (int)t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Non-null only after setWakeLock1 has obtained a lock, and used there to refuse a second
     * acquire.
     */
    @SuppressLint("WakelockTimeout")
    private static android.os.PowerManager.WakeLock wakeLock = null;

    @SuppressLint("InvalidWakeLockTag")
    public static void setWakeLock1() {
        // Repeated calls are ignored, so a single clearWakeLock1 balances any number of
        // setWakeLock1 calls.
        if (wakeLock != null) return;
        try {
            PowerManager powerManager = (PowerManager) mainApp.instance.getSystemService(Context.POWER_SERVICE);
            // Old-model devices get a full wake lock and others a partial one; both use the same
            // tag built from the package name.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, mainApp.instance.getPackageName() + "#WAKEAS");
            } else {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mainApp.instance.getPackageName() + "#WAKEAS");
            }

            if (wakeLock != null){
                wakeLock.acquire();
                Log.d("WAKELOCKAS", "ON");

                // The current timeouts are saved before the new values are passed in, so
                // clearWakeLock1 can hand them back; a read that fails is saved as -1.
                timeOutPower = getPowerTimeout();
                timeOutStandBy = getStandByTimeout();

                setPowerTimeout(268435455);
                setStandByTimeout(268435455);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting the field on failure lets a later call try again instead of being blocked
            // by the guard above.
            wakeLock = null;
        }
    }

    /**
     * Timeouts read by setWakeLock1; they mean something only while wakeLock is non-null.
     */
    private static int timeOutPower;
    private static int timeOutStandBy;

    /**
     * The saved timeouts are passed back before the lock is released, and the field is cleared
     * even if release throws, so the next setWakeLock1 starts afresh.
     */
    public static void clearWakeLock1() {
        try {
            if (wakeLock != null){
                setPowerTimeout(timeOutPower);
                setStandByTimeout(timeOutStandBy);

                wakeLock.release();
                Log.d("WAKELOCKAS", "OFF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wakeLock = null;
    }

    public static void setPowerTimeout(int time){
    }

    /**
     * Returns -1 when the SDK call throws; a successful read is logged.
     */
    public static int getPowerTimeout(){
        int result = -1;
        try {
            result = Device.currentDevice().getPowerOffTimeout();
            Log.d("getPowerOffTimeout", Integer.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setStandByTimeout(int time){
    }

    /**
     * Same pattern as getPowerTimeout: -1 when the SDK call throws.
     */
    public static int getStandByTimeout(){
        int result = -1;
        try {
            result = Device.currentDevice().getStandbyTimeout();
            Log.d("getStandbyTimeout", Integer.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void incBacklight1(Context context, TCustomDevice.BACKLIGHT_SIDE side) {
        if (context == null) return;

        if (backlightNatural) {
            // In natural mode a left or right key is remapped by its preference: 2 swaps to the
            // other side, 3 to both channels, 4 and 5 to the two adjust modes, anything else keeps
            // the side. Example: left key with sideBacklightLeft1 = 3 raises both warm and cool.
            if (side == TCustomDevice.BACKLIGHT_SIDE.backlight_left) {

                switch (mainApp.prefs.options.sideBacklightLeft1) {
                    case 2:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_right;
                        break;
                    case 3:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_all;
                        break;
                    case 4:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustHi;
                        break;
                    case 5:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustLo;
                        break;
                    default:
                }
            } else if (side == TCustomDevice.BACKLIGHT_SIDE.backlight_right) {

                switch (mainApp.prefs.options.sideBacklightRight1) {
                    case 2:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_left;
                        break;
                    case 3:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_all;
                        break;
                    case 4:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustHi;
                        break;
                    case 5:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustLo;
                        break;
                    default:
                }
            }

            switch (side) {
                case backlight_left:
                    FrontLightController.increaseBrightness(context, COOL_COLOR_LIGHT);
                    break;
                case backlight_right:
                    FrontLightController.increaseBrightness(context, WARM_COLOR_LIGHT);
                    break;
                case backlight_all:
                    FrontLightController.increaseBrightness(context, WARM_COLOR_LIGHT);
                    FrontLightController.increaseBrightness(context, COOL_COLOR_LIGHT);
                    break;
                // The adjust modes shift the color mix rather than the overall level: adustHi
                // raises warm and lowers cool, adustLo raises cool and lowers warm.
                case backlight_adustHi:
                    FrontLightController.increaseBrightness(context, WARM_COLOR_LIGHT);
                    FrontLightController.decreaseBrightness(context, COOL_COLOR_LIGHT);
                    break;
                case backlight_adustLo:
                    FrontLightController.increaseBrightness(context, COOL_COLOR_LIGHT);
                    FrontLightController.decreaseBrightness(context, WARM_COLOR_LIGHT);
                    break;
                default:
            }

        } else if (backlightFrontLight) {

            // Color devices step channel 1 through the controller; other devices switch the light
            // on if it is off and move to a listed level.
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
                FrontLightController.increaseBrightness(context, 1);
            } else {
                if (!FrontLightController.isLightOn(context))
                    FrontLightController.turnOn(context);

                int currentBrightness = FrontLightController.getBrightness(context);
                List<Integer> list = FrontLightController.getFrontLightValueList(context);
                // Takes the first level above the current brightness, which is the next step up
                // when the list ascends; at or above the top level nothing changes.
                for (Integer i : list) {
                    if (i > currentBrightness) {
                        FrontLightController.setBrightness(context, i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same key remapping as incBacklight1, with every channel moved the opposite way, so adustHi
     * here lowers warm and raises cool.
     */
    public static void decBacklight1(Context context, TCustomDevice.BACKLIGHT_SIDE side) {
        if (context == null) return;

        if (backlightNatural) {
            if (side == TCustomDevice.BACKLIGHT_SIDE.backlight_left) {

                switch (mainApp.prefs.options.sideBacklightLeft1) {
                    case 2:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_right;
                        break;
                    case 3:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_all;
                        break;
                    case 4:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustHi;
                        break;
                    case 5:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustLo;
                        break;
                    default:
                }
            } else if (side == TCustomDevice.BACKLIGHT_SIDE.backlight_right) {

                switch (mainApp.prefs.options.sideBacklightRight1) {
                    case 2:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_left;
                        break;
                    case 3:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_all;
                        break;
                    case 4:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustHi;
                        break;
                    case 5:
                        side = TCustomDevice.BACKLIGHT_SIDE.backlight_adustLo;
                        break;
                    default:
                }
            }

            switch (side) {
                case backlight_left:
                    FrontLightController.decreaseBrightness(context, COOL_COLOR_LIGHT);
                    break;
                case backlight_right:
                    FrontLightController.decreaseBrightness(context, WARM_COLOR_LIGHT);
                    break;
                case backlight_all:
                    FrontLightController.decreaseBrightness(context, WARM_COLOR_LIGHT);
                    FrontLightController.decreaseBrightness(context, COOL_COLOR_LIGHT);
                    break;
                case backlight_adustHi:
                    FrontLightController.decreaseBrightness(context, WARM_COLOR_LIGHT);
                    FrontLightController.increaseBrightness(context, COOL_COLOR_LIGHT);
                    break;
                case backlight_adustLo:
                    FrontLightController.decreaseBrightness(context, COOL_COLOR_LIGHT);
                    FrontLightController.increaseBrightness(context, WARM_COLOR_LIGHT);
                    break;
                default:
            }
        } else if (backlightFrontLight) {

            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
                FrontLightController.decreaseBrightness(context, 1);
            } else {
                int currentBrightness = FrontLightController.getBrightness(context);
                List<Integer> list = FrontLightController.getFrontLightValueList(context);
                // Reversed so the loop finds the highest level below the current one when the list
                // ascends; e.g. levels 0, 10, 20 with current 20 become 20, 10, 0 and give 10.
                Collections.reverse(list);
                for (Integer i : list) {
                    if (i < currentBrightness) {
                        FrontLightController.setBrightness(context, i);
                        return;
                    }
                }
                // Reached only when no level is below the current brightness, so the light is
                // switched off.
                FrontLightController.turnOff(context);
            }
        }
    }

    /**
     * Failures while sending the broadcast are caught and logged, so callers see no exception.
     */
    public static void showSystemBrightnessDialog(Context context) {
        try {
            mainApp.appContext.sendBroadcast(new Intent("action.show.brightness.dialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
