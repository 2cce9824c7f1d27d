package com.obrovex.engbook.forpublic;

import android.content.Context;

import com.obrovex.engbook.util.AlPreferenceOptions;

/**
 * What the engine is started and updated with. The css strings left null are filled in by the
 * engine with its defaults, so the caller can save them.
 */
public class EngineOptions {
    public Context appInstance = null;
    public AlPreferenceOptions externalOptions = null;
    public EmbeddedFont[] embeddedFonts = null;
    public String[] fontsPaths = null;
    public EngBookMyType.TAL_HYPH_LANG hyphLang = EngBookMyType.TAL_HYPH_LANG.NONE;
    public EngBookMyType.TAL_SCREEN_PAGES_COUNT pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SCREEN;
    public int pageSize = -1;
    public boolean chinezeSpecial = false;
    public boolean useAscentAsTopForText = false;
    public float density = 1.0f;
    public int imageScale = 0;
    public int marginsValue = 0;
    public int notesItemsOnPageCount = 0;
    public String cssFB2 = null;
    public String cssFB3 = null;
    public String cssHTML = null;
    public String cssEPUB = null;
    public String cssMOBI = null;
    public String cssDef = null;
    public boolean nonStandartDevice = false;
    public boolean useAuthorNick = true;
    public boolean disableHangingPunctuation = false;
}
