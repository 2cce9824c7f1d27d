package com.obrovex.text;

import com.obrovex.engbook.forpublic.IntHolder;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static character classes, the case folding used by searches and sort keys, and the tables of
 * the single-byte code pages (the upper 128 bytes, built from the platform's charsets).
 */
public class CharClass {

    public static boolean isLetter(char ch) {
        return Character.isLetter(ch);
    }

    public static boolean isLetterOrDigit(char ch) {
        return Character.isLetterOrDigit(ch);
    }

    public static boolean isDigit(char ch) {
        return Character.isDigit(ch);
    }

    public static boolean isHexDigit(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
    }

    // control chars and the Unicode space separators (NBSP included)
    public static boolean isSpace(char ch) {
        return ch <= ' ' || Character.isSpaceChar(ch);
    }

    // Unicode separators only (Zs, Zl, Zp)
    public static boolean isSeparator(char ch) {
        return Character.isSpaceChar(ch);
    }

    public static boolean isPunctuation(char ch) {
        switch (Character.getType(ch)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
        }
        return false;
    }

    public static boolean isSymbol(char ch) {
        switch (Character.getType(ch)) {
            case Character.MATH_SYMBOL:
            case Character.CURRENCY_SYMBOL:
            case Character.MODIFIER_SYMBOL:
            case Character.OTHER_SYMBOL:
                return true;
        }
        return false;
    }

    public static boolean isCombiningMark(char ch) {
        switch (Character.getType(ch)) {
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.COMBINING_SPACING_MARK:
                return true;
        }
        return false;
    }

    // a letter, digit or combining mark: a char that belongs to a word
    public static boolean isWordChar(char ch) {
        return Character.isLetterOrDigit(ch) || isCombiningMark(ch);
    }

    /**
     * Chars that a CSS selector keeps as syntax ('.', '>', '+', '*', ':', ',' ...): everything
     * above a space that cannot be part of a tag or class name.
     */
    public static boolean isSelectorChar(char ch) {
        return ch > ' ' && !Character.isLetterOrDigit(ch) && ch != '-' && ch != '_';
    }

    public static boolean isLatinLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    // chars of a named entity such as &nbsp;
    public static boolean isEntityChar(char ch) {
        return isLatinLetter(ch) || (ch >= '0' && ch <= '9');
    }

    // the first char of a CSS number
    public static boolean isNumberStart(char ch) {
        return (ch >= '0' && ch <= '9') || ch == '.';
    }

    // kept in a file name made from a title
    public static boolean isFileNameChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == ' ' || ch == '-' || ch == '_';
    }

    public static boolean isHyphenMark(char ch) {
        return ch == '-' || ch == '\u00ad' || (ch >= '\u2010' && ch <= '\u2014');
    }

    // a word may be broken after these without adding a hyphen
    public static boolean isBreakChar(char ch) {
        return ch == '-' || ch == '\u00ad' || ch == '\u2010' || (ch >= '\u2012' && ch <= '\u2015');
    }

    // chars that glue their neighbours: letters, digits and the non-breaking spaces and hyphen
    public static boolean isNoBreak(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '\u00a0' || ch == '\u2007' || ch == '\u202f'
                || ch == '\u2011' || ch == '\u2060' || ch == '\ufeff';
    }

    public static boolean isWordBreak(char ch) {
        return isSpace(ch) || isPunctuation(ch) || isSymbol(ch);
    }

    public static boolean isRtlLetter(char ch) {
        byte d = Character.getDirectionality(ch);
        return d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static boolean isLtrLetter(char ch) {
        return Character.getDirectionality(ch) == Character.DIRECTIONALITY_LEFT_TO_RIGHT;
    }

    // CJK ideographs, kana, hangul, CJK punctuation and the fullwidth forms
    public static boolean isCjk(char ch) {
        return (ch >= '\u2e80' && ch <= '\u9fff') || (ch >= '\uac00' && ch <= '\ud7af')
                || (ch >= '\uf900' && ch <= '\ufaff') || (ch >= '\ufe30' && ch <= '\ufe4f')
                || (ch >= '\uff00' && ch <= '\uffef');
    }

    private static final String NO_BREAK_BEFORE = ")]}!,.:;?\u00bb\u2019\u201d\u2026\u2025\u3001\u3002\u3005\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u3019\u301b\u301e\u301f"
            + "\u303b\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u309b\u309c\u309d\u309e\u30a0\u30a1\u30a3\u30a5\u30a7\u30a9"
            + "\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u30fb\u30fc\u30fd\u30fe\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb"
            + "\u31fc\u31fd\u31fe\u31ff\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff60\uff61\uff63\uff64\uff65\uff9e\uff9f";

    private static final String NO_BREAK_AFTER = "([{\u00ab\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u3018\u301a\u301d\uff08\uff3b\uff5b\uff5f\uff62";

    // may not start a line (closing brackets, small kana, CJK full stops...)
    public static boolean isNoBreakBefore(char ch) {
        return NO_BREAK_BEFORE.indexOf(ch) != -1;
    }

    // may not end a line (opening brackets and quotes)
    public static boolean isNoBreakAfter(char ch) {
        return NO_BREAK_AFTER.indexOf(ch) != -1;
    }

    // a CJK char before which a line may break
    public static boolean isCjkBreakable(char ch) {
        return isCjk(ch) && !isNoBreakBefore(ch);
    }

    /**
     * Runs of these are measured as a whole string, because their width depends on their
     * neighbours: combining marks, joiners, surrogates and the shaped scripts (Arabic, Syriac,
     * Indic, Thai, Lao, Tibetan, Myanmar, Khmer).
     */
    public static boolean isEcaChar(char ch) {
        return (ch >= '\u0600' && ch <= '\u08ff') || (ch >= '\u0900' && ch <= '\u0dff')
                || (ch >= '\u0e00' && ch <= '\u0fff') || (ch >= '\u1000' && ch <= '\u109f')
                || (ch >= '\u1780' && ch <= '\u17ff') || ch == '\u200c' || ch == '\u200d'
                || (ch >= '\ud800' && ch <= '\udfff') || (ch >= '\ufb50' && ch <= '\ufdff')
                || (ch >= '\ufe70' && ch <= '\ufeff') || isCombiningMark(ch);
    }

    // TTS reads "1 ." as a number, "1." as an ordinal
    public static boolean needsSpaceBeforeDot(char ch) {
        return ch >= '0' && ch <= '9';
    }

    // several words go to a translator, a single word to a dictionary
    public static boolean needsTranslation(String text) {
        if (text == null) return false;
        String t = text.trim();
        for (int i = 0; i < t.length(); i++)
            if (isSpace(t.charAt(i))) return true;
        return false;
    }

    public static char toUpper(char ch) {
        return Character.toUpperCase(ch);
    }

    public static char toLower(char ch) {
        return Character.toLowerCase(ch);
    }

    /**
     * Upper-cases char by char, so the result has the length of s (null gives ""). Searches compare
     * this form of the query with the same form of the stored text.
     */
    public static String toSearchUpper(String s) {
        if (s == null) return "";
        char[] a = s.toCharArray();
        for (int i = 0; i < a.length; i++)
            a[i] = Character.toUpperCase(a[i]);
        return new String(a);
    }

    // lower-case counterpart of toSearchUpper
    public static String toLowerSearch(String s) {
        if (s == null) return "";
        char[] a = s.toCharArray();
        for (int i = 0; i < a.length; i++)
            a[i] = Character.toLowerCase(a[i]);
        return new String(a);
    }

    /**
     * Key for sorting and filtering lists: lower case, with ё folded to е so that it sorts and
     * matches inside е, as the Russian alphabet orders it.
     */
    public static String normalize(String s) {
        if (s == null) return "";
        char[] a = s.toCharArray();
        for (int i = 0; i < a.length; i++) {
            char c = Character.toLowerCase(a[i]);
            if (c == '\u0451') c = '\u0435';
            a[i] = c;
        }
        return new String(a);
    }

    // the char that a CSS name hashes with: names are case-insensitive
    public static int charHash(char ch) {
        return Character.toLowerCase(ch);
    }

    // first letter or digit of an upper-cased title, '*' when there is none
    public static int firstLetter(String upper) {
        if (upper != null)
            for (int i = 0; i < upper.length(); i++) {
                char c = upper.charAt(i);
                if (Character.isLetterOrDigit(c))
                    return c;
            }
        return '*';
    }

    // sort key of a first letter: code order, with Ё right after Е
    public static int sortOrder(char ch) {
        if (ch == '\u0401') return ('\u0415' << 1) | 1;
        return ch << 1;
    }

    // "HTTP://Host" is checked as "http://host"
    public static String prepareUrl(String url) {
        return url == null ? "" : url.trim().toLowerCase(Locale.ROOT);
    }

    // "ru" gives the language's name in the user's locale
    public static String getLanguageName(String code) {
        String name = new Locale(code).getDisplayLanguage();
        return name == null || name.length() == 0 ? code : name;
    }

    private static final char[] CP1252_80 = {
            '\u20ac', '\u0081', '\u201a', '\u0192', '\u201e', '\u2026', '\u2020', '\u2021',
            '\u02c6', '\u2030', '\u0160', '\u2039', '\u0152', '\u008d', '\u017d', '\u008f',
            '\u0090', '\u2018', '\u2019', '\u201c', '\u201d', '\u2022', '\u2013', '\u2014',
            '\u02dc', '\u2122', '\u0161', '\u203a', '\u0153', '\u009d', '\u017e', '\u0178'
    };

    /**
     * A numeric character reference as HTML reads it: 0x80-0x9F are taken as windows-1252, and
     * 0, surrogates and values past U+FFFF become U+FFFD.
     */
    public static int normalizeCode(int code) {
        if (code >= 0x80 && code <= 0x9f) return CP1252_80[code - 0x80];
        if (code <= 0 || code > 0xffff || (code >= 0xd800 && code <= 0xdfff)) return 0xfffd;
        return code;
    }

    // ---------------------------------------------------------------- code pages

    private static final HashMap<Integer, char[]> tables = new HashMap<>();

    // Charset names of the single-byte code pages, tried in order.
    private static String[] charsetNames(int cp) {
        switch (cp) {
            case 20866: return new String[]{"KOI8-R"};
            case 21866: return new String[]{"KOI8-U"};
            case 10000: return new String[]{"x-MacRoman", "macintosh"};
            case 10007: return new String[]{"x-MacCyrillic", "x-mac-cyrillic"};
            case 874: return new String[]{"x-windows-874", "windows-874", "TIS-620"};
            case 28603: return new String[]{"ISO-8859-13"};
            case 28605: return new String[]{"ISO-8859-15"};
        }
        if (cp >= 1250 && cp <= 1258) return new String[]{"windows-" + cp};
        if (cp >= 28591 && cp <= 28599) return new String[]{"ISO-8859-" + (cp - 28590)};
        if (cp >= 437 && cp <= 869) return new String[]{"IBM" + cp, "cp" + cp, "x-IBM" + cp};
        return new String[0];
    }

    private static Charset findCharset(String[] names) {
        for (String n : names) {
            try {
                if (Charset.isSupported(n)) return Charset.forName(n);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * The chars of bytes 0x80-0xFF of a single-byte code page: entry i is byte i + 128. Bytes the
     * page leaves undefined give U+FFFD. An unknown or multi-byte code page gives the
     * windows-1252 table.
     */
    public static char[] getCharTable(int cp) {
        synchronized (tables) {
            char[] t = tables.get(cp);
            if (t != null) return t;

            Charset cs = findCharset(charsetNames(cp));
            if (cs == null) {
                t = cp == 1252 ? null : getCharTable(1252);
                if (t != null) {
                    tables.put(cp, t);
                    return t;
                }
                cs = Charset.forName("ISO-8859-1");
            }

            t = new char[128];
            CharsetDecoder d = cs.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE)
                    .replaceWith("\ufffd");
            for (int i = 0; i < 128; i++) {
                try {
                    CharBuffer r = d.decode(ByteBuffer.wrap(new byte[]{(byte) (i + 128)}));
                    t[i] = r.length() == 1 ? r.get(0) : '\ufffd';
                } catch (Exception e) {
                    t[i] = '\ufffd';
                }
            }
            tables.put(cp, t);
            return t;
        }
    }

    // a code page number that the readers can decode, or -1
    public static int codePageFromNumber(char number) {
        switch (number) {
            case 65001:
            case 1200:
            case 1201:
            case 932:
            case 936:
            case 949:
            case 950:
                return number;
        }
        return findCharset(charsetNames(number)) != null ? number : -1;
    }

    /**
     * Code page of a charset name ("windows-1251", "koi8-r", "utf-8" ...), or -1. With
     * contentType the text is a whole content attribute ("text/html; charset=koi8-r") and only the
     * part after "charset=" counts.
     */
    public static int parseCodePage(StringBuilder sb, boolean contentType) {
        String s = sb.toString().trim().toLowerCase(Locale.ROOT);
        if (contentType) {
            int i = s.indexOf("charset=");
            if (i == -1) return -1;
            s = s.substring(i + 8);
            int e = 0;
            while (e < s.length() && s.charAt(e) != ';' && !isSpace(s.charAt(e))) e++;
            s = s.substring(0, e);
        }
        s = s.replace("\"", "").replace("'", "").trim();

        switch (s) {
            case "utf-8": case "utf8": return 65001;
            case "utf-16": case "utf-16le": return 1200;
            case "utf-16be": return 1201;
            case "koi8-r": case "koi8r": case "koi8": return 20866;
            case "koi8-u": case "koi8u": return 21866;
            case "shift_jis": case "shift-jis": case "sjis": case "windows-31j": case "ms932": return 932;
            case "gb2312": case "gbk": case "gb18030": case "x-gbk": return 936;
            case "euc-kr": case "ks_c_5601-1987": case "uhc": case "ms949": return 949;
            case "big5": case "big5-hkscs": case "ms950": return 950;
            case "us-ascii": case "ascii": return 1252;
            case "macintosh": case "x-mac-roman": return 10000;
            case "x-mac-cyrillic": return 10007;
        }

        int num = -1;
        if (s.startsWith("windows-")) num = parseNumber(s, 8);
        else if (s.startsWith("x-cp")) num = parseNumber(s, 4);
        else if (s.startsWith("cp")) num = parseNumber(s, 2);
        else if (s.startsWith("ibm")) num = parseNumber(s, 3);
        else if (s.startsWith("iso-8859-")) {
            num = parseNumber(s, 9);
            if (num > 0) num += 28590;
        } else if (s.startsWith("iso8859-")) {
            num = parseNumber(s, 8);
            if (num > 0) num += 28590;
        }
        if (num <= 0 || num > 0xffff) return -1;
        return codePageFromNumber((char) num);
    }

    private static int parseNumber(String s, int from) {
        int n = 0;
        if (from >= s.length()) return -1;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return -1;
            n = n * 10 + (c - '0');
            if (n > 0xffff) return -1;
        }
        return n;
    }

    /**
     * Decodes one char of buf at pos.value in code page cp and moves pos past it: UTF-8 (65001),
     * UTF-16 LE/BE (1200/1201), the double-byte pages 932, 936, 949, 950, else a single-byte page.
     * A sequence cut by the end of buf, or a char past U+FFFF, gives U+FFFD.
     */
    public static char nextChar(int cp, byte[] buf, IntHolder pos) {
        int len = buf.length;
        int b = buf[pos.value++] & 0xff;

        switch (cp) {
            case 65001: {
                if (b < 0x80) return (char) b;
                int extra;
                int code;
                if ((b & 0xe0) == 0xc0) { extra = 1; code = b & 0x1f; }
                else if ((b & 0xf0) == 0xe0) { extra = 2; code = b & 0x0f; }
                else if ((b & 0xf8) == 0xf0) { extra = 3; code = b & 0x07; }
                else return '\ufffd';
                while (extra-- > 0) {
                    if (pos.value >= len || (buf[pos.value] & 0xc0) != 0x80) return '\ufffd';
                    code = (code << 6) | (buf[pos.value++] & 0x3f);
                }
                return code > 0xffff ? '\ufffd' : (char) code;
            }
            case 1200:
                if (pos.value >= len) return '\ufffd';
                return (char) (b | ((buf[pos.value++] & 0xff) << 8));
            case 1201:
                if (pos.value >= len) return '\ufffd';
                return (char) ((b << 8) | (buf[pos.value++] & 0xff));
            case 932:
                if (b < 0x80) return (char) b;
                if (b >= 0xa1 && b <= 0xdf) return (char) (b + 0xfec0);
                if (pos.value >= len) return '\ufffd';
                {
                    int t = buf[pos.value++] & 0xff;
                    char c = '\0';
                    if (t >= 0x40 && t <= 0xfc) {
                        try {
                            c = ShiftJisMapper.toUnicode((char) b, (char) t);
                        } catch (RuntimeException ignored) {
                        }
                    }
                    return c == '\0' ? '\ufffd' : c;
                }
            case 936:
            case 949:
            case 950:
                if (b < 0x80) return (char) b;
                if (b == 0x80 && cp == 936) return '\u20ac';
                if (b == 0x80 || b == 0xff || pos.value >= len) return '\ufffd';
                {
                    char t = (char) (buf[pos.value++] & 0xff);
                    char c;
                    if (cp == 936) c = GbkDecoder.decode((char) b, t);
                    else if (cp == 949) c = UhcDecoder.decode((char) b, t);
                    else c = Big5Decoder.decode((char) b, t);
                    return c == '\0' ? '\ufffd' : c;
                }
        }

        if (b < 0x80) return (char) b;
        return getCharTable(cp)[b - 0x80];
    }
}
