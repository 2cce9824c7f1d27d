/*
 * Keeps two parallel slots of offsets, limits, char buffers and long buffers, with current
 * selecting which slot is active.
 */
package com.obrovex.book.format;

public class DoubleBuffer {
    public int current = 0;
    public int previous = -1;

    public final int[] offsets = {0, 0};
    public final int[] limits = {-1, -1};
    public final char[][] charBuffers = {null, null};
    public final long[][] longBuffers = {null, null};

    /**
     * Allocates 16384-entry arrays for the current slot only when they are missing, so repeated
     * calls keep the existing contents.
     */
    public final void allocateCurrent() {
        if (charBuffers[current] == null) charBuffers[current] = new char[8192 * 2];
        if (longBuffers[current] == null) longBuffers[current] = new long[8192 * 2];
    }
}
