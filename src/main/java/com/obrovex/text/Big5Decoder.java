package com.obrovex.text;

/**
 * Maps a lead and trail byte of Big5 (code page 950) to one char, '\0' when the pair is unmapped.
 */
public class Big5Decoder {
    private static final char[] table = DoubleByteTable.build(DoubleByteTable.charset("x-windows-950", "Big5"));

    public static char decode(char lead, char trail) {
        return DoubleByteTable.get(table, lead, trail);
    }
}
