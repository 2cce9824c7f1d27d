/*
 * A growable char buffer that also carries a file start and end, a text start offset, four style
 * words and level and table counters; reset empties it and copyTo copies its chars into a TextRun.
 */
package com.obrovex.book.format;

public class TextBuffer2 {
    final static int DEFAULT_SIZE = 512;

    public int fileStart;
    public int fileEnd;
    public int textStart;
    public long styleA;
    public long styleB;
    public long styleC;
    public long styleD;
    public int level, tableStart = -1;
    public int tableDepth = 0;
    public int openCount = 0;
    public int textCase = 0;

    public int capacity = DEFAULT_SIZE;
    public char []chars = new char[DEFAULT_SIZE];
    public int length = 0;
    public boolean hasContent;

    /**
     * When full, capacity grows by half and the chars are copied over, so 512 becomes 768 and then
     * 1152.
     */
    public void append(char ch) {
        if (length >= capacity) {
            capacity += capacity >> 1;
            char []buf = new char[capacity];

            System.arraycopy(chars, 0, buf, 0, length);
            chars = buf;
        }
        chars[length++] = ch;
    }

    public void reset() {
        length = 0;
        hasContent = false;
    }

    /**
     * Allocates to.text only when it is null; an existing array is reused and must hold at least
     * length chars. Returns the number of chars copied.
     */
    public int copyTo(TextRun to) {
        if (to.text == null) {
            to.text = new char[length];
        }
        System.arraycopy(chars, 0, to.text, 0, length);
        return length;

    }
}
