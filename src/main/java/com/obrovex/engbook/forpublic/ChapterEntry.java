package com.obrovex.engbook.forpublic;

/**
 * An image (or other binary part) of a book: where its source lies in the book data, how it is
 * stored there, and the decoded bytes once loaded.
 */
public class ChapterEntry {
    public String name = null;
    public int start = 0;
    public int end = 0;
    /**
     * How the source is stored, for example 1 for base64 text and 8 for raw bytes.
     */
    public int type = 0;
    public byte[] data = null;

    public static ChapterEntry create(String name, int start, int end, int type) {
        ChapterEntry result = new ChapterEntry();
        result.name = name;
        result.start = start;
        result.end = end;
        result.type = type;

        return result;
    }
}
