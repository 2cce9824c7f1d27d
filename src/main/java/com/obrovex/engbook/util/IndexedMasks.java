/*
 * Fixed storage for fifteen long masks, sixteen int indices and a count.
 */
package com.obrovex.engbook.util;

public class IndexedMasks {
    public long[]   masks = new long[15];
    public int[]    indices = new int[16];
    public int      count;
}
