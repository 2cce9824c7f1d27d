/*
 * Plain serializable holder of a profile's text and background colors, with a flag each for the
 * bold, italic, bold-italic and code colors, plus background pictures and status margins.
 */
package com.obrovex.engbook.forpublic;

import java.io.Serializable;

/**
 * Text colors of a profile and its page background.
 */
public class AlPublicProfileColors implements Serializable {
    public int colorText = 0;
    /**
     * This is the only color field with a nonzero default; its top eight bits are zero.
     */
    public int colorBack = 0xffffff;
    public int colorTitle = 0;
    public int colorFlet = 0;
    public int colorLink = 0;
    public int colorBold = 0;
    public int colorItalic = 0;
    public int colorBoldItalic = 0;
    public int colorCode = 0;
    public boolean overrideColorBold = false;
    public boolean overrideColorItalic = false;
    public boolean overrideColorBoldItalic = false;
    public boolean overrideColorCode = false;
    public int backgroundMode = 0;
    public AlBitmap background = null;
    public AlBitmap backgroundTexture = null;
    public boolean clockUnderText = false;
    public int statusTopMargin = 0;
    public int statusBottomMargin = 0;
}
