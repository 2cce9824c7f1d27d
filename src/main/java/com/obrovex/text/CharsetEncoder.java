/*
 * Converts UTF-16 char arrays into bytes for a numbered code page and reports how many bytes that
 * takes. encodeToCodePage is the entry point: with a null output buffer it routes to a counting
 * method, otherwise to the matching writer. Single-byte code pages go through a per-call lookup
 * table built from CharClass.getCharTable, with entity escapes for characters the page lacks.
 * UTF-8 and UTF-16 are encoded by hand, and four multi-byte code pages are encoded by the Java
 * charset of the same name. Each counter follows the same rules as its writer, so a caller can
 * size a buffer with one call and fill it with the next.
 */
package com.obrovex.text;

import java.io.UnsupportedEncodingException;

public class CharsetEncoder {
    // Characters the code page cannot represent are written as "&#x...;" entities.
    public static int encodeWithEntities(char[] buffer, int length, byte[] out, int codepage) {
        int i, j = 0;
        int p;
        char[] table256;
        // The lookup table has 65536 entries, one for each char value. ASCII maps to itself and
        // every other char starts as 1, the marker for "no single byte". The table is rebuilt on
        // every call.
        byte[] acharMapping = new byte['\uffff' + 1];
        String s;

        for (j = 0; j < 128; j++) {
            acharMapping[j] = (byte) j;
        }
        for (j = 128; j <= '\uffff'; j++) {
            acharMapping[j] = 1;
        }

        // Entry j of table256 is the Unicode char for byte j + 128. The cast stores that byte as a
        // negative value, for example -128 for 0x80, so a mapped entry can never equal the marker
        // 1.
        table256 =  CharClass.getCharTable(codepage);

        for (j = 0; j < 128; j++) {
            acharMapping[table256[j]] = (byte) (j+128);
        }

        // p is both the write position and the returned length, so out must hold at least the
        // total that countEncodedWithEntities gives for the same input.
        for (i = 0, p = 0; i < length; i++) {
            if (acharMapping[buffer[i]] == 1) {
                out[p++] = '&';
                out[p++] = '#';
                out[p++] = 'x';
                // Hex is lowercase with no leading zeros, so U+20AC becomes "&#x20ac;", eight
                // bytes.
                s = Integer.toHexString(buffer[i]);
                for (j = 0; j < s.length(); j++) {
                    out[p++] = (byte) s.charAt(j);
                }
                out[p++] = ';';
            } else {
                out[p++] = acharMapping[buffer[i]];
            }
        }

        return p;
    }

    /**
     * Builds the same lookup table as encodeWithEntities and adds up the bytes it would write,
     * without writing them.
     */
    public static int countEncodedWithEntities(char[] buffer, int length, int codepage) {
        int i, j = 0;
        int p;
        char[] table256;
        byte[] acharMapping = new byte['\uffff' + 1];

        for (j = 0; j < 128; j++) {
            acharMapping[j] = (byte) j;
        }
        for (j = 128; j <= '\uffff'; j++) {
            acharMapping[j] = 1;
        }

        table256 =  CharClass.getCharTable(codepage);

        for (j = 0; j < 128; j++) {
            acharMapping[table256[j]] = (byte) (j+128);
        }

        p = 0;
        for (i = 0; i < length; i++) {
            if (acharMapping[buffer[i]] == 1) {
                // Four bytes cover "&#x" and ";", and the hex digits are added next. For example,
                // U+00E9 missing from the page gives 4 + 2 = 6 bytes for "&#xe9;".
                p += 4;
                p += Integer.toHexString(buffer[i]).length();
            } else {
                p += 1;
            }
        }

        return p;
    }

    /**
     * A high surrogate followed by a low surrogate becomes one four-byte sequence. A lone
     * surrogate fails the pair test and is written as three bytes by the branch below.
     */
    public static int encodeUtf8(char[] chars, int length, byte[] out) {
        int i, p;
        for (i = 0, p = 0; i < length; i++) {
            if (chars[i] >= 0xd800 && chars[i] <= 0xdbff && i+1 < length && chars[i+1] >= 0xdc00 && chars[i+1] <= 0xdfff) {
                int surrogateA = chars[i];
                int surrogateB = chars[i+1];
                // The pair D83D DE00 gives (0x3D << 10) + 0x200 + 0x10000 = 0x1F600, which the
                // next lines split into F0 9F 98 80.
                int scalar = ((surrogateA - 0xd800) << 10) + (surrogateB - 0xdc00) + 0x10000;
                int byte1 = ((scalar >> 18) & 7) | 0xf0;
                int byte2 = ((scalar >> 12) & 63) | 0x80;
                int byte3 = ((scalar >> 6) & 63) | 0x80;
                int byte4 = (scalar & 63) | 0x80;
                out[p++] = (byte) byte1;
                out[p++] = (byte) byte2;
                out[p++] = (byte) byte3;
                out[p++] = (byte) byte4;
                // Skips the low surrogate that was consumed together with the high one.
                i++;
            } else {
                // The three-byte threshold is 2048, so U+07FF itself takes two bytes.
                // countUtf8Bytes uses the same bounds and must stay matched.
                if (chars[i] >= 2048) {
                    out[p++] = (byte) (((chars[i] >> 12) & 0xF) | 0xE0);
                    out[p++] = (byte) (((chars[i] >> 6) & 0x3F) | 0x80);
                    out[p++] = (byte) ((chars[i] & 0x3F) | 0x80);
                } else if (chars[i] >= 128) {
                    out[p++] = (byte) (((chars[i] >> 6) & 0x1F) | 0xC0);
                    out[p++] = (byte) ((chars[i] & 0x3F) | 0x80);
                } else {
                    out[p++] = (byte) chars[i];
                }
            }
        }
        return p;
    }

