/*
 * Holds the serializable state of a library view: filter values (language, two genre fields, scan
 * and file dates, extension, addon), three parallel arrays of select strings, search strings and
 * return items, and the current mode, level, direction and page. Each of five list kinds keeps its
 * own sort code and reverse flag. The get and set methods switch on mode to reach the matching
 * pair, so mode must be set before they are called. getCurrentSortMode also depends on level.
 */
package com.obrovex.libservice;

import com.obrovex.viscomp.dialogs.popups.IPopupSort;

import java.io.Serializable;

public class LibraryStateSimple implements Serializable {
	public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_0 = -1;
	public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_1 = 512;
	public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_2 = 2048;
	public static final int MAX_COUNT_ITEM_FOR_USE_FIRST_LETTER_3 = 16384;

	public static final int MAX_STR = 14;

	public String libraryLang = null;
	public long libraryGanrePlus = 0;
	public long libraryGanreMinus = 0;
	public long libraryDateScan = 0;
	public long libraryFileDate = 0;
	public String libraryFileExt = null;
	public String libraryAddon = null;

	public int[] arrReturnVisibleItem1 = new int[MAX_STR];
	public String[] arrSelectStr = new String[MAX_STR];
	public String[] arrSearchStr = new String[MAX_STR];

	public String lastDeletedFile = null;

	public enum LibraryDirection {none, forward, backward}
	public enum LibraryMode {start, 
		authors, series, title, 
		folders, 
		last100, random,
		lang, filedate, format, ganres, datescan,
		viewgoto, viewgoto_author, viewgoto_series, viewgoto_folder, 
		booklist, 
		filterlist}

	public LibraryDirection direction = LibraryDirection.none;
	public int bookListPage = 0;

	/**
	 * Default sort codes differ per list: 1 for titles, authors and folders, 3 for series, and 2
	 * for the book list.
	 */
	public int titlesSort = 1;
	public boolean titlesSortRev = false;
	public int authorSort = 1;
	public boolean authorSortRev = false;
	public int seriesSort = 3;
	public boolean seriesSortRev = false;
	public int foldersSort = 1;
	public boolean foldersSortRev = false;
	public int booklistSort = 2;
	public boolean booklistSortRev = false;

	public String actFolder = null;
	public String actCard = null;

	public String gotoFolder = null;
	public boolean gotoFolderAvailable = true;

	public LibraryMode mode = LibraryMode.start;

	public char firstLetter = 0;

	public int cntBooks = 0;
	public int level = 0;

    /**
     * Walks all MAX_STR slots (indices 0 to 13) of the three arrays, so a new state has no select
     * or search string and every return item is 0.
     */
    public LibraryStateSimple() {
		for (int i = 0; i < MAX_STR; ++i) {

            arrSelectStr[i] = null;
            arrReturnVisibleItem1[i] = 0;
            arrSearchStr[i] = null;
        }
	}

	/**
	 * The viewgoto_folder, viewgoto_author and viewgoto_series modes share the fields of their
	 * plain list. Modes with no sort of their own, such as random or lang, fall to default and
	 * report 0.
	 */
	public int getCurrentSort() {
		switch (mode) {
			case folders:
			case viewgoto_folder:
				return foldersSort;

			case booklist:
				return booklistSort;

			case title:
				return titlesSort;

			case authors:
			case viewgoto_author:
				return authorSort;

			case series:
			case viewgoto_series:
				return seriesSort;

			default:
				return 0;
		}
	}

	/**
	 * The viewgoto_author and viewgoto_series modes have no case here, so they yield none. For
	 * authors, level 2 gives only_reverse, 3 gives library_authors, and 4 passes the break and
	 * reaches none. Title changes at levels 1 and 2 instead.
	 */
	public IPopupSort.SORTOPTIONS getCurrentSortMode() {
		switch (mode) {

			case folders:
			case viewgoto_folder:
				return IPopupSort.SORTOPTIONS.library_folders;

			case booklist:
				return IPopupSort.SORTOPTIONS.library_allbooks;

			case title:
				if (level == 1) return IPopupSort.SORTOPTIONS.only_reverse; else
				if (level == 2) return IPopupSort.SORTOPTIONS.library_books;
				break;
			case authors:
				if (level < 3) return IPopupSort.SORTOPTIONS.only_reverse; else
				if (level == 3) return IPopupSort.SORTOPTIONS.library_authors;
				break;
			case series:
				if (level < 3) return IPopupSort.SORTOPTIONS.only_reverse; else
				if (level == 3) return IPopupSort.SORTOPTIONS.library_series;
				break;
		}
		return IPopupSort.SORTOPTIONS.none;
	}

	public boolean getCurrentSortRev() {
		switch (mode) {
			case folders:
			case viewgoto_folder:
				return foldersSortRev;

			case booklist:
				return booklistSortRev;

			case title:
				return titlesSortRev;

			case authors:
			case viewgoto_author:
				return authorSortRev;

			case series:
			case viewgoto_series:
				return seriesSortRev;

			default:
				return false;
		}
	}

	/**
	 * For title the code is stored only above level 1, and for authors or series only above level
	 * 2, which are the levels where getCurrentSortMode offers a full sort. At lower levels the
	 * call changes nothing.
	 */
	public void setCurrentSort(int value) {
		switch (mode) {
			case folders:
			case viewgoto_folder:
				foldersSort = value;
				break;

			case booklist:
				booklistSort = value;
				break;

			case title:
				if (level > 1) titlesSort = value;
				break;

			case authors:
				if (level > 2) authorSort = value;
				break;
			case viewgoto_author:
				authorSort = value;
				break;

			case series:
				if (level > 2) seriesSort = value;
				break;
			case viewgoto_series:
				seriesSort = value;
				break;
			default:
				break;
		}
	}

	/**
	 * There is no level check here, so the reverse flag is stored at every level, including those
	 * where only_reverse is offered.
	 */
	public void setCurrentSortRev(boolean value) {

		switch (mode) {
			case folders:
			case viewgoto_folder:
				foldersSortRev = value;
				break;

			case booklist:
				booklistSortRev = value;
				break;

			case title:
				titlesSortRev = value;
				break;

			case authors:
				authorSortRev = value;
				break;
			case viewgoto_author:
				authorSortRev = value;
				break;

			case series:
				seriesSortRev = value;
				break;
			case viewgoto_series:
				seriesSortRev = value;
				break;
			default:
				break;
		}
	}
}
