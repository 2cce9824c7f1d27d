package com.obrovex.engbook.forpublic;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A page or skin bitmap with the canvas drawing into it. shtamp and marker identify what is drawn,
 * so a changed pair means the picture changed.
 */
public class AlBitmap {
    public Bitmap bmp = null;
    public Canvas canvas = null;
    /**
     * The skin bitmap as loaded, before premultiplying, when one was kept for nine-patch parsing.
     */
    public Bitmap skinNonPremul = null;
    public int width = 0;
    public int height = 0;
    public int shtamp = 0;
    public int marker = 0;
    /**
     * Empty space above the first and below the last text line, one entry per column.
     */
    public final int[] spaceBefore = new int[2];
    public final int[] spaceAfter = new int[2];
    public int textTop = 0;
    public int textBottom = 0;
    public int textSide = 0;
    public int textPages = 0;
}
