package com.obrovex.engbook.util;

public class AlOneTableCell {
    public int start;

    public int width;
    public int height;
    public int left;

    public int stop;

    public boolean isFull;

    public long textSize;

    public int rowspan;
    public int colspan;

    /**
     * Resets only start, and sets both spans to 1. Size, stop, isFull and textSize keep their old
     * values.
     */
    public void clear(int start) {
        this.start = start;
        rowspan = 1;
        colspan = 1;
    }
}
