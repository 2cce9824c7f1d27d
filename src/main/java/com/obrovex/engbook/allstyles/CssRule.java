package com.obrovex.engbook.allstyles;

import com.obrovex.engbook.util.StateStack;

/**
 * The HTML attributes that act as styles on the element just pushed: align, and the font size
 * of font, big and small.
 */
public class CssRule {
    // alignment: bits 50-51 of the block flags, 1 left, 2 right, 3 center, 0 justify
    static final long ALIGN_BITS = 0x000C000000000000L;

    // <font size=1..7> as a percent of the normal size (3)
    private static final int[] FONT_SIZES = {63, 82, 100, 113, 150, 200, 300};

    public static void applyAlign(StringBuilder align, StateStack stack) {
        String a = align.toString().trim().toLowerCase();
        long v;
        switch (a) {
            case "left": v = 0x0004000000000000L; break;
            case "right": v = 0x0008000000000000L; break;
            case "center":
            case "middle": v = ALIGN_BITS; break;
            case "justify": v = 0; break;
            default: return;
        }
        stack.frames[stack.top].flagsA = (stack.frames[stack.top].flagsA & ~ALIGN_BITS) | v;
    }

    /**
     * "1".."7" set that size, "+n" and "-n" the size n steps from the normal one; the percent is
     * of the root's size.
     */
    public static void applyFontSize(String size, StateStack stack) {
        int n;
        try {
            n = Integer.parseInt(size.charAt(0) == '+' ? size.substring(1) : size);
        } catch (NumberFormatException e) {
            return;
        }
        if (size.charAt(0) == '+' || size.charAt(0) == '-')
            n += 3;
        if (n < 1) n = 1;
        if (n > 7) n = 7;
        stack.setFontSize(Math.round(stack.frames[0].fontSize * FONT_SIZES[n - 1] / 100f));
    }
}
