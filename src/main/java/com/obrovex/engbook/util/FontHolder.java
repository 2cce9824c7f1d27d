/*
 * Mutable pairing of a Typeface with bold and italic flags.
 */
package com.obrovex.engbook.util;

import android.graphics.Typeface;

public class FontHolder {
    public Typeface typeface = null;
    public boolean bold = false;
    public boolean italic = false;
}
