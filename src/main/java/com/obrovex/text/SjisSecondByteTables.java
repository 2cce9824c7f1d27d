package com.obrovex.text;

import java.nio.charset.Charset;

/**
 * Shift_JIS (code page 932) rows of the leads 0xE0-0xFC, for ShiftJisMapper. Index 0 is the 0x40
 * trail, except LEAD_82 (from 0x4F) and LEAD_88 (from 0x9F). Filled from the platform's
 * windows-31j charset.
 */
class SjisSecondByteTables {
    private static final Charset CP932 = DoubleByteTable.charset("windows-31j", "MS932", "Shift_JIS");

    static final char[] LEAD_E0 = DoubleByteTable.row(CP932, 0xe0, 0x40, 0xfc);
    static final char[] LEAD_E1 = DoubleByteTable.row(CP932, 0xe1, 0x40, 0xfc);
    static final char[] LEAD_E2 = DoubleByteTable.row(CP932, 0xe2, 0x40, 0xfc);
    static final char[] LEAD_E3 = DoubleByteTable.row(CP932, 0xe3, 0x40, 0xfc);
    static final char[] LEAD_E4 = DoubleByteTable.row(CP932, 0xe4, 0x40, 0xfc);
    static final char[] LEAD_E5 = DoubleByteTable.row(CP932, 0xe5, 0x40, 0xfc);
    static final char[] LEAD_E6 = DoubleByteTable.row(CP932, 0xe6, 0x40, 0xfc);
    static final char[] LEAD_E7 = DoubleByteTable.row(CP932, 0xe7, 0x40, 0xfc);
    static final char[] LEAD_E8 = DoubleByteTable.row(CP932, 0xe8, 0x40, 0xfc);
    static final char[] LEAD_E9 = DoubleByteTable.row(CP932, 0xe9, 0x40, 0xfc);
    static final char[] LEAD_EA = DoubleByteTable.row(CP932, 0xea, 0x40, 0xfc);
    static final char[] LEAD_ED = DoubleByteTable.row(CP932, 0xed, 0x40, 0xfc);
    static final char[] LEAD_EE = DoubleByteTable.row(CP932, 0xee, 0x40, 0xfc);
    static final char[] LEAD_FA = DoubleByteTable.row(CP932, 0xfa, 0x40, 0xfc);
    static final char[] LEAD_FB = DoubleByteTable.row(CP932, 0xfb, 0x40, 0xfc);
    static final char[] LEAD_FC = DoubleByteTable.row(CP932, 0xfc, 0x40, 0xfc);
}
