/*
 * Plain holder of a char array plus start and length.
 */
package com.obrovex.book.format;

public class TextBuffer {
    public int start = 0;
    public int length = 0;
    public char[] chars = null;
}
