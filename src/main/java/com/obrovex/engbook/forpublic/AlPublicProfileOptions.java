/*
 * Plain serializable holder of the layout profile: references to the colors, fonts and margins
 * objects, then page layout switches and spacing, then display settings such as gamma, night
 * filter and dithering.
 */
package com.obrovex.engbook.forpublic;

import java.io.Serializable;

/**
 * The layout profile handed to the engine: the active colors, fonts and margins and the page
 * options.
 */
public class AlPublicProfileOptions implements Serializable {
    /**
     * These three start null, and nothing in this class creates them, so they are assigned from
     * outside before use.
     */
    public AlPublicProfileColors colors = null;
    public AlPublicProfileFonts fonts = null;
    public AlPublicProfileMargins margins = null;

    public boolean justify = true;
    public boolean verticalAlign = false;
    public boolean sectionNewScreen = false;
    public boolean keepOneItem = false;
    public boolean handingPunctuation = false;
    public boolean twoColumn = false;
    public boolean notesOnPage = false;
    public int paragraphSpacing = 0;
    public int emptyLineHeight1 = 100;
    public int first_letter_mode = 0;
    public int first_letter_extened = 0;

    public boolean requestNightFilter = false;
    public int gammaValue = 10;
    public int gammaMode1 = 0;
    public boolean appUseRollScroll = false;
    public int dithering = 0;
    public boolean highlightSearch = false;
}
