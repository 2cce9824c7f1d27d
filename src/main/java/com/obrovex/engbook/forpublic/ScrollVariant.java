package com.obrovex.engbook.forpublic;

/**
 * A stop for smooth scrolling: the text position there, its pixel shift and the roll time to it.
 */
public class ScrollVariant {
    public int pos;
    public int shift;
    public int time;
}
