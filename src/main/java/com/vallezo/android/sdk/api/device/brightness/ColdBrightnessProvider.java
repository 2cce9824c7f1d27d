/*
 * Exposes the cold light levels reported by the device as an indexed list, so callers can step
 * brightness by position instead of by raw value. getValues fetches the levels once and caches
 * them. getIndex, getMaxIndex, getValueByIndex and setIndex all read through that cache, and the
 * type 3 from getType selects the light in each inherited Device call.
 */
package com.vallezo.android.sdk.api.device.brightness;

import android.content.Context;

import com.vallezo.android.sdk.api.utils.CollectionUtils;
import com.vallezo.android.sdk.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColdBrightnessProvider extends BaseBrightnessProvider {

    public ColdBrightnessProvider(Context context) {
        super(context);
    }

    /**
     * Copied into an ArrayList. A null or empty cache is fetched again on the next getValues call.
     */
    private ArrayList<Integer> values;

    @Override
    public Integer getIndex() {
        // Gives -1 for an empty list, and also when the level the device reports is not one of the
        // listed steps.
        return CollectionUtils.isNullOrEmpty(getValues()) ? -1 : getValues().indexOf(getValue());
    }

    @Override
    public Integer getValueByIndex(int index) {
        return getValues().get(index);
    }

    @Override
    public int getMaxIndex() {
        // An empty list gives -1 here.
        return getValues().size() - 1;
    }

    @Override
    public List<Integer> getValues() {
        if (CollectionUtils.isNullOrEmpty(values)) {
            values = new ArrayList<>(Arrays.asList(Device.currentDevice().getColdLightValues(appContext)));
        }
        return values;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean setIndex(int index) {
        if (CollectionUtils.isNullOrEmpty(getValues())) {
            return false;
        }
        if (index < 0) {
            return false;
        }

        // An index past getMaxIndex makes the list throw IndexOutOfBoundsException.
        return Device.currentDevice().setLightValue(getType(), getValues().get(index));
    }
}
