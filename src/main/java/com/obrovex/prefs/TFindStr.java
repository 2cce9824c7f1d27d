/*
 * Mutable holder for one list of strings, which the constructor creates empty and non-null.
 */
package com.obrovex.prefs;

import java.util.ArrayList;

public class TFindStr {
    public ArrayList<String> str;

    public TFindStr() {
        str = new ArrayList<>();
    }
}
