/*
 * A bookmark range from start to end with a color, NONE by default.
 */
package com.obrovex.engbook.forpublic;

public class EngBookmark {
    public EngBookMyType.TAL_BOOKMARK_COLOR color = EngBookMyType.TAL_BOOKMARK_COLOR.NONE;
    public int start;
    public int end;
}
