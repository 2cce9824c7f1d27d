/*
 * Holds a start position, an end position and a text for one find result.
 */
package com.obrovex.engbook.forpublic;

public class FindResult {
    public int position;
    public int endPosition;
    public String text;
}
