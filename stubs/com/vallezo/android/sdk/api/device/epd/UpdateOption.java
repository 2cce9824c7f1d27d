package com.vallezo.android.sdk.api.device.epd;

/**
 * Stand-in for the e-ink device SDK's system refresh options that TCustomDevice reads and sets.
 */
public enum UpdateOption {
    NORMAL, FAST_X
}
