/*
 * Maps one two-byte Shift_JIS code to a single UTF-16 char by looking it up in per-lead-byte
 * tables held in SjisFirstByteTables and SjisSecondByteTables. The lead byte picks the table and
 * the trail byte, minus that table's first trail value, picks the entry. Lead bytes without a
 * table and trail bytes outside a table's range yield '\0', and a private-use result is turned
 * into '\0' too. Callers therefore get one value that means "unmapped".
 */
package com.obrovex.text;

public class ShiftJisMapper {
    /**
     * Both bytes arrive as chars holding values 0x00 to 0xFF. For leads whose table starts at
     * trail 0x40 and has no range check, byte2 must be at least 0x40, or the index is negative.
     */
    public static char toUnicode(char byte1, char byte2) {
        // Nested switches split the lead bytes into the 0xED and 0xEE group, the 0x81 to 0x9F
        // group and the 0xE0 to 0xFC group.
        char result = switch (byte1) {
            case 0xed -> SjisSecondByteTables.LEAD_ED[byte2 - 0x40];
            case 0xee -> SjisSecondByteTables.LEAD_EE[byte2 - 0x40];
            default -> switch (byte1) {
                case 0x81 -> SjisFirstByteTables.LEAD_81[byte2 - 0x40];
                // The 0x82 table starts at trail 0x4F, so trail 0x60 reads LEAD_82[0x11]. Trails
                // outside 0x4F to 0xF1 return '\0'.
                case 0x82 -> {
                    if (byte2 >= 0x4f && byte2 <= 0xf1) yield SjisFirstByteTables.LEAD_82[byte2 - 0x4f];
                    yield '\0';
                }
                case 0x83 -> {
                    // Upper-bound checks like this one keep the index inside a table that ends
                    // before trail 0xFC.
                    if (byte2 <= 0xd6) yield SjisFirstByteTables.LEAD_83[byte2 - 0x40];
                    yield '\0';
                }
                case 0x84 -> {
                    if (byte2 <= 0xbe) yield SjisFirstByteTables.LEAD_84[byte2 - 0x40];
                    yield '\0';
                }
                case 0x87 -> {
                    if (byte2 <= 0x9c) yield SjisFirstByteTables.LEAD_87[byte2 - 0x40];
                    yield '\0';
                }
                case 0x88 -> {
                    // The 0x88 table starts at trail 0x9F, so trail 0x9F reads index 0 and lower
                    // trails return '\0'.
                    if (byte2 >= 0x9f && byte2 <= 0xfc) yield SjisFirstByteTables.LEAD_88[byte2 - 0x9f];
                    yield '\0';
                }
                case 0x89 -> SjisFirstByteTables.LEAD_89[byte2 - 0x40];
                case 0x8a -> SjisFirstByteTables.LEAD_8A[byte2 - 0x40];
                case 0x8b -> SjisFirstByteTables.LEAD_8B[byte2 - 0x40];
                case 0x8c -> SjisFirstByteTables.LEAD_8C[byte2 - 0x40];
                case 0x8d -> SjisFirstByteTables.LEAD_8D[byte2 - 0x40];
                case 0x8e -> SjisFirstByteTables.LEAD_8E[byte2 - 0x40];
                case 0x8f -> SjisFirstByteTables.LEAD_8F[byte2 - 0x40];
                case 0x90 -> SjisFirstByteTables.LEAD_90[byte2 - 0x40];
                case 0x91 -> SjisFirstByteTables.LEAD_91[byte2 - 0x40];
                case 0x92 -> SjisFirstByteTables.LEAD_92[byte2 - 0x40];
                case 0x93 -> SjisFirstByteTables.LEAD_93[byte2 - 0x40];
                case 0x94 -> SjisFirstByteTables.LEAD_94[byte2 - 0x40];
                case 0x95 -> SjisFirstByteTables.LEAD_95[byte2 - 0x40];
                case 0x96 -> SjisFirstByteTables.LEAD_96[byte2 - 0x40];
                case 0x97 -> SjisFirstByteTables.LEAD_97[byte2 - 0x40];
                case 0x98 -> SjisFirstByteTables.LEAD_98[byte2 - 0x40];
                case 0x99 -> SjisFirstByteTables.LEAD_99[byte2 - 0x40];
                case 0x9a -> SjisFirstByteTables.LEAD_9A[byte2 - 0x40];
                case 0x9b -> SjisFirstByteTables.LEAD_9B[byte2 - 0x40];
                case 0x9c -> SjisFirstByteTables.LEAD_9C[byte2 - 0x40];
                case 0x9d -> SjisFirstByteTables.LEAD_9D[byte2 - 0x40];
                case 0x9e -> SjisFirstByteTables.LEAD_9E[byte2 - 0x40];
                case 0x9f -> SjisFirstByteTables.LEAD_9F[byte2 - 0x40];
                default -> switch (byte1) {
                    case 0xe0 -> SjisSecondByteTables.LEAD_E0[byte2 - 0x40];
                    case 0xe1 -> SjisSecondByteTables.LEAD_E1[byte2 - 0x40];
                    case 0xe2 -> SjisSecondByteTables.LEAD_E2[byte2 - 0x40];
                    case 0xe3 -> SjisSecondByteTables.LEAD_E3[byte2 - 0x40];
                    case 0xe4 -> SjisSecondByteTables.LEAD_E4[byte2 - 0x40];
                    case 0xe5 -> SjisSecondByteTables.LEAD_E5[byte2 - 0x40];
                    case 0xe6 -> SjisSecondByteTables.LEAD_E6[byte2 - 0x40];
                    case 0xe7 -> SjisSecondByteTables.LEAD_E7[byte2 - 0x40];
                    case 0xe8 -> SjisSecondByteTables.LEAD_E8[byte2 - 0x40];
                    case 0xe9 -> SjisSecondByteTables.LEAD_E9[byte2 - 0x40];
                    case 0xea -> {
                        if (byte2 <= 0xa4) yield SjisSecondByteTables.LEAD_EA[byte2 - 0x40];
                        yield '\0';
                    }
                    case 0xfa -> SjisSecondByteTables.LEAD_FA[byte2 - 0x40];
                    case 0xfb -> SjisSecondByteTables.LEAD_FB[byte2 - 0x40];
                    case 0xfc -> {
                        if (byte2 <= 0x4b) yield SjisSecondByteTables.LEAD_FC[byte2 - 0x40];
                        yield '\0';
                    }
                    // Any lead byte with no case here, such as 0x85, 0x86, 0xA0 to 0xDF or 0xEB,
                    // returns '\0'.
                    default -> '\0';
                };
            };
        };
        // Private-use results count as unmapped.
        if (result >= '\uE000' && result <= '\uF7FF') {
            result = '\0';
        }

        return result;
    }


}
