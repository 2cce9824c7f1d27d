package com.vallezo.android.sdk.api.device.brightness;

import android.content.Context;

import com.vallezo.android.sdk.device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseBrightnessProvider contains the functions below
 * <p>
 * getValue to return the current light value
 * isLightOn to detect the lightOn status
 * toggle to switch the light on/off
 * open / close the light
 * setValue to set the light value
 * getIndex to get the index of the current value in the provider list
 * setIndex to set light value base on index
 * getMaxIndex return the max index in the provider list
 */
public abstract class BaseBrightnessProvider {


    protected Context appContext;


    /**
     * The context is kept as given and passed to the device calls that take one.
     */
    public BaseBrightnessProvider(Context context) {
        this.appContext = context;
    }

    /**
     * The current light value of this provider's light type.
     */
    public Integer getValue() {
        // This is the raw device value for getType(), not an index into getValues().
        return Device.currentDevice().getLightValues(getType());
    }


    /**
     * This value means the index of current light value in provider list
     */
    public abstract Integer getIndex();

    /**
     * This value means the value from the index.
     */
    public abstract Integer getValueByIndex(int index);

    /**
     * This value is the maxIndex in current provider list.
     * @return maxIndex.
     */
    public abstract int getMaxIndex();

    /**
     * The default is a new empty list each call. Subclasses that have a value table override this.
     */
    public List<Integer> getValues() {
        return new ArrayList<>();
    }

    public boolean isLightOn() {
        return Device.currentDevice().isLightOn(appContext, getType());
    }

    /**
     * The boolean results of open() and close() are ignored, so a failed switch goes unnoticed
     * here.
     */
    public void toggle() {
        if (isLightOn()) {
            close();
        } else {
            open();
        }
    }

    public abstract int getType();

    public boolean open() {
        return Device.currentDevice().openFrontLight(getType());
    }

    public boolean close() {
        return Device.currentDevice().closeFrontLight(getType());
    }

    /**
     * This value is the real value in sdk device.
     */
    public boolean setValue(int value) {
        return Device.currentDevice().setLightValue(getType(), value);
    }

    public abstract boolean setIndex(int index);


}
