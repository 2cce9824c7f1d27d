package com.obrovex.engbook.forpublic;

import java.io.Serializable;

/**
 * The eight font slots of a profile (slot 0 the text, the others the styles the engine assigns).
 * Sizes of the other slots are percents of slot 0.
 */
public class AlPublicProfileFonts implements Serializable {
    public final String[] font_names = new String[8];
    public final float[] font_sizes = new float[8];
    public final boolean[] font_bolds = new boolean[8];
    public final boolean[] font_italics = new boolean[8];
    public final int[] font_weight = new int[8];
    public final int[] font_widths = new int[8];
    public final int[] font_interlines = new int[8];
    public final int[] font_letterspacing = new int[8];
    public int font_space_width = 10;
    public int notes_size = 65;
    public int first_letter_shift = 0;
    public boolean cleartype = true;
}
