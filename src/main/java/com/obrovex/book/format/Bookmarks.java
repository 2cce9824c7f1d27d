package com.obrovex.book.format;

/**
 * Marked ranges of the book text, as the style stack reports them.
 */
public class Bookmarks {
    public static class BookmarkPosition {
        public final int start;
        public final int end;
        public final int target;

        public BookmarkPosition(int start, int end, int target) {
            this.start = start;
            this.end = end;
            this.target = target;
        }
    }
}
