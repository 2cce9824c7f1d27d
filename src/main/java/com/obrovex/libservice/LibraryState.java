/*
 * Holds browsing state as one Serializable object: a LibraryMode, a LibraryDirection, a page
 * number, a first letter and a book count. It also holds a language, two long masks, a scan-date
 * value and three parallel arrays of MAX_STR slots. The constructor gives every field an empty
 * starting value.
 */
package com.obrovex.libservice;

import java.io.Serializable;

public class LibraryState implements Serializable {
	public static final int	LEVEL_EXTERNAL = 10;

	public int level;

	public static final int 	MAX_STR = 14;
	public String libraryLang;
	public long     libraryGanrePlus;
	public long     libraryGanreMinus;
	public long     libraryDateScan;

	public int 	arrReturnVisibleItem1[];
	public String	arrSelectStr[];
	public String	arrSearchStr[];
	public String	lastDeletedFile;

	public LibraryDirection direction;
	public int bookListPage;
	public LibraryMode mode;
	public char firstLetter;
	public int cntBooks;

    public enum LibraryMode {
        start, authors, series, title, last100, random, lang,
        ganres, datescan, viewgoto, viewgoto_author, viewgoto_series, booklist,
        external_author, external_series, filesystem
    }

      public enum LibraryDirection {
          none,
          forward,
          backward
      }


	 public static final int 	MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_0 = -1;
	 public static final int 	MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_1 = 0x80;
	 public static final int 	MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_2 = 0x400;
	 public static final int 	MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_3 = 0x2000;

	 /**
	  * All three arrays get MAX_STR (14) slots, and the loop re-sets the null and 0 values that
	  * new arrays already contain. The mode starts at start and the direction at none.
	  */
	 public LibraryState() {
		 direction = LibraryDirection.none;
		 bookListPage = 0;

		 mode = LibraryState.LibraryMode.start;
		 firstLetter = 0;
		 cntBooks = 0;

		 libraryLang = null;
		 libraryGanrePlus = libraryGanreMinus = 0;
		 libraryDateScan = 0;
		 level = 0;
		 lastDeletedFile = null;

		 arrReturnVisibleItem1 = new int[MAX_STR];
		 arrSelectStr = new String[MAX_STR];
		 arrSearchStr = new String[MAX_STR];

		 for (int i = 0; i < MAX_STR; i++) {
			 arrSelectStr[i] = null;
			 arrReturnVisibleItem1[i] = 0;
			 arrSearchStr[i] = null;
		 }
	}
 }
