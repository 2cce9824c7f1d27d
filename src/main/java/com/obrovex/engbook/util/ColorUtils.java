/*
 * Color arithmetic on packed 0xAARRGGBB ints: luminance, a darkness test, alpha blending and
 * expanding 0x0RGB shorthand to opaque colors. It also has number parsers that return null or -1
 * instead of throwing.
 */
package com.obrovex.engbook.util;

public class ColorUtils {

  public static boolean isDark(int color) {
    return luminance(color) < 128;
  }

  public static int blendColor(int bottom, int top) {
    // Masking with 255 undoes the sign extension of the shift for colors whose top alpha bit is
    // set.
    int alpha = ((top & 0xff000000) >> 24) & 255;
    if (alpha == 255) {
      return top;

    } else if (alpha == 0) {
      return bottom;

    } else {
      // The blended result carries no alpha bits. Example: top 0x80ff0000 over 0x000000ff gives
      // alpha 128 and 0x0080007f.
      float koeff = (float)alpha / 255;
      float bk = 1 - koeff;

      int r = (int) (((top & 0x00ff0000) >> 16) * koeff + ((bottom & 0x00ff0000) >> 16) * bk);
      int g = (int) (((top & 0x0000ff00) >> 8) * koeff + ((bottom & 0x0000ff00) >> 8) * bk);
      int b = (int) (((top & 0x000000ff)) * koeff + ((bottom & 0x000000ff)) * bk);

      if (r > 255)
        r = 255;
      if (g > 255)
        g = 255;
      if (b > 255)
        b = 255;

      return (r << 16) + (g << 8) + b;
    }
  }

  public static Float parseFloatOrNull(String value) {
    Float res = null;
    try {
      res = Float.valueOf(value);
    } catch (NumberFormatException e) {
      return null;
    }
    return res;
  }

  public static int parseIntOrDefault(String value, int radix) {
    int res;
    try {
      res = Integer.parseInt(value, radix);
    } catch (NumberFormatException e) {
      // Unparsable text, or a radix outside Character.MIN_RADIX..MAX_RADIX, lands here and gives
      // -1.
      res = -1;
    }
    return res;
  }

  public static int parseIntBuilder(StringBuilder sb, int radix) {
    return parseIntOrDefault(sb.toString(), radix);
  }

  public static long parseLongOrDefault(String value, int radix) {
    long res;
    try {
      res = Long.parseLong(value, radix);
    } catch (NumberFormatException e) {
      res = -1L;
    }
    return res;
  }

  public static long parseLongBuilder(StringBuilder sb, int radix) {
    return parseLongOrDefault(sb.toString(), radix);
  }

  public static int expandColorA(int color, int pos) {
    int r = color & 0x0f00;
    int g = color & 0x00f0;
    int b = color & 0x000f;
    // Each 4-bit channel is doubled into a byte and alpha is forced to 0xff, so 0x0abc becomes
    // 0xffaabbcc.
    color = (r << 8) | (r << 12) | (g << 8) | (g << 4) | (b << 4) | b | 0xff000000;
    return color;
  }

  public static int expandColorB(int color) {
    int r = color & 0x0f00;
    int g = color & 0x00f0;
    int b = color & 0x000f;
    color = (r << 8) | (r << 12) | (g << 8) | (g << 4) | (b << 4) | b | 0xff000000;
    return color;
  }

  public static int luminance(int color) {
    int r = (color & 0x00ff0000) >> 16;
    int g = (color & 0x0000ff00) >> 8;
    int b = (color & 0x000000ff);
    // The shifts build 5r + 10g + 2b, then divide by 16. White gives 4335 >> 4 = 270, hence the
    // clamp to 255.
    int lum = ((r << 2) + r + (g << 3) + (g << 1) + (b << 1)) >> 4;

    return ((lum <= 255) ? lum : 255);
  }
}
