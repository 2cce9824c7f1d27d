/*
 * Sort codes for file, book and bookmark lists share values (SORT_FILEDATE and SORT_BOOKAUTHOR are
 * both 2), so a code is read only against the active SORTOPTIONS list; onSortSelected reports the
 * code and a reverse flag.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface IPopupSort {
	public int SORT_FILENAME = 0;
	public int SORT_FILEDATE = 2;
	public int SORT_FILESIZE = 3;
	public int SORT_FILEEXT = 4;

    public int SORT_BOOKNAME = 1;
    public int SORT_BOOKAUTHOR = 2;
    public int SORT_BOOKSERIES = 3;
    public int SORT_BOOKDATEOPEN = 4;
    public int SORT_BOOKDATEADD = 5;
    public int SORT_BOOKDATEFILE = 6;

	public int SORT_BMKCUSTOM = 0;
	public int SORT_BMKDATE = 1;
	public int SORT_BMKPOS = 2;

	public void onSortSelected(int sorting, boolean rev);

	public static enum SORTOPTIONS {
		only_reverse,
		filelist,
		bmk,
		library_books,
		library_authors,
		library_series,
		library_folders,
		library_allbooks,
		none;
	}
}
