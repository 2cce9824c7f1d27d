package com.obrovex.text;

/**
 * Maps a lead and trail byte of the Korean UHC (code page 949) to one char, '\0' when the pair
 * is unmapped.
 */
public class UhcDecoder {
    private static final char[] table = DoubleByteTable.build(DoubleByteTable.charset("x-windows-949", "MS949", "EUC-KR"));

    public static char decode(char lead, char trail) {
        return DoubleByteTable.get(table, lead, trail);
    }
}
