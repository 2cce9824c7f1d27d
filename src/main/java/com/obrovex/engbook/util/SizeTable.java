package com.obrovex.engbook.util;

/**
 * Font size (percent of the normal size, 0-329) to the size code kept in bits 16-22 of a style:
 * half the percent, at most 127, so the normal size 100 gives 50.
 */
public class SizeTable {
    public static final short[] sizes = new short[330];

    static {
        for (int i = 0; i < sizes.length; i++)
            sizes[i] = (short) Math.min(127, (i + 1) >> 1);
    }
}
