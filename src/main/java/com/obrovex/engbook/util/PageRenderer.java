/*
 * Renders pages onto an Android Canvas: it measures glyph advances with per-character caches,
 * draws text, hyphenated fragments, underlines, lines and rectangles, lays out backgrounds and
 * nine-patch skins, overlays a clock, and post-processes pixels with gamma and grayscale
 * dithering. configure must run first to set style, scale, background colour, screen mode and the
 * simpleChars table, and clearCache must run before cached widths are read. A page is drawn by
 * calling setTarget, which binds the canvas and target bitmap, then the draw calls, then
 * finishBitmap, which records text bounds, detaches both and may apply gamma. Paints, rectangles,
 * scratch buffers and width caches are fields shared by every call, so one instance serves one
 * drawing sequence at a time.
 */
package com.obrovex.engbook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.Log;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.PageSetup;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;

import java.util.HashMap;
import java.util.Random;

public class PageRenderer {
    private Canvas canvas = null;
    /**
     * Shared width table indexed by UTF-16 code unit, used only for the style key 0x320000; each
     * entry holds a truncated glyph advance, or 0xFFFF for not yet measured, the marker that
     * clearCache writes.
     */
    private final char[] widthCache = new char[65536];
    /**
     * Key of currentCache; 0 means no per-style table is in use, which sends runs to direct
     * measurement.
     */
    private int cacheKey = 0;
    private WidthTable currentCache = null;
    /**
     * Per-style width tables keyed by the masked style flags, capped at 128 entries in
     * fillWidthsCached and emptied by clearCache.
     */
    private final HashMap<Integer, WidthTable> caches = new HashMap<>(16);

    private final Rect destRect = new Rect();
    private final Rect srcRect = new Rect();
    /**
     * Taken from the page setup; it sets the clock text size and the vertical offset and pass
     * count of the wave and zigzag underlines.
     */
    private float scale = 1.f;
    private TextStyle style;
    public final Paint textPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Scratch for single-char and hyphen drawing; with 32 slots, drawHyphenText copies at most 31
     * chars and keeps one slot for the '.'.
     */
    private final char[] textBuffer = new char[32];
    /**
     * Receives per-char advances from getTextWidths, so a directly measured run must not exceed
     * 388 chars.
     */
    private final float[] textWidths = new float[388];
    private int bgColor = 0xffffff;
    /**
     * Marks code units whose Character.getType category allows per-char width caching; configure
     * builds it.
     */
    private final boolean[] simpleChars = new boolean[65536];

    /**
     * Last gamma given to setGamma, after clamping; 10 is the identity level at which
     * applyGammaRegion returns at once.
     */
    private int gammaLevel = 0;
    private final int[] gammaTable = new int[256];
    /**
     * Row scratch shared by applyGammaRegion and applyDither, reallocated only when a wider row is
     * needed, so those passes must not overlap.
     */
    private int[] rowBuffer = null, nextRowBuffer = null;
    /**
     * Bitmap that drawPageRect dithers and gamma-corrects; set by setTarget and cleared by
     * finishBitmap.
     */
    private AlBitmap targetBitmap = null;

    private final boolean enabled = true;

    public PageRenderer() {
    }

    /**
     * Draws a wave underline as one cubic Bezier from startX to endX. With up set, the curve rises
     * from just below the line to it; otherwise it dips by k and ends scale pixels lower.
     * Thickness comes from stacking copies of the path one pixel apart: one copy in color, then kk
     * = round(scale) copies (at least 1) in the opaque colour formed from endY's low 24 bits, then
     * a final copy in color.
     */
    private void drawCurveLine(int startX, int startY, int endX, int endY, int color, boolean up) {
        int k = (style.fontHeight >> 2);

        // Moves the line a quarter of the font height below y, less the display density. The loop
        // that follows shrinks k until six times k fits in the line length, so the curve depth
        // stays within a sixth of its width: fontHeight 24 over 30 pixels gives k 6, then 5.
        startY += (k - mainApp.displayDensity);

        while ((k * 6) > (endX - startX)) k--;
        if (k <= 0) k = 1;


        Path p = new Path();

        p.reset();

        if (up) {
            p.moveTo(startX, (startY + mainApp.displayDensity));
            p.cubicTo(startX, (startY + mainApp.displayDensity), endX, startY + k, endX, startY);
        } else {
            p.moveTo(startX, startY);
            p.cubicTo(startX, (startY - k), endX, (startY + scale), endX, (startY + scale));
        }

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(0);
        linePaint.setColor(color);

        canvas.drawPath(p, linePaint);

        p.offset(0,1);

        // Rounds scale to the nearest whole number of extra one-pixel passes: scale 1.6 gives 2,
        // and anything below 0.5 still gives 1.
        int kk =(int) (scale + 0.5f);
        if (kk < 1)  kk = 1;
        for (int i = 0; i < kk; i++) {
            linePaint.setColor(0xff000000 | endY);
            canvas.drawPath(p, linePaint);
            p.offset(0, 1);
        }
        linePaint.setColor(color);
        canvas.drawPath(p, linePaint);
    }

    /**
     * Draws a straight underline with the same layering as drawCurveLine, but every control point
     * lies on one row, and the pass count follows displayDensity instead of scale. Example:
     * fontHeight 20 and density 2 move y down by 3, then stroke row y in color, rows y+1 and y+2
     * in the endY colour, and row y+3 in color.
     */
    private void drawStraightLine(int startX, int startY, int endX, int endY, int color) {
        int k = (style.fontHeight >> 2);

        startY += (k - mainApp.displayDensity);


        Path p = new Path();

        p.reset();

        p.moveTo(startX, startY);
        p.cubicTo(startX, startY, endX, startY, endX, startY);

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(0);
        linePaint.setColor(color);

        canvas.drawPath(p, linePaint);

        p.offset(0,1);

        int kk =(int) (mainApp.displayDensity + 0.5f);
        if (kk < 1)  kk = 1;

        for (int i = 0; i < kk; i++) {
            linePaint.setColor(0xff000000 | endY);
            canvas.drawPath(p, linePaint);
            p.offset(0, 1);
        }
        linePaint.setColor(color);
        canvas.drawPath(p, linePaint);
    }

