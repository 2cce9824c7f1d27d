/*
 * Sizes an AlBitmap's ARGB_8888 bitmap and canvas to a requested area rounded up to multiples of
 * four. It reallocates only when the rounded size changes, and also offers a power-of-two rounding
 * helper.
 */
package com.obrovex.engbook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.Counters;

public class BitmapUtils {

  public static boolean ensureSize(AlBitmap b, int realWidth, int realHeight, Counters counters) {
    return ensureSizeAligned(b, realWidth, realHeight, counters, 0);
  }

  public static boolean ensureSizeAligned(AlBitmap b, int realWidth, int realHeight, Counters counters, int pagesCount) {
    // round both sides up to a multiple of 4
    int wpad = ((realWidth + 3) & 0xfffc);
    int hpad = ((realHeight + 3) & 0xfffc);

    if (b.width == wpad && b.height == hpad)
      return true;

    b.width = wpad;
    b.height = hpad;

    if (b.bmp != null) {
      b.bmp.recycle();
      b.bmp = null;
      b.canvas = null;
      System.gc();
    }

    b.bmp = null;
    b.canvas = null;
    // A zero side leaves no bitmap but still reports success, with the rounded size stored.
    if ((realWidth == 0) || (realHeight == 0))
      return true;

    if (counters != null)
      counters.count += 1;

    try {
      b.bmp = Bitmap.createBitmap(wpad, hpad, Bitmap.Config.ARGB_8888);
      b.canvas = new Canvas(b.bmp);
    } catch (Exception | OutOfMemoryError e) {
      b.bmp = null;
      b.canvas = null;
    }

    if (b.bmp != null && b.canvas != null) {
      b.textPages = 0;
      b.textSide = 0;
      b.textBottom = b.textTop = 0;
      return true;
    } else {
      if (b.bmp != null)
        b.bmp.recycle();

      b.bmp = null;
      b.canvas = null;
      System.gc();
      // Zeroing the size stops the early-return check from matching, so the next call with a
      // nonzero size retries the allocation.
      b.width = 0;
      b.height = 0;
      return false;
    }
  }

  public static int nextPowerOfTwo(int x) {
    // Smears the highest set bit of x-1 downward, then adds one: 5 gives 8, and 8 stays 8.
    --x;
    x |= x >> 1;
    x |= x >> 2;
    x |= x >> 4;
    x |= x >> 8;
    x |= x >> 16;
    return x + 1;
  }

}
