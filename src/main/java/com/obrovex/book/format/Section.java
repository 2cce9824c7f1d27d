/*
 * Holds one section's file position range, depth, parent index, title, index and text runs;
 * toString prints the range as two hex values and the title.
 */
package com.obrovex.book.format;

import java.util.ArrayList;

public class Section {
	public int startPos;
	public int endPos;
	public int depth;
	public int parentIndex;
    public boolean closed = false;
	public String title = null;
	public int index = -1;
    public ArrayList<TextRun> runs = new ArrayList<>(256);

	@Override
    public String toString() {
        return String.format("0x%08x-0x%08x %s", startPos, endPos, title);
    }
}
