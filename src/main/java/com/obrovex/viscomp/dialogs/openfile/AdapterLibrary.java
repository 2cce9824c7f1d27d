/*
 * Builds the library browser shown in the open-file dialog: a start menu of categories, filter
 * screens for language, genre and scan date, grouped author, series and title levels, a paged book
 * list, recent and random picks, and "go to" views of one book's authors and series. Navigation
 * methods (clickItem, levelUp, levelRoot, gotoAuthorsAndSeries, enterSearchMode1) change the
 * shared LibraryState (mode, level, per-level search strings, selections and saved scroll
 * positions) and then call init. init clears arrDir and arrFile, detaches the grid and starts a
 * worker thread that runs getFromBase against a freshly opened LibraryDb. The worker then posts
 * endRealLoad to the UI handler, which reattaches the adapter and restores the scroll position.
 * getView picks a row builder by mode and level, and every builder reuses a recycled row only when
 * the layout id stored in its title tag matches.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.obrovex.libservice.LibraryDb;
import com.obrovex.libservice.LibraryGenres;
import com.obrovex.libservice.LibraryIndexer;
import com.obrovex.libservice.LibraryState;
import com.obrovex.mainApp;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.text.CharClass;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.util.HashMap;

/**
 * Adapter for the library section of the open-file dialog. On the start screen the index of a row
 * in arrDir is also the meaning of that row, so the order in which getFromBase adds the menu
 * entries must match the POSITION_ constants used by clickItem, getLeftInfo and getViewStart.
 */
@SuppressWarnings("WeakerAccess,UnnecessaryLocalVariable,StringConcatenationInLoop,ImplicitArrayToString")
public class AdapterLibrary extends AdapterBase {

	/**
	 * Indexes of the ten start-menu rows, in the order getFromBase appends them. Index 3 is
	 * labelled and handled as the book list. clickItem stores the clicked index as text in
	 * arrSelectStr[0], and levelUp parses it back to pick the mode to return to after a go-to
	 * view.
	 */
	private static final int POSITION_AUTHORS = 0;
	private static final int POSITION_SERIES = 1;
	private static final int POSITION_TITLES = 2;
	private static final int POSITION_FILESYSTEM = 3;
	private static final int POSITION_LAST100 = 4;
	private static final int POSITION_RANDOM = 5;
	private static final int POSITION_LANG = 6;
	private static final int POSITION_CATEGORY = 7;
	private static final int POSITION_DATE = 8;
	private static final int POSITION_SCAN = 9;

	/**
	 * Has the same value as POSITION_FILESYSTEM, the start-menu index that opens book-list mode.
	 */
	private static final int POSITION_BOOKLIST = 3;

	/**
	 * Only forwards its arguments to AdapterBase. The lists stay empty until init runs a load.
	 */
	public AdapterLibrary(Context context, BaseGridView grid, UnitOpenBase dialog, String selectFilePath, StateAdapter st) {
		super(context, grid, dialog, selectFilePath, st);
	}

	/**
	 * Database handle that exists only while getFromBase runs on the worker thread. It is opened
	 * at the start of each load, then closed and set back to null at the end.
	 */
	private LibraryDb base = null;

	/**
	 * Drops the search string of the current level, then walks down to the nearest lower level
	 * that still has one and makes it the active scan search again. Returns true when the current
	 * level had no search to drop, which levelUp takes as leave to go up a level. A false result
	 * means only the search was removed and the same level is reloaded. Example: at level 2 with
	 * arrSelectStr-independent search strings [null, "ab", "cd"], the result is false, entry 2
	 * becomes null, and "ab" becomes scanFileSearch1 with isSearch set to true.
	 */
	private boolean clearAndrestoreSearchIfNeed() {
		LibraryState l = getState().libraryState;
		getState().isSearch = false;
		// The result must be read before the entry is cleared on the next line.
		boolean res = l.arrSearchStr[l.level] == null;
		l.arrSearchStr[l.level] = null;
		// The loop stops at the first non-null entry, so the closest parent level's search wins
		// over older ones further down.
		for (int i = l.level - 1; i >= 0; i--)
			if (l.arrSearchStr[i] != null) {
				// Restores the global search text that the list code filters by, so the parent
				// level reloads with its own search still applied.
				mainApp.prefs.intopt.scanFileSearch1 = getState().libraryState.arrSearchStr[i];
				getState().isSearch = true;
				break;
			}
		return res;
	}

