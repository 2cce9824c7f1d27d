package com.vallezo.android.sdk.api.device.epd;

/**
 * Stand-in for the e-ink device SDK's screen update (waveform) modes that TCustomDevice picks.
 */
public enum UpdateMode {
    None, GU, GC, REGAL
}
