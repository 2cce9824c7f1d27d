/*
 * Holds one parsed CSS selector split into prefix, class name, middle and suffix parts, together
 * with the style bits it sets in hashes. hash gives strings a 64-bit rolling hash. toCssString
 * rebuilds the selector text followed by the four style value/mask pairs.
 */
package com.obrovex.engbook.allstyles;

public class AlOneCSS {
    public char    separator;
    public int      middleFlag;
    public int      prefixFlag;

    public long     firstHash;
    public long     secondHash;
    public CssStyle hashes = new CssStyle();

    public String   middle;
    public String   prefix;
    public String   suffix;
    public String   name;
    public CSS_TYPE type;

    /**
     * Uses the same 31-multiplier polynomial as String.hashCode but keeps it in a long, so it
     * wraps at 64 bits: "ab" gives 31*97+98 = 3105, and an empty string gives 0.
     */
    public static long hash(String str) {
        long h = 0;

        for (int i = 0; i < str.length(); i++) {
            h = 31*h + str.charAt(i);
        }

        return h;
    }

    public enum CSS_TYPE {
        TYPE_T,
        TYPE_C,
        TYPE_TC,
        TYPE_T_T,
        TYPE_T_C,
        TYPE_T_TC,
        TYPE_C_T,
        TYPE_C_C,
        TYPE_C_TC,
        TYPE_TC_T,
        TYPE_TC_C,
        TYPE_TC_TC,
        TYPE_T_P_T,
        TYPE_T_P_C,
        TYPE_T_P_TC,
        TYPE_T_M_T,
        TYPE_T_M_C,
        TYPE_T_M_TC,
        TYPE_C_M_T,
        TYPE_C_M_C,
        TYPE_C_M_TC,
        TYPE_TC_M_T,
        TYPE_TC_M_C,
        TYPE_TC_M_TC,
        TYPE_C_P_T,
        TYPE_C_P_C,
        TYPE_C_P_TC,
        TYPE_TC_P_T,
        TYPE_TC_P_C,
        TYPE_TC_P_TC,
    }

    public String toCssString() {
        StringBuilder Res = new StringBuilder();

        if (prefixFlag != 0) Res.append(prefix);
        if (name != null && !name.isEmpty()) Res.append('.').append(name);
        // A separator follows only when a prefix or name was written, and '\0' prints as a space.
        // With name "x", no prefix or middle, and suffix "y", the text starts ".x .y".
        if (prefixFlag == 0 && name != null && !name.isEmpty()) Res.append(separator == '\0' ? ' ' : separator);
        else if (prefixFlag != 0) Res.append(separator == '\0' ? ' ' : separator);
        if (middleFlag != 0) Res.append(middle);
        if (suffix != null && !suffix.isEmpty()) Res.append('.').append(suffix);

        // Each pair is printed as 16 zero-padded hex digits, value before mask.
        Res.append(String.format("=%016x.%016x %016x.%016x %016x.%016x %016x.%016x",
                hashes.fontValues, hashes.fontMask,
                hashes.blockValues, hashes.blockMask,
                hashes.textValues, hashes.textMask,
                hashes.boxValues, hashes.boxMask)
        );

        return Res.toString();
    }

}
