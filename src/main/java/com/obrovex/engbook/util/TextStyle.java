package com.obrovex.engbook.util;

/**
 * The style the page renderer draws with: the style flag bits and the font height in pixels.
 */
public class TextStyle {
    public long flags;
    public int fontHeight;
}
