/*
 * Tests whether drawn content comes out dark and, if so, lightens later frames. In order,
 * prepareBeforeDraw swaps in a cleared bitmap canvas, the caller draws on it, prepareAfterDraw
 * copies it to the real canvas, scans it and frees it, and clearOnyxColor adds a white wash. All
 * state is static, and each stage ORs progress bits into debugonyx.
 */
package com.obrovex.viscomp.dialogs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.obrovex.mainApp;

public class TestOnyxGrayButtons {
    /**
     * Set when a scan finds a dark pixel; nothing here sets it back to false.
     */
    private static boolean correctResult = false;
    private static Canvas onyxCanvas = null;
    private static Bitmap onyxBitmap = null;
    /**
     * getNeedScan reads and clears it; a too-small view sets it again.
     */
    private static boolean onyxNeedScan = true;

    public static final String onyxSyncObject = "onyxSyncTestOnyxGrayButtons";
    private static int    width, height, bmpWidth, bmpHeight;

    // debugonyx bits record how far the test got, for diagnostics
    public static Canvas prepareBeforeDraw(Canvas main, int _w, int _h) {
        width = _w;
        height = _h;
        if (width <= 4 || height <= 4) {
            onyxNeedScan = true;
            return main;
        }

        mainApp.prefs.intopt.debugonyx = 0x01;
        // Width is rounded up to a multiple of four, e.g. 801 becomes 804.
        bmpWidth = (width + 3) & 0xfffC;
        bmpHeight = height;

        mainApp.prefs.intopt.debugonyx |= 0x02;
        onyxBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        mainApp.prefs.intopt.debugonyx |= 0x04;

        if (onyxBitmap != null) {
            mainApp.prefs.intopt.debugonyx |= 0x08;
            onyxCanvas = new Canvas(onyxBitmap);

            mainApp.prefs.intopt.debugonyx |= 0x10;
            mainApp.prefs.intopt.debugonyx |= 0x20;
            onyxCanvas.drawColor(0x00000000);
            mainApp.prefs.intopt.debugonyx |= 0x40;

            return onyxCanvas;
        } else {
            mainApp.prefs.intopt.debugonyx |= 0x80;
            return main;
        }
    }

    private static void clearAll () {
        mainApp.prefs.intopt.debugonyx |= 0x40000;
        onyxCanvas = null;
        if (onyxBitmap != null) {
            mainApp.prefs.intopt.debugonyx |= 0x80000;
            onyxBitmap.recycle();
            onyxBitmap = null;
            mainApp.prefs.intopt.debugonyx |= 0x100000;
        }
    }

    public static boolean getNeedScan() {
        boolean ret = onyxNeedScan;
        onyxNeedScan = false;
        return ret;
    }

    public static void prepareAfterDraw(Canvas main) {
        mainApp.prefs.intopt.debugonyx |= 0x100;
        if (onyxBitmap != null) {
            mainApp.prefs.intopt.debugonyx |= 0x200;
            main.drawBitmap(onyxBitmap, 0.0f, 0.0f, null);

            mainApp.prefs.intopt.debugonyx |= 0x400;

            // The margin starts at a quarter of the shorter side, at least 4, then shrinks until
            // twice it is below both sides; for 10 by 6 it ends at 2, scanning rows 2-3 and
            // columns 2-7.
            int min = (Math.min(width >> 2, height >> 2));
            if (min < 4)
                min = 4;

            while (width <= min * 2) min--;
            while (height <= min * 2) min--;

            mainApp.prefs.intopt.debugonyx |= 0x800;
            int[] color = new int [bmpWidth];

            mainApp.prefs.intopt.debugonyx |= 0x1000;
            // Tracks the lowest channel of any opaque pixel seen, starting from 255.
            mainApp.prefs.intopt.debugonyx2 = 255;

            // look inside the margins for an opaque pixel with a dark channel
            for (int i = min; i < height - min; i++) {
                onyxBitmap.getPixels(color, 0, width, 0, i, width, 1);
                mainApp.prefs.intopt.debugonyx |= 0x2000;
                for (int j = min; j < width - min; j++) {
                    mainApp.prefs.intopt.debugonyx |= 0x4000;
                    int c = color [j];
                    // Only fully opaque pixels count, so the transparent background is skipped.
                    if (c != 0 && (c & 0xff000000) == 0xff000000) {
                        mainApp.prefs.intopt.debugonyx |= 0x8000;

                        final int r = (c & 0x00ff0000) >> 16;
                        final int g = (c & 0x0000ff00) >> 8;
                        final int b = (c & 0x000000ff);
                        if (mainApp.prefs.intopt.debugonyx2 > r) mainApp.prefs.intopt.debugonyx2 = r;
                        if (mainApp.prefs.intopt.debugonyx2 > g) mainApp.prefs.intopt.debugonyx2 = g;
                        if (mainApp.prefs.intopt.debugonyx2 > b) mainApp.prefs.intopt.debugonyx2 = b;
                        // One channel under 64 is enough, so pure red also counts as dark.
                        if (r < 64 || g < 64 || b < 64) {
                            mainApp.prefs.intopt.debugonyx |= 0x10000;
                            correctResult = true;
                            // With the bitmap freed, prepareAfterDraw does nothing until
                            // prepareBeforeDraw allocates again.
                            clearAll ();
                            return;
                        }
                    }
                }
            }
            mainApp.prefs.intopt.debugonyx |= 0x20000;
            clearAll ();
        }
    }

    public static void clearOnyxColor(Canvas canvas) {
        if (correctResult)
            canvas.drawColor(0x60ffffff, PorterDuff.Mode.ADD);
    }
}
