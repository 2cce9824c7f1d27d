/*
 * Serializable profile made of two-element arrays of colors, fonts and margins, one
 * AlPublicProfileOptions object, a selection color table and an underline style. The constructor
 * fills each array with two new entries and creates the options object, so nothing in a fresh
 * profile is null.
 */
package com.obrovex.prefs;

import com.obrovex.engbook.forpublic.AlPublicProfileFonts;
import com.obrovex.engbook.forpublic.AlPublicProfileMargins;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;

import java.io.Serializable;

public class TOneProfile implements Serializable {
    /**
     * Indices into selectionColor. The constructor sizes that array to six, so COLOR_SELECTION (0)
     * through COLOR_SUPPORT (5) each have a slot, starting at 0.
     */
    public static final int COLOR_SELECTION = 0;
    public static final int COLOR_FIND = 1;
    public static final int COLOR_RED = 2;
    public static final int COLOR_YELLOW = 3;
    public static final int COLOR_GREEN = 4;
    public static final int COLOR_SUPPORT = 5;

    public TProfileColors[] colors;
    public AlPublicProfileFonts[] fonts1;
    public AlPublicProfileMargins[] margins;
    public AlPublicProfileOptions prf;

    public boolean fontUnion = true;
    public boolean marginUnion = true;

    public int[] selectionColor;
    /**
     * Packs two values into one int: (0x0001 << 16) + 2 = 65538, which is 1 in the high 16 bits
     * and 2 in the low 16 bits.
     */
    public int underlineStyle = (0x0001 << 16) + 2;

    public TOneProfile() {
        prf = new AlPublicProfileOptions();

        colors = new TProfileColors[2];
        colors[0] = new TProfileColors();
        colors[1] = new TProfileColors();

        fonts1 = new AlPublicProfileFonts[2];
        fonts1[0] = new AlPublicProfileFonts();
        fonts1[1] = new AlPublicProfileFonts();

        margins = new AlPublicProfileMargins[2];
        margins[0] = new AlPublicProfileMargins();
        margins[1] = new AlPublicProfileMargins();
        selectionColor = new int[6];
    }
}
