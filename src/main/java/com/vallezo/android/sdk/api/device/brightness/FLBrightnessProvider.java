/*
 * Exposes the front light levels as an indexed list, so brightness can be stepped by position.
 * getValues caches the list from Device.getFrontLightValueList. The index methods resolve against
 * that list, and getType's 1 picks the light for the inherited get, set, open and close calls.
 */
package com.vallezo.android.sdk.api.device.brightness;

import android.content.Context;

import com.vallezo.android.sdk.api.utils.CollectionUtils;
import com.vallezo.android.sdk.device.Device;

import java.util.List;

public class FLBrightnessProvider extends BaseBrightnessProvider {

    public FLBrightnessProvider(Context context) {
        super(context);
    }

    /**
     * Holds the list as returned by Device. A null or empty list is requested again on each
     * getValues call.
     */
    private List<Integer> values;

    @Override
    public Integer getIndex() {
        // Gives -1 when the list is empty or the current light value is not among its entries.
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
            values = Device.currentDevice().getFrontLightValueList(appContext);
        }
        return values;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean setIndex(int index) {
        if (CollectionUtils.isNullOrEmpty(getValues())) {
            return false;
        }
        if (index < 0) {
            return false;
        }
        // Negative indices return false above, but an index beyond getMaxIndex throws
        // IndexOutOfBoundsException.
        return Device.currentDevice().setLightValue(getType(), getValues().get(index));
    }
}
