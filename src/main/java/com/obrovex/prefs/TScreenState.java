/*
 * Serializable group of screen settings: backlight levels and auto flags kept separately for day
 * and night, a keep-backlight mode, refresh and update flags, and full-screen state. It holds only
 * fields with declared defaults and has no logic.
 */
package com.obrovex.prefs;

import java.io.Serializable;

public class TScreenState  implements Serializable {
    public boolean    autoBacklightDay = true;
    public boolean    autoBacklightNight = true;
    public boolean    unionBacklight = false;
    /**
     * Day and night levels both start at 80, and unionBacklight starts off, so the two are kept
     * apart.
     */
    public int        levelBacklightDay = 80;
    public int        levelBacklightNight = 80;
    public int        keepBacklight = 0; // 0 - keep permanent, 1 - keep after tap, 2 - keep after textchange
    public boolean    shadowBacklight = false;
    public boolean    regal = true;
    public int        refreshRate  = 20;
    public boolean    updateIfObject1 = false;
    public boolean    updateIfDialog = false;
    public boolean    updateIfResume = false;
    public boolean    updateDisable = false;
    public boolean    einkUseDitering = true;
    public boolean    useFastScroll1 = false;

    public int isFullScreen = 0;
    public int backlightHardwareMin = 2;

    public boolean saved = false;
}