	/**
	 * Fills arrDir (group and menu rows) and arrFile (book and paging rows) for the current mode
	 * and level. It runs on the worker thread started by init, which has already cleared both
	 * lists when a reload was asked for. Results come from LibraryDb calls that append to the
	 * lists. Several branches also write cntBooks, firstLetter, level, mode or search strings back
	 * into LibraryState.
	 */
	@SuppressLint({"DefaultLocale", "UseValueOf"})
	private void getFromBase() {
		// The favourites map is fetched once and kept. getView and getViewBookList use it to add
		// the favourite mark to the options button.
		if (favorMap == null)
			favorMap = mainApp.baseEngine.getFavorMap();

		// A new database connection is opened for every load and closed at the end of this method.
		base = new LibraryDb();
		base.openDatabase(mainApp.appContext.getApplicationContext());

		// When a file was deleted since the last load, index entries under that path prefix are
		// deactivated and book activity is resynced before anything is listed, so the deleted book
		// does not reappear. The field is reset afterwards so this runs only once per deletion.
		if (getState().libraryState.lastDeletedFile != null) {
			LibraryIndexer indexer = null;

			try {
				indexer = new LibraryIndexer();
				indexer.open(mainApp.appContext.getApplicationContext(), false);
				indexer.deactivateFilesByPrefix(getState().libraryState.lastDeletedFile);
				indexer.syncBookActivity();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				indexer.close();
			}
			getState().libraryState.lastDeletedFile = null;
		}

		// the list is built again from the top whenever the level or mode is switched below
		while (true) {
			// A book list reached from outside the library menu, for one author. When the alias
			// option is on, an alias map is loaded for this call and emptied afterwards. The final
			// argument of listBooksByTitle is false here and true for the series variant below.
			if (getState().libraryState.mode == LibraryState.LibraryMode.external_author) {
				HashMap<String, String> aliasMap = null;
				if (mainApp.prefs.options.libraryUseAliases)
					aliasMap = LibraryIndexer.loadAliases();
				base.listBooksByTitle(aliasMap, getState().libraryState, arrFile, false);
				if (aliasMap != null)
					aliasMap.clear();

				break;
			}

			if (getState().libraryState.mode == LibraryState.LibraryMode.external_series) {
				base.listBooksByTitle(null, getState().libraryState, arrFile, true);

				break;
			}

			// Go-to view of one book: its authors and its series are both appended to arrDir.
			// Later, clickItem and getViewGoto treat a row with fileSize 1 as an author and any
			// other row as a series.
			if (getState().libraryState.mode == LibraryState.LibraryMode.viewgoto) {
				base.listAuthorsOfBook(getState().libraryState, arrDir);
				base.listSeriesOfBook(getState().libraryState, arrDir);
				break;
			}

			// After a go-to author or series row is chosen, the titles of that node are listed as
			// books.
			if (getState().libraryState.mode == LibraryState.LibraryMode.viewgoto_author || getState().libraryState.mode == LibraryState.LibraryMode.viewgoto_series) {
				base.listTitlesInNode(getState().libraryState, arrFile);
				break;
			}
			// Start menu: ten rows of type 1. Every row gets the same fullPath text, so the rows
			// can only be told apart by their position. titleLow holds a normalized lowercase copy
			// of the title.
			if (getState().libraryState.mode == LibraryState.LibraryMode.start) {
				FileListItem item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_authors);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_series);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_titles);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);


				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_booklist);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);


				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_last100);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_random);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_lang);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_ganres);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_scandate);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				item = new FileListItem();
				item.type = 1;
				item.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
				item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_scanall);
				item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
				arrDir.add(item);

				// countCategories writes the counts for the current language, genre and date
				// filters into the menu rows. The lines after it then set the remaining rows by
				// hand.
				base.countCategories(getState().libraryState, arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
				// The random row shows the titles count. The last-books row shows whatever
				// cntBooks holds after countCategories. The filter and book-list rows are forced
				// to 1 because clickItem ignores any start row whose fileSize is 0.
				arrDir.get(POSITION_RANDOM).fileSize = arrDir.get(POSITION_TITLES).fileSize;
				arrDir.get(POSITION_LAST100).fileSize = getState().libraryState.cntBooks;
				arrDir.get(POSITION_LANG).fileSize = 1;
				arrDir.get(POSITION_CATEGORY).fileSize = 1;
				arrDir.get(POSITION_DATE).fileSize = 1;
				arrDir.get(POSITION_FILESYSTEM).fileSize = 1;
				arrDir.get(POSITION_FILESYSTEM).fileSize = 1;
				break;
			}
			// Every mode not handled above is listed by depth. Level 1 is the first list after the
			// start menu, and deeper levels follow the selections that clickItem stored.
			switch (getState().libraryState.level) {
				case 1:
					switch (getState().libraryState.mode) {
						// Language filter screen. The first row has a null fullPath, so clicking
						// it sets libraryLang to null, which means no language filter. Its count,
						// also stored as cntBooks, covers all titles under the genre and date
						// filters only.
						case lang:
							FileListItem item = new FileListItem();
							item.type = 0;
							item.fullPath = null;
							item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_no_filter);
							item.fileSize = getState().libraryState.cntBooks = (int) base.countTitles(null, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
							arrDir.add(item);

							base.listLanguages(arrDir, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);

							break;
						// Genre filter screen: one row per category. The category mask is stored
						// as decimal text in fullPath and again in lastReadTime, and clickItem and
						// getViewGanre parse it back from fullPath.
						case ganres:
							for (int i = 0; i < LibraryGenres.categories.size(); i++) {
								item = new FileListItem();
								item.type = 0;
								item.fullPath = Long.toString(LibraryGenres.categories.get(i).mask);
								item.titleLow = item.title = dialog.getThisDialog().getString(LibraryGenres.categories.get(i).stringResId);
								item.fileSize = 0;
								item.lastReadTime = LibraryGenres.categories.get(i).mask;
								arrDir.add(item);
							}
							// Gives the first category row a titleLow made of the single character
							// with code 1, which is below any printable character, before the rows
							// are sorted.
							arrDir.get(0).titleLow = Character.toString((char) 1);
							try {
								sortByTypes1(arrDir, arrFile, 0, false);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Whatever row is first after sorting serves as the no-filter row. Its
							// count ignores both genre masks (it passes 0 and 0), and clickItem
							// clears both masks when the clicked mask is 0.
							arrDir.get(0).fileSize = getState().libraryState.cntBooks = (int) base.countTitles(getState().libraryState.libraryLang, 0, 0, getState().libraryState.libraryDateScan);

							// countGenres fills in each category's count. The loop below then
							// prunes the list using those counts.
							base.countGenres(arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryDateScan);
							// Walks backwards so that removing a row does not shift the indexes
							// still to be visited. Row 0 is never removed. A category with no
							// books is kept only while it is part of the plus or minus mask, so an
							// active filter stays visible and can still be toggled off.
							for (int j = arrDir.size() - 1; j > 0; j--) {
								long mask = Long.parseLong(arrDir.get(j).fullPath);
								if (arrDir.get(j).fileSize == 0 && (getState().libraryState.libraryGanrePlus & mask) == 0 && (getState().libraryState.libraryGanreMinus & mask) == 0)
									arrDir.remove(j);
							}

							break;
						// This mode adds no rows here; it only calls createEmptyList on the
						// database.
						case filesystem:
							base.createEmptyList();
							break;
						// Paged book list. A "previous page" row (type 6) goes into arrDir when
						// the page is above 0. listBooksPage fills arrFile with one page and
						// returns true when another page follows, and in that case a "next page"
						// row (type 7) is appended to arrFile.
						case booklist:
							boolean next;
							boolean l;
							do {
								// The previous-page row is added on every pass of the loop. The
								// retry below clears arrDir, so a reset to page 0 removes it.
								if (getState().libraryState.bookListPage > 0) {
									item = new FileListItem();
									item.type = 6;
									item.fullPath = null;
									item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_opds_prev_page);
									item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
									item.leftInfo = dialog.getThisDialog().getString(R.string.dialog_opds_prev_page_hint);
									arrDir.add(item);
								}
								next = base.listBooksPage(getState().libraryState, arrFile, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
								// l becomes false only when the requested page is not page 0 and
								// arrFile came back empty.
								if (next)
									l = !(getState().libraryState.bookListPage != 0 && arrFile.size() <= 0);
								else
									l = !(getState().libraryState.bookListPage != 0 && arrFile.size() <= 0);

								if (next) {
									item = new FileListItem();
									item.type = 7;
									item.fullPath = null;
									item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_opds_next_page);
									item.titleLow = CharClass.normalize(item.titleLow.toLowerCase());
									item.leftInfo = dialog.getThisDialog().getString(R.string.dialog_opds_next_page_hint);
									arrFile.add(item);
								}

								// An empty page past the start restarts the list at page 0.
								// Example: page 2 was open when a search cut the results to five
								// books; page 2 is then empty, bookListPage becomes 0, the
								// previous-page row is dropped and the loop lists page 0.
								if (!l) {
									getState().libraryState.bookListPage = 0;
									arrDir.clear();
								}
							} while (!l);

							break;
						// This branch covers the remaining modes at level 1, such as authors,
						// series and title, and lists them grouped by first letter.
						default:
							// A saved scroll value of -3 marks a first-letter level that was
							// skipped on the way in (see below). Going backward onto such a level
							// skips it again: the mode returns to start, the level drops by one
							// and the loop restarts, so the start menu is built instead.
							if (getState().libraryState.direction == LibraryState.LibraryDirection.backward && getState().libraryState.arrReturnVisibleItem1[getState().libraryState.level] == -3) {
								getState().libraryState.mode = LibraryState.LibraryMode.start;
								getState().libraryState.arrSearchStr[getState().libraryState.level] = null;
								getState().libraryState.level--;
								continue;
							} else {
								// cntBooks becomes the total number of entries in this mode under
								// the active filters. In authors mode the entries with no known
								// author are added to the grouped count.
								getState().libraryState.cntBooks = 0;
								if (getState().libraryState.mode == LibraryState.LibraryMode.authors) {
									getState().libraryState.cntBooks += base.countUnknownAuthors(getState().libraryState, arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
								}

								getState().libraryState.cntBooks += base.listGroupsByMode(getState().libraryState, arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
								int cntLimit;
								// Maps the libraryUseFirstLetter option to a threshold: 1 gives
								// 128, 2 gives 1024, 3 gives 8192, and any other value gives -1.
								// With -1, a count of zero or more never passes the test below, so
								// the first-letter list is always kept.
								switch (mainApp.prefs.options.libraryUseFirstLetter) {
									case 1:
										cntLimit = 128;
										break;
									case 2:
										cntLimit = 1024;
										break;
									case 3:
										cntLimit = 8192;
										break;
									default:
										cntLimit = -1;
										break;
								}

								// When moving forward and the total is under the threshold, the
								// first-letter list is dropped and the loop goes straight to level
								// 2 with no letter filter (firstLetter 0). The -3 marker written
								// at the old level lets a later backward move skip it. Example:
								// option 1 with 90 authors means 90 < 128, so the full author list
								// is shown at once.
								if (getState().libraryState.direction == LibraryState.LibraryDirection.forward && getState().libraryState.cntBooks < cntLimit) {
									arrDir.clear();

									getState().libraryState.firstLetter = 0;
									getState().libraryState.arrReturnVisibleItem1[getState().libraryState.level] = -3;
									getState().libraryState.level++;
									getState().libraryState.arrSearchStr[getState().libraryState.level] = null;

									continue;
								}
							}
							break;

						// Random pick. The number of books under the filters is counted, then one
						// book is loaded from a random offset. Books already present in
						// lastReadMap are re-drawn, up to ten draws in total.
						case random:
							getState().libraryState.cntBooks = base.countBooks(getState().libraryState, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);

							int loop = 0;
							while (getState().libraryState.cntBooks > 0) {
								// Math.random() gives a value in [0, 1), so pos normally falls in
								// 0..cntBooks-1. The check after it pins pos to the last book if
								// the product ever reaches cntBooks. Example: cntBooks 50 and a
								// draw of 0.37 give pos 18.
								int pos = (int) (Math.random() * getState().libraryState.cntBooks);
								if (pos == getState().libraryState.cntBooks) {
									pos = getState().libraryState.cntBooks - 1;
								}
								base.loadBookAtOffset(getState().libraryState, arrFile, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan, pos);
								// The loop stops on anything other than exactly one loaded book,
								// or on a book with no last-read entry. Each read book adds one to
								// loop and is cleared, until the tenth, which is kept.
								if (arrFile.size() != 1 || lastReadMap.get(arrFile.get(0).fullPath) == null) {
									break;
								} else {
									loop++;
									if (loop < 10)
										arrFile.clear();
									else
										break;
								}
							}

							break;

						// Scan-date filter screen. The first row has fullPath "0", so clicking it
						// sets libraryDateScan to 0, which clears the date filter. Its count
						// passes 0 as the date and so covers every scan date.
						case datescan:
							item = new FileListItem();
							item.type = 0;
							item.fullPath = "0";
							item.titleLow = item.title = dialog.getThisDialog().getString(R.string.dialog_library_no_filter);
							item.fileSize = getState().libraryState.cntBooks = (int) base.countTitles(getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, 0);
							arrDir.add(item);

							base.listScanDates(arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus);

							break;

						// The recent-books list goes into arrFile, and its count becomes cntBooks.
						case last100:
							getState().libraryState.cntBooks = base.listRecentBooks(arrFile);
							break;
					}
					break;

				// Level 2 is the content under the first letter chosen at level 1 (or under no
				// letter when level 1 was skipped). Titles are books and go into arrFile; authors
				// and series are groups and go into arrDir.
				case 2:
					if (getState().libraryState.mode == LibraryState.LibraryMode.title) {
						base.listTitles(getState().libraryState, arrFile, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
					} else if (getState().libraryState.mode == LibraryState.LibraryMode.authors) {
						base.listAuthors(getState().libraryState, arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
					} else if (getState().libraryState.mode == LibraryState.LibraryMode.series) {
						base.listSeries(getState().libraryState, arrDir, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
					}
					break;

				// Level 3 is the content of the chosen group. For a series it is that series'
				// books. For an author, the author's books go into arrFile, preceded by one
				// summary row when the author has any series.
				case 3:
					switch (getState().libraryState.mode) {
						case series:
							base.listBooksInGroup(getState().libraryState, arrFile, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
							break;
						case authors:
							// The author's series are listed only to count them, since arrDir is
							// empty before this call. If there are any, they are replaced by one
							// type-0 row whose fileSize holds the number of series. Clicking that
							// row leads to level 4.
							base.listSeriesByAuthor(getState().libraryState, arrDir, false, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
							int cntSeries = arrDir.size();
							if (cntSeries > 0) {
								arrDir.clear();
								FileListItem group = new FileListItem();
								group.type = 0;
								group.title = dialog.getString(R.string.dialog_librarys_expandseries);
								group.fullPath = group.title;
								group.titleLow = group.title;
								group.fileSize = cntSeries;
								arrDir.add(group);
							}
							base.listBooksInGroup(getState().libraryState, arrFile, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
							break;
					}
					break;

				// Level 4 lists the chosen author's series, with true as the flag. Level 5 lists
				// the books of the series chosen there.
				case 4:
					base.listSeriesByAuthor(getState().libraryState, arrDir, true, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
					break;

				case 5:
					base.listBooksBySeries(getState().libraryState, arrFile, getState().libraryState.libraryLang, getState().libraryState.libraryGanrePlus, getState().libraryState.libraryGanreMinus, getState().libraryState.libraryDateScan);
					break;

				default:
					break;
			}
			// Leaves the outer loop. Only the continue statements in the level-1 default branch
			// run it again.
			break;
		}

		// Every break out of the loop arrives here, so the connection opened at the start is
		// closed after each successful load.
		base.closeDatabase();
		base = null;
	}

	/**
	 * Builds the left info text for a row and caches it on the item. The cached text is reused
	 * only while leftActual is set and the format matches. Type 1 rows get a hint chosen by
	 * position, or a count in which a negative value means "more than", so -500 becomes "> 500".
	 * Type 0 rows get their count. Type 2 rows, which are books, get an extension with a date and
	 * size, or only the extension when fType has the INFO_SHORT_SIGN bit.
	 */
	private String getLeftInfo(FileListItem fileListItem, int position, int fType) {
		String info = fileListItem.leftInfo;
		if (fileListItem.leftActual && fileListItem.leftFormat == fType) {
			return info;
		}

		// Rows of any other type end up with null, which is still cached below.
		info = null;
		if (fileListItem.type == 1) {
			if (position == POSITION_LANG)
				info = dialog.getString(R.string.dialog_library_lang_hint);
			else if (position == POSITION_CATEGORY)
				info = dialog.getString(R.string.dialog_library_ganres_hint);
			else if (position == POSITION_DATE)
				info = dialog.getString(R.string.dialog_library_scandate_hint);
			else if (position == POSITION_RANDOM)
				info = dialog.getString(R.string.dialog_library_random_hint);
			else if (position == POSITION_FILESYSTEM)
				info = dialog.getString(R.string.dialog_library_booklist_hint);
			else if (position == POSITION_FILESYSTEM)
				info = dialog.getString(R.string.dialog_library_filesystem_hint);
			else if (position == POSITION_LAST100)
				info = dialog.getString(R.string.dialog_library_last100_hint);
			else if (position == POSITION_SCAN)
				info = dialog.getString(R.string.dialog_library_scanall_hint);
			else
				if (fileListItem.fileSize < 0)
					info = "> " + Integer.toString((int) fileListItem.fileSize * -1);
				else
					info = Integer.toString((int) fileListItem.fileSize);
		} else if (fileListItem.type == 0) {
			info = Integer.toString((int) fileListItem.fileSize);
		} else if (fileListItem.type == 2) {
			// Loads the file time into the shared myTime object, whose year, month and day fields
			// feed the full format below.
			myTime.set(fileListItem.fileTime);
			long size = fileListItem.fileSize;
			int type = (int) ' ';
			// Shifts the size right by 10 bits, at most three times, while it exceeds 2048, and
			// records the unit letter. Example: 3,500,000 bytes becomes 3417 with K, then 3 with
			// M, giving "3M". A size of 1500 is left as is, with a space as the unit.
			if (size > 2048) {
				size = size >> 10;
				type = (int) 'K';
			}
			if (size > 2048) {
				size = size >> 10;
				type = (int) 'M';
			}
			if (size > 2048) {
				size = size >> 10;
				type = (int) 'G';
			}
			// The short format shows only the upper-cased extension, or "XX" when verifyFileExists
			// found none. The full format adds the file date and the scaled size.
			if ((fType & INFO_SHORT_SIGN) != 0)
				info = String.format("%s",
						fileListItem.fileExt == null ? "XX" : fileListItem.fileExt.toUpperCase()
				);
			else
				info = String.format("%s %04d-%02d-%02d, %d%c",
						fileListItem.fileExt == null ? "XX" : fileListItem.fileExt.toUpperCase(),
						myTime.year,
						myTime.month + 1,
						myTime.monthDay,
						size,
						(char) type
				);

		}

		// The result is stored with its format so that the next call with the same fType returns
		// at once.
		fileListItem.leftInfo = info;
		fileListItem.leftActual = true;
		fileListItem.leftFormat = fType;
		return fileListItem.leftInfo;
	}

	/**
	 * Builds the right info text for a row and caches it the same way as getLeftInfo. For books it
	 * shows last-read data: only the rounded percent for a non-zero fType, otherwise the date and
	 * a two-decimal percent. Rows of types other than 2 and 3 keep their earlier rightInfo but are
	 * still marked current for this format.
	 */
	private String getRightInfo(FileListItem fileListItem, int position, int fType) {
		String info = fileListItem.rightInfo;
		if (fileListItem.rightActual && fType == fileListItem.rightFormat) {
			return info;
		}

		if (fileListItem.type == 2) {
			// The last-read entry is looked up by the full path. Its date and percent are copied
			// onto the item before formatting, and a book with no entry gets null.
			FileLastReadItem t = lastReadMap.get(fileListItem.fullPath);
			if (t != null) {
				fileListItem.lastReadTime = t.date;
				fileListItem.lastReadPercent = t.percent;

				myTime.set(fileListItem.lastReadTime);

				// Adding 0.5 before the int cast rounds to the nearest whole percent, so 42.6 is
				// shown as "43%".
				if (fType != 0)
					info = String.format("%d%%", (int) (fileListItem.lastReadPercent + 0.5f));
				else {
					info = String.format("%04d-%02d-%02d %5.02f%%",
							myTime.year,
							myTime.month + 1,
							myTime.monthDay,
							fileListItem.lastReadPercent);
					// When the formatted date starts with strToday or strYesterday, that prefix is
					// replaced by the localized word plus the read time as HH:MM. The percent
					// after it is kept.
					if (info != null) {
						if (info.startsWith(strToday))
							info = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + info.substring(strToday.length());
						else if (info.startsWith(strYesterday))
							info = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + info.substring(strYesterday.length());

					}
				}

			}else
				info = null;
		} else if (fileListItem.type == 3) {
			myTime.set(fileListItem.fileTime);
			// a zero format keeps the previous text
			if (fType != 0) {
				switch (fType) {
					case 0:
						info = String.format("%04d-%02d-%02d",
								myTime.year,
								myTime.month + 1,
								myTime.monthDay);
						if (info != null) {
							if (info.startsWith(strToday))
								info = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + info.substring(strToday.length());
							else if (info.startsWith(strYesterday))
								info = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + info.substring(strYesterday.length());

						}
						break;
					default:
						info = null;
						break;
				}
			}

		}

		// Whatever was chosen, null included, is cached together with the format it was built for.
		fileListItem.rightInfo = info;
		fileListItem.rightActual = true;
		fileListItem.rightFormat = fType;
		return fileListItem.rightInfo;
	}

	/**
	 * Row builder for the scan-date filter screen, using the fixed settings layout. A recycled row
	 * is reused only when its title tag holds that layout id. The icon marks the active choice,
	 * the title shows a date, and the left text shows the row's count.
	 */
	private View getViewDate(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;

		// Every row builder here stores a FileViewHolder as the view tag and a layout id as the
		// title tag, so these casts hold for any view this grid recycles.
		if (convertView != null && ((Integer) ((FileViewHolder) convertView.getTag()).title.getTag()).intValue() != R.layout.listview_item_library_settings)
			convertView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		// Resets the holder's cover tag to null. Book rows set it to their path just before
		// loadBitmap.
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(R.layout.listview_item_library_settings);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		// View.setBackground exists from API 16 (JELLY_BEAN) on; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(true));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(true));
		FileListItem fileListItem = (FileListItem) getItem(position);

		// With no date filter (0), row 0, the no-filter row, gets the filled icon. Otherwise the
		// row whose fullPath equals the filter value written as decimal text gets it, and every
		// other row gets the empty circle.
		if (getState().libraryState.libraryDateScan == 0)
			holder.imageView.setCoverOrText(null, position == 0 ? R.string.font_icon_adjust : R.string.font_icon_panorama_fish_eye, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		else
			if (fileListItem.fullPath != null && Long.toString(getState().libraryState.libraryDateScan).contentEquals(fileListItem.fullPath))
				holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
			else
				holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

		if (holder.descriptUp != null)
			holder.descriptUp.setText(null);
		if (holder.descriptDown != null)
			holder.descriptDown.setText(null);

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);

		// Row 0 shows its own "no filter" title. Every other row's fullPath holds a date value as
		// decimal text, which is formatted for display.
		if (position == 0)
			holder.title.setText(fileListItem.title);
		else {
			holder.title.setText(mainApp.customDevice.getYYYYMMDDHHMMSSByLong(Long.parseLong(fileListItem.fullPath)));
		}
		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) fileListItem.fileSize));

		return convertView;
	}

	/**
	 * Row builder for the first-letter and group lists (authors and series below level 3, other
	 * modes below level 2). The layout is chosen from the metadata and tile preferences. A
	 * recycled row is reused only when both its layout id and its bookshelf setting still match.
	 */
	private View getViewFirstLetter(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;
		int realView;
		// The metadata option uses the first-letter metadata layout, or the tile layout when tiles
		// are also on. Without metadata the plain layout is used.
		if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			realView = R.layout.listview_item_bookroot_metadata_firstletter;
			if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				realView = R.layout.listview_item_bookroot_tile2;
		} else
			realView = R.layout.listview_item_bookroot;

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((((Integer) (holder.title).getTag()).intValue() != realView) || (holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
				convertView = null;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(realView, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(realView);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(false));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(false));
		FileListItem fileListItem = (FileListItem) getItem(position);

		holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		if (holder.descriptUp != null)
			holder.descriptUp.setText(null);
		if (holder.descriptDown != null)
			holder.descriptDown.setText(null);

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);

		// Past level 1, a group titled "*" holds entries with no author or no series, and it is
		// shown with the matching localized label for the current mode.
		if (getState().libraryState.level > 1 && fileListItem.title.contentEquals("*"))
			if (getState().libraryState.mode == LibraryState.LibraryMode.authors)
				holder.title.setText(R.string.dialog_library_withoutauthor);
			else
				holder.title.setText(R.string.dialog_library_withoutseries);
		else
			holder.title.setText(fileListItem.title);
		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) fileListItem.fileSize));

		return convertView;
	}

	/**
	 * Row builder for the genre filter screen. Each row's mask is parsed from fullPath, and the
	 * icon shows that genre's state in the current filters.
	 */
	private View getViewGanre(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;

		if (convertView != null && ((Integer) ((FileViewHolder) convertView.getTag()).title.getTag()).intValue() != R.layout.listview_item_library_settings)
			convertView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(R.layout.listview_item_library_settings);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(true));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(true));
		FileListItem fileListItem = (FileListItem) getItem(position);
		// Every genre row carries its mask in fullPath (see getFromBase), so the parse needs no
		// null check here.
		long mask = Long.parseLong(fileListItem.fullPath);

		// Row 0 is shown as selected only when neither mask is set. Other rows get the filled icon
		// when included (plus mask), the cancel icon when excluded (minus mask), and the empty
		// circle otherwise, matching the three-state cycle in clickItem.
		if (position == 0) {
			if (getState().libraryState.libraryGanrePlus == 0 && getState().libraryState.libraryGanreMinus == 0)
				holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
			else
				holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		} else {
			if ((getState().libraryState.libraryGanrePlus & mask) != 0) {
				holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
			} else if ((mask & getState().libraryState.libraryGanreMinus) != 0) {
				holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
			} else {
				holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
			}
		}

		if (holder.descriptUp != null)
			holder.descriptUp.setText(null);
		if (holder.descriptDown != null)
			holder.descriptDown.setText(null);

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);

		holder.title.setText(fileListItem.title);

		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) fileListItem.fileSize));

		return convertView;
	}

	/**
	 * Row builder for the go-to view, with a fixed plain layout. The left text says whether the
	 * row is an author or a series.
	 */
	private View getViewGoto(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((((Integer) (holder.title).getTag()).intValue() != R.layout.listview_item_bookroot) || (holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
				convertView = null;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_bookroot, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);

		holder.title.setTag(R.layout.listview_item_bookroot);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(true));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(true));
		FileListItem fileListItem = (FileListItem) getItem(position);

		holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

		if (holder.descriptUp != null)
			holder.descriptUp.setText(null);
		if (holder.descriptDown != null)
			holder.descriptDown.setText(null);

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);

		holder.title.setText(fileListItem.title);
		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		// Uses the same fileSize-1 test as clickItem, which opens the author view for such a row
		// and the series view for any other.
		if (fileListItem.fileSize == 1)
			holder.leftInfo.setText(dialog.getString(R.string.dialog_library_oneauthor));
		else
			holder.leftInfo.setText(dialog.getString(R.string.dialog_library_oneseries));


		return convertView;
	}

	/**
	 * Row builder for the language filter screen. The icon marks the active language, or the
	 * no-filter row when no language is set.
	 */
	private View getViewLang(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;

		if (convertView != null && ((Integer) ((FileViewHolder) convertView.getTag()).title.getTag()).intValue() != R.layout.listview_item_library_settings)
			convertView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(R.layout.listview_item_library_settings);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(true));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(true));
		FileListItem fileListItem = (FileListItem) getItem(position);

		// A null libraryLang marks row 0. Otherwise the marked row is the one whose fullPath
		// equals the language, and the null check skips row 0, whose fullPath is null.
		if (getState().libraryState.libraryLang == null)
			holder.imageView.setCoverOrText(null, position == 0 ? R.string.font_icon_adjust : R.string.font_icon_panorama_fish_eye, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		else
			if (fileListItem.fullPath!= null && getState().libraryState.libraryLang.contentEquals(fileListItem.fullPath))
				holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
			else
				holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

		if (holder.descriptUp != null)
			holder.descriptUp.setText(null);
		if (holder.descriptDown != null)
			holder.descriptDown.setText(null);

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);

		holder.title.setText(fileListItem.title);

		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) fileListItem.fileSize));

		return convertView;
	}

	/**
	 * Row builder for the start menu. The icon is chosen by position. The left text shows counts
	 * for the browse rows, fixed hints for the action rows, and the active filter value on the
	 * language, genre and date rows when one is set.
	 */
	private View getViewStart(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;
		int realView;

		// The layout follows the same preference rules as getViewFirstLetter, except that metadata
		// mode uses the plain metadata layout.
		if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			realView = R.layout.listview_item_bookroot_metadata;
			if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				realView = R.layout.listview_item_bookroot_tile2;
		} else
			realView = R.layout.listview_item_bookroot;

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((((Integer) (holder.title).getTag()).intValue() != realView) || (holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
				convertView = null;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(realView, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(realView);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(false));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(false));
		FileListItem fileListItem = (FileListItem) getItem(position);

		switch (position) {
			case POSITION_AUTHORS:
				holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_SERIES:
				holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_TITLES:
				holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_FILESYSTEM:
				holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_LAST100:
				holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_RANDOM:
				holder.imageView.setCoverOrText(null, R.string.font_icon_casino, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_LANG:
				holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_CATEGORY:
				holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_DATE:
				holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
			case POSITION_SCAN:
				holder.imageView.setCoverOrText(null, R.string.font_icon_restore_page, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				break;
		}

		if (holder.descriptUp != null)
			holder.descriptUp.setText(null);
		if (holder.descriptDown != null)
			holder.descriptDown.setText(null);


		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);

		holder.title.setText(fileListItem.title);

		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		// Counts below zero are shown as "more than", so -500 is displayed as " >500" after the
		// label.
		switch (position) {
			case POSITION_AUTHORS:
				if (fileListItem.fileSize < 0)
					//noinspection StringConcatenationMissingWhitespace
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_authorsforcounters) + " >" + Integer.toString((int) fileListItem.fileSize * -1));
				else
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_authorsforcounters) + " " + Integer.toString((int) fileListItem.fileSize));
				break;
			case POSITION_SERIES:
				if (fileListItem.fileSize < 0)
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_seriesforcounters) + " >" + Integer.toString((int) fileListItem.fileSize * -1));
				else
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_seriesforcounters) + " " + Integer.toString((int) fileListItem.fileSize));
				break;
			case POSITION_TITLES:
				if (fileListItem.fileSize < 0)
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_titlesforcounters) + " >" + Integer.toString((int) fileListItem.fileSize * -1));
				else
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_titlesforcounters) + " " + Integer.toString((int) fileListItem.fileSize));
				break;
			case POSITION_FILESYSTEM:
				holder.leftInfo.setText(R.string.dialog_library_booklist_hint);
				break;
			case POSITION_LAST100:
				holder.leftInfo.setText(R.string.dialog_library_last100_hint);
				break;
			case POSITION_RANDOM:
				holder.leftInfo.setText(R.string.dialog_library_random_hint);
				break;
			case POSITION_LANG:
				// When a language is set, the language row shows its code in place of the hint.
				if (getState().libraryState.libraryLang != null)
					holder.leftInfo.setText(getState().libraryState.libraryLang);
				else
					holder.leftInfo.setText(R.string.dialog_library_lang_hint);
				break;
			case POSITION_CATEGORY:
				// The included and excluded genre descriptions are joined with ", " when both are
				// non-empty. Otherwise only the non-empty one is shown, and when both are empty
				// the text is not set.
				if (getState().libraryState.libraryGanrePlus != 0 || getState().libraryState.libraryGanreMinus != 0) {
					String plus = LibraryGenres.describeCategoryList(getState().libraryState.libraryGanrePlus, true);
					String minus = LibraryGenres.describeCategoryList(getState().libraryState.libraryGanreMinus, false);
					if (plus != null && minus != null && plus.length() > 0 && minus.length() > 0)
						holder.leftInfo.setText(plus + ", " + minus);
					else if (plus != null && plus.length() > 0)
						holder.leftInfo.setText(plus);
					else if (minus != null && minus.length() > 0)
						holder.leftInfo.setText(minus);
				} else
					holder.leftInfo.setText(R.string.dialog_library_ganres_hint);
				break;
			case POSITION_DATE:
				// A non-zero scan-date filter is shown as a formatted date in place of the hint.
				if (getState().libraryState.libraryDateScan != 0)
					holder.leftInfo.setText(mainApp.customDevice.getYYYYMMDDHHMMSSByLong(getState().libraryState.libraryDateScan));
				else
					holder.leftInfo.setText(R.string.dialog_library_scandate_hint);
				break;
			case POSITION_SCAN:
				holder.leftInfo.setText(R.string.dialog_library_scanall_hint);
				break;
			default:
				if (fileListItem.fileSize < 0)
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " >" + Integer.toString((int) fileListItem.fileSize * -1));
				else
					holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) fileListItem.fileSize));
				break;
		}
		
		return convertView;
	}


	/**
	 * Checks a book row on disk once and records the result on the item, so later binds skip the
	 * file system. Only the part of fullPath before the first character with code 1 is tested as a
	 * readable regular file. fileExists is only ever set to true here, never back to false.
	 */
	private void verifyFileExists(FileListItem f) {
		if (!f.fileActual) {
			int idx = f.fullPath.indexOf(1);
			File wf = new File((idx == -1) ? f.fullPath : f.fullPath.substring(0, idx));
			if (wf.exists() && wf.canRead() && wf.isFile()) {
				f.fileExists = true;
			}
			f.fileActual = true;
			// The text after the last character with code 46 in the full path becomes fileExt.
			// When there is no such character, fileExt is left as it was, and getLeftInfo then
			// shows "XX".
			int ix = f.fullPath.lastIndexOf(46);
			if (ix != -1) {
				f.fileExt = f.fullPath.substring(ix + 1);
			}
		}
	}

	/**
	 * Handles a tap on a row. Returns true after starting a reload or opening a file, and false
	 * when the list was only redrawn or the tap had no effect. Filter screens change LibraryState
	 * and redraw without reloading. Start-menu and group rows move one level deeper, and any other
	 * row is opened as a book.
	 */
	@Override
	public boolean clickItem(final int position) {
		final LibraryState l = getState().libraryState;

		FileListItem item = (FileListItem) getItem(position);

		// The direction is reset first. Only the branches that go deeper set it to forward, which
		// getFromBase reads when it decides whether to skip a first-letter level.
		l.direction = LibraryState.LibraryDirection.none;
		// Genre rows cycle through three states: off, then included, then excluded, then off
		// again. Example: for mask 4 with both masks at 0, a first tap sets plus to 4, a second
		// moves it to minus, and a third clears both. Mask 0, the first row, clears every genre
		// filter.
		if (l.mode == LibraryState.LibraryMode.ganres) {
			long mask = Long.parseLong(item.fullPath);
			if (mask == 0) {
				getState().libraryState.libraryGanrePlus = 0;
				getState().libraryState.libraryGanreMinus = 0;
			} else {
				if ((getState().libraryState.libraryGanrePlus & mask) == 0 && (getState().libraryState.libraryGanreMinus & mask) == 0) {
					getState().libraryState.libraryGanrePlus |= mask;
					getState().libraryState.libraryGanreMinus &= ~mask;
				} else if ((getState().libraryState.libraryGanrePlus & mask) != 0) {
					getState().libraryState.libraryGanreMinus |= mask;
					getState().libraryState.libraryGanrePlus &= ~mask;
				} else if ((getState().libraryState.libraryGanreMinus & mask) != 0) {
					getState().libraryState.libraryGanrePlus &= ~mask;
					getState().libraryState.libraryGanreMinus &= ~mask;
				}
			}
			notifyDataSetInvalidated();
			notifyDataSetChanged();
			return false;
		} else if (l.mode == LibraryState.LibraryMode.booklist && item.type == 7) {
			l.bookListPage++;
			init(true);

			return true;
		} else if (l.mode == LibraryState.LibraryMode.booklist && item.type == 6) {
			// Previous-page row: the page limit is stored as the position to select, so
			// endRealLoad lands near the end of the earlier page rather than at its top. The page
			// number never drops below 0.
			getState().getLastVisible1 = mainApp.prefs.options.libraryBookListPageLimit;
			getState().getLastClicked1 = -1;
			l.bookListPage--;
			if (l.bookListPage < 0)
				l.bookListPage = 0;
			init(true);

			return true;
		} else if (l.mode == LibraryState.LibraryMode.lang) {
			// The no-filter row has a null fullPath, so choosing it clears the language filter.
			getState().libraryState.libraryLang = item.fullPath;
			notifyDataSetInvalidated();
			notifyDataSetChanged();
			return false;
		} else if (l.mode == LibraryState.LibraryMode.datescan) {
			// The no-filter row has fullPath "0", so choosing it sets the date filter to 0.
			getState().libraryState.libraryDateScan = Long.parseLong(item.fullPath);
			notifyDataSetInvalidated();
			notifyDataSetChanged();
			return false;
		} else {
			// Start-menu row. The scroll position and the clicked index are saved at the current
			// level. levelUp later parses the index stored at level 0 to restore the mode.
			if (item.type == 1) { // entry of the start menu
				l.direction = LibraryState.LibraryDirection.forward;
				l.arrReturnVisibleItem1[l.level] = grid.getSpecialFirstVisiblePosition(position);
				l.arrSelectStr[l.level] = Integer.toString(position);
				switch (position) {
					case POSITION_AUTHORS:
						// Rows with a zero count are ignored. getFromBase forces the filter and
						// book-list rows to 1, so only the counted browse rows can be empty.
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.authors;
						l.level = 1;

						init(true);

						return true;
					case POSITION_SERIES:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.series;
						l.level = 1;

						init(true);

						return true;
					case POSITION_TITLES:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.title;
						l.level = 1;

						init(true);

						return true;
					case POSITION_FILESYSTEM:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.booklist;
						l.level = 1;
						l.bookListPage = 0;

						init(true);

						return true;
					case POSITION_LAST100:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.last100;
						l.level = 1;

						init(true);

						return true;
					case POSITION_RANDOM:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.random;
						l.level = 1;

						init(true);

						return true;
					case POSITION_LANG:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.lang;
						l.level = 1;

						init(true);

						return true;
					case POSITION_CATEGORY:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.ganres;
						l.level = 1;

						init(true);

						return true;
					case POSITION_DATE:
						if (item.fileSize == 0)
							return false;
						l.mode = LibraryState.LibraryMode.datescan;
						l.level = 1;

						init(true);

						return true;
					// The rescan row asks the library dialog for a new sync and does not reload
					// the list itself.
					case POSITION_SCAN:
						((UnitOpenLibrary) dialog).requestNewSync();
						return false;
				}

				// Reached only for a type-1 row at a position none of the cases above handle.
				getState().libraryState.arrSearchStr[1] = null;

				return false;
			} else if (item.type == 0) { // group entry
				l.direction = LibraryState.LibraryDirection.forward;
				l.arrReturnVisibleItem1[l.level] = grid.getSpecialFirstVisiblePosition(position);
				l.arrReturnVisibleItem1[l.level + 1] = 0;
				l.arrSearchStr[l.level + 1] = null;
				if (item.fileSize == 0)
					return false;

				// At level 1 only the first character of the group's fullPath is kept, as
				// firstLetter. Deeper levels store the whole fullPath as the selection for this
				// level.
				if (l.level == 1) {
					l.firstLetter = item.fullPath.charAt(0);
				} else {
					l.arrSelectStr[l.level] = item.fullPath;
				}
				l.level++;

				// In the go-to view the next mode depends on the row: fileSize 1 opens the
				// author's titles, and any other value opens the series' titles.
				if (l.mode == LibraryState.LibraryMode.viewgoto) {
					if (item.fileSize == 1)
						l.mode = LibraryState.LibraryMode.viewgoto_author;
					else
						l.mode = LibraryState.LibraryMode.viewgoto_series;
					
				}
				init(true);

				return true;
			} else {
				openFileVariant(item, item.fullPath);

				return true;
			}
		}

	}

	/**
	 * Runs on the UI thread after the worker finishes. It picks the row to select, reattaches the
	 * adapter that init detached, and tells the dialog that loading has ended.
	 */
	@Override
	protected void endRealLoad() {
		log("ui end start");
		int vis = -1;
		// getLastVisible1 is used once: it is read, then reset to -1 together with
		// getLastClicked1. A saved -3 marker turns into a negative vis, which then selects row 0.
		if (getState().getLastVisible1 != -1) {
			vis = getState().getLastVisible1;
			getState().getLastVisible1 = -1;
			getState().getLastClicked1 = -1;
		}


		// On the language screen the saved position is replaced by the row of the active language.
		// The search starts at 1 because row 0 is the no-filter row with a null fullPath. With no
		// language set, row 0 is selected; if the active language has no row, the earlier vis is
		// kept.
		if (getState().libraryState.mode == LibraryState.LibraryMode.lang ) {
			if (getState().libraryState.libraryLang != null) {
				for (int i = 1; i < arrDir.size(); i++) {
					if (getState().libraryState.libraryLang.contentEquals(arrDir.get(i).fullPath)) {
							vis = i;
							break;
					}
				}
			} else
				vis = 0;
		}

		// The adapter was detached in init while the worker filled the lists. It is attached again
		// before the selection is set.
		grid.setAdapter(AdapterLibrary.this);
		grid.setSelection(vis >= 0 ? vis : 0);
		AdapterLibrary.this.notifyDataSetInvalidated();
		AdapterLibrary.this.notifyDataSetChanged();

		// Clearing the thread reference marks that no load is running.
		workThread1 = null;
		dialog.endLoadingData();
		log("ui end end");
	}

	/**
	 * Starts a search at the current level. The lowercased text becomes the global search and is
	 * also stored for this level, so clearAndrestoreSearchIfNeed can restore a parent level's
	 * search later. The book-list page is reset to 0, because the old page may lie past the end of
	 * the filtered results, and then the list is reloaded.
	 */
	@Override
	protected void enterSearchMode1(String search) {
		getState().isSearch = true;
		mainApp.prefs.intopt.scanFileSearch1 = search.toLowerCase();
		getState().libraryState.arrSearchStr[getState().libraryState.level] = mainApp.prefs.intopt.scanFileSearch1;
		getState().libraryState.bookListPage = 0;
		init(true);
	}

	/**
	 * Picks a row builder by mode and level. Random mode, authors and series from level 3 on, and
	 * other modes from level 2 on fall through to the generic group and book row built below.
	 */
	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		switch (getState().libraryState.mode) {
			case viewgoto:
				return getViewGoto(position, vi, parent);
			case start:
				return getViewStart(position, vi, parent);
			case authors:
			case series:
				if (getState().libraryState.level < 3)
					return getViewFirstLetter(position, vi, parent);
				break;
			case booklist:
				return getViewBookList(position, vi, parent);
			case last100:
				return getViewBookList(position, vi, parent);
			case random:
				break;
			case lang:
				return getViewLang(position, vi, parent);
			case ganres:
				return getViewGanre(position, vi, parent);
			case datescan:
				return getViewDate(position, vi, parent);
			default:
				if (getState().libraryState.level < 2)
					return getViewFirstLetter(position, vi, parent);
				break;
		}

		View convertView = vi;
		FileViewHolder holder;

		// The layout is the plain file row, the metadata row, or the tile row when metadata and
		// tiles are both on. A recycled view is reused only when its layout id and bookshelf
		// setting match.
		int realView = R.layout.listview_item_file;
		if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			realView = R.layout.listview_item_file_metadata;
			if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				realView = R.layout.listview_item_file_tile2;
		}

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((((Integer)(holder.title).getTag()).intValue() != realView) || (holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
				convertView = null;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(realView, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.btnOptions = convertView.findViewById(R.id.button2);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
			holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);
			holder.rightInfo = convertView.findViewById(R.id.textRight);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager manager = CoverManager.INSTANCE;
		manager.setUniqueTagForView(holder, null);

		holder.title.setTag(realView);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(false));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(false));

		FileListItem fileListItem = (FileListItem) getItem(position);

		// At authors level 4 a series titled "*" holds the author's books with no series, and it
		// gets the localized label.
		if (fileListItem.type == 0) {
			if (getState().libraryState.mode == LibraryState.LibraryMode.authors && getState().libraryState.level == 4 && fileListItem.title.contentEquals("*")) {
				holder.title.setText(R.string.dialog_library_withoutseries);
			} else {
				holder.title.setText(fileListItem.title);
			}
		} else
			holder.title.setText(fileListItem.title);
		holder.title.setTextColor(dialog.menuTextColor);

		if (fileListItem.type == 0) {
			holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		} else if (fileListItem.type == 2) {
			// The existence check runs once per item. An existing book gets the book icon, and
			// with metadata on, a cover and author load keyed by its path. A missing book gets the
			// cancel icon.
			if (!fileListItem.fileActual)
				verifyFileExists(fileListItem);

			if (fileListItem.fileExists) {
				holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
					manager.setUniqueTagForView(holder, fileListItem.fullPath);
					manager.loadBitmap(fileListItem.fullPath, fileListItem.fileSize, holder, CoverManager.UPDATE_DESCRIPTION.coverandauthor, false);
				}
			} else
				holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, true, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		}

		// Over tile covers, book rows use a light text colour with a shadow. All other rows use
		// the dialog's light text colour with the shadow removed, so a recycled row does not keep
		// the tile styling.
		if (holder.descriptUp != null) {
			if ((fileListItem.type == 2) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
				holder.descriptUp.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
				holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
			} else {
				holder.descriptUp.setTextColor(dialog.menuTextColorLight);
				holder.descriptUp.setShadowLayer(0, 0, 0, 0);
			}
			holder.descriptUp.setText(null);
		}

		if (holder.descriptDown != null) {
			if ((fileListItem.type == 2) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
				holder.descriptDown.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
				holder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
			} else {
				holder.descriptDown.setTextColor(dialog.menuTextColorLight);
				holder.descriptDown.setShadowLayer(0, 0, 0, 0);
			}
			// For groups the lower line shows the cached left info, which is the count. For books
			// it shows the language ("*" when unknown) and the genres, preceded by the series
			// number in series contexts. Example: seriesNum "3" and lang "en" give "3, en, "
			// followed by the genres.
			if (fileListItem.type == 0)
				holder.descriptDown.setText(getLeftInfo(fileListItem, position, 0));
			else if (fileListItem.type == 2)
				if (getState().libraryState.mode == LibraryState.LibraryMode.external_series || getState().libraryState.mode == LibraryState.LibraryMode.series || (getState().libraryState.mode == LibraryState.LibraryMode.authors && getState().libraryState.level == 5) || getState().libraryState.mode == LibraryState.LibraryMode.viewgoto_series) {
					holder.descriptDown.setText(fileListItem.seriesNum + ", " +
							(fileListItem.lang == null || fileListItem.lang.contentEquals("*") ? "*, " : (fileListItem.lang + ", ")) +
							LibraryGenres.describeCategories(fileListItem.ganres)
					);
				} else
					holder.descriptDown.setText(
							(fileListItem.lang == null || fileListItem.lang.contentEquals("*") ? "*, " : (fileListItem.lang + ", ")) +
									LibraryGenres.describeCategories(fileListItem.ganres)
					);
		}
		// Groups leave the left text empty. Books get the full extension, date and size line in
		// list mode, or only the extension in tile mode, where the sortFile bits are OR-ed with
		// INFO_SHORT_SIGN.
		if (holder.leftInfo != null) {
			if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				holder.leftInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
			else
				holder.leftInfo.setTextColor(dialog.menuTextColorLight);
			if (fileListItem.type == 0)
				holder.leftInfo.setText(null);
			else if (fileListItem.type == 2) {
				if (!mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
					holder.leftInfo.setText(getLeftInfo(fileListItem, position, 0));
				else
					holder.leftInfo.setText(getLeftInfo(fileListItem, position, mainApp.prefs.intopt.sortFile | INFO_SHORT_SIGN));
			}
		} else
			if (fileListItem.type == 2) {
				// With no left text view, the value is still computed and cached on the item even
				// though it is not shown.
				getLeftInfo(fileListItem, position, mainApp.prefs.intopt.sortFile | INFO_SHORT_SIGN);
			}


		// Only books show right info: date and percent in list mode, percent only in tile mode.
		// The view is hidden for every other row type.
		if (holder.rightInfo != null) {
			if (fileListItem.type != 2) {
				holder.rightInfo.setVisibility(View.GONE);
			} else {
				holder.rightInfo.setVisibility(View.VISIBLE);
				if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
					holder.rightInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
				else
					holder.rightInfo.setTextColor(dialog.menuTextColorLight);
				if (!mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
					holder.rightInfo.setText(getRightInfo(fileListItem, position, 0));
				else
					holder.rightInfo.setText(getRightInfo(fileListItem, position, INFO_SHORT_SIGN));
			}
		}

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
		dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
		dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

		// Books get an options button, prefixed with the favourite icon when their path is in
		// favorMap. Each bind installs a new listener that captures this position, so a recycled
		// row never opens the menu for its old item.
		if (holder.btnOptions != null)
			if (fileListItem.type == 2) {
				if (favorMap != null && favorMap.get(fileListItem.fullPath) != null) {
					holder.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) + "\n" + dialog.getString(R.string.font_icon_more_vert));
				} else
					holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));

				holder.btnOptions.setVisibility(View.VISIBLE);
				holder.btnOptions.setTextColor(dialog.menuTextColorLight);
				// The click records the row as the context-menu item, passes it to the grid, and
				// opens the menu anchored to the row background.
				final FileViewHolder finalHolder = holder;
				holder.btnOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AdapterLibrary.super.dialog.contextGridMenuItem = position;
						grid.setTouchX(AdapterLibrary.super.dialog.contextGridMenuItem);
						AdapterLibrary.super.dialog.showContextMenu(finalHolder.layoutBack);
					}
				});
			} else {
				holder.btnOptions.setVisibility(View.GONE);
			}

		return convertView;
	}

	/**
	 * Row builder for the book list and the recent-books list. Paging rows (type 6 for previous,
	 * type 7 for next) show only an arrow and a title. Book rows show a cover, a description line,
	 * the series number, the language and genres, and the left info.
	 */
	public View getViewBookList(int position, View vi, ViewGroup parent) {
		View convertView = vi;
		FileViewHolder holder;
		FileListItem fileListItem = (FileListItem) getItem(position);

		// A non-zero libraryBookListMode switches the metadata and tile layouts to their third
		// variants. These variants may include the extra descriptUp2 field, which is why it is
		// null-checked below.
		int realView = R.layout.listview_item_file;
		if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			realView = R.layout.listview_item_file_metadata;
			if (mainApp.prefs.options.libraryBookListMode != 0)
				realView = R.layout.listview_item_file_metadata3;
			if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
				realView = R.layout.listview_item_file_tile2;
				if (mainApp.prefs.options.libraryBookListMode != 0)
					realView = R.layout.listview_item_file_tile3;
			}
		}

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((((Integer)(holder.title).getTag()).intValue() != realView) || (holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
				convertView = null;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(realView, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.btnOptions = convertView.findViewById(R.id.button2);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
			holder.descriptUp2 = convertView.findViewById(R.id.textDescriptUp2);
			holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);
			holder.rightInfo = convertView.findViewById(R.id.textRight);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		CoverManager.INSTANCE.setUniqueTagForView(holder, null);

		holder.title.setTag(realView);
		holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(false));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(false));


		// Paging rows clear every text field and hide the options button, so nothing from a
		// recycled book row is left behind.
		if (fileListItem.type == 7 || fileListItem.type == 6) {
			holder.title.setText(fileListItem.title);
			dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
			dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
			holder.title.setTextColor(dialog.menuTextColor);

			holder.imageView.setTextColor(dialog.menuAccentColor);
			holder.imageView.setCoverOrText(null, fileListItem.type == 6 ? R.string.font_icon_arrow_upward : R.string.font_icon_arrow_downward, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

			holder.leftInfo.setTextColor(dialog.menuTextColorLight);
			holder.leftInfo.setText(null);

			holder.rightInfo.setText(null);
			if (holder.descriptDown != null)
				holder.descriptDown.setText(null);
			if (holder.descriptUp != null)	{
				holder.descriptUp.setText(null);
			}
			if (holder.descriptUp2 != null)	{
				holder.descriptUp2.setText(null);
			}

			holder.btnOptions.setVisibility(View.GONE);
		} else {
			// For book rows the cover load asks only for the cover, because the description text
			// comes from the item's own descriptUp field.
			holder.title.setText(fileListItem.title);
			holder.title.setTextColor(dialog.menuTextColor);

			if (!fileListItem.fileActual)
				verifyFileExists(fileListItem);

			if (fileListItem.fileExists) {
				holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
				if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
					CoverManager manager = CoverManager.INSTANCE;
					manager.setUniqueTagForView(holder, fileListItem.fullPath);
					manager.loadBitmap(fileListItem.fullPath, fileListItem.fileSize, holder, CoverManager.UPDATE_DESCRIPTION.onlycover, false);
				}
			} else
				holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, true, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

			if (holder.descriptUp != null) {
				if ((fileListItem.type == 2) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
					holder.descriptUp.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
					holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
				} else {
					holder.descriptUp.setTextColor(dialog.menuTextColorLight);
					holder.descriptUp.setShadowLayer(0, 0, 0, 0);
				}
				holder.descriptUp.setText(fileListItem.descriptUp);
			}

			// The optional second upper line shows the series number.
			if (holder.descriptUp2 != null)	{
				holder.descriptUp2.setTextColor(dialog.menuTextColorLight);
				holder.descriptUp2.setText(fileListItem.seriesNum);
			}

			if (holder.descriptDown != null) {
				if ((mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))) {
					holder.descriptDown.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
					holder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
				} else {
					holder.descriptDown.setTextColor(dialog.menuTextColorLight);
					holder.descriptDown.setShadowLayer(0, 0, 0, 0);
				}
				holder.descriptDown.setText((fileListItem.lang == null || fileListItem.lang.contentEquals("*") ? "*" : fileListItem.lang) + ", " +
						LibraryGenres.describeCategories(fileListItem.ganres));
			}
			if (holder.leftInfo != null) {
				if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
					holder.leftInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xCAFFFFFF);
				else
					holder.leftInfo.setTextColor(dialog.menuTextColorLight);
				if (!mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
					holder.leftInfo.setText(getLeftInfo(fileListItem, position, 0));
				else
					holder.leftInfo.setText(getLeftInfo(fileListItem, position, mainApp.prefs.intopt.sortFile | INFO_SHORT_SIGN));
			} else
				getLeftInfo(fileListItem, position, mainApp.prefs.intopt.sortFile | INFO_SHORT_SIGN);

			// This list never shows right info for books.
			if (holder.rightInfo != null) {
				holder.rightInfo.setVisibility(View.GONE);
			}

			holder.imageView.setTextColor(dialog.menuAccentColor);
			dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
			dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
			dialog.setTextFieldProperty(holder.descriptUp2, TBaseDialog.TextViewType.medium);
			dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
			dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
			dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

			if (holder.btnOptions != null) {
				if (favorMap != null && favorMap.get(fileListItem.fullPath) != null) {
					holder.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) + "\n" + dialog.getString(R.string.font_icon_more_vert));
				} else
					holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));

				holder.btnOptions.setVisibility(View.VISIBLE);
				holder.btnOptions.setTextColor(dialog.menuTextColorLight);
				final FileViewHolder finalHolder = holder;
				holder.btnOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AdapterLibrary.super.dialog.contextGridMenuItem = position;
						grid.setTouchX(AdapterLibrary.super.dialog.contextGridMenuItem);
						AdapterLibrary.super.dialog.showContextMenu(finalHolder.layoutBack);
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Opens the go-to view listing a book's authors and series, one level below the current list.
	 * For most modes the current scroll position is saved at this level. From an author or series
	 * go-to view, the level is first moved back by two, so the new go-to view takes the place of
	 * the earlier one instead of stacking on it.
	 */
	public void gotoAuthorsAndSeries(FileListItem item) {
		LibraryState l = getState().libraryState;
		int level = l.level;
		l.direction = LibraryState.LibraryDirection.forward;
		// Modes not listed here leave the level and the saved scroll as they are and still switch
		// to the go-to view.
		switch (l.mode) {
			case random:
			case last100:
			case booklist:
				l.arrReturnVisibleItem1[level] = grid.getSpecialFirstVisiblePosition(-1);
				break;
			case authors:
				l.arrReturnVisibleItem1[level] = grid.getSpecialFirstVisiblePosition(-1);
				break;
			case series:
				l.arrReturnVisibleItem1[level] = grid.getSpecialFirstVisiblePosition(-1);
				break;
			case external_author:
				l.arrReturnVisibleItem1[level] = grid.getSpecialFirstVisiblePosition(-1);
				break;
			case external_series:
				l.arrReturnVisibleItem1[level] = grid.getSpecialFirstVisiblePosition(-1);
				break;
			// Already in the go-to view of a book: nothing changes.
			case viewgoto:
				return;
			// Example: viewgoto_author at level 5 starts from level 3. The book id then replaces
			// the selection at level 3 and the go-to view opens at level 4.
			case viewgoto_author:
				level = l.level - 2;
				break;
			case viewgoto_series:
				level = l.level - 2;
				break;
			case title:
				l.arrReturnVisibleItem1[level] = grid.getSpecialFirstVisiblePosition(-1);
				break;
		}

		// The book id is stored as the selection, and getFromBase reads it to list that book's
		// authors and series. The next two levels get their scroll and search reset, so level+2
		// must stay within the state arrays.
		l.arrSelectStr[level] = Long.toString(item.fileId);
		l.arrReturnVisibleItem1[level + 1] = 0;
		l.arrReturnVisibleItem1[level + 2] = 0;
		l.arrSearchStr[level + 1] = null;
		l.arrSearchStr[level + 2] = null;
		l.level = level + 1;
		l.mode = LibraryState.LibraryMode.viewgoto;

		init(true);
	}

	/**
	 * Starts a load. It fetches the last-read map on first use, shows the loading state, clears
	 * the lists and counters when a reload is asked for, detaches the grid so it does not read the
	 * lists while they are filled, and runs realLoadAllBooks on a new thread.
	 */
	@Override
	public void init(boolean needReload) {
		log("init start");

		// lastReadMap is fetched once and then reused by the random pick and the right info text.
		if (lastReadMap == null)
			lastReadMap = mainApp.baseEngine.getLastReadMap();

		dialog.startLoadingData();

		// With needReload false, the lists are kept and the worker skips the database, so only the
		// UI reattach in endRealLoad happens.
		if (needReload) {
			cntDir = 0;
			cntFile = 0;

			arrFile.clear();
			arrDir.clear();
		}
		grid.setAdapter(null);
		AdapterLibrary.this.notifyDataSetInvalidated();
		AdapterLibrary.this.notifyDataSetChanged();

		workThread1 = new Thread(new realLoadAllBooks(needReload));
		workThread1.start();
		log("init end");
	}

	/**
	 * Jumps to the start menu. Returns true when nothing was done: the start menu is already shown
	 * without a search, or the level is 10 or more. Otherwise it clears the search strings from
	 * the current level down, switches to the start menu, reloads and returns false.
	 */
	@Override
	public boolean levelRoot() {
		LibraryState l = getState().libraryState;
		if ((l.mode == LibraryState.LibraryMode.start) && !getState().isSearch)
			return true;

		if (l.level >= 10)
			return true;

		getState().isSearch = false;
		for (int i = l.level; i >= 0; i--)
			l.arrSearchStr[i] = null;

		getState().libraryState.level = 0;
		getState().libraryState.mode = LibraryState.LibraryMode.start;

		init(true);

		return false;
	}

	/**
	 * Goes one step back. Returns true when there is nowhere to go, and false after it has started
	 * a reload. When a search is active, the first step drops the search and keeps the level (see
	 * clearAndrestoreSearchIfNeed).
	 */
	@Override
	public boolean levelUp() {
		LibraryState l = getState().libraryState;
		l.direction = LibraryState.LibraryDirection.none;

		// At level 11 this only removes an active search. Without a search there is nothing
		// further to go back to.
		if (l.level == 11) {
			if (getState().isSearch){
				getState().isSearch = false;
				l.arrSearchStr[l.level] = null;
				init(true);

				return false;
			}
			return true;
		}

		// Leaving a go-to view restores the list it was opened from. At level 10 or above, the
		// selection stored at index 10 chooses between the external author (0) and external series
		// lists. Below that, the start-menu index stored at level 0 chooses the mode, and values
		// outside 0 to 5 leave the mode unchanged.
		switch (l.mode) {
			case viewgoto:
				l.direction = LibraryState.LibraryDirection.backward;
				if (l.level >= 10)
					if (Integer.parseInt(l.arrSelectStr[POSITION_AUTHORS + 10]) == 0)
						l.mode = LibraryState.LibraryMode.external_author;
					else
						l.mode = LibraryState.LibraryMode.external_series;
				else
					switch (Integer.parseInt(l.arrSelectStr[POSITION_AUTHORS])) {
						case POSITION_AUTHORS:
							l.mode = LibraryState.LibraryMode.authors;
							break;
						case POSITION_SERIES:
							l.mode = LibraryState.LibraryMode.series;
							break;
						case POSITION_TITLES:
							l.mode = LibraryState.LibraryMode.title;
							break;
						case POSITION_FILESYSTEM:
							l.mode = LibraryState.LibraryMode.booklist;
							break;
						case POSITION_LAST100:
							l.mode = LibraryState.LibraryMode.last100;
							break;
						case POSITION_RANDOM:
							l.mode = LibraryState.LibraryMode.random;
							break;
					}

				// After the level is lowered, its saved scroll position becomes the one that
				// endRealLoad selects.
				l.level--;

				getState().getLastVisible1 = l.arrReturnVisibleItem1[l.level];

				init(true);

				return false;

			// From an author or series opened in the go-to view, going back returns to the go-to
			// list one level up.
			case viewgoto_author:
				if (getState().isSearch) {
					if (!clearAndrestoreSearchIfNeed()) {
						init(true);

						return false;
					}
				}
				l.direction = LibraryState.LibraryDirection.backward;
				l.mode = LibraryState.LibraryMode.viewgoto;
				l.level--;

				getState().getLastVisible1 = l.arrReturnVisibleItem1[l.level];

				init(true);

				return false;

			case viewgoto_series:
				if (getState().isSearch) {
					if (!clearAndrestoreSearchIfNeed()) {
						init(true);

						return false;
					}
				}
				l.direction = LibraryState.LibraryDirection.backward;
				l.mode = LibraryState.LibraryMode.viewgoto;
				l.level--;

				getState().getLastVisible1 = l.arrReturnVisibleItem1[l.level];

				init(true);

				return false;

			// On the start menu, only an active search can be undone here.
			case start:
				if (getState().isSearch) {
					l.arrSearchStr[0] = null;
					l.level = 0;

					getState().isSearch = false;

					init(true);

					return false;
				}
				return true;

			// Any other list drops its search and goes one level up; from level 1 it goes to the
			// start menu. The backward direction lets getFromBase skip a first-letter level that
			// was skipped on the way in. Example: 90 authors jumped from level 1 to 2 and saved -3
			// at level 1. Going back loads level 1, which sees -3 and switches to the start menu,
			// and the -3 turns into selecting row 0.
			default:
				if (getState().isSearch) {
					if (!clearAndrestoreSearchIfNeed()) {
						init(true);

						return false;
					}
				}

				l.direction = LibraryState.LibraryDirection.backward;
				l.arrSearchStr[l.level] = null;
				if (l.level > 1) {
					l.level--;
				} else {
					l.level = 0;
					l.mode = LibraryState.LibraryMode.start;
				}
				getState().getLastVisible1 = l.arrReturnVisibleItem1[l.level];
				init(true);

				return false;
		}

	}

	/**
	 * Reloads the current list. It keeps the position the grid reports for the last clicked item,
	 * so endRealLoad can select it again after the reload.
	 */
	@Override
	public boolean reload() {
		getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(getState().getLastClicked1);
		getState().getLastClicked1 = -1;

		init(true);

		return true;
	}

	/**
	 * Worker body started by init. It fills the lists through getFromBase when a reload is needed,
	 * copies their sizes into cntFile and cntDir, and posts endRealLoad to the UI handler.
	 */
	private class realLoadAllBooks implements Runnable {
		private final boolean needReload;

		public realLoadAllBooks(boolean reload) {
			this.needReload = reload;
		}

		@Override
		public void run() {
			log("thread start");

			if (needReload)
				getFromBase();

			if (needReload) {
				cntFile = arrFile.size();
				cntDir = arrDir.size();
			}

			// An interrupted worker posts nothing, so the UI is not updated from that load.
			if (!Thread.currentThread().isInterrupted()) {
				final Runnable uiJob = () -> {
					log("handler start");
					endRealLoad();
					log("handler end");
				};

				log("thread end 1");
				uiHandlerEnd.post(uiJob);
			} else
				log("thread interruped", true);
		}
	}
}
