package com.vallezo.android.sdk.api.device;

import android.content.Context;

import com.vallezo.android.sdk.device.Device;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the e-ink device SDK's FrontLightController: the front light (type 1) and the warm
 * (2) and cold (3) lights of Device.currentDevice(), whose values are kept in memory. Increase and
 * decrease step to the next value of the light's value list.
 */
public class FrontLightController {
    private static final int FRONT_LIGHT = 1;

    public static boolean isLightOn(Context context) {
        return Device.currentDevice().isLightOn(context, FRONT_LIGHT);
    }

    public static boolean turnOn(Context context) {
        return Device.currentDevice().openFrontLight(FRONT_LIGHT);
    }

    public static boolean turnOff(Context context) {
        return Device.currentDevice().closeFrontLight(FRONT_LIGHT);
    }

    public static int getBrightness(Context context) {
        return Device.currentDevice().getLightValues(FRONT_LIGHT);
    }

    public static boolean setBrightness(Context context, int value) {
        return Device.currentDevice().setLightValue(FRONT_LIGHT, value);
    }

    /**
     * A new list on every call, so callers may reorder it.
     */
    public static List<Integer> getFrontLightValueList(Context context) {
        return Device.currentDevice().getFrontLightValueList(context);
    }

    public static boolean increaseBrightness(Context context, int type) {
        int current = Device.currentDevice().getLightValues(type);
        for (Integer v : values(context, type)) {
            if (v > current)
                return Device.currentDevice().setLightValue(type, v);
        }
        return false;
    }

    public static boolean decreaseBrightness(Context context, int type) {
        int current = Device.currentDevice().getLightValues(type);
        List<Integer> values = values(context, type);
        for (int i = values.size() - 1; i >= 0; i--) {
            if (values.get(i) < current)
                return Device.currentDevice().setLightValue(type, values.get(i));
        }
        return false;
    }

    private static List<Integer> values(Context context, int type) {
        Device device = Device.currentDevice();
        if (type == 2)
            return Arrays.asList(device.getWarmLightValues(context));
        if (type == 3)
            return Arrays.asList(device.getColdLightValues(context));
        return device.getFrontLightValueList(context);
    }
}
