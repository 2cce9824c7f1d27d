package com.vallezo.android.sdk.device;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdateOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the e-ink device SDK's Device: a device is not rebuilt here. It reports a plain,
 * touchable device with audio, no colour e-ink, no front light and no regal waveform, unless a
 * test sets the public fields. Light values, light on/off, the refresh option and the regal flag
 * are kept in memory; screen updates are plain View invalidations.
 */
public class Device {
    private static final Device current = new Device();

    public int colorType = 0;
    public boolean frontLight = false;
    public boolean ctmLight = false;
    public boolean regal = false;

    /** the value steps of every light type, 0..255 */
    private static final Integer[] LIGHT_VALUES = new Integer[256];

    static {
        for (int i = 0; i < LIGHT_VALUES.length; i++)
            LIGHT_VALUES[i] = i;
    }

    private final Map<Integer, Integer> lightValues = new HashMap<>();
    private final Set<Integer> lightsOn = new HashSet<>();
    private UpdateOption systemRefreshMode = UpdateOption.NORMAL;
    private boolean regalEnabled = false;

    public static Device currentDevice() {
        return current;
    }

    public int getColorType() {
        return colorType;
    }

    public boolean hasFLBrightness(Context context) {
        return frontLight;
    }

    public boolean hasCTMBrightness(Context context) {
        return ctmLight;
    }

    public boolean isTouchable(Context context) {
        return true;
    }

    public boolean hasAudio(Context context) {
        return true;
    }

    public boolean supportRegal() {
        return regal;
    }

    public void enableRegal(boolean enable) {
        regalEnabled = enable;
    }

    public UpdateOption getSystemRefreshMode() {
        return systemRefreshMode;
    }

    public void setSystemRefreshMode(UpdateOption option) {
        systemRefreshMode = option;
    }

    public void invalidate(View view, UpdateMode mode) {
        view.invalidate();
    }

    /**
     * A plain screen has one update mode, so there is nothing to keep per view.
     */
    public void setViewDefaultUpdateMode(View view, UpdateMode mode) {
    }

    public void enableA2ForSpecificView(View view) {
    }

    public void disableA2ForSpecificView(View view) {
    }

    public Integer getLightValues(int type) {
        Integer value = lightValues.get(type);
        return value == null ? 0 : value;
    }

    public boolean setLightValue(int type, int value) {
        lightValues.put(type, value);
        return true;
    }

    public boolean isLightOn(Context context, int type) {
        return lightsOn.contains(type);
    }

    public boolean openFrontLight(int type) {
        lightsOn.add(type);
        return true;
    }

    public boolean closeFrontLight(int type) {
        lightsOn.remove(type);
        return true;
    }

    public List<Integer> getFrontLightValueList(Context context) {
        return new ArrayList<>(Arrays.asList(LIGHT_VALUES));
    }

    public Integer[] getWarmLightValues(Context context) {
        return LIGHT_VALUES.clone();
    }

    public Integer[] getColdLightValues(Context context) {
        return LIGHT_VALUES.clone();
    }

    /**
     * No device timeouts to read: 0 stands for none.
     */
    public int getPowerOffTimeout() {
        return 0;
    }

    public int getStandbyTimeout() {
        return 0;
    }

    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * No removable card.
     */
    public File getRemovableSDCardDirectory() {
        return null;
    }

    public List<File> getRemovableSDCardDirs() {
        return new ArrayList<>();
    }
}
