/*
 * Converts UTF-16 char arrays into bytes for a chosen code page and returns the byte count. Each
 * encoder has a *_test twin that walks the same input and returns only the length, so callers size
 * dest first and then fill it; wide2byte0 and wide2utf8 choose between the two by whether dest is
 * null. Code pages 1200 and 1201 give UTF-16 in two byte orders, 65001 gives UTF-8, and 936, 949,
 * 950 and 932 go through JDK charsets. Any other number is treated as a single-byte page whose
 * upper half comes from AlUnicode.getDataCP.
 */
package com.obrovex.engbook.unicode;

import java.io.UnsupportedEncodingException;

public class AlUnicodeSave {
    /**
     * Encodes src into a single-byte code page. A character with no byte there is written as
     * "&#x<lowercase hex>;", so U+4E2D becomes the 8 bytes "&#x4e2d;". dest must hold the count
     * that char2ansi_test returns.
     */
    public static int char2ansi (char [] src, int len, byte [] dest, int cp) {
        int res = 0;
        int i;

        // Lookup from every char value to its output byte, where the value 1 marks a char the code
        // page cannot hold; ASCII maps to itself and everything else starts out unmappable.
        byte[] mapping = new byte[65536];

        for (i = 0; i < 128; i++)
            mapping[i] = (byte) i;
        for (i = 128; i < 65536; i++)
            mapping[i] = 1;

        char[] data2 = AlUnicode.getDataCP(cp);

        // data2[i] is read as the char for byte i + 128, so if data2[0] is U+0402 that char is
        // written as byte 0x80; when two entries name the same char, the later one wins.
        for (i = 0; i < 128; i++)
            mapping[data2[i]] = (byte) (i + 128);

        for (i = 0; i < len; i++) {
            if (mapping[src[i]] == 1) {
                dest[res++] = '&';
                dest[res++] = '#';
                dest[res++] = 'x';
                // toHexString drops leading zeros, so U+00E9 gives "e9" and a 6-byte escape.
                String hex = Integer.toHexString(src[i]);
                for (int ii = 0; ii < hex.length(); ii++)
                    dest[res++] = (byte) hex.charAt(ii);
                dest[res++] = ';';
            } else {
                dest[res++] = mapping[src[i]];
            }
        }

        return res;
    }

    /**
     * Builds the same table as char2ansi and counts instead of writing: an escaped char costs 4
     * bytes for "&#x" and ";" plus its hex digits, and any other char costs 1.
     */
    public static int char2ansi_test (char [] src, int len, int cp) {
        int res = 0;
        int i;


        byte[] mapping = new byte[65536];

        for (i = 0; i < 128; i++)
            mapping[i] = (byte) i;
        for (i = 128; i < 65536; i++)
            mapping[i] = 1;


        char[] data2 = AlUnicode.getDataCP(cp);

        for (i = 0; i < 128; i++)
            mapping[data2[i]] = (byte) (i + 128);

        for (i = 0; i < len; i++) {
            if (mapping[src[i]] == 1)
                res = res + 4 + Integer.toHexString(src[i]).length();
            else
                res++;
        }
        return res;
    }

    /**
     * dest needs the count char2utf8_test returns. Only a high surrogate directly followed by a
     * low one is joined into 4 bytes; an unpaired surrogate takes the 3-byte branch like any char
     * at or above U+0800.
     */
    public static int char2utf8( char src[], int src_size, byte dest[]) {
        int pdest = 0;
        for (int si = 0; si < src_size; si++) {
            if (src[si] >= 0xd800 && src[si] <= 0xdbff && si+1 < src_size && src[si+1] >= 0xdc00 && src[si+1] <= 0xdfff) {
                // D83D DE00 gives (0x3D << 10) + 0x200 + 0x10000 = 0x1F600, which is written as F0
                // 9F 98 80.
                int uc = ( src[si] - 0xd800 << 10 ) + ( src[si+1] - 0xdc00 ) + 0x10000;
                dest[pdest++] = (byte) ((uc >> 18 & 0x07) | 0xf0 );
                dest[pdest++] = (byte) ((uc >> 12 & 0x3f )| 0x80 );
                dest[pdest++] = (byte) ((uc >>  6 & 0x3f )| 0x80 );
                dest[pdest++] = (byte) ((uc       & 0x3f )| 0x80 );
                si++;
            } else if (src[si] >= 0x0800 ) {
                dest[pdest++] = (byte) (((src[si] >> 12) & 0x0f) | 0xe0);
                dest[pdest++] = (byte) (((src[si] >>  6) & 0x3f) | 0x80);
                dest[pdest++] = (byte) (((src[si]      ) & 0x3f) | 0x80);
            } else if (src[si] >= 0x80) {
                dest[pdest++] = (byte) (((src[si] >>  6) & 0x1f) | 0xc0);
                dest[pdest++] = (byte) (((src[si]      ) & 0x3f) | 0x80);
            } else {
                dest[pdest++] = (byte) src[si];
            }
        }
        return pdest;
    }

