/*
 * Mutable record of an index range, a position, a bounding box, a page extent, a line index and
 * spacing, plus lists of widths, heights, starts and ends. It has no behaviour.
 */
package com.obrovex.engbook.util;

import java.util.ArrayList;

public class TextLayoutInfo {
	public int startIndex;
	public int endIndex;
	public int x;
	public int y;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int width;
	public int height;
	public int pageOffset;
	public int pageLength;
	public int lineIndex = -1;
	public int spaceBefore;
	public int spaceAfter;

	public final ArrayList<Integer> widths = new ArrayList<>();
	public final ArrayList<Integer> heights = new ArrayList<>();
	public final ArrayList<Integer> starts = new ArrayList<>();
	public final ArrayList<Integer> ends = new ArrayList<>();

}
