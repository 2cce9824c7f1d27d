package com.obrovex.engbook.forpublic;

/**
 * The engine's view of the current page, filled in by getPageCount.
 */
public class BookPosition {
    public int readPositionStart = -1;
    public int readPositionEnd = -1;
    public int shtamp = -1;
    public int pageCount = 0;
    public int pageNow = 0;
    public int pageSize = 0;
    public boolean isLastPage = false;
    public boolean isFirstPage = false;
    public int marginLeft = 0;
    public int marginRight = 0;
    public int skinTop = 0;
    public int skinBottom = 0;
    public int cntObject = 0;
    /**
     * Shift of the view from the page start, 0 when the page is shown from its top.
     */
    public int offset = 0;
}
