/*
 * Mutable cursor and mode flags a format reader shares across its methods. DocBookReader uses
 * position and markPos for byte offsets, state and nesting for fields and hidden text, collecting
 * for instruction capture, and pendingSpace with startPos for heading collection.
 */
package com.obrovex.book.format;

public class ParseState {

    public int position;
    public int markPos;
    public int state = 0;
    public int nesting = 0;
    public int savedNesting;
    public boolean collecting = false;
    public boolean pendingSpace = false;
    public int pendingCount = 0;
    public boolean noSplit = false;
    public boolean skipNext = false;
    public long flags = 0;
    public int level = 0;
    public boolean dirty = false;
    public int startPos = 0;
    public int boundStart = -1;
    public int boundEnd = -1;
    public int index = 0;
    public String pendingName = null;
    /**
     * Depth of elements whose content is skipped up to their end tag (scripts and the like).
     */
    public int resourceLevel = 0;
    public boolean preformatted = false;

    /**
     * Leaves position, markPos and savedNesting unchanged.
     */
    public void reset() {
        state = 0;
        nesting = 0;
        collecting = false;
        pendingSpace = false;
        pendingCount = 0;
        noSplit = false;
        skipNext = false;
        flags = 0;
        level = 0;
        dirty = false;
        startPos = 0;
        boundStart = -1;
        boundEnd = -1;
        index = 0;
        pendingName = null;
        resourceLevel = 0;
        preformatted = false;
    }

    /**
     * Stores the current depth and makes text visible; restoreNesting brings the stored depth
     * back.
     */
    public void saveNesting() {
        savedNesting = nesting;
        nesting = 0;
    }

    /**
     * Never goes below zero, so an unmatched decrement is harmless.
     */
    public void decNesting() {
        if (nesting > 0)
            --nesting;
    }

    public void incNesting() {
        ++nesting;
    }

    public void restoreNesting() {
        nesting = savedNesting;
    }
}
