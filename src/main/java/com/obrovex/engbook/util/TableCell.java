package com.obrovex.engbook.util;

public class TableCell {
    public int start;

    public long width;
    public int height;
    public int left;

    public int end;

    public boolean isFull;

    public long textSize;

    public int rowSpan;
    public int colSpan;

    /**
     * Resets only start, and sets both spans to 1. Size, end, isFull and textSize keep their old
     * values.
     */
    public void init(int start) {
        this.start = start;
        rowSpan = 1;
        colSpan = 1;
    }
}
