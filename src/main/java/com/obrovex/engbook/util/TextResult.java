/*
 * Plain holder whose text, count, lines and attributes start as null or zero.
 */
package com.obrovex.engbook.util;

import java.util.ArrayList;

public class TextResult {
    public String text = null;
    public int    count = 0;
    public ArrayList<String> lines = null;
    public AlOneFont attributes = null;
}