    /**
     * With up set, this falls back to drawStraightLine. Otherwise it chains cubic segments of step
     * = half the font height (at least 4 pixels), each with control points k above and k below the
     * line, so every segment makes one S-shaped swing, and the last segment ends exactly at endX.
     * Example: startX 0, endX 25 and step 10 give segments ending at 10, 20 and 25.
     */
    private void drawZigzagLine(int startX, int startY, int endX, int endY, int color, boolean up) {
        if (up)
            drawStraightLine(startX, startY, endX, endY, color);
        else {
            int step = up ? (endX - startX) : (style.fontHeight >> 1);
            int k = (style.fontHeight >> 2);

            if (step < 4) step = 4;
            if (k <= 0) k = 1;

            // Lowers the line by k less scale; the layering passes below also count from scale.
            startY += (k - scale);


            Path p = new Path();

            p.reset();

            p.moveTo(startX, (startY));

            int sx = startX, ex;

            while (sx < endX) {
                ex = sx + step;

                if (ex >= endX)
                    p.cubicTo(sx, (startY - k), endX, (startY), endX, (startY));
                else
                    p.cubicTo(sx, (startY - k), ex, (startY + k), ex, (startY));

                sx = ex;
            }

            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(0);
            linePaint.setColor(color);

            canvas.drawPath(p, linePaint);

            p.offset(0, 1);

            int kk = (int) (scale + 0.5f);
            if (kk < 1) kk = 1;

            for (int i = 0; i < kk; i++) {
                linePaint.setColor(0xff000000 | endY);
                canvas.drawPath(p, linePaint);
                p.offset(0, 1);
            }
            linePaint.setColor(color);
            canvas.drawPath(p, linePaint);
        }
    }

    /**
     * Writes the advance of each char in chars[start, start+count) into widths at the same
     * absolute index. A run comes from a cache only when every char is in simpleChars. The key st
     * is style.flags masked by a fixed constant and cut to 32 bits: key 0x320000 uses the shared
     * widthCache, and other keys use a per-key WidthTable, but only in screen mode. Cached widths
     * are measured one char at a time and stored truncated to a char; everything else is measured
     * as a whole run.
     */
    public final void fillWidthsCached(char[] chars, int start, int count, int[] widths) {
        int y, idx;
        boolean simple = true;
        int st = (int) (style.flags & 0x8000007807ff749bL & 0xFFFFFFFFL);
        for (y = 0; y < count; y++) {
            if (!simpleChars[chars[start + y]]) {
                simple = false;
                break;
            }
        }
        if (simple) {
            if (st == 0x320000) {
                for (y = 0; y < count; y++) {
                    idx = start + y;
                    // A hit skips getTextWidths; on a miss the single char is measured and stored
                    // for later runs.
                    if (widthCache[chars[idx]] == (char) 0xFFFF) {
                        textPaint.getTextWidths(chars, idx, 1, textWidths);
                        widthCache[chars[idx]] = (char) textWidths[0];
                    }
                    widths[idx] = widthCache[chars[idx]];
                }
                return;
            } else if (screenMode) {
                // Looks the table up again only when the key changes or no table is current. Once
                // 128 tables exist, no new one is made, and setting cacheKey to 0 sends this run
                // to direct measurement.
                if (this.cacheKey != st || currentCache == null) {
                    currentCache = caches.get(st);
                    this.cacheKey = st;
                    if (currentCache == null) {
                        if (caches.size() < 128) {
                            currentCache = new WidthTable();
                            for (y = 0; y <= 65535; y++) {
                                currentCache.widths[y] = (char) 0xFFFF;
                            }
                            caches.put(st, currentCache);
                        } else {
                            this.cacheKey = 0;
                        }
                    }
                }
                // When the key itself is 0, this test also fails, so such runs are measured
                // directly.
                if (this.cacheKey != 0) {
                    for (y = 0; y < count; y++) {
                        idx = start + y;
                        if (currentCache.widths[chars[idx]] == (char) 0xFFFF) {
                            textPaint.getTextWidths(chars, idx, 1, textWidths);
                            currentCache.widths[chars[idx]] = (char) textWidths[0];
                        }
                        widths[idx] = currentCache.widths[chars[idx]];
                    }
                    return;
                }
            }
        }
        // Direct path: one getTextWidths call for the whole run, with each float advance truncated
        // to int.
        textPaint.getTextWidths(chars, start, count, textWidths);
        for (y = 0; y < count; y++) {
            widths[idx = start + y] = (int) textWidths[y];
        }
    }

    /**
     * Copy of one ECA run for measureText; because a terminating 0 is written after the run, a run
     * may hold at most 385 chars.
     */
    private final char[] lineBuffer = new char[386];

    /**
     * Splits chars[start, start+count) into alternating runs of ECA and other chars, as judged by
     * CharClass.isEcaChar. Each ECA run is measured as one string: its whole width goes on its
     * first char and 0 on the rest, so the run is laid out as a unit. Other runs go to
     * fillWidthsCached. eca_start marks, relative to start, where the current run began.
     */
    public final void fillWidths(char[] chars, int start, int count, int[] widths) {
        boolean eca = false;
        int lastIndex = 0;
        int eca_start = 0;
        // Example: for a b X Y c with X and Y ECA, i=2 sends a b to fillWidthsCached, i=4 measures
        // XY into widths[start+2] and sets widths[start+3] to 0, and the tail handles c alone.
        for (int i = 0; i < count; i++) {
            if (eca) {
                if (!CharClass.isEcaChar(chars[i + start])) {
                    // END OF ECA SEQUENCE
                    int len = i - eca_start;
                    System.arraycopy(chars, eca_start + start, lineBuffer, 0, len);
                    lineBuffer[len] = 0;
                    widths[eca_start + start] = (int) textPaint.measureText(lineBuffer, 0, len);
                    for (int y = eca_start + 1; y < i; y++) {
                        widths[y + start] = 0;
                    }
                    eca_start = i;
                    eca = false;
                }
            } else {
                if (CharClass.isEcaChar(chars[i + start])) {
                    // BEGIN OF ECA SEQUENCE
                    if (i != eca_start) fillWidthsCached(chars, eca_start + start, i - eca_start, widths);
                    eca_start = i;
                    eca = true;
                }
            }
            lastIndex = i;
        }
        // Flushes the run still open after the loop; lastIndex is the final i, so that run spans
        // eca_start through lastIndex inclusive.
        if (lastIndex >= eca_start) {
            if (eca) {
                // END OF ECA SEQUENCE
                int len = lastIndex - eca_start + 1;
                System.arraycopy(chars, eca_start + start, lineBuffer, 0, len);
                lineBuffer[len] = 0;
                widths[eca_start + start] = (int) textPaint.measureText(lineBuffer, 0, len);
                for (int y = eca_start + 1; y <= lastIndex; y++) {
                    widths[y + start] = 0;
                }
            } else fillWidthsCached(chars, eca_start + start, (lastIndex - eca_start + 1), widths);
        }
    }

