package com.obrovex.engbook.allstyles;

import com.obrovex.text.CharClass;

public class TextAccumulator {
    public boolean overflowed;
    public int length;

    public int spaceCount;
    public int styleDepth;
    public int paragraphCount;
    public int wordCount;

    public final StringBuilder tagBuffer = new StringBuilder();
    public final StringBuilder textBuffer = new StringBuilder();
    public final StringBuilder wordBuffer = new StringBuilder();
    public CssStyle styleHash = new CssStyle();

    /**
     * Up to 2048 chars plus a trailing 0 slot for appendChar. appendCollapsing stops one char
     * earlier, at 2047.
     */
    public char[] chars = new char[2047 + 2]; // with zero terminator...

    /**
     * Zeroes the style hash fields in place instead of allocating a new CssStyle.
     */
    public void reset() {
        clearChars();

        textBuffer.setLength(0);
        wordBuffer.setLength(0);
        tagBuffer.setLength(0);

        overflowed = false;
        styleHash.flags = 0;
        styleHash.bits3High = 0L;
        styleHash.bits3Low = 0L;
        styleHash.bits2High = 0L;
        styleHash.bits2Low = 0L;
        styleHash.bits1High = 0L;
        styleHash.bits1Low = 0L;
        styleHash.bits0High = 0L;
        styleHash.bits0Low = 0L;
        spaceCount = 0;
        styleDepth = 0;
        paragraphCount = 0;
        wordCount = 0;
    }

    public TextAccumulator() {
        reset();
    }

    /**
     * Resets only the char array. The word, text and tag buffers keep their content.
     */
    public void clearChars() {
        length = 0;
        chars[0] = 0;
    }

    public void appendChar(char ch) {
        // When full, the char is dropped and overflowed is set. Content already stored is kept.
        if (length < chars.length - 1) {
            chars[length++] = ch;
            chars[length] = 0;
        } else
            overflowed = true;
    }

    // skips leading and repeated spaces
    public void appendCollapsing(char ch) {
        // The length check comes first, so chars[length-1] is only read when length > 0.
        if ((ch != ' ' || length != 0) && (ch != ' ' || chars[length-1] != ' ')) {
            if (length < chars.length - 2) {
                chars[length++] = ch;
                chars[length] = 0;
            } else
                overflowed = true;
        }
    }

    // word chars are kept, spaces collapsed, any run of other chars becomes a single 's'
    public void appendWordChar(char ch) {
        if (CharClass.isWordChar(ch)) {
            wordBuffer.append(ch);
        } else if (ch == ' ') {
            // The space branch needs a non-empty buffer, so a leading space is never stored.
            if (wordBuffer.length() != 0 && wordBuffer.charAt(wordBuffer.length() - 1) != ' ')
                wordBuffer.append(ch);
        } else if (wordBuffer.length() == 0 || CharClass.isWordChar(wordBuffer.charAt(wordBuffer.length() - 1)) || wordBuffer.charAt(wordBuffer.length() - 1) == ' ') {
            wordBuffer.append('s');
        }
    }
}