    /**
     * Returns the byte count encodeUtf8 would produce, using the same surrogate-pair test and size
     * thresholds.
     */
    public static int countUtf8Bytes(char[] buffer, int length) {
        int p;
        int i;

        p = 0;
        for (i = 0; i < length; i++) {
            if (buffer[i] >= 0xd800 && buffer[i] <= 0xdbff && i+1 < length && buffer[i+1] >= 0xdc00 && buffer[i+1] <= 0xdfff) {
                p += 4;
                i++;
            } else {
                if (buffer[i] >= 2048) {
                    p += 3;
                } else if (buffer[i] >= 128) {
                    p += 2;
                } else {
                    p += 1;
                }
            }
        }

        return p;
    }

    /**
     * Writes each char as two bytes, low byte first, so out needs 2 * length bytes. Surrogates are
     * copied as they stand.
     */
    public static int encodeUtf16Le(char[] chars, int length, byte[] out) {
        int i, p;
        for (i = 0, p = 0; i < length; i++) {
            out[p++] = (byte) (chars[i] & 0xff);
            out[p++] = (byte) ((chars[i] & 0xff00) >> 8);
        }
        return p;
    }

    /**
     * Writes each char as two bytes, high byte first, so out needs 2 * length bytes.
     */
    public static int encodeUtf16Be(char[] chars, int length, byte[] out) {
        int i, p;
        for (i = 0, p = 0; i < length; i++) {
            out[p++] = (byte) ((chars[i] & 0xff00) >> 8);
            out[p++] = (byte) (chars[i] & 0xff);
        }
        return p;
    }

    // With a null output buffer only the encoded length is returned.
    public static int encodeToCodePage(char[] chars, int length, byte[] out, int codepage) {
        // A null out buffer selects the counting path, and every codepage value is routed the same
        // way as on the writing path.
        if (out == null) {
            if (codepage == 932 || codepage == 936 || codepage == 949 || codepage == 950) {
                return countWithJavaCharset(chars, length, codepage);
            } else if (codepage == 65001) {
                return countUtf8Bytes(chars, length);
            } else if (codepage == 1200 || codepage == 1201) {
                // Both UTF-16 orders use exactly two bytes per char.
                return length * 2;
            } else {
                return countEncodedWithEntities(chars, length, codepage);
            }
        } else {
            if (codepage == 932 || codepage == 936 || codepage == 949 || codepage == 950) {
                return encodeWithJavaCharset(chars, length, out, codepage);
            } else if (codepage == 65001) {
                return encodeUtf8(chars, length, out);
            } else if (codepage == 1200) {
                return encodeUtf16Le(chars, length, out);
            } else if (codepage == 1201) {
                return encodeUtf16Be(chars, length, out);
            } else {
                return encodeWithEntities(chars, length, out, codepage);
            }
        }

    }

    /**
     * Encodes the whole input in one step and then copies the result. The copy throws if out is
     * shorter than the encoded length.
     */
    public static int encodeWithJavaCharset(char[] chars, int length, byte[] out, int codepage) {
        String name = switch (codepage) {
            case 932 -> "Shift_JIS";
            case 936 -> "GBK";
            case 949 -> "EUC-KR";
            case 950 -> "Big5";
            default -> "big5";
        };
        try {
            byte[] data = new String(chars, 0, length).getBytes(name);
            System.arraycopy(data, 0, out, 0, data.length);
            return data.length;
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts by encoding the full input and discarding the bytes, so the count matches
     * encodeWithJavaCharset exactly.
     */
    public static int countWithJavaCharset(char[] buffer, int length, int codepage) {
        String name = switch (codepage) {
            case 932 -> "Shift_JIS";
            case 936 -> "GBK";
            case 949 -> "EUC-KR";
            case 950 -> "Big5";
            default -> "big5";
        };
        try {
            byte[] data = new String(buffer, 0, length).getBytes(name);
            return data.length;
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
        return 0;
    }
}
