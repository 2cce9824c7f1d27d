/*
 * Serializable snapshot of library browsing: mode and direction, language, genre and scan-date
 * filters, book-list page, book count and level. It also holds selection and search strings plus a
 * remembered visible item for each of MAX_STR levels.
 */
package com.obrovex.libservice;

import java.io.Serializable;

public class LibraryStateOld implements Serializable {
    public enum LibraryMode {start, authors, series, title, last100, random, lang, ganres, datescan, viewgoto, viewgoto_author, viewgoto_series, booklist, external_author, external_series}

    public static final int MAX_STR									= 14;
    public static final int LEVEL_EXTERNAL							= 10;

    /**
     * Thresholds run from -1 through 128 and 1024 to 8192, each step from 128 upward being eight
     * times the last.
     */
    public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_0	= -1;
    public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_1	= 128;
    public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_2	= 1024;
    public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_3	= 8192;

    public enum LibraryDirection {none, forward, backward}

    public String libraryLang		= null;
    public long libraryGanrePlus	= 0;
    public long libraryGanreMinus	= 0;
    public long libraryDateScan		= 0;


    public int[] arrReturnVisibleItem1		= new int[LibraryStateOld.MAX_STR];


    public String[] arrSelectStr			= new String[LibraryStateOld.MAX_STR];
    public String[] arrSearchStr			= new String[LibraryStateOld.MAX_STR];

    public String lastDeletedFile			= null;


    public LibraryDirection direction		= LibraryDirection.none;

    public int bookListPage					= 0;
    public LibraryMode mode					= LibraryMode.start;
    public char firstLetter					= 0;

    public int cntBooks						= 0;
    public int level						= 0;

    /**
     * Sets all MAX_STR slots of the three per-level arrays to null or 0.
     */
    public LibraryStateOld() {
        for (int i = 0; i < MAX_STR; i++) {
            arrSelectStr[i]				= null;
            arrReturnVisibleItem1[i]	= 0;
            arrSearchStr[i]				= null;
        }
    }
}
