package com.obrovex.engbook.unicode;

import com.obrovex.text.CharClass;

/**
 * The character classes under the names the library and the older format code use. They are
 * CharClass's: the same-named ones are inherited, the others hand on to it.
 */
public class AlUnicode extends CharClass {

    public static String toUpper(String s) {
        return toSearchUpper(s);
    }

    public static String toLower(String s) {
        return toLowerSearch(s);
    }

    public static char[] getDataCP(int cp) {
        return getCharTable(cp);
    }

    public static String getStringForAlphabeticSort1(String s) {
        return normalize(s);
    }

    public static int getFirstLetterForLibrary(String upper) {
        return firstLetter(upper);
    }

    public static int getFirstLetterForSortLibrary(char ch) {
        return sortOrder(ch);
    }
}
