package com.obrovex.text;

import java.nio.charset.Charset;

/**
 * Shift_JIS (code page 932) rows of the leads 0x81-0x9F, for ShiftJisMapper. Index 0 is the 0x40
 * trail, except LEAD_82 (from 0x4F) and LEAD_88 (from 0x9F). Filled from the platform's
 * windows-31j charset.
 */
class SjisFirstByteTables {
    private static final Charset CP932 = DoubleByteTable.charset("windows-31j", "MS932", "Shift_JIS");

    static final char[] LEAD_81 = DoubleByteTable.row(CP932, 0x81, 0x40, 0xfc);
    static final char[] LEAD_82 = DoubleByteTable.row(CP932, 0x82, 0x4f, 0xf1);
    static final char[] LEAD_83 = DoubleByteTable.row(CP932, 0x83, 0x40, 0xfc);
    static final char[] LEAD_84 = DoubleByteTable.row(CP932, 0x84, 0x40, 0xfc);
    static final char[] LEAD_87 = DoubleByteTable.row(CP932, 0x87, 0x40, 0xfc);
    static final char[] LEAD_88 = DoubleByteTable.row(CP932, 0x88, 0x9f, 0xfc);
    static final char[] LEAD_89 = DoubleByteTable.row(CP932, 0x89, 0x40, 0xfc);
    static final char[] LEAD_8A = DoubleByteTable.row(CP932, 0x8a, 0x40, 0xfc);
    static final char[] LEAD_8B = DoubleByteTable.row(CP932, 0x8b, 0x40, 0xfc);
    static final char[] LEAD_8C = DoubleByteTable.row(CP932, 0x8c, 0x40, 0xfc);
    static final char[] LEAD_8D = DoubleByteTable.row(CP932, 0x8d, 0x40, 0xfc);
    static final char[] LEAD_8E = DoubleByteTable.row(CP932, 0x8e, 0x40, 0xfc);
    static final char[] LEAD_8F = DoubleByteTable.row(CP932, 0x8f, 0x40, 0xfc);
    static final char[] LEAD_90 = DoubleByteTable.row(CP932, 0x90, 0x40, 0xfc);
    static final char[] LEAD_91 = DoubleByteTable.row(CP932, 0x91, 0x40, 0xfc);
    static final char[] LEAD_92 = DoubleByteTable.row(CP932, 0x92, 0x40, 0xfc);
    static final char[] LEAD_93 = DoubleByteTable.row(CP932, 0x93, 0x40, 0xfc);
    static final char[] LEAD_94 = DoubleByteTable.row(CP932, 0x94, 0x40, 0xfc);
    static final char[] LEAD_95 = DoubleByteTable.row(CP932, 0x95, 0x40, 0xfc);
    static final char[] LEAD_96 = DoubleByteTable.row(CP932, 0x96, 0x40, 0xfc);
    static final char[] LEAD_97 = DoubleByteTable.row(CP932, 0x97, 0x40, 0xfc);
    static final char[] LEAD_98 = DoubleByteTable.row(CP932, 0x98, 0x40, 0xfc);
    static final char[] LEAD_99 = DoubleByteTable.row(CP932, 0x99, 0x40, 0xfc);
    static final char[] LEAD_9A = DoubleByteTable.row(CP932, 0x9a, 0x40, 0xfc);
    static final char[] LEAD_9B = DoubleByteTable.row(CP932, 0x9b, 0x40, 0xfc);
    static final char[] LEAD_9C = DoubleByteTable.row(CP932, 0x9c, 0x40, 0xfc);
    static final char[] LEAD_9D = DoubleByteTable.row(CP932, 0x9d, 0x40, 0xfc);
    static final char[] LEAD_9E = DoubleByteTable.row(CP932, 0x9e, 0x40, 0xfc);
    static final char[] LEAD_9F = DoubleByteTable.row(CP932, 0x9f, 0x40, 0xfc);
}
