package com.obrovex.engbook.forpublic;

public class SelectionRange {
    public int start = -1;
    public int end = -1;
    public int coord = 0;

    /**
     * Text position to convert; oldPoint is where it was before the book changed. shiftHigh and
     * shiftLow carry the source shift of the point as two 32-bit halves.
     */
    public int point = -1;
    public int oldPoint = -1;
    public int shiftHigh = 0;
    public int shiftLow = 0;
}
