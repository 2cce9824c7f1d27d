/*
 * Collects characters and words while style text is scanned, keeping a bounded zero-terminated
 * char array, string buffers, bracket depths and the style bits found so far. reset returns every
 * field to its start state. The append methods fill the array until it is full and then set
 * overflowed instead of throwing.
 */
package com.obrovex.engbook.allstyles;

import com.obrovex.text.CharClass;

public class TextAccumulator {
    public boolean overflowed;
    public int length;

    public int depthBraces;
    public int depthParenthesis;
    public int depthSquareBrackets;
    public int wordCount;

    public final StringBuilder tagBuffer = new StringBuilder();
    public final StringBuilder textBuffer = new StringBuilder();
    public final StringBuilder wordBuffer = new StringBuilder();
    public CssStyle styleHash = new CssStyle();

    /**
     * 2049 slots: appendChar stores up to 2048 characters plus the terminating 0, and
     * appendCollapsing stores up to 2047.
     */
    public char[] chars = new char[2047 + 2]; // with zero terminator...

    public void reset() {
        clearChars();

        textBuffer.setLength(0);
        wordBuffer.setLength(0);
        tagBuffer.setLength(0);

        overflowed = false;
        // Only the style fields are zeroed; the CssStyle object itself is kept, so references to
        // it stay valid.
        styleHash.transparency = 0;
        styleHash.boxValues = 0L;
        styleHash.boxMask = 0L;
        styleHash.textValues = 0L;
        styleHash.textMask = 0L;
        styleHash.blockValues = 0L;
        styleHash.blockMask = 0L;
        styleHash.fontValues = 0L;
        styleHash.fontMask = 0L;
        depthBraces = 0;
        depthParenthesis = 0;
        depthSquareBrackets = 0;
        wordCount = 0;
    }

    public TextAccumulator() {
        reset();
    }

    public void clearChars() {
        length = 0;
        chars[0] = 0;
    }

    public void appendChar(char ch) {
        // Characters past capacity are dropped rather than stored; the flag lets the caller notice
        // the truncation.
        if (length < chars.length - 1) {
            chars[length++] = ch;
            chars[length] = 0;
        } else
            overflowed = true;
    }

    // skips leading and repeated spaces
    public void appendCollapsing(char ch) {
        // Short-circuiting keeps chars[length-1] from being read while length is 0. For example, "
        // a  b" becomes "a b".
        if ((ch != ' ' || length != 0) && (ch != ' ' || chars[length-1] != ' ')) {
            if (length < chars.length - 2) {
                chars[length++] = ch;
                chars[length] = 0;
            } else
                overflowed = true;
        }
    }

    // selector chars are kept, spaces collapsed, any run of name chars becomes a single 's'
    public void appendWordChar(char ch) {
        if (CharClass.isSelectorChar(ch)) {
            wordBuffer.append(ch);
        } else if (ch == ' ') {
            // A space is added only after a non-space, so leading and doubled spaces vanish.
            if (wordBuffer.length() != 0 && wordBuffer.charAt(wordBuffer.length() - 1) != ' ')
                wordBuffer.append(ch);
        } else if (wordBuffer.length() == 0 || CharClass.isSelectorChar(wordBuffer.charAt(wordBuffer.length() - 1)) || wordBuffer.charAt(wordBuffer.length() - 1) == ' ') {
            wordBuffer.append('s');
        }
    }
}
