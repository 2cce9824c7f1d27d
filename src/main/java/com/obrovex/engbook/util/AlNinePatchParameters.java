/*
 * Holds the measurements of a nine-patch image as plain public fields with no logic: start
 * offsets, fixed, previous and stretch sizes, per-axis integer lists with counts, and four
 * margins.
 */
package com.obrovex.engbook.util;

import java.util.ArrayList;

public class AlNinePatchParameters {
    public int multiplier = -1;

    public int initX;
    public int initY;

    public int stableWidth;
    public int stableHeight;

    public int prevWidth;
    public int prevHeight;

    public int stretchWidth;
    public int stretchHeight;

    /**
     * These lists are final, so callers add and clear entries in place.
     */
    public final ArrayList<Integer> inX = new ArrayList<>();
    public final ArrayList<Integer> inY = new ArrayList<>();

    public final ArrayList<Integer> outX = new ArrayList<>();
    public final ArrayList<Integer> outY = new ArrayList<>();

    public int countX;
    public int countY;

    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
}
