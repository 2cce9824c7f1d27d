/*
 * Pairs two integer start positions, built through add, and formats them as two eight-digit hex
 * values joined by a dash.
 */
package com.obrovex.engbook.util;

public class AlOneMultiFile {
    public int level1_start = 0;
    public int level2_start = 0;

    public static AlOneMultiFile add (int level1, int level2) {
        AlOneMultiFile result = new AlOneMultiFile();
        result.level1_start = level1;
        result.level2_start = level2;

        return result;
    }

    public static String outString(AlOneMultiFile one) {
        StringBuilder st = new StringBuilder();
        st.setLength(0);
        // For example, 16 and 255 give 0x00000010-0x000000ff.
        st.append(String.format("0x%08x-0x%08x", one.level1_start, one.level2_start));
        return st.toString();
    }
}