    /**
     * Must run before any measuring or drawing: it supplies style, read by the width and underline
     * code, plus scale and bgColor, fixes the fill and line paint modes, and rebuilds simpleChars
     * over code units 0 to 65534.
     */
    public void configure(PageSetup pageSetup, TextStyle style, int background) {
        bgColor = background;
        this.style = style;
        this.scale = pageSetup.scale;
        fillPaint.setDither(false);
        fillPaint.setAntiAlias(false);
        fillPaint.setStrokeWidth(1);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 65535; i++) {
            // bit mask of the Character.getType() categories whose widths may be cached per char
            simpleChars[i] = ((1 << Character.getType(i)) & 0x77f01e2e) != 0;
        }
        // screenMode enables the per-style width tables in fillWidthsCached; this sets it for
        // SCREEN page counts and leaves it unchanged otherwise.
        if (pageSetup.pagesCount == EngBookMyType.TAL_SCREEN_PAGES_COUNT.SCREEN) {
            screenMode = true;
        }
    }

    /**
     * Rebuilds gammaTable as a power curve with exponent 10/gamma, after clamping gamma to 5..23;
     * in the shown code this is the only place the table is filled. Gamma 10 leaves the table
     * untouched, since applyGammaRegion does no work at that level. Example: gamma 20 gives
     * exponent 0.5, so input 64 maps to (int)(255 * sqrt(64/255)) = 127; values above 10 brighten
     * and values below 10 darken.
     */
    public void setGamma(int gamma) {
        // Compares with the stored, clamped value, so a repeated in-range gamma does no work.
        if (gamma == gammaLevel) return;
        if (gamma != 10) {
            if (gamma < 5) gamma = 5;
            if (gamma > 23) gamma = 23;
            double k = 10.0 / gamma;
            for (int i = 0; i < 256; i++) {
                gammaTable[i] = (int) (255 * Math.pow(i / 255., k));
            }
        }
        gammaLevel = gamma;
    }

    /**
     * Reads a nine-patch style skin into layout for drawNinePatch. In the top row from x = 1 and
     * in the left column from y = 1, white pixels mark fixed spans and black pixels mark
     * stretchable spans; any other colour rejects the skin. starts and ends collect the switch
     * points, bracketed by 1 and width-1 or height-1. left and top count fixed and stretchable
     * pixels across; right and bottom count them down. The bottom row and the right column give
     * the page margins, which are then multiplied by the scale factor.
     */
    public boolean parseNinePatch(AlBitmap bitmap, TextLayoutInfo layout, int backColor, float scale) {
        // Clears every output; a width and height of -1 forces drawNinePatch to compute its
        // destination grid on the first call.
        layout.height = layout.width = -1;
        layout.starts.clear();
        layout.ends.clear();
        layout.widths.clear();
        layout.heights.clear();
        layout.top = layout.right = layout.bottom = layout.left = 0;
        layout.spaceBefore = layout.spaceAfter = 0;
        layout.pageOffset = layout.pageLength = 0;
        Bitmap bmp = bitmap.skinNonPremul != null ? bitmap.skinNonPremul : bitmap.bmp;
        if (bmp == null
                || bmp.getWidth() <= 0
                || bmp.getHeight() <= 0) {
            return false;
        }
        // layout.x, and layout.y below, record whether the first span is fixed (nonzero) or
        // stretchable (0); drawNinePatch starts its alternation from these values.
        int color = bmp.getPixel(1, 0) & 0xffffff;
        if (color == 0xffffff) {
            layout.left += 1;
            layout.x = 1;
        } else if (color == 0) {
            layout.top += 1;
            layout.x = 0;
        } else return false;
        layout.starts.add(1);
        color = bmp.getPixel(0, 1) & 0xffffff;
        if (color == 0xffffff) {
            layout.right += 1;
            layout.y = 2;
        } else if (color == 0) {
            layout.bottom += 1;
            layout.y = 0;
        } else return false;
        layout.ends.add(1);
        int value;
        // changed tracks whether the current span is fixed, and a boundary is added only when it
        // flips. Example: top pixels 1..4 reading white, black, black, white on a 6-wide skin give
        // starts [1, 2, 4, 5], left 2 and top 2.
        boolean changed = (layout.x != 0);

        for (int x = 2; x < bitmap.width - 1; x++) {
            value = (bmp.getPixel(x, 0) & 0xffffff);
            if (value == 0xffffff) {
                layout.left += 1;
                if (!changed) {
                    layout.starts.add(x);
                }
                changed = true;
            } else if (value == 0) {
                layout.top += 1;
                if (changed) {
                    layout.starts.add(x);
                }
                changed = false;
            } else return false;
        }
        layout.starts.add(bitmap.width - 1);
        changed = (layout.y != 0);
        for (int y = 2; y < bitmap.height - 1; y++) {
            value = (bmp.getPixel(0, y) & 0xffffff);
            if (value == 0xffffff) {
                layout.right += 1;
                if (!changed) {
                    layout.ends.add(y);
                }
                changed = true;
            } else if (value == 0) {
                layout.bottom += 1;
                if (changed) {
                    layout.ends.add(y);
                }
                changed = false;
            } else return false;
        }
        layout.ends.add(bitmap.height - 1);
        // A skin needs at least one stretchable pixel each way, since drawNinePatch divides by top
        // and bottom, and at least two spans each way.
        if (layout.top < 1 || layout.bottom < 1) return false;
        layout.startIndex = layout.starts.size() - 1;
        if (layout.startIndex < 2) return false;
        layout.endIndex = layout.ends.size() - 1;
        if (layout.endIndex < 2) return false;
        // Seeds widths and heights with the source boundaries less one, so index 0 is 0 and the
        // grid starts at the destination edge.
        for (int i = 0; i <= layout.startIndex; i++) {
            layout.widths.add(layout.starts.get(i) - 1);
        }
        for (int i = 0; i <= layout.endIndex; i++) {
            layout.heights.add(layout.ends.get(i) - 1);
        }
        // Scans the bottom row from the left: the first non-white pixel, if black, gives
        // pageOffset its x, and any other colour leaves 0. The next three loops do the same from
        // the right end of that row and down and up the right column.
        for (int x = 0; x < bitmap.width; x++) {
            value = (bmp.getPixel(x, bitmap.height - 1) & 0xffffff);
            if (value == 0xffffff) {
                continue;
            } else if (value == 0) {
                layout.pageOffset = x;
            } else {
                layout.pageOffset = 0;
            }
            break;
        }
        for (int x = bitmap.width - 1; x >= 0; x--) {
            value = (bmp.getPixel(x, bitmap.height - 1) & 0xffffff);
            if (value == 0xffffff) {
                continue;
            } else if (value == 0) {
                layout.spaceBefore = bitmap.width - x - 1;
            } else {
                layout.spaceBefore = 0;
            }
            break;
        }
        for (int y = 0; y < bitmap.height; y++) {
            value = (bmp.getPixel(bitmap.width - 1, y) & 0xffffff);
            if (value == 0xffffff) {
                continue;
            } else if (value == 0) {
                layout.pageLength = y;
            } else {
                layout.pageLength = 0;
            }
            break;
        }
        for (int y = bitmap.height - 1; y >= 0; y--) {
            value = (bmp.getPixel(bitmap.width - 1, y) & 0xffffff);
            if (value == 0xffffff) {
                continue;
            } else if (value == 0) {
                layout.spaceAfter = bitmap.height - y - 1;
            } else {
                layout.spaceAfter = 0;
            }
            break;
        }
        // backColor is read as flags here: bits 4..6 choose the factor, and lineIndex keeps it for
        // drawNinePatch.
        final int scaleMode = getScaleMode(backColor, scale);
        layout.lineIndex = scaleMode;
        layout.pageLength *= scaleMode;
        layout.spaceAfter *= scaleMode;
        layout.pageOffset *= scaleMode;
        layout.spaceBefore *= scaleMode;
        if (layout.startIndex > 1 && layout.endIndex > 1) {
            return true;
        }
        return false;
    }

    /**
     * Binds both the canvas and the bitmap that drawPageRect's pixel passes act on, and wipes the
     * canvas to transparent so each page starts empty; with a null canvas, the draw methods return
     * early.
     */
    public void setTarget(AlBitmap bitmap) {
        this.targetBitmap = bitmap;
        this.canvas = bitmap.canvas;
        if (this.canvas != null) {
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Resets the shared table to the unmeasured marker and drops every per-style table. Cached
     * widths belong to textPaint's state at the time they were measured, so this must run before
     * the first cached measurement and after any change that alters advances.
     */
    public void clearCache() {
        for (int i = 0; i <= 65535; i++) {
            widthCache[i] = (char) 0xFFFF;
        }
        this.currentCache = null;
        this.cacheKey = 0;
        this.caches.clear();
    }

    final void applyGamma(final AlBitmap bitmap, final int width, final int height, final int startMode, final int keepColor) {
        applyGammaRegion(bitmap, width, height, 0, 0, width, height, startMode, keepColor);
    }

    /**
     * Applies gammaTable to the rectangle, keeping alpha. Pixels equal to `keepColor` pass unchanged.
     * startMode == 1 starts at row 0; otherwise it starts at the last `height` rows of the bitmap. The
     * start is never above y1.
     */
    final void applyGammaRegion(final AlBitmap bitmap, final int width, final int height,
                                int x1, int y1, int x2, int y2, int startMode, int keepColor) {
        // Level 10 is the identity curve, so pixels stay as they are.
        if (gammaLevel == 10) return;
        long duration = System.currentTimeMillis();
        // drawPageRect passes startMode 2 with the bitmap's own height, which gives 0 here, so the
        // pass then begins at y1.
        int cursor = startMode == 1 ? 0 : bitmap.height - height;
        // Remembers the last input pixel and its result, so runs of equal pixels skip the table
        // lookups; the initial pair maps 0 to gammaTable[0], which is 0 in every table setGamma
        // builds.
        int lastRowColor = 0;
        int lastResultColor = gammaTable[0];
        if (y1 > cursor) cursor = y1;
        if (rowBuffer == null || rowBuffer.length < width) {
            rowBuffer = new int[width];
        }
        for (; cursor < y2; cursor++) {
            // Reads and writes whole rows of width pixels but changes only columns x1..x2-1; each
            // row is written back before the next is read.
            bitmap.bmp.getPixels(rowBuffer, 0, width, 0, cursor, width, 1);
            for (int x = x1; x < x2; x++) {
                if (lastRowColor == rowBuffer[x]) {
                    rowBuffer[x] = lastResultColor;
                } else {
                    lastRowColor = rowBuffer[x];
                    if (keepColor == lastRowColor) {
                        lastResultColor = lastRowColor;
                    } else {
                        lastResultColor = lastRowColor & 0xff000000
                                | gammaTable[(lastRowColor & 0x00FF0000) >> 16] << 16
                                | gammaTable[(lastRowColor & 0x0000FF00) >> 8] << 8
                                | gammaTable[lastRowColor & 0x000000FF];
                    }
                    rowBuffer[x] = lastResultColor;
                }
            }
            bitmap.bmp.setPixels(rowBuffer, 0, width, 0, cursor, width, 1);
        }
        duration = System.currentTimeMillis() - duration;
        // Logs the pass time in milliseconds under the tag gamma at error level.
        Log.e("gamma", Long.toString(duration));
    }

    /**
     * Makes two passes over x1..x2 by y1..y2. The first turns each non-transparent pixel other
     * than pure black or white into gray using (5R + 10G + 2B) >> 4; the weights add up to 17/16,
     * so the result is capped at 255. The second rounds that gray down to multiples of 16 and
     * spreads the remainder, plus random noise, to the right (7/16), below (5/16) and below-right
     * (1/16) neighbours.
     */
    final void applyDither(AlBitmap bitmap, int width, int height, int x1, int y1, int x2, int y2) {
        if (rowBuffer == null || rowBuffer.length < width) {
            rowBuffer = new int[width];
        }
        if (nextRowBuffer == null || nextRowBuffer.length < width) {
            nextRowBuffer = new int[width];
        }
        for (int y = y1; y < y2; y++) {
            bitmap.bmp.getPixels(rowBuffer, 0, width, 0, y, width, 1);
            for (int x = x1; x < x2; x++) {
                // Pixels with zero alpha are left alone in both passes.
                final int c = rowBuffer[x] & 0xff000000;
                if (c != 0) {
                    final int cc = rowBuffer[x] & 0x00ffffff;
                    if (cc != 0x00ffffff && cc != 0) {
                        final int r = (rowBuffer[x] >> 16) & 0xff;
                        final int g = (rowBuffer[x] >> 8) & 0xff;
                        final int b = (rowBuffer[x] >> 0) & 0xff;
                        final int color = (r * 5 + g * 10 + b * 2) >> 4;
                        // Example: (200, 100, 50) gives (1000 + 1000 + 100) >> 4 = 131 in all
                        // three channels, keeping the alpha.
                        rowBuffer[x] = c | Math.min(color, 255) | Math.min(color, 255) << 8 | Math.min(color, 255) << 16;
                    }
                }
            }
            bitmap.bmp.setPixels(rowBuffer, 0, width, 0, y, width, 1);
        }

        // A new Random is made on each call, so the noise differs between calls.
        Random rng = new Random();
        for (int y = y1; y < y2; y++) {
            bitmap.bmp.getPixels(rowBuffer, 0, width, 0, y, width, 1);
            // The next row is loaded and later written back, so error pushed into it survives
            // until the following iteration reads it again; the last row of height gets no
            // downward spread.
            if (y < height - 1) bitmap.bmp.getPixels(nextRowBuffer, 0, width, 0, y + 1, width, 1);
            for (int x = x1; x < x2; x++) {
                // Only the low byte is read, which holds the gray level after the first pass; 255
                // becomes 256, so pure white still rounds to 255 and leaves a positive remainder.
                int pixel = rowBuffer[x] & 0xff;
                if (pixel == 255) pixel++;
                int c = rowBuffer[x] & 0xff000000;
                if (c != 0) {
                    // err is the level rounded down to a multiple of 16, and neg_err is the
                    // leftover plus 0..15 of noise. Example: 100 gives err 96 and neg_err 4..19,
                    // of which 7/16, that is 1..8, goes to the right.
                    int err = Math.min((pixel >> 4) << 4, 255);
                    int neg_err = pixel - err + rng.nextInt(16);
                    rowBuffer[x] = c | err | err << 8 | err << 16;
                    if (x < x2 - 1) {
                        int e = (int) (neg_err * 7 / 16.f + 0.f);
                        // The right neighbour takes only positive error, while the rows below take
                        // any nonzero share; each target is capped at 255 and rewritten as gray
                        // with its own alpha.
                        if (e > 0) {
                            int cp = rowBuffer[x + 1];
                            int a = cp & 0xff000000;
                            int v = Math.min((cp & 0xFF) + e, 255);
                            rowBuffer[x + 1] = a | v | v << 8 | v << 16;
                        }
                    }
                    if (y < height - 1) {
                        int e = (int) (neg_err * 5 / 16.f + 0.f);
                        if (e != 0) {
                            int a = nextRowBuffer[x] & 0xff000000;
                            int v = Math.min((nextRowBuffer[x] & 0xFF) + e, 255);
                            nextRowBuffer[x] = a | v | v << 8 | v << 16;
                        }
                        if (x < x2 - 1) {
                            int e2 = (int) (neg_err / 16.f + 0.f);
                            if (e2 != 0) {
                                int a = nextRowBuffer[x + 1] & 0xff000000;
                                int v = Math.min((nextRowBuffer[x + 1] & 0xFF) + e2, 255);
                                nextRowBuffer[x + 1] = a | v | v << 8 | v << 16;
                            }
                        }
                    }
                }
            }
            bitmap.bmp.setPixels(rowBuffer, 0, width, 0, y, width, 1);
            if (y < height - 1)
                bitmap.bmp.setPixels(nextRowBuffer, 0, width, 0, y + 1, width, 1);
        }
    }

    /**
     * Fills with backColor made opaque unless it is -1, then draws bitmap according to scaleMode.
     * Bit value 4 stretches the image over the page and rotates it a quarter turn when its
     * orientation differs from the page's. Otherwise the low bits choose: 1 tiles across at full
     * height, 2 tiles down at full width, 3 tiles both ways, and 0 stretches. Tile size is the
     * bitmap size times the factor that getScaleMode reads from bits 4..6 or from scale.
     */
    public void drawBackground(int width, int height, int backColor, AlBitmap bitmap, final int scaleMode, final float scale, final int rotation) {
        if (canvas == null) return;


        if (backColor != -1) fillRect(0, 0, width, height, backColor | 0xFF000000);

        if (bitmap != null) {
            int tileScale = getScaleMode(scaleMode, scale);
            if ((scaleMode & 4) != 0) {
                // Rotates about the centre by 90 degrees for a landscape page or 270 for a
                // portrait one, drawing into a rect with width and height swapped and centred on
                // the page. Example: an 800 by 600 page gives destRect (100, -100, 700, 700),
                // which the rotation turns to cover the page.
                if ((bitmap.height > bitmap.width && width > height) || (bitmap.width > bitmap.height && height > width)) {
                    canvas.save();
                    canvas.rotate(width > height ? 90.0f : 270.0f, width / 2.0f, height / 2.0f);
                    srcRect.left = srcRect.top = 0;
                    srcRect.right = bitmap.width;
                    srcRect.bottom = bitmap.height;
                    destRect.top = (height - width) / 2;
                    destRect.left = (width - height) / 2;
                    destRect.right = destRect.left + height;
                    destRect.bottom = destRect.top + width;
                    canvas.drawBitmap(bitmap.bmp, srcRect, destRect, null);
                    canvas.restore();
                } else {
                    // Drops the cached tiling drawable whenever a path other than the repeat fast
                    // path draws.
                    tileDrawable = null;
                    destRect.left = destRect.top = 0;
                    destRect.right = width;
                    destRect.bottom = height;
                    canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
                }
            } else {
                int x = 0, y = 0;
                final int offset_type = scaleMode & 7;
                // Shifts the tiling origin up and left by amounts derived from the rotation
                // argument and masked by offsetMask: below 4 for mode 0, otherwise below half of
                // BitmapUtils.nextPowerOfTwo of the shorter bitmap side. Example with mask 3 and
                // rotation 37: y = -(12 & 3) = 0 and x = -(7 & 3) = -3.
                if (this.useOffset) {
                    final int offset = rotation;
                    int op = BitmapUtils.nextPowerOfTwo(Math.min(bitmap.height, bitmap.width)) >> 1;
                    final int offsetMask = (offset_type == 0 ? 4 : op) - 1;
                    y = -((offset / 3) & offsetMask);
                    x = -(((offset / 5)) & offsetMask);
                }
                switch (offset_type) {
                    case 1: {
                        tileDrawable = null;
                        destRect.top = y;
                        destRect.bottom = height - y;
                        // x starts at 0 or below, so tiles repeat until the page width is reached,
                        // and the last tile may extend past the right edge.
                        while (x < width) {
                            destRect.left = x;
                            destRect.right = x + bitmap.width * tileScale;
                            canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
                            x += bitmap.width * tileScale;
                        }
                        break;
                    }
                    case 2: {
                        tileDrawable = null;
                        destRect.left = x;
                        destRect.right = width - x;
                        while (y < height) {
                            destRect.top = y;
                            destRect.bottom = y + bitmap.height * tileScale;
                            canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
                            y += bitmap.height * tileScale;
                        }
                        break;
                    }
                    case 3:
                        // With no offset and factor 1, a BitmapDrawable in REPEAT mode draws the
                        // tiling; it is rebuilt only when the bitmap's hashCode differs from
                        // drawableKey.
                        if (x == 0 && y == 0 && tileScale == 1) {
                            if (tileDrawable == null || drawableKey != bitmap.bmp.hashCode()) {
                                tileDrawable = new BitmapDrawable(bitmap.bmp);
                                tileDrawable.setFilterBitmap(true);
                                drawableKey = bitmap.bmp.hashCode();
                            }
                            tileDrawable.setBounds(0, 0, width, height);
                            tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            tileDrawable.draw(canvas);
                        } else {
                            tileDrawable = null;
                            while (y < height) {
                                destRect.top = y;
                                destRect.bottom = y + bitmap.height * tileScale;
                                int tileX = x;
                                while (tileX < width) {
                                    destRect.left = tileX;
                                    destRect.right = tileX + bitmap.width * tileScale;
                                    canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
                                    tileX += bitmap.width * tileScale;
                                }
                                y += bitmap.height * tileScale;
                            }
                        }
                        break;
                    default:
                        tileDrawable = null;
                        destRect.left = destRect.top = 0;
                        destRect.right = width;
                        destRect.bottom = height;
                        canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
                        break;
                }
            }
        }
    }

    /**
     * Draws the skin parsed by parseNinePatch at width by height. Fixed spans keep their source
     * size times scaleMode, and stretchable spans share the remaining space in proportion. Each of
     * the startIndex by endIndex source cells is drawn into its destination cell. The destination
     * boundaries are kept in layout.widths and layout.heights and reused until the size changes.
     */
    public void drawNinePatch(int width, int height, int backColor, AlBitmap bitmap, TextLayoutInfo layout) {
        if (backColor != -1) fillRect(0, 0, width, height, backColor | 0xFF000000);
        int scaleMode = layout.lineIndex;
        if (bitmap.bmp == null) return;
        // Leaves only the background fill when the fixed spans alone, at factor 1, would not fit.
        if (layout.left > width) return;
        if (layout.right > height) return;
        // Recomputes the grid for a new size: scaleMode is lowered until the scaled fixed spans
        // fit, and hscale and vscale are the stretch factors. Example: starts [1, 2, 4, 5] with a
        // fixed first span, width 20 and factor 1 give left 2, top 2, hscale 9 and widths [0, 1,
        // 19, 20].
        if (layout.width != width || layout.height != height) {
            while (scaleMode > 1 && (layout.left * scaleMode) > width) scaleMode--;
            while (scaleMode > 1 && (layout.right * scaleMode) > height) scaleMode--;
            float hscale = (width - layout.left * scaleMode) / (layout.top + 0.f);
            float vscale = (height - layout.right * scaleMode) / (layout.bottom + 0.f);
            int index = 0;
            int changedFixed = 0;
            int changedScale = 0;
            // Each boundary is the fixed pixels so far plus the stretchable pixels so far times
            // hscale; scaleState alternates to follow the span that begins at the boundary.
            boolean scaleState = layout.x != 0;
            if (scaleState) {
                changedFixed += (layout.starts.get(1) - layout.starts.get(0)) * scaleMode;
            } else {
                changedScale += layout.starts.get(1) - layout.starts.get(0);
            }
            for (int i = 1; i < layout.starts.size() - 1; i++) {
                scaleState = !scaleState;
                // A final fixed span is anchored to the right edge instead, so it keeps its exact
                // scaled size.
                if (scaleState && i == layout.starts.size() - 2) {
                    layout.widths.set(i, width - (layout.starts.get(i + 1) - layout.starts.get(i)) * scaleMode);
                    break;
                }
                index = (int) (changedFixed + changedScale * hscale);
                layout.widths.set(i, index);
                if (scaleState) {
                    changedFixed += (layout.starts.get(i + 1) - layout.starts.get(i)) * scaleMode;
                } else {
                    changedScale += (layout.starts.get(i + 1) - layout.starts.get(i));
                }
            }
            // The last boundary is the full width; if it equals the previous boundary, it is
            // pushed out by one so the last cell is not empty.
            layout.widths.set(layout.starts.size() - 1, width);
            if (layout.widths.get(layout.starts.size() - 1).intValue() == layout.widths.get(layout.starts.size() - 2).intValue()) {
                layout.widths.set(layout.starts.size() - 1, layout.widths.get(layout.starts.size() - 1) + 1);
            }
            index = 0;
            changedFixed = 0;
            changedScale = 0;
            // Repeats the same computation down the left column, filling heights from ends.
            scaleState = layout.y != 0;
            if (scaleState) {
                changedFixed += (layout.ends.get(1) - layout.ends.get(0)) * scaleMode;
            } else {
                changedScale += layout.ends.get(1) - layout.ends.get(0);
            }
            for (int i = 1; i < layout.ends.size() - 1; i++) {
                scaleState = !scaleState;
                if (scaleState && i == layout.ends.size() - 2) {
                    layout.heights.set(i, height - (layout.ends.get(i + 1) - layout.ends.get(i)) * scaleMode);
                    break;
                }
                index = (int) (changedFixed + changedScale * vscale);
                layout.heights.set(i, index);
                if (scaleState) {
                    changedFixed += (layout.ends.get(i + 1) - layout.ends.get(i)) * scaleMode;
                } else {
                    changedScale += (layout.ends.get(i + 1) - layout.ends.get(i));
                }
            }
            layout.heights.set(layout.ends.size() - 1, height);
            if (layout.heights.get(layout.ends.size() - 1).intValue() == layout.heights.get(layout.ends.size() - 2).intValue()) {
                layout.heights.set(layout.ends.size() - 1, layout.heights.get(layout.ends.size() - 1) + 1);
            }
            layout.width = width;
            layout.height = height;
        }
        bitmapPaint.setFilterBitmap(true);
        for (int i = 1; i <= layout.startIndex; i++) {
            for (int j = 1; j <= layout.endIndex; j++) {
                destRect.left = layout.widths.get(i - 1);
                destRect.top = layout.heights.get(j - 1);
                destRect.right = layout.widths.get(i);
                destRect.bottom = layout.heights.get(j);
                srcRect.left = layout.starts.get(i - 1);
                srcRect.top = layout.ends.get(j - 1);
                srcRect.right = layout.starts.get(i);
                srcRect.bottom = layout.ends.get(j);
                canvas.drawBitmap(bitmap.bmp, srcRect, destRect, bitmapPaint);
            }
        }
        // With a factor above 1, the outermost one-pixel column on each side and row at top and
        // bottom are redrawn with filtering off, so each border takes the source edge pixels as
        // they are rather than a blend.
        if (scaleMode > 1) {
            bitmapPaint.setFilterBitmap(false);
            for (int j = 1; j <= layout.endIndex; j++) {
                destRect.top = layout.heights.get(j - 1);
                destRect.bottom = layout.heights.get(j);
                srcRect.top = layout.ends.get(j - 1);
                srcRect.bottom = layout.ends.get(j);
                destRect.left = layout.widths.get(0);
                destRect.right = destRect.left + 1;
                srcRect.left = layout.starts.get(0);
                srcRect.right = srcRect.left + 1;
                canvas.drawBitmap(bitmap.bmp, srcRect, destRect, bitmapPaint);
                destRect.right = layout.widths.get(layout.startIndex);
                destRect.left = destRect.right - 1;
                srcRect.right = layout.starts.get(layout.startIndex);
                srcRect.left = srcRect.right - 1;
                canvas.drawBitmap(bitmap.bmp, srcRect, destRect, bitmapPaint);
            }
            for (int i = 1; i <= layout.startIndex; i++) {
                destRect.left = layout.widths.get(i - 1);
                destRect.right = layout.widths.get(i);
                srcRect.left = layout.starts.get(i - 1);
                srcRect.right = layout.starts.get(i);
                destRect.top = layout.heights.get(0);
                destRect.bottom = destRect.top + 1;
                srcRect.top = layout.ends.get(0);
                srcRect.bottom = srcRect.top + 1;
                canvas.drawBitmap(bitmap.bmp, srcRect, destRect, bitmapPaint);
                destRect.bottom = layout.heights.get(layout.endIndex);
                destRect.top = destRect.bottom - 1;
                srcRect.bottom = layout.ends.get(layout.endIndex);
                srcRect.top = srcRect.bottom - 1;
                canvas.drawBitmap(bitmap.bmp, srcRect, destRect, bitmapPaint);
            }
            bitmapPaint.setFilterBitmap(true);
        }
    }

    /**
     * Cached REPEAT drawable for background mode 3, together with the hashCode of the bitmap it
     * wraps.
     */
    private BitmapDrawable tileDrawable = null;
    private int drawableKey = 0;
    private Rect clockRect = null;
    private Paint clockPaint = null;
    private Canvas clockCanvas = null;
    private Bitmap clockBitmap = null;
    private Time clockTime = new Time(Time.getCurrentTimezone());
    private int clockWidth;
    private int clockHeight;
    private int clockBaseline;
    private int clockScale;
    /**
     * When true, drawBackground shifts the tiling origin by amounts derived from its rotation
     * argument.
     */
    private boolean useOffset = true;

    /**
     * Draws the current local time as HH:mm, enlarged and centred in a span of hcenter by vcenter
     * pixels from the origin. On first use, it builds a paint at 74 times scale with half-width
     * glyphs, sizes an ARGB_4444 bitmap to the text, and picks clockScale, the largest whole
     * factor at which the text fits within 95% of the display's width and height.
     */
    public void drawClock(int hcenter, int vcenter, int brigth, int shadow, int color) {
        clockTime.setToNow();
        int hours = clockTime.hour;
        int minutes = clockTime.minute;
        final String text = String.format("%02d:%02d", hours, minutes);
        if (clockBitmap == null) {
            clockPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            clockPaint.setAntiAlias(true);
            clockTime = new Time(Time.getCurrentTimezone());
            clockRect = new Rect();
            clockPaint.setTextSize(scale * 74.0f);
            clockPaint.setTextScaleX(0.5f);
            Paint.FontMetrics fm = new Paint.FontMetrics();
            clockPaint.getFontMetrics(fm);
            clockHeight = (int) (fm.bottom - fm.top + 0.5f);
            clockWidth = (int) (clockPaint.measureText("00:00") + 0.5f);
            clockBaseline = (int) (-fm.top + 0.5f);
            final float SCALE = 0.95f;
            clockScale = (int) Math.min(
                    (SCALE * mainApp.displayMetrics.widthPixels) / clockWidth,
                    (SCALE * mainApp.displayMetrics.heightPixels) / clockHeight
            );
            // Rounds both sizes up to a multiple of 4, and the 0xffc mask also keeps them below
            // 4096: 101 becomes 104, and 100 stays 100.
            clockWidth += 3;
            clockWidth &= 0xffc;
            clockHeight += 3;
            clockHeight &= 0xffc;
            clockBitmap = Bitmap.createBitmap(clockWidth, clockHeight,
                    Bitmap.Config.ARGB_4444);
            if (clockBitmap != null) {
                clockCanvas = new Canvas(clockBitmap);
            }
        }
        // Subtraction binds tighter than the shift, so this is half the free width, which centres
        // the text in the bitmap.
        int offset = clockWidth - (int) clockPaint.measureText(text) >> 1;
        clockCanvas.drawText(text, offset, clockBaseline, clockPaint);
        clockCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Colour -1 picks a gray from the mean luminance of brigth and shadow, or shadow's
        // luminance when that is higher: 200 and 40 give 120. Either way the text is drawn at half
        // alpha.
        if (color == -1) {
            final int lightLum = ColorUtils.luminance(brigth);
            final int darkLum = ColorUtils.luminance(shadow);
            int lum = (lightLum + darkLum) >> 1;
            if (lightLum < darkLum) lum = darkLum;
            clockPaint.setColor(0x80000000 | lum << 16 | lum << 8 | lum);
        } else {
            clockPaint.setColor(0x80000000 | color);
        }
        clockCanvas.drawText(text, offset, clockBaseline, clockPaint);
        // Centres the scaled bitmap in [0, hcenter] and [0, vcenter]: hcenter 1080 with a scaled
        // width of 800 places the clock from 140 to 940.
        clockRect.left = (hcenter - (clockWidth * clockScale)) >> 1;
        clockRect.right = clockRect.left + (clockWidth * clockScale);
        clockRect.top = (vcenter - (clockHeight * clockScale)) >> 1;
        clockRect.bottom = clockRect.top + (clockHeight * clockScale);
        canvas.drawBitmap(clockBitmap, null, clockRect, clockPaint);
    }


    /**
     * Draws the bitmap at the origin at its own size, filtered; nothing happens while there is no
     * canvas or no pixels.
     */
    public void drawImage(AlBitmap bitmap) {
        if (canvas == null) return;
        destRect.left = 0;
        destRect.top = 0;
        destRect.right = bitmap.width;
        destRect.bottom = bitmap.height;
        bitmapPaint.setFilterBitmap(true);
        if (bitmap.bmp != null) {
            canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
        }
    }

    private boolean screenMode = false;

    /**
     * Draws a page bitmap into the rectangle at x, y, scaled to width by height. The background
     * colour goes under it when fill is off or debug is on. A nonzero ditherType then dithers that
     * area of the target bitmap, forceGamma applies gamma to the same area afterwards with
     * keepColor 0, and debug lays a translucent tint over the result.
     */
    public void drawPageRect(int x, int y, int width, int height, AlBitmap bitmap,
                             final boolean fill, final boolean debug, final boolean forceGamma, final int ditherType) {
        if (canvas == null) return;
        destRect.left = x;
        destRect.top = y;
        destRect.right = x + width;
        destRect.bottom = y + height;

        if (!fill || debug) {
            fillPaint.setColor(0xff000000 | bgColor);
            canvas.drawRect(destRect, fillPaint);
        }
        bitmapPaint.setFilterBitmap(true);
        if (bitmap.bmp != null) {
            canvas.drawBitmap(bitmap.bmp, null, destRect, bitmapPaint);
        }
        if (ditherType != 0) {
            if (this.targetBitmap != null)
                this.applyDither(this.targetBitmap, this.targetBitmap.width, this.targetBitmap.height, destRect.left, destRect.top, destRect.right, destRect.bottom);
        }
        if (forceGamma) {
            if (this.targetBitmap != null)
                this.applyGammaRegion(this.targetBitmap, this.targetBitmap.width, this.targetBitmap.height, destRect.left, destRect.top, destRect.right, destRect.bottom, 2, 0);
        }
        if (debug) {
            fillPaint.setColor(0x30200000);
            canvas.drawRect(destRect, fillPaint);
        }
    }

    /**
     * Draws in color made opaque, using fillPaint's current stroke width.
     */
    public void drawLine(int x1, int y1, int x2, int y2, int color) {
        if (canvas == null) return;

        fillPaint.setColor(0xff000000 | color);
        canvas.drawLine(x1, y1, x2, y2, fillPaint);
    }

    public void drawChar(int x, int y, char c) {
        if (canvas == null) return;
        textBuffer[0] = c;
        canvas.drawText(textBuffer, 0, 1, x, y, textPaint);
    }

    /**
     * Draws c followed by '.', using the first two slots of textBuffer.
     */
    public void drawHyphenChar(int x, int y, char c) {
        if (canvas == null) return;
        textBuffer[0] = c;
        textBuffer[1] = '.';
        canvas.drawText(textBuffer, 0, 2, x, y, textPaint);
    }

    public void drawHyphenText(int x, int y, String text) {
        if (canvas == null) return;

        final int length = text.length();
        // At most 31 chars fit, leaving textBuffer's last slot for the '.'; longer text is cut.
        final int count = length > 31 ? 31 : length;

        for (int i = 0; i < count; i++) {
            textBuffer[i] = text.charAt(i);
        }
        textBuffer[count] = '.';
        canvas.drawText(textBuffer, 0, count + 1, x, y, textPaint);
    }

    public void fillRect(int x1, int y1, int x2, int y2, int color) {
        if (canvas == null) return;
        destRect.top = y1;
        destRect.left = x1;
        destRect.right = x2;
        destRect.bottom = y2;
        // A colour with zero alpha is treated as opaque RGB, and any other alpha is kept: 0x123456
        // becomes 0xff123456, while 0x80123456 is used as it is.
        fillPaint.setColor((color & 0xFF000000) == 0 ? (0xff000000 | color) : color);
        canvas.drawRect(destRect, fillPaint);
    }

    /**
     * Draws buffer.text[pos, pos+len). When justification and alignment are allowed, the run is
     * longer than one char, pos is past 0, the run ends the buffer and flag value 2 of its first
     * char is clear, x moves right by the laid-out widths minus the measured width, so the drawn
     * text ends where the layout placed it. Example: widths summing to 100 against a measured 96
     * shift x by 4.
     */
    public void drawText(int x, int y, TextBuffer buffer, int pos, int len) {
        if (canvas == null) return;
        if (!buffer.noJustify && !buffer.noAlign && len > 1 && pos > 0) {
            final int start = pos;
            final int end = pos + len;
            if (end == buffer.count && (buffer.flags[start] & 2L) == 0L) {
                int extra = 0;
                // we need to align whole run right
                for (int i = start; i < end; i++) {
                    extra += buffer.widths[i];
                }
                extra -= (int) textPaint.measureText(buffer.text, start, len);
                x += extra;
            }

        }

        canvas.drawText(buffer.text, pos, len, x, y, textPaint);
    }

    /**
     * Works like drawText but takes a fractional x; the shift it adds is still a whole number of
     * pixels.
     */
    public void drawTextFloat(float x, int y, TextBuffer buffer, int pos, int len) {
        if (canvas == null) return;

        if (!buffer.noJustify && !buffer.noAlign && len > 1 && pos > 0) {
            final int start = pos;
            final int end = pos + len;
            if (end == buffer.count && (buffer.flags[start] & 2L) == 0L) {
                int extra = 0;
                // we need to align whole run right
                for (int i = start; i < end; i++) {
                    extra += buffer.widths[i];
                }
                extra -= (int) textPaint.measureText(buffer.text, start, len);
                x += extra;
            }

        }

        canvas.drawText(buffer.text, pos, len, x, y, textPaint);
    }

    /**
     * Types other than 0, 1 and 2 draw nothing; up changes only the wave and zigzag forms.
     */
    public void drawUnderline(int x1, int y1, int x2, int y2, int color,boolean up, final int type) {
        switch (type) {
            // straight
            case 0:
                drawStraightLine(x1, y1, x2, y2, color);
                break;
            // wave
            case 1:
                drawCurveLine(x1, y1, x2, y2, color,up);
                break;
            // zigzag
            case 2:
                drawZigzagLine(x1, y1, x2, y2, color,up);
                break;
        }
    }

    /**
     * Restores the previous stroke width, so the shared fillPaint keeps its thin lines for later
     * calls.
     */
    public void drawStrokeLine(int x1, int y1, int x2, int y2, int width, int color) {
        if (canvas == null) return;
        fillPaint.setColor(0xff000000 | color);
        final float strokeWidth = fillPaint.getStrokeWidth();
        fillPaint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, fillPaint);
        fillPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * The canvas is detached before the gamma pass. ditherType 1 triggers gamma from row 0, and
     * keepColor serves as the color that gamma leaves unchanged.
     */
    public void finishBitmap(AlBitmap bitmap, int width, int height, int text_top, int text_bottom, int text_left, int text_right, int ditherType, int keepColor) {
        // text_left is stored in textSide and text_right in textPages.
        if (bitmap != null) {
            bitmap.textTop = text_top;
            bitmap.textBottom = text_bottom;
            bitmap.textSide = text_left;
            bitmap.textPages = text_right;
        }
        this.canvas = null;
        if (bitmap != null && ditherType == 1) {
            applyGamma(bitmap, width, height, 1, keepColor);
        }
        // From here on, drawPageRect skips dither and gamma until setTarget runs again.
        this.targetBitmap = null;
    }

    /**
     * Returns how far the run's ink reaches left of the drawing origin, or 0 when it does not.
     */
    public final int getLeftOverhang(char[] text, int pos, int len) {
        textPaint.getTextBounds(text, pos, len, textBounds);
        if (textBounds.left < 0) return -textBounds.left;
        return 0;
    }

    private final Rect textBounds = new Rect();

    /**
     * Fills widths so the run covers its ink as well as its advances. For several chars, the
     * advances are stored, the last is widened when the ink reaches past their sum, and the first
     * is widened by any left overhang. Example: advances 10, 10, 10 with bounds -2..33 give 12,
     * 10, 13. A single char gets its ink right edge plus the overhang instead of its advance.
     */
    public final void fillTextWidthsBounds(char[] text, int pos, int len, int[] widths) {
        if (len > 1) {
            textPaint.getTextBounds(text, pos, len, textBounds);
            textPaint.getTextWidths(text, pos, len, textWidths);
            int sum = 0;
            for (int i = 0; i < len; i++) {
                sum += widths[pos + i] = (int) textWidths[i];
            }
            if (sum < textBounds.right) {
                widths[pos + len - 1] += textBounds.right - sum;
            }
            if (textBounds.left < 0) {
                widths[pos] += -textBounds.left;
            }
        } else {
            textPaint.getTextBounds(text, pos, len, textBounds);
            widths[pos] = textBounds.right;
            for (int i = 1; i < len; i++) {
                widths[pos + i] = 0;
            }
            if (textBounds.left < 0) {
                widths[pos] += -textBounds.left;
            }
        }
    }

    /**
     * Samples the pixel at a quarter of the width and half the height, such as (100, 300) on a 400
     * by 600 bitmap; returns 0 when there are no pixels.
     */
    public int getSamplePixel(AlBitmap bitmap) {
        if (bitmap == null) return 0;
        if (bitmap.bmp == null) return 0;
        return bitmap.bmp.getPixel(bitmap.bmp.getWidth() >> 2, bitmap.bmp.getHeight() >> 1);
    }

    /**
     * Reads a factor from bits 4..6 of flags: 2, 3 and 4 are returned as they are, and other
     * nonzero values give 1. When those bits are 0, the factor is 2 above scale 2.5 and 1
     * otherwise. Example: flags 0x35 give 3.
     */
    private int getScaleMode(int flags, float scale) {
        int scaleMode = (flags & 0x70) >> 4;
        if (scaleMode != 0) {
            if (scaleMode == 2 || scaleMode == 3 || scaleMode == 4) return scaleMode;
        } else if (scale > 2.5f) {
            return 2;
        }
        return 1;
    }

    /**
     * One width table per style key; entries stay 0xFFFF until measured.
     */
    private static class WidthTable {
        public final char[] widths = new char[65536];
    }
}
