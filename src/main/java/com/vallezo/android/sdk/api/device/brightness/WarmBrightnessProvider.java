/*
 * Exposes the warm light levels reported by the device as an indexed list, so callers can move
 * brightness by step instead of by raw value. The levels are fetched once and cached in values.
 * Every index method works on that cache, and the type 2 from getType routes each inherited Device
 * call to this light.
 */
package com.vallezo.android.sdk.api.device.brightness;

import android.content.Context;

import com.vallezo.android.sdk.api.utils.CollectionUtils;
import com.vallezo.android.sdk.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WarmBrightnessProvider extends BaseBrightnessProvider {

    public WarmBrightnessProvider(Context context) {
        super(context);
    }

    /**
     * Copied into an ArrayList. It is refetched whenever it is null or empty.
     */
    private ArrayList<Integer> values;

    @Override
    public Integer getIndex() {
        // Gives -1 for an empty list, and also when the device's current value matches none of the
        // cached steps.
        return CollectionUtils.isNullOrEmpty(getValues()) ? -1 : getValues().indexOf(getValue());
    }

    @Override
    public Integer getValueByIndex(int index) {
        return getValues().get(index);
    }

    @Override
    public int getMaxIndex() {
        // An empty list yields -1.
        return getValues().size() - 1;
    }

    @Override
    public List<Integer> getValues() {
        if (CollectionUtils.isNullOrEmpty(values)) {
            values = new ArrayList<>(Arrays.asList(Device.currentDevice().getWarmLightValues(appContext)));
        }
        return values;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean setIndex(int index) {
        if (CollectionUtils.isNullOrEmpty(getValues())) {
            return false;
        }
        if (index < 0) {
            return false;
        }
        // An index above getMaxIndex throws IndexOutOfBoundsException from the list.
        return Device.currentDevice().setLightValue(getType(), getValues().get(index));
    }
}
