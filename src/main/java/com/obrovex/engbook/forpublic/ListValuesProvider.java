package com.obrovex.engbook.forpublic;

/**
 * The code pages a book can be reopened in, for the settings list: names and the matching code
 * page numbers, in the same order.
 */
public class ListValuesProvider {
    private static final int[] CODE_PAGES = {
            65001, 1200, 1201,
            1250, 1251, 1252, 1253, 1254, 1255, 1256, 1257, 1258,
            866, 20866, 21866, 10000, 10007, 874,
            28591, 28592, 28593, 28594, 28595, 28596, 28597, 28598, 28599, 28603, 28605,
            932, 936, 949, 950
    };

    private static final String[] CODE_PAGE_NAMES = {
            "UTF-8", "UTF-16LE", "UTF-16BE",
            "windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254",
            "windows-1255", "windows-1256", "windows-1257", "windows-1258",
            "IBM866", "KOI8-R", "KOI8-U", "MacRoman", "MacCyrillic", "windows-874",
            "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5", "ISO-8859-6",
            "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "ISO-8859-13", "ISO-8859-15",
            "Shift_JIS", "GBK", "EUC-KR", "Big5"
    };

    public static String[] getCodePageNames() {
        return CODE_PAGE_NAMES.clone();
    }

    public static int[] getCodePageValues() {
        return CODE_PAGES.clone();
    }
}
