package com.obrovex.text;

/**
 * Maps a lead and trail byte of GBK (code page 936) to one char, '\0' when the pair is unmapped.
 */
public class GbkDecoder {
    private static final char[] table = DoubleByteTable.build(DoubleByteTable.charset("GBK", "GB2312"));

    public static char decode(char lead, char trail) {
        return DoubleByteTable.get(table, lead, trail);
    }
}