    /**
     * Uses the same branch tests as char2utf8, so its count matches the bytes that method writes.
     */
    public static int char2utf8_test (char [] src, int len) {
        int res = 0;
        for (int si = 0; si < len; si++) {
            if (src[si] >= 0xd800 && src[si] <= 0xdbff && si+1 < len && src[si+1] >= 0xdc00 && src[si+1] <= 0xdfff) {
                res = res + 4;
                si++;
            } else if (src[si] >= 0x0800)
                res = res + 3;
            else if (src[si] >= 0x80)
                res = res + 2;
            else
                res++;
        }
        return res;
    }

    /**
     * Code page 1200 layout: two bytes per char, low byte first, 2 * len in all.
     */
    public static int char2w1200 (char [] src, int len, byte [] dest) {
        int res = 0;
        for (int i = 0; i < len; i++) {
            dest[res++] = (byte) (src[i] & 0xff);
            dest[res++] = (byte) ((src[i] & 0xff00) >> 8);
        }
        return res;
    }

    /**
     * Same as char2w1200 with the high byte first.
     */
    public static int char2w1201 (char [] src, int len, byte [] dest) {
        int res = 0;
        for (int i = 0; i < len; i++) {
            dest[res++] = (byte) ((src[i] & 0xff00) >> 8);
            dest[res++] = (byte) (src[i] & 0xff);
        }
        return res;
    }

    /**
     * With a null dest only the needed length comes back; otherwise dest is filled and the written
     * count returned.
     */
    public static int wide2byte0 (char [] src, int len, byte [] dest, int codepage) {
        switch (codepage) {
            case 1200:
            case 1201:
                return (dest == null) ? len * 2 : (codepage == 1200) ? char2w1200(src, len, dest) : char2w1201(src, len, dest);
            case 65001:
                return (dest == null) ? char2utf8_test(src, len) : char2utf8(src, len,  dest);
            case 936:
            case 949:
            case 950:
            case 932:
                return (dest == null) ? wide2chinese_test(src, len, codepage) : wide2chinese(src, len, dest, codepage);
            default:
                return (dest == null) ? char2ansi_test(src, len, codepage) : char2ansi(src, len, dest, codepage);
        }
    }

    /**
     * The initial "big5" applies only to a cp outside the four cases. On an unsupported charset it
     * prints the trace and returns 0 with dest untouched. dest must hold the whole encoding or
     * arraycopy throws.
     */
    public static int wide2chinese(char [] src, int len, byte [] dest, int cp) {
        String enc = "big5";

        switch (cp) {
            case 936: enc = "GBK"; break;
            case 950: enc = "Big5"; break;
            case 932: enc = "Shift_JIS"; break;
            case 949: enc = "EUC-KR"; break;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(src, 0, len);

        byte[] encoded = new byte[0];
        try {
            encoded = sb.toString().getBytes(enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
        System.arraycopy( encoded, 0, dest, 0, encoded.length );
        return encoded.length;
    }

    /**
     * Encodes exactly as wide2chinese and keeps only the length, so the text is encoded twice when
     * sizing and then writing.
     */
    public static int wide2chinese_test(char [] src, int len, int cp) {
        int res = 0;
        String enc = "big5";

        switch (cp) {
            case 936: enc = "GBK"; break;
            case 950: enc = "Big5"; break;
            case 932: enc = "Shift_JIS"; break;
            case 949: enc = "EUC-KR"; break;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(src, 0, len);

        try {
            byte[] encoded = sb.toString().getBytes(enc);
            res = encoded.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
        return res;
    }

    public static int wide2utf8 (char [] src, int len, byte [] dest) {
        return (dest == null) ? char2utf8_test(src, len) : char2utf8(src, len, dest);
    }
}
