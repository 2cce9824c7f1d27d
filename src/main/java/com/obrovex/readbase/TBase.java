/*
 * Keeps the reader's SQLite store for the recent-books list, in-book bookmarks and the filebmk
 * table. The filebmk table holds folder bookmarks, OPDS catalogs and their bookmarks, network
 * storages, download lists, favourites and a row of reading-time statistics. Every public method
 * is synchronized and follows one pattern: open() obtains or creates the WorkDB helper, statements
 * run on db.getWDB(), and close1() releases the helper only when called off the main thread.
 * initAll must run first, because it fixes fileName, backs up and restores the file, imports
 * synced bookmarks, then opens the base and loads the time statistics. Book data comes from
 * mainApp.book, and realExit writes cached statistics back before closing the helper.
 */
package com.obrovex.readbase;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;
import android.text.format.Time;

import com.obrovex.book.TBook;
import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.SelectionRange;
import com.obrovex.mainApp;
import com.obrovex.utils.DinamicShortcutInfo;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.MetadataUtils;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.bookmarks.AlBookmarkCorrect;
import com.obrovex.viscomp.dialogs.bookmarks.AlOneBookmarkItem;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TBase {
	/**
	 * Name of the synced-bookmark database that initAll looks for in restorePath;
	 * checkNewSyncBookmarks imports it and then deletes it.
	 */
	public static final String SYNC_BOOKMARK_FILENAME = "resultbmk.db";

	/**
	 * Minimum gap between non-forced position saves in updateLastBook: 1000 * 60 * 3 ms, that is
	 * 180000 ms or three minutes.
	 */
	private final static long UPDATE_TIME_OUT = 1000 * 60 * 3;

	private final static boolean USE_REAL_LOCK = false;

	/**
	 * Single shared UTC Time reused by getCurrentTime; each call overwrites its fields, so they
	 * are only meaningful until the next call.
	 */
	private static final Time bdlocaltime = new Time("UTC");

	/**
	 * Full path of the database file, set in initAll and replaced by the helper's own database
	 * name if the preparation there threw.
	 */
	private String fileName;

	/**
	 * Open helper; null until open() creates it and again after realExit. Methods that call
	 * db.getWDB() without open() expect it to be non-null already.
	 */
	private WorkDB db = null;

	/**
	 * Last position saved by updateLastBook; -1, also restored by clearLastReadPoint, keeps the
	 * unchanged-position check from matching a real position.
	 */
	private int lastPoint = -1;
	/**
	 * Time of the last save attempt, compared with UPDATE_TIME_OUT to throttle non-forced saves.
	 */
	private long lastUpdate = 0;
	/**
	 * datelast value of the previous save; updateLastBook waits until the clock differs from it,
	 * so two saves never share a timestamp.
	 */
	private long lastSaveReadTime = 0;

	/**
	 * Copies of the four statistics last read from or written to the TIME_PREFS row;
	 * writeTimePrefs writes only when a live value differs. The initial -1 makes the first
	 * comparison differ unless the live value is also -1.
	 */
	private long prefTime1 = -1;
	private long prefTime2 = -1;
	private long prefTime3 = -1;
	private long prefTime4 = -1;

	private static final String TAG = "base";

	private void log(String info) {
		log(info, false);
	}

	private void log(String info, boolean isImportant) {
		MainLog.logMessage(TAG, info, isImportant);
	}

	/**
	 * Always returns true, so the lock()/unlock() pairs in open, close and realExit never block or
	 * fail; exclusion comes from the synchronized methods that call them.
	 */
	private boolean lock() {
		return true;
	}

	private boolean unlock() {
		return true;
	}

	private boolean open() {
		return open(true);
	}

	/**
	 * With inMainThread true, refuses to run off the main thread and reuses an existing helper.
	 * With false, any existing helper is closed through realExit and a new WorkDB is built for
	 * fileName. Returns false when the thread check fails, otherwise true once db is set.
	 */
	private boolean open(boolean inMainThread) {
		// Background callers of open() get false here, so methods that use the main-thread rule
		// skip their work on other threads.
		if (inMainThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
			return false;
		}

		try {
			if (!lock()) {
				log("db not opened!", true);

				return false;
			}

			// On the main thread the helper survives between calls, because close1() does not
			// release it there, so a repeated open() costs nothing.
			if (db != null) {
				if (inMainThread) {
					return true;
				} else {
					// Drops the previous helper, writing time statistics first, so the WorkDB
					// created below is the only one.
					realExit();
				}
			}

			db = new WorkDB(fileName);
		} finally {
			unlock();
		}

		return true;
	}

	/**
	 * Really closes the base only when called off the main thread; on the main thread the helper
	 * stays open for the next open().
	 */
	private boolean close(boolean realclose) {
		try {
			if (!lock()) {
				log("db close error!", true);

				return false;
			}

			if (Thread.currentThread() != Looper.getMainLooper().getThread())
				realExit();
		} finally {
			unlock();
		}

		return true;
	}

	private boolean close1() {
		return close(false);
	}

	/**
	 * Writes pending time statistics, closes the helper and clears db, so the next open() creates
	 * a fresh WorkDB. Methods that must release the base at once, such as bookmark changes and a
	 * newly inserted recent row, call it after close1().
	 */
	public synchronized void realExit() {
		log("real close base", true);

		try {
			if (lock()) {
				// Must run while the helper still exists, since writeTimePrefs uses db.getWDB().
				writeTimePrefs();

				SQLiteOpenHelper helper = this.db;
				if (helper != null) {
					helper.close();
				}
				this.db = null;

				System.gc();
			}
		} finally {
			unlock();
		}
	}

	/**
	 * Closes the base when the object is collected, in case realExit was never called.
	 */
	@Override
	public void finalize() throws Throwable {
		realExit();
		super.finalize();
	}

	public String getBaseFileName() {
		return fileName;
	}

	/**
	 * Prepares the file before the first open: computes fileName, removes side files, copies the
	 * base to backupPath, applies a restore copy and imports synced bookmarks. It then opens the
	 * base and loads statistics. An exception during preparation still lets the open run, and then
	 * fileName is taken from the helper.
	 */
	public synchronized void initAll() {
		boolean l_again = false;

		try {
			// Name built from the device's exeName with a fixed suffix and resolved to a full path
			// by finit.getRealDatabaseName.
			fileName = finit.getRealDatabaseName(mainApp.appContext, mainApp.customDevice.exeName + "_read01.db");

			log("basename is " + fileName);

			if (!mainApp.customDevice.deleteFile(fileName + "")) {
				log("error delete wal", true);
			}

			if (!mainApp.customDevice.deleteFile(fileName + "")) {
				log("error delete shm", true);
			}

			// The backup is taken from the file as it is before the restore below, so it holds the
			// pre-restore contents.
			String backupFileName = mainApp.customDevice.backupPath + "alrxread.db";

			if (mainApp.customDevice.copyFileToFile(fileName, backupFileName)) {
				log("create backup base to " + backupFileName);
			} else {
				log("error create backup base to " + backupFileName, true);
			}

			// These steps work on the file while no helper is open, which is why they run before
			// open().
			replaceFileBeforeStart();
			checkNewSyncBookmarks();
			checkARFavor();

		} catch (Exception e) {
			e.printStackTrace();

			l_again = true;
		}

		// open() uses the main-thread rule, so initAll must run on the main thread to get a helper
		// and load the statistics.
		if (open()) {
			readTimePrefs();

			if (l_again) {
				// After a failure above, fileName may not have been set, so the helper's database
				// name takes its place.
				fileName = db.getDatabaseName();
			}
		} else {
			log("error open or create", true);
		}

		log("initOwner> 1");
	}

	/**
	 * If restorePath holds a non-empty, readable and writable alrxread.db, copies it over the
	 * database file. The source is deleted only when the copy succeeded, so a failed restore is
	 * tried again at the next start.
	 */
	private void replaceFileBeforeStart() {
		File l_dest = new File(fileName);

		File l_source = new File(mainApp.customDevice.restorePath + "alrxread.db");
		if (l_source.exists() && l_source.canRead() && l_source.canWrite() && l_source.isFile() && l_source.length() > 0) {
			if (!mainApp.customDevice.copyFileToFile(l_source.getAbsolutePath(), l_dest.getAbsolutePath())) {
				log("restore base error " + l_source.getAbsolutePath(), true);
			} else if (!l_source.delete()) {
				log("delete after restore ini error " + l_source.getAbsolutePath(), true);
			} else {
				log("restore base ok " + l_source.getAbsolutePath());
			}
		}
	}

	private void checkARFavor() {

	}

	/**
	 * Looks for SYNC_BOOKMARK_FILENAME in restorePath and hands its path and fileName to
	 * DBOperation.getNewestBookmarks. The source file is deleted whether or not that call
	 * succeeded, so a failed import is not tried again.
	 */
	private void checkNewSyncBookmarks() {
		File l_source = new File(mainApp.customDevice.restorePath + TBase.SYNC_BOOKMARK_FILENAME);
		if (l_source.exists() && l_source.canRead() && l_source.canWrite() && l_source.isFile() && l_source.length() > 0) {
			DBOperation operation = new DBOperation();
			if (!operation.getNewestBookmarks(fileName, mainApp.customDevice.restorePath + TBase.SYNC_BOOKMARK_FILENAME)) {
				log("add newest bookmarks error " + l_source.getAbsolutePath(), true);
			} else {
				log("add newest bookmarks ok " + l_source.getAbsolutePath());
			}

			if (!l_source.delete()) {
				log("delete after newest bookmarks error " + l_source.getAbsolutePath(), true);
			} else {
				log("delete newest bookmarks ok " + l_source.getAbsolutePath());
			}
		}
	}

	/**
	 * Ends activity without saving the position; on the main thread the helper stays open.
	 */
	public synchronized void deactivating() {
		close(true);
	}

	/**
	 * Forces a position save before closing; realUpdate true skips both the throttle and the
	 * unchanged-position check.
	 */
	public synchronized void freeAll() {
		updateLastBook(true);

		close(true);
		log("free> 1");
	}

	/**
	 * Fills b_opt with the name, size and crc of the recent row with the newest datelast, and sets
	 * exists from verifyRealBook. bookName is cleared first, so an empty table leaves it null and
	 * the result is false.
	 */
	public synchronized boolean getLastBook(final TBook.TReaderBookOptions b_opt) {
		b_opt.bookName = null;

		if (!open()) {
			return false;
		}

		Cursor cursor = db.getWDB().rawQuery("SELECT filename,filesize,crc FROM recent ORDER BY datelast DESC LIMIT 1;", null);
		// LIMIT 1 yields at most one row, so the loop body runs zero or one time.
		while (cursor.moveToNext()) {
			b_opt.bookName = cursor.getString(0);
			b_opt.realSize = cursor.getInt(1);
			b_opt.crc = cursor.getString(2);
		}
		cursor.close();

		b_opt.exists = verifyRealBook(b_opt);


		close1();

		return b_opt.bookName != null && b_opt.bookName.length() > 0;
	}

	/**
	 * Like getLastBook, but OFFSET 1 selects the second-newest row, the book read before the last
	 * one; exists is only updated when a row was found.
	 */
	public synchronized boolean getPrevBook(final TBook.TReaderBookOptions b_opt) {
		b_opt.bookName = null;

		if (!open()) {
			return false;
		}

		Cursor cursor = db.getWDB().rawQuery("SELECT filename,booksize,crc FROM recent ORDER BY datelast DESC LIMIT 1 OFFSET 1;", null);
		while (cursor.moveToNext()) {
			b_opt.bookName = cursor.getString(0);
			b_opt.realSize = cursor.getInt(1);
			b_opt.crc = cursor.getString(2);
		}
		cursor.close();

		if (b_opt.bookName != null) b_opt.exists = verifyRealBook(b_opt);

		close1();

		return b_opt.bookName != null && b_opt.bookName.length() > 0;
	}

	/**
	 * Loads position, code pages, format options and read and TTS times for b_opt.bookName. An
	 * exact filename match is tried first; if none exists, a LIKE on the name plus '%' takes the
	 * first row whose filename starts with it. Returns true when a row was found, even if reading
	 * its columns threw.
	 */
	public synchronized boolean readParametersForBook1(TBook.TReaderBookOptions b_opt) {
		log("readParametersForBook " + b_opt.bookName);

		boolean l_ret = false;

		if (!open()) return false;

		String[] l_params = new String[1];
		l_params[0] = b_opt.bookName;

		Cursor cursor = db.getWDB().rawQuery("SELECT bookpos,cpopen,cpdef,param,param0,param1 FROM recent WHERE filename = ?;", l_params);

		if (cursor.moveToNext()) {
			try {
				b_opt.readPosition = cursor.getInt(0);
				// A code page chosen by the caller (overrideCP) is kept here, while the prefix
				// fallback below assigns codePage unconditionally.
				if (!b_opt.overrideCP) b_opt.codePage = cursor.getInt(1);
				b_opt.codePageDefault = cursor.getInt(2);
				b_opt.formatOptions = cursor.getInt(3);
				b_opt.readTime = cursor.getLong(4);
				// Stored times below zero are clamped to 0.
				if (b_opt.readTime < 0) b_opt.readTime = 0;
				b_opt.ttsTime = cursor.getLong(5);
				if (b_opt.ttsTime < 0) b_opt.ttsTime = 0;
				log("readParametersForBook " + Integer.toString(b_opt.readPosition));
			} catch (Exception e) {
				e.printStackTrace();
			}

			l_ret = true;
		}

		cursor.close();

		if (!l_ret) {
			// The prefix match also finds rows whose stored filename continues after bookName.
			l_params[0] =  b_opt.bookName + "%";

			cursor = db.getWDB().rawQuery("SELECT bookpos,cpopen,cpdef,param,param0,param1 FROM recent WHERE filename LIKE ?", l_params);

			if (cursor.moveToNext()) {
				try {
					b_opt.readPosition = cursor.getInt(0);
					b_opt.codePage = cursor.getInt(1);
					b_opt.codePageDefault = cursor.getInt(2);
					b_opt.formatOptions = cursor.getInt(3);
					b_opt.readTime = cursor.getLong(4);
					if (b_opt.readTime < 0) b_opt.readTime = 0;
					b_opt.ttsTime = cursor.getLong(5);
					if (b_opt.ttsTime < 0) b_opt.ttsTime = 0;
					log("readParametersForBook " + Integer.toString(b_opt.readPosition));
				} catch (Exception e) {
					e.printStackTrace();
				}

				l_ret = true;
			}

			cursor.close();

		}
		if (!l_ret) {
			log("book " + b_opt.bookName + " not found!", true);
		}

		close1();

		return l_ret;
	}

	/**
	 * Saves the current position; realUpdate false applies the three-minute throttle.
	 */
	public synchronized boolean updateLastBook(boolean realUpdate) {
		return updateLastBook(realUpdate, false, -1);
	}

	/**
	 * finalSaveRead true also sends the sync-position command before writing.
	 */
	public synchronized boolean updateLastBook(boolean realUpdate, boolean finalSaveRead) {
		return updateLastBook(realUpdate, finalSaveRead, -1);
	}

	/**
	 * Writes the open book's position and metadata into recent and, when needed, its navigation
	 * stack into stack. A row is updated by bookInfo.bookId; when the id is -1 or no row changes,
	 * a new row is inserted with lowercase search columns. Returns true without writing when no
	 * book is open, when throttled, or when the position is unchanged and nothing forces a save.
	 * An override_position other than -1 replaces readPositionStart and uses open(false).
	 */
	@SuppressLint("DefaultLocale")
	public synchronized boolean updateLastBook(boolean realUpdate, boolean finalSaveRead, int override_position) {
		int pos;
		int isLast = 0;
		int result = 0;
		String cardPath = "";
		String bookTitle = "";
		boolean inserted = false;

		// With no open book there is nothing to save, and the call reports success.
		if (!mainApp.book.bookInfo.opened) return true;

		long current = 0;

		// Only non-forced saves are throttled: with lastUpdate at 100000 and now at 200000, the
		// gap of 100000 is under 180000, so the call returns at once.
		if (!realUpdate) {
			current = mainApp.customDevice.getCurrentTimeMillis();

			if (current - lastUpdate < UPDATE_TIME_OUT)
				return true;
		}

		pos = override_position == -1 ? mainApp.book.bookInfo.readPositionStart : override_position;

		// A forced save or a pending stack change still writes when the position has not moved.
		if (pos == lastPoint && !mainApp.book.bookStack.need_save && !realUpdate)
			return true;

		// isLast stores the book size when the last page is shown, else 0; readers of param2 treat
		// param2 >= booksize - 1 as 100 percent.
		if (mainApp.book.bookInfo.isLastPage)
			isLast = mainApp.book.bookInfo.size;
		// lastPoint and lastUpdate are set before any write, so the throttle counts from this
		// attempt whatever its outcome.
		lastPoint = pos;

		lastUpdate = mainApp.customDevice.getCurrentTimeMillis();

		// finalSaveRead issues command_write_syncposition with argument 1 before the base is
		// touched.
		if (finalSaveRead) mainApp.commands.commandSystem(finit.ECOMMANDS.command_write_syncposition, 1);

		// override_position -1 keeps the main-thread rule; an explicit position uses open(false),
		// which rebuilds the helper and works from any thread.
		if (!open((override_position == -1))) return false;

		String authorString; String bookGenres;


		String bookSeries;

		String filePath = mainApp.book.bookInfo.filePath;

		// cardPath stays empty when getCardForPath finds no card for the path.
		String l_card = mainApp.customDevice.getCardForPath(filePath);
		if (l_card != null) cardPath = l_card;

		if (mainApp.book.bookInfo.title != null) bookTitle = mainApp.book.bookInfo.title;

		{
			// Authors are joined with ', ', so [A, B] becomes 'A, B'; the result is empty when the
			// list is null or empty.
			StringBuilder l = new StringBuilder();
			if (mainApp.book.bookInfo.authors != null) {
				for (int dumi = 0; dumi < mainApp.book.bookInfo.authors.size(); dumi++) {
					if (l.length() > 0) l.append(", ");
					l.append(mainApp.book.bookInfo.authors.get(dumi));
				}
			}
			authorString = l.toString();
		}

		{
			// Series names are joined with ', '; a series whose number is >= 0 also gets the
			// String.format result for that number appended.
			StringBuilder l = new StringBuilder();
			if (mainApp.book.bookInfo.series != null) {
				for (int dumi = 0; dumi < mainApp.book.bookInfo.series.size(); dumi++) {
					if (l.length() > 0) l.append(", ");
					l.append(mainApp.book.bookInfo.series.get(dumi).name);
					if (mainApp.book.bookInfo.series.get(dumi).number >= 0)
						l.append(String.format("", mainApp.book.bookInfo.series.get(dumi).number));
				}
			}
			bookSeries = l.toString();
		}


		{
			// Language, year2 and genres are joined with ', ' into one string, stored as otherdata
			// and searched through lowotherdata.
			StringBuilder l = new StringBuilder();
			if (mainApp.book.bookInfo.lang != null) l.append(mainApp.book.bookInfo.lang);
			if (mainApp.book.bookInfo.year2 != null) {
				if (l.length() > 0) l.append(", ");
				l.append(mainApp.book.bookInfo.year2);
			}
			if (mainApp.book.bookInfo.genres != null)
				for (int dumi = 0; dumi < mainApp.book.bookInfo.genres.size(); dumi++) {
					if (l.length() > 0) l.append(", ");
					l.append((mainApp.book.bookInfo.genres.get(dumi)));
				}
			bookGenres = l.toString();
		}


		// Closes the current reading-time interval as a page turn and adds the new reading and TTS
		// time to the global totals. The per-book totals written below come from bookInfo.
		mainApp.book.readTimeAdd(true, TBook.BOOKTIME_EVENT.pageTurn);
		long readTime = mainApp.book.readTimeDifferent();
		mainApp.prefs.intopt.allReadTime1 += readTime;
		readTime = mainApp.book.bookInfo.readTime;
		long ttsTime = mainApp.book.bookInfo.ttsTime;
		long ttsTimeDiff = mainApp.book.ttsTimeDifferent();
		mainApp.prefs.intopt.allTTSTime += ttsTimeDiff;

		long bookRealSize = mainApp.book.bookInfo.realSize;
		int codepageOpen = mainApp.book.bookInfo.cpRead;
		int codepageDefault = mainApp.book.bookInfo.cpDef;
		long parametersOpen = mainApp.book.bookInfo.paramOpen;

		long dateOperation = System.currentTimeMillis();
		String l_Crc = mainApp.book.bookInfo.crc != null ? mainApp.book.bookInfo.crc: "";

		// Text stamp of now from getCurrentTime, stored in param5.
		String lastBook = getCurrentTime();


		// On the device kind checked here, page progress is also passed to
		// MetadataUtils.updateProgress; failures are only printed.
		if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
			try {
				MetadataUtils.updateProgress(mainApp.appContext, mainApp.book.bookInfo.fileReal, mainApp.book.bookInfo.page, mainApp.book.bookInfo.pages);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// позиции не менее разные даже на милисекунду
		while (lastSaveReadTime == dateOperation) {
			dateOperation = System.currentTimeMillis();
		}
		// The loop above spins until currentTimeMillis differs from lastSaveReadTime; the new
		// value is kept for the next save.
		lastSaveReadTime = dateOperation;

		// changed 0 means the newest recent row already holds this book id and position, so no
		// UPDATE runs and result is set to 1 as if it had.
		int changed = 1;
		if (mainApp.book.bookInfo.bookId != -1) {
			Cursor cursor = db.getWDB().rawQuery("SELECT id, bookpos FROM recent ORDER BY datelast DESC LIMIT 1;", null);
			if (cursor.moveToNext()) {
				try {
					if (pos == cursor.getLong(1) && mainApp.book.bookInfo.bookId == cursor.getLong(0)) {
						changed = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();

			// Rewrites every changing column of the row with id bookId; executeUpdateDelete
			// returns 0 when that id no longer exists, which leads to the insert below.
			if (changed == 1) {
				SQLiteStatement stmt = db.getWDB().compileStatement(
						"UPDATE recent SET bookpos = ?, filesize = ?, cpopen = ?, cpdef = ?, param = ?, datelast = ?, cardpath = ?, filename = ?, booksize = ?, param5 = ?, param0 = ?, param1 = ?, param2 = ? WHERE id = ?;");
				if (stmt != null) {
					stmt.bindLong(1, pos);
					stmt.bindLong(2, bookRealSize);
					stmt.bindLong(3, codepageOpen);
					stmt.bindLong(4, codepageDefault);
					stmt.bindLong(5, parametersOpen);
					stmt.bindLong(6, dateOperation);
					stmt.bindString(7, cardPath);
					stmt.bindString(8, filePath);
					stmt.bindLong(9, mainApp.book.bookInfo.size);
					stmt.bindString(10, lastBook);
					stmt.bindLong(11, readTime);
					stmt.bindLong(12, ttsTime);
					stmt.bindLong(13, isLast);

					stmt.bindLong(14, mainApp.book.bookInfo.bookId);
					try {
						result = stmt.executeUpdateDelete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else
				result = 1;

			if (result == 1)
				log("update book position " + Integer.toString(pos) + " \"" + filePath + "\"", true);
		}

		// Reached when bookId is -1 or when the UPDATE matched no row.
		if (result == 0) {
			SQLiteStatement stmt;

			String lowTitle;
			// CharClass.toLowerSearch gives the search form of each text; an empty value becomes
			// '*' in its low column.
			if (bookTitle != null && bookTitle.length() > 0) lowTitle = CharClass.toLowerSearch(bookTitle);
			else lowTitle = "*";

			StringBuilder l_a = new StringBuilder(CharClass.toLowerSearch(authorString));
			if (l_a.length() == 0) l_a.append('*');

			StringBuilder l_s = new StringBuilder(CharClass.toLowerSearch(bookSeries));
			if (l_s.length() == 0) l_s.append('*');

			StringBuilder l_o = new StringBuilder(CharClass.toLowerSearch(bookGenres));
			if (l_o.length() == 0) l_o.append('*');

			// A new row gets dateOperation as both datefirst and datelast; the 23 bindings below
			// follow the column list in order.
			stmt = db.getWDB().compileStatement("INSERT INTO recent (filename,bookpos,booksize,filesize,datefirst,datelast,title,author,cpopen,cpdef,param,cardpath,crc,lowtitle,lowauthor,lowseries,lowotherdata,series,otherdata,param5,param0,param1,param2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			if (stmt != null) {

				stmt.bindString(1, filePath);
				stmt.bindLong(2, pos);
				stmt.bindLong(3, mainApp.book.bookInfo.size);
				stmt.bindLong(4, bookRealSize);
				stmt.bindLong(5, dateOperation);
				stmt.bindLong(6, dateOperation);
				stmt.bindString(7, bookTitle);
				stmt.bindString(8, authorString);
				stmt.bindLong(9, codepageOpen);
				stmt.bindLong(10, codepageDefault);
				stmt.bindLong(11, parametersOpen);
				stmt.bindString(12, cardPath);
				stmt.bindString(13, l_Crc);

				stmt.bindString(14, lowTitle);
				stmt.bindString(15, l_a.toString());
				stmt.bindString(16, l_s.toString());
				stmt.bindString(17, l_o.toString());
				stmt.bindString(18, bookSeries);
				stmt.bindString(19, bookGenres);
				stmt.bindString(20, lastBook);

				stmt.bindLong(21, readTime);
				stmt.bindLong(22, ttsTime);
				stmt.bindLong(23, isLast);

				try {
					result = (int) stmt.executeInsert();
				} catch (Exception e) {
					result = -1;
					e.printStackTrace();
				}
			}

			// executeInsert gives the new row id, or -1; -1 is also set when it throws.
			if (result < 0) {
				log("error add record", true);
			} else {
				log("insert book position " + Integer.toString(pos) + " \"" + filePath + "\"", true);

				// inserted makes the method call realExit at the end, so the helper is fully
				// closed after a new row.
				mainApp.customDevice.addTop1001();
				inserted = true;
			}
		} else {
			if (mainApp.book.bookInfo.bookId == -1) {
				log("book Id corrupted", true);
				result = 0;
			} else {
				// The stack row is inserted or replaced for idbook and holds the current index,
				// the size and the encoded positions and texts from bookStack.
				if (mainApp.book.bookStack.need_save) {
					SQLiteStatement stmt = db.getWDB().compileStatement("INSERT OR REPLACE INTO stack (idbook,stackpos,stacksize,allpos,alltext,crc) values (?, ?, ?, ?, ?, ?);");
					if (stmt != null) {
						stmt.bindLong(1, mainApp.book.bookInfo.bookId);
						stmt.bindLong(2, mainApp.book.bookStack.current);
						stmt.bindLong(3, mainApp.book.bookStack.size);
						stmt.bindString(4, mainApp.book.bookStack.getAllPos());
						stmt.bindString(5, mainApp.book.bookStack.getAllText());
						stmt.bindString(6, mainApp.book.bookInfo.crc);
						try {
							result = (int) stmt.executeInsert();
						} catch (Exception e) {
							result = -1;
							e.printStackTrace();
						}
					} else
						result = 0;
				} else
					result = 0;
				// result >= 0 covers both a saved stack (its row id) and no save needed (0), and
				// either clears need_save; a failed insert is logged and result becomes 0.
				if (result >= 0)
					mainApp.book.bookStack.need_save = false;
				else {
					log("error save stack", true);
					result = 0;
				}

			}
		}


		log("end update book position", true);

		// close1 runs first; after an insert realExit follows, so the helper is dropped even on
		// the main thread.
		close1();
		if (inserted) {
			realExit();
		}

		return result != 0;
	}

	/**
	 * Moves the recent row bookId to a new path and size, sets its position and card, and sets
	 * datelast to now so it becomes the newest entry. Returns true when a row changed.
	 */
	public synchronized boolean replaceLastBook(String path, long size, long bookId, int pos) {
		int i_res = 0;

		if (open()) {
			String l_card = mainApp.customDevice.getCardForPath(path);
			SQLiteStatement stmt = db.getWDB().compileStatement("UPDATE recent SET filename = ?, filesize = ?, bookpos = ?, cardpath = ?, datelast = ? WHERE id = ?;");
			if (stmt != null) {
				stmt.bindString(1, path);
				stmt.bindLong(2, size);
				stmt.bindLong(3, pos);
				stmt.bindString(4, l_card != null ? l_card : "");
				stmt.bindLong(5, System.currentTimeMillis());
				stmt.bindLong(6, bookId);
				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * Sets the shared UTC Time to now and formats year, month + 1 (Time.month counts from 0), day,
	 * hour, minute and second.
	 */
	@SuppressLint("DefaultLocale")
	private String getCurrentTime() {
		Time bdlocaltime = TBase.bdlocaltime;

		bdlocaltime.set(System.currentTimeMillis());
		return String.format("",bdlocaltime.year,bdlocaltime.month + 1,bdlocaltime.monthDay,bdlocaltime.hour,bdlocaltime.minute,bdlocaltime.second);
	}

	/**
	 * Forgets the last saved position, so the next updateLastBook is not skipped as unchanged.
	 */
	public synchronized void clearLastReadPoint() {
		lastPoint = -1;
	}


	/**
	 * Newest dateedit among bookmarks matched by the current book's filePath or crc, or 0 when
	 * none match. Uses db directly, so the base must already be open.
	 */
	public synchronized long getAllCurrentBookmarksActualDate1() {

		long ret = 0;

		TBook.TBookInfo bookInfo = mainApp.book.bookInfo;

		String[] l_params = new String[2];
		l_params[0] = bookInfo.filePath;
		l_params[1] = bookInfo.crc;


		Cursor cursor = db.getWDB().rawQuery("SELECT max(dateedit) FROM bookmarks WHERE (filename = ? OR crc = ?) ", l_params);

		while (cursor.moveToNext()) {
			ret = cursor.getLong(0);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Reads the current book's bookmarks. If any was saved for a different book size,
	 * correctBookmarksPosition recomputes positions and the list is read again without the size
	 * check. The list is empty when the base cannot be opened.
	 */
	public synchronized ArrayList<AlOneBookmarkItem> getAllCurrentBookmarks(int sorttype) {
		ArrayList<AlOneBookmarkItem> button_list = new ArrayList<>();

		if (open()) {

			if (!getCurrentBookmarksReal(button_list, sorttype, true)) {
				log("Need correct bookmarks position!", true);
				try {
					if (!correctBookmarksPosition()) {
						log("Correct bookmarks position error 1!", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					log("Correct bookmarks position except!", true);
				}
				// The first pass stopped at the mismatch, so its partial list is discarded before
				// the second read.
				button_list.clear();
				if (getCurrentBookmarksReal(button_list, sorttype, false))
					log("Correct bookmarks position OK!", true);
				else
					log("Correct bookmarks position error 2!", true);
			}

			close1();
		}

		return button_list;
	}

	/**
	 * Appends bookmarks matched by filePath or crc in the chosen order: 1 by dateadd, 2 by idbook,
	 * anything else by param1 as a number. param0 holds the book size at creation; a size other
	 * than bookInfo.size makes the result false, and with withcheck reading stops there without
	 * adding that row. Rows with num -1 are soft-deleted and are still returned with deleted set.
	 */
	private synchronized boolean getCurrentBookmarksReal(ArrayList<AlOneBookmarkItem> button_list, int sorttype, boolean withcheck) {
		boolean ret = true;

		TBook.TBookInfo bookInfo = mainApp.book.bookInfo;

		String[] l_params = new String[2];
		l_params[0] = bookInfo.filePath;
		l_params[1] = bookInfo.crc;

		String sort = "CAST(param1 AS REAL) ASC;";

		switch (sorttype) {
			case 1:
				sort = "dateadd ASC;";
				break;
			case 2:
				sort = "idbook ASC;";
				break;
		}

		Cursor cursor = db.getWDB().rawQuery("SELECT dateadd,dateedit,start,stop,color,typebmk,idbook,param0,text,id,num FROM bookmarks WHERE (filename = ? OR crc = ?) ORDER BY " + sort, l_params);

		while (cursor.moveToNext()) {
			AlOneBookmarkItem item = new AlOneBookmarkItem();
			item.dateAdd = cursor.getLong(0);
			item.dateEdit = cursor.getLong(1);
			item.markerStart = cursor.getInt(2);
			item.markerEnd = cursor.getInt(3);
			item.marker = cursor.getInt(4);
			item.tp = cursor.getInt(5);
			item.bookPos = cursor.getInt(6);
			item.bookSize = cursor.getInt(7);
			item.text = cursor.getString(8);
			item.id = cursor.getLong(9);
			item.deleted = (cursor.getLong(10) == -1);

			if (item.bookSize != bookInfo.size) {
				ret = false;
				if (withcheck) break;
			}

			button_list.add(item);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Loads one bookmark by id, or returns null when absent; deleted is not filled here, unlike in
	 * getCurrentBookmarksReal.
	 */
	public synchronized AlOneBookmarkItem getOneBookmark(long id) {
		AlOneBookmarkItem item = null;

		if (open()) {
			String[] l_params = new String[1];
			l_params[0] = Long.toString(id);

			Cursor cursor = this.db.getWDB().rawQuery("SELECT dateadd,dateEdit,start,stop,color,typebmk,idbook,param0,text,id FROM bookmarks WHERE id = ?;", l_params);

			while (cursor.moveToNext()) {
				item = new AlOneBookmarkItem();
				item.dateAdd = cursor.getLong(0);
				item.dateEdit = cursor.getLong(1);
				item.markerStart = cursor.getInt(2);
				item.markerEnd = cursor.getInt(3);
				item.marker = cursor.getInt(4);
				item.tp = cursor.getInt(5);
				item.bookPos = cursor.getInt(6);
				item.bookSize = cursor.getInt(7);
				item.text = cursor.getString(8);
				item.id = cursor.getLong(9);
			}

			cursor.close();

			close1();
		}

		return item;
	}

	/**
	 * Rescales bookmarks stored for another book size to the current size and writes them back
	 * with param0 set to that size, so they are not picked again. Rows with param0 -1 or already
	 * equal to size are not selected. Returns false if any point kept its old value or any UPDATE
	 * did not change exactly one row.
	 */
	private synchronized boolean correctBookmarksPosition() {
		boolean ret = true;
		ArrayList<AlBookmarkCorrect> l_res = new ArrayList<>();

		SelectionRange sr = new SelectionRange();

		TBook.TBookInfo bookInfo = mainApp.book.bookInfo;
		String filePath = bookInfo.filePath;
		String crc = bookInfo.crc;
		int size = bookInfo.size;
		String[] l_params = new String[3];
		l_params[0] = filePath;
		l_params[1] = crc;
		l_params[2] = Integer.toString(size);

		Cursor cursor = db.getWDB().rawQuery("SELECT id,idbook,start,stop,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop,param0 FROM bookmarks WHERE (filename = ? OR crc = ?) AND (param0 != -1) AND (param0 != ?) ", l_params);
		while (cursor.moveToNext()) {
			AlBookmarkCorrect l_item = new AlBookmarkCorrect();
			l_item.id = cursor.getLong(0);
			l_item.position = cursor.getLong(1);
			l_item.start = cursor.getLong(2);
			l_item.stop = cursor.getLong(3);

			l_item.shPos = cursor.getLong(4);
			l_item.shStart = cursor.getLong(5);
			l_item.shStop = cursor.getLong(6);
			l_item.txPos = cursor.getLong(7);
			l_item.txStart = cursor.getLong(8);
			l_item.txStop = cursor.getLong(9);

			l_item.size = cursor.getLong(10);

			// Repeats the size filter on the value as read, so only rows for another size are
			// corrected.
			if (l_item.size != size) {
				l_res.add(l_item);
			}
		}
		cursor.close();

		AlBookmarkCorrect l_corrected = new AlBookmarkCorrect();
		SQLiteStatement stmt = null;

		for (int i = 0; i < l_res.size(); i++) {
			AlBookmarkCorrect l_item = l_res.get(i);
			// l_corrected starts as a copy of the stored row, so fields not recomputed below keep
			// their stored values.
			l_corrected.copy(l_item);


			// Fallback scale for points without shift data: old size 100000 and new size 120000
			// give 1.2, so position 4999 becomes (long)(4999 * 1.2 + 0.5) = 5999.
			double d_cof = (double)size / (double)l_corrected.size;

			// shPos packs two ints, with the low 32 bits as shiftLow and the high 32 bits as
			// shiftHigh. getDstShiftByPoint maps the old point and stored text position to a new
			// point; a negative result keeps the old position and marks failure.
			if (l_item.shPos > -1) {
				sr.shiftLow = (int)(l_item.shPos & 0xffffffffL);
				sr.shiftHigh = (int)((l_item.shPos >> 32) & 0xffffffffL);
				sr.oldPoint = (int)l_item.position;
				l_corrected.position = mainApp.book.getDstShiftByPoint(sr, l_item.txPos);
				if (l_corrected.position < 0) {
					l_corrected.position = l_item.position;
					ret = false;
				}

				sr.point = (int)l_corrected.position;

				// Recomputes the text offset and shift for the new point; the shift is repacked as
				// shiftHigh << 32 | shiftLow only when an offset was found.
				l_corrected.txPos = mainApp.book.getSrcShiftByPoint(sr);
				if (l_corrected.txPos != -1) {
					l_corrected.shPos = (((long)sr.shiftHigh) << 32) | ((long)sr.shiftLow);
				}
			} else
				l_corrected.position = (long) (l_item.position * d_cof + 0.5);

			// A start that shares the position's shift reuses the corrected position values
			// instead of being mapped again.
			if (l_item.shStart == l_item.shPos) {
				l_corrected.start = l_corrected.position;
				l_corrected.shStart = l_corrected.shPos;
				l_corrected.txStart = l_corrected.txPos;
			} else
			if (l_item.shStart > -1) {
				sr.shiftLow = (int)(l_item.shStart & 0xffffffffL);
				sr.shiftHigh = (int)((l_item.shStart >> 32) & 0xffffffffL);
				sr.oldPoint = (int)l_item.start;
				l_corrected.start = mainApp.book.getDstShiftByPoint(sr, l_item.txStart);
				if (l_corrected.start < 0) {
					l_corrected.start = l_item.start;
					ret = false;
				}

				sr.point = (int)l_corrected.start;

				l_corrected.txStart = mainApp.book.getSrcShiftByPoint(sr);
				if (l_corrected.txStart != -1) {
					l_corrected.shStart = (((long)sr.shiftHigh) << 32) | ((long)sr.shiftLow);
				}
			} else
				l_corrected.start = (long) (l_item.start * d_cof + 0.5);

			// The end point is always mapped on its own, with the same fallback to proportional
			// scaling when it has no shift data.
			if (l_item.shStop > -1) {
				sr.shiftLow = (int)(l_item.shStop & 0xffffffffL);
				sr.shiftHigh = (int)((l_item.shStop >> 32) & 0xffffffffL);
				sr.oldPoint = (int)l_item.stop;
				l_corrected.stop = mainApp.book.getDstShiftByPoint(sr, l_item.txStop);
				if (l_corrected.stop < 0) {
					l_corrected.stop = l_item.stop;
					ret = false;
				}

				sr.point = (int)l_corrected.stop;

				l_corrected.txStop = mainApp.book.getSrcShiftByPoint(sr);
				if (l_corrected.txStop != -1) {
					l_corrected.shStop = (((long)sr.shiftHigh) << 32) | ((long)sr.shiftLow);
				}
			} else
				l_corrected.stop = (long) (l_item.stop * d_cof + 0.5);

			// The statement is compiled for the first corrected row and reused afterwards, with
			// clearBindings before each new set of values.
			if (stmt == null) {
				stmt = db.getWDB().compileStatement("UPDATE bookmarks SET param0 = ? , idbook = ? ,start = ? ,stop = ? , shiftpos = ?, shiftstart = ?, shiftstop = ?, textpos = ?, textstart = ?, textstop = ? WHERE id = ?;");
			}

			stmt.clearBindings();

			stmt.bindLong(1, size);
			stmt.bindLong(2, l_corrected.position);
			stmt.bindLong(3, l_corrected.start);
			stmt.bindLong(4, l_corrected.stop);
			stmt.bindLong(5, l_corrected.shPos);
			stmt.bindLong(6, l_corrected.shStart);
			stmt.bindLong(7, l_corrected.shStop);
			stmt.bindLong(8, l_corrected.txPos);
			stmt.bindLong(9, l_corrected.txStart);
			stmt.bindLong(10, l_corrected.txStop);

			stmt.bindLong(11, l_corrected.id);

			int i_res = 0;
			try {
				i_res = stmt.executeUpdateDelete();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (i_res != 1) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Returns the recent id whose filename equals bookInfo.filePath, or -1. When found, the saved
	 * stack row for that id, if any, is loaded into mainApp.book.bookStack with the current book
	 * size.
	 */
	public synchronized long getIdForBook(TBook.TBookInfo bookInfo) {
		long ret = -1;
		String[] l_param = new String[1];

		if (!open()) {
			return ret;
		}

		l_param[0] = bookInfo.filePath;
		Cursor cursor = db.getWDB().rawQuery("SELECT id FROM recent WHERE filename = ?;", l_param);

		if (cursor.moveToNext()) {
			try {
				ret = cursor.getLong(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		if (ret >= 0) {
			l_param[0] = Long.toString(ret);
			cursor = db.getWDB().rawQuery("SELECT stackpos,stacksize,allpos FROM stack WHERE idbook = ?;", l_param);

			if (cursor.moveToNext()) {
				try {
					mainApp.book.bookStack.reinit(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), null, mainApp.book.bookInfo.size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();
		}

		close1();

		return ret;
	}

	/**
	 * Changes text, its lowercase copy, colour, type and dateedit of one bookmark; realExit then
	 * closes the helper even on the main thread. Returns true when a row changed.
	 */
	public synchronized boolean editBookmark(long bm_id, String text, int type, int color) {

		int i_res =0;
		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("UPDATE bookmarks SET text = ?, lowtext = ?, color = ? , typebmk = ?, dateedit = ? WHERE id = ?;");
			if (stmt != null) {
				stmt.bindString(1, text);
				stmt.bindString(2, text.toLowerCase());
				stmt.bindLong(3, color);
				stmt.bindLong(4, type);
				stmt.bindLong(5, System.currentTimeMillis());
				stmt.bindLong(6, bm_id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (i_res < 1) {
				log("error edit bookmark", true);
			}

			close1();
			realExit();
		}

		return i_res > 0;
	}

	/**
	 * Soft delete: num is set to -1 and dateedit to now, the row stays, and readers skip rows with
	 * num -1.
	 */
	public synchronized boolean deleteBookmark(long id) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE bookmarks SET num = ?, dateedit = ? WHERE id = ?;");
			if (stmt != null) {
				stmt.bindLong(1, -1);
				stmt.bindLong(2, System.currentTimeMillis());
				stmt.bindLong(3, id);
				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (i_res < 1) {
				log("error delete bookmark", true);
			}

			close1();
			realExit();
		}

		return i_res > 0;
	}

	/**
	 * Soft-deletes every bookmark stored under exactly this filename, in the same way as
	 * deleteBookmark; rows matched only by crc are left alone.
	 */
	public synchronized boolean deleteAllBookmarksItem1(String path, String s) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("UPDATE bookmarks SET num = ?, dateedit = ? WHERE filename = ?;");
			if (stmt != null) {
				stmt.bindLong(1, -1);
				stmt.bindLong(2, System.currentTimeMillis());
				stmt.bindString(3, path);
				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (i_res < 1) {
				log("error delete bookmark", true);
			}

			close1();
			realExit();
		}

		return i_res > 0;
	}

	/**
	 * Deletes every recent row except the open book's; with no open book the id is -1, so every
	 * row with another id goes. Zero deleted rows is logged as an error.
	 */
	public synchronized boolean clearRecent() {
		int i_res = 0;

		if (open()) {

			long id = -1;
			if (mainApp.book.bookInfo.opened) {
				id = mainApp.book.bookInfo.bookId;
			}


			SQLiteStatement stmt = this.db.getWDB().compileStatement("DELETE FROM recent WHERE id != ?;");
			if (stmt != null) {
				stmt.bindLong(1, id);
				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (i_res < 1) {
				log("error clear recent", true);
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * Deletes one recent row by id and returns true when it existed.
	 */
	public synchronized boolean deleteOneRecentItem(long item) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("DELETE FROM recent WHERE id == ?;");
			if (stmt != null) {
				stmt.bindLong(1, item);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (i_res < 1) {
				log("error delete item recent", true);
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * Folder bookmarks ordered by datefirst; returns null instead of an empty list when there are
	 * none or the open fails. open(false) rebuilds the helper, so this works from any thread.
	 */
	public synchronized ArrayList<FileBookmark> getAllFolderBookmarks() {
		ArrayList<FileBookmark> button_list = new ArrayList<>();

		if (open(false)) {
			String t[] = new String[1];

			t[0] = Integer.toString(FileBookmark.FOLDER_BMK);
			Cursor cursor = db.getWDB().rawQuery("SELECT path,card,datefirst,title,id FROM filebmk WHERE type = ? ORDER BY datefirst;", t);
			while (cursor.moveToNext()) {
				try {
					FileBookmark item = new FileBookmark();
					item.path = cursor.getString(0);
					item.card = cursor.getString(1);
					item.date = cursor.getLong(2);
					item.title = cursor.getString(3);
					item.id = cursor.getLong(4);
					button_list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			cursor.close();

			close1();
		}

		if (button_list.size() <= 0) return null;
		return button_list;
	}

	/**
	 * Appends up to 8192 recent books, newest first, optionally filtered. The shown title is the
	 * file name after the last '/', author goes to descriptUp and the stored title to
	 * descriptDown.
	 */
	public synchronized void getAllRecentList(ArrayList<FileListItem> button_list, String filter) {
		if (open(false)) {
			String title; String author;
			int sum;
			int cur;

			Cursor cursor = db.getWDB().rawQuery("SELECT filename, datelast, booksize, bookpos, title, author, filesize, id, param2 FROM recent ORDER BY datelast DESC LIMIT 8192;", null);
			while (cursor.moveToNext()) {
				try {
					FileListItem item = new FileListItem();
					item.type = FileListItem.TYPE_FILE;
					item.fullPath = cursor.getString(0);
					item.fileSize = cursor.getLong(6);
					title = cursor.getString(4);
					author = cursor.getString(5);

					String fileName = getShortName(item.fullPath);
					item.title = fileName;
					// getShortName returns null for a path with no '/' or ending in '/';
					// toLowerCase then throws and the catch below drops that row.
					item.titleLow = item.title.toLowerCase();
					item.fileExt = "";
					// fileExt is the text after the last dot, left empty when the dot is the last
					// character, so 'book.fb2' gives 'fb2'.
					int l = item.titleLow.lastIndexOf('.');
					if (l > -1 && l < (item.titleLow.length() - 1)) item.fileExt = item.titleLow.substring(l + 1);

					item.descriptUp = null;
					if (author != null && author.length() > 0) item.descriptUp = author;
					item.descriptDown = null;
					if (title != null && title.length() > 0) item.descriptDown = title;

					item.lastReadTime = cursor.getLong(1);
					item.lastReadId = cursor.getLong(7);

					sum = cursor.getInt(2);
					cur = cursor.getInt(8);

					// The percent is bookpos over booksize, so 50000 of 200000 gives 25. param2
					// holds the book size once the last page was reached, so 200000 >= 199999
					// shows 100.
					item.lastReadPercent = 100f * cursor.getInt(3) / sum;
					if (cur >= sum - 1) item.lastReadPercent = 100;

					// filter is compared as given, so it matches case-insensitively only when
					// passed in lowercase; the file name is checked first, then the stored title,
					// then the author.
					if (filter == null) button_list.add(item);
					else {
						if (item.titleLow.contains(filter)) button_list.add(item);
						else {
							if (item.descriptDown != null && item.descriptDown.toLowerCase().contains(filter))
								button_list.add(item);
							else {
								if (item.descriptUp != null && item.descriptUp.toLowerCase().contains(filter))
									button_list.add(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();

			close1();
		}
	}

	/**
	 * Up to three recent books, newest first, skipping the single newest one (OFFSET 1).
	 */
	public synchronized ArrayList<DinamicShortcutInfo> getLastRecentList() {
		ArrayList<DinamicShortcutInfo> button_list = new ArrayList<>();

		if (open(false)) {
			Cursor cursor = db.getWDB().rawQuery("SELECT filename, title, id FROM recent ORDER BY datelast DESC LIMIT 3 OFFSET 1;", null);
			while (cursor.moveToNext()) {
				try {
					DinamicShortcutInfo item = new DinamicShortcutInfo();
					item.fileName = cursor.getString(0);
					item.title = cursor.getString(1);
					item.id = cursor.getLong(2);
					button_list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();

			close1();
		}

		return button_list;
	}

	// Returns the part after the last '/', or null if there is none.
	private String getShortName(String fullName) {
		int l;

		l = fullName.lastIndexOf('/');
		if (l > -1 && l < fullName.length() - 1) {
			return fullName.substring(l + 1);
		}

		return null;
	}

	/**
	 * Inserts a bookmark from startpos to endpos for the current book, anchored at
	 * readPositionStart. For the anchor, start and end it stores the text offset from
	 * getSrcShiftByPoint and its packed shift, both -1 when none is found, which
	 * correctBookmarksPosition later uses to remap them. param0 keeps the book size and param1 the
	 * creation time as first sort key; realExit follows the insert.
	 */
	public synchronized boolean addBookmark(String text, int tp, int color, int startpos, int endpos) {
		int result = 0;

		if (open()) {
			SQLiteStatement stmt = null;

			stmt = db.getWDB().compileStatement("INSERT INTO bookmarks (dateadd,dateedit,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1, shiftpos,shiftstart,shiftstop,textpos,textstart,textstop ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

			String filePath = mainApp.book.bookInfo.filePath;
			String cardPath = mainApp.customDevice.getCardForPath(filePath) ;
			String crc = mainApp.book.bookInfo.crc;
			int bookpos = mainApp.book.bookInfo.readPositionStart;
			int booksize = mainApp.book.bookInfo.size;
			StringBuilder names = new StringBuilder();

			if (mainApp.book.bookInfo.authors != null) {
				for (int i = 0; i < mainApp.book.bookInfo.authors.size(); i++) {
					// name holds the lowercase authors, each followed by a space, or '*' when
					// there are none.
					names.append(CharClass.toLowerSearch(mainApp.book.bookInfo.authors.get(i))).append(' ');
				}
			}

			if (names.length() < 1) names.append('*');

			SelectionRange sr = new SelectionRange();

			long i_textpos = -1;
			long i_textstart = -1;
			long i_textend = -1;

			long i_posstart = -1;
			long i_posselstart = -1;
			long i_posstop = -1;

			sr.point  = bookpos;
			i_textpos = mainApp.book.getSrcShiftByPoint(sr);
			if (i_textpos != -1) {
				i_posstart = (((long)sr.shiftHigh) << 32) | ((long)sr.shiftLow);
			}
			// When the selection starts at the anchor, the anchor's values are reused rather than
			// computed again.
			if (bookpos != startpos) {
				sr.point  = startpos;
				i_textstart = mainApp.book.getSrcShiftByPoint(sr);
				if (i_textstart != -1) {
					i_posselstart = (((long)sr.shiftHigh) << 32) | ((long)sr.shiftLow);
				}
			} else {
				i_textstart = i_textpos;
				i_posselstart = i_posstart;
			}
			sr.point  = endpos;
			i_textend = mainApp.book.getSrcShiftByPoint(sr);
			if (i_textend != -1) {
				i_posstop = (((long)sr.shiftHigh) << 32) | ((long)sr.shiftLow);
			}


			long time = System.currentTimeMillis();

			if (stmt != null) {
				stmt.bindLong(1, time);
				stmt.bindLong(2, time);
				stmt.bindString(3, filePath);
				stmt.bindString(4, cardPath);
				stmt.bindString(5, crc);

				stmt.bindLong(6, startpos);
				stmt.bindLong(7, endpos);
				stmt.bindLong(8, color);
				stmt.bindLong(9, tp);
				stmt.bindString(10, names.toString());
				stmt.bindString(11, text != null && text.length() >= 1 ? text : "");
				stmt.bindString(12, text != null && text.length() >= 1 ? text.toLowerCase(): "");
				stmt.bindLong(13, bookpos);
				stmt.bindLong(14, booksize);
				stmt.bindLong(15, time);

				stmt.bindLong(16, i_posstart);
				stmt.bindLong(17, i_posselstart);
				stmt.bindLong(18, i_posstop);

				stmt.bindLong(19, i_textpos);
				stmt.bindLong(20, i_textstart);
				stmt.bindLong(21, i_textend);

				try {
					result = (int) stmt.executeInsert();
				} catch (Exception e) {
					result = -1;
					e.printStackTrace();
				}
			}
			
			if (result < 0) {
				log("error add bookmark", true);
			}

			close1();
			realExit();

		}

		return result > 0;
	}

	/**
	 * Adds a folder bookmark titled with the part after the last '/', or the whole path when it
	 * has none. i_res starts at -1, so an insert that throws is logged.
	 */
	public synchronized boolean addFileBookmark(String path) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("INSERT INTO filebmk (type,path,card,datefirst,title) values (?, ?, ?, ?, ?);");
			String cardPath = mainApp.customDevice.getCardForPath(path);
			int l = path.lastIndexOf('/');
			i_res = -1;
			String title = l != -1 ? path.substring(l + 1) : path;
			if (stmt != null) {
				stmt.bindLong(1, FileBookmark.FOLDER_BMK);
				stmt.bindString(2, path);
				stmt.bindString(3, cardPath);
				stmt.bindLong(4, System.currentTimeMillis());
				stmt.bindString(5, title);

				try {
					i_res = (int) stmt.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				i_res = 0;

			if (i_res < 0) {
				log("error add record", true);
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * OPDS bookmarks whose param0 equals the catalog id art, oldest first; returns null when there
	 * are none.
	 */
	public synchronized ArrayList<FileBookmark> getAllOPDSBookmarks(long art) {
		ArrayList<FileBookmark> button_list = new ArrayList<>();

		if (open(false)) {
			String t[] = new String[2];

			t[0] = Integer.toString(FileBookmark.OPDS_BMK);
			t[1] = Long.toString( art);
			Cursor cursor = db.getWDB().rawQuery("SELECT path,card,datefirst,title,id FROM filebmk WHERE type = ? AND param0 = ? ORDER BY datefirst;", t);
			while (cursor.moveToNext()) {
				try {
					FileBookmark item = new FileBookmark();
					item.path = cursor.getString(0);
					item.card = cursor.getString(1);
					item.date = cursor.getLong(2);
					item.title = cursor.getString(3);
					item.id = cursor.getLong(4);
					button_list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			cursor.close();

			close1();
		}

		if (button_list.size() <= 0) return null;
		return button_list;
	}

	/**
	 * Catalog or storage rows of one type, ordered by param2 descending, the sort key set by the
	 * add methods and by changeOPDSStorageSort. card holds the user name as written through
	 * finit.WritePass.
	 */
	public synchronized ArrayList<OPDSCatalogData> getAllNetworkResource(int type) {
		ArrayList<OPDSCatalogData> button_list = new ArrayList<>();

		if (open(false)) {
			String t[] = new String[1];

			t[0] = Integer.toString( type);
			Cursor cursor = db.getWDB().rawQuery("SELECT path,card,title,datefirst,id,param1,param3 FROM filebmk WHERE type = ? ORDER BY CAST(param2 as REAL) DESC;", t);
			while (cursor.moveToNext()) {
				try {
					OPDSCatalogData item = new OPDSCatalogData();
					item.path = cursor.getString(0);
					item.password = cursor.getString(1);
					// A value whose first character has the top four bits 0xE, that is one from
					// U+E000 to U+EFFF, is passed through finit.WritePass; other values are
					// returned as stored.
					if (item.password != null && item.password.length() > 0)
						if ((item.password.charAt(0) & 0xf000) == 0xe000)
							item.password = finit.WritePass(item.password);

					item.title = cursor.getString(2);
					item.dateadd = cursor.getLong(3);
					item.id = cursor.getLong(4);

					item.proxy = null;

					item.proxyType1 = cursor.getInt(5);
					// param3 can be NULL for rows added without it, which reads as 0.
					item.useHTTP1 = cursor.isNull(6) ? 0 : cursor.getInt(6);

					button_list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			cursor.close();

			close1();
		}

		return button_list;
	}


	/**
	 * Same mapping as getAllNetworkResource for the single row matching type and id; returns null
	 * when absent.
	 */
	public synchronized OPDSCatalogData getOneOPDS(long id, int type) {
		OPDSCatalogData item = null;

		if (open(false)) {
			String t[] = new String[2];

			t[0] = Integer.toString( type);
			t[1] = Long.toString( id);
			Cursor cursor = this.db.getWDB().rawQuery("SELECT path,card,title,datefirst,id,param1,param3 FROM filebmk WHERE type = ? and id = ? ORDER BY datefirst;", t);
			if (cursor.moveToNext()) {
				try {
					item = new OPDSCatalogData();
					item.path = cursor.getString(0);
					item.password = cursor.getString(1);
					if (item.password != null && item.password.length() > 0)
						if ((item.password.charAt(0) & 0xf000) == 0xe000)
							item.password = finit.WritePass(item.password);

					item.title = cursor.getString(2);
					item.dateadd = cursor.getLong(3);
					item.id = cursor.getLong(4);

					item.proxy = null;

					item.proxyType1 = cursor.getInt(5);
					item.useHTTP1 = cursor.isNull(6) ? 0 : cursor.getInt(6);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			cursor.close();

			close1();
		}

		return item;
	}

	/**
	 * Fills fli from the newest recent book whose filename starts with fli.fullPath. lastReadId
	 * becomes 1 when one was found and 0 otherwise, and the percent follows the rule of
	 * getAllRecentList. Does nothing off the main thread.
	 */
	public synchronized void getLastReadOfDir(FileListItem fli) {

		if (!open()) return;

		fli.lastReadId = 0;
		String a[] = new String[1]; a[0] = fli.fullPath + "%";

		Cursor cursor = this.db.getWDB().rawQuery("SELECT datelast, booksize, bookpos, param2 FROM recent WHERE filename like ? ORDER BY datelast DESC LIMIT 1;", a);

		while (cursor.moveToNext()) {
			fli.lastReadTime = cursor.getLong(0);

			int sum = cursor.getInt(1);
			int cur = cursor.getInt(3);
			fli.lastReadPercent = 100f * cursor.getInt(2) / sum;
			if (cur >= sum - 1) fli.lastReadPercent = 100;

			fli.lastReadId = 1;
		}

		cursor.close();

		close1();
	}

	/**
	 * Maps every recent filename to its last read date and percent; returns null when the base
	 * cannot be opened, for example off the main thread.
	 */
	public synchronized HashMap<String, FileLastReadItem> getLastReadMap() {

		if (!open()) return null;

		HashMap<String, FileLastReadItem> map = new HashMap<>();

		Cursor cursor = this.db.getWDB().rawQuery("SELECT filename, datelast, booksize, bookpos, param2 FROM recent;", null);
		while (cursor.moveToNext()) {
			try {
				long ld = cursor.getLong(1);

				float fsum = cursor.getInt(2);
				float fcur = cursor.getInt(3);
				String key = cursor.getString(0);

				if (key != null) {
					FileLastReadItem fli = new FileLastReadItem();
					fli.date = ld;
					fli.percent = 100f * fcur / fsum;
					if (cursor.getInt(4) >= fsum - 1f) fli.percent = 100;
					map.put(key, fli);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		close1();

		return map;
	}

	/**
	 * Rewrites a catalog row as type OPDS_ADR, with the new address as path and title, the user
	 * name through WritePass, weight in param5 and proxy in param1. If that changed one row, this
	 * catalog's bookmarks whose path starts with the old address get the new prefix: with old
	 * 'A/cat' and address 'B/cat', 'A/cat/new' becomes 'B/cat/new'.
	 */
	public synchronized boolean updateNetworkOPDS(long id, String address, String userName, String weight, int proxy) {
		int i_res = 0;

		String old = null;

		if (open(true)) {

			String[] l_params = new String[1];
			l_params[0] = Long.toString( id);
			Cursor cursor = this.db.getWDB().rawQuery("SELECT path FROM filebmk WHERE id = ?;", l_params);

			if (cursor.moveToNext()) {
				old = cursor.getString(0);
			}
			cursor.close();

			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET path = ?, card = ?, param5 = ?, param1 = ?, title = ?, type = ? WHERE id = ? ;");
			if (stmt != null) {
				stmt.bindString(1, address);
				stmt.bindString(2, finit.WritePass(userName));
				stmt.bindString(3, weight);
				stmt.bindLong(4, proxy);
				stmt.bindString(5, address);
				stmt.bindLong(6, FileBookmark.OPDS_ADR);
				stmt.bindLong(7, id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (i_res == 1 && old != null) {
				l_params = new String[3];
				l_params[0] = Integer.toString(FileBookmark.OPDS_BMK);
				l_params[1] = Long.toString(id);
				l_params[2] = old + "%";
				long rowId = 0;
				cursor = this.db.getWDB().rawQuery("SELECT path, id FROM filebmk WHERE type = ? and param0 = ? and path like ?;", l_params);

				while (cursor.moveToNext()) {
					String u = cursor.getString(0);
					rowId = cursor.getLong(1);
					// Keeps the part after the old prefix, since the LIKE above selected rows
					// starting with old.
					String w = address + u.substring(old.length());

					stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET path = ? WHERE id = ?;");
					if (stmt != null) {
						stmt.bindString(1, w);
						stmt.bindLong(2, rowId);

						try {
							stmt.executeUpdateDelete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				cursor.close();
			}

			close1();
		}

		return i_res == 1;
	}

	/**
	 * Updates a storage row as type STORAGE_ADR: title, address, user name through WritePass,
	 * empty param5, pause_ad in param1 and the http flag as 1 or 0 in param3. Unlike
	 * updateNetworkOPDS, no dependent rows are rewritten.
	 */
	public synchronized boolean updateNetworkStorage(long id, String title, String address, String userName, int pause_ad, boolean http) {
		int i_res = 0;

		String old = null;

		if (open(true)) {

			String[] l_params1 = new String[1];
			l_params1[0] = Long.toString( id);
			Cursor cursor = this.db.getWDB().rawQuery("SELECT path FROM filebmk WHERE id = ?;", l_params1);

			if (cursor.moveToNext()) {
				old = cursor.getString(0);
			}
			cursor.close();

			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET path = ?, card = ?, param5 = ?, param1 = ?, title = ?, type = ?, param3 = ? WHERE id = ? ;");
			if (stmt != null) {
				stmt.bindString(1, address);
				stmt.bindString(2, finit.WritePass(userName));
				stmt.bindString(3, "");
				stmt.bindLong(4, pause_ad);
				stmt.bindString(5, title);
				stmt.bindLong(6, FileBookmark.STORAGE_ADR);
				stmt.bindLong(7, http ? 1 : 0);
				stmt.bindLong(8, id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			close1();
		}

		return i_res == 1;
	}

	/**
	 * Renames only a row of type OPDS_ADR with this id; returns true when exactly one row changed.
	 */
	public synchronized boolean updateTitleOPDS(long id, String title) {
		int i_res = 0;

		if (open(false)) {
			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET title = ? WHERE type = ? AND id = ? ;");
			if (stmt != null) {
				stmt.bindString(1, title);
				stmt.bindLong(2, FileBookmark.OPDS_ADR);
				stmt.bindLong(3, id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			close1();
		}

		return i_res == 1;
	}

	/**
	 * True when bookName is longer than one character and the device reports a file size above
	 * zero.
	 */
	public synchronized boolean verifyRealBook(TBook.TReaderBookOptions b_opt) {
		if (b_opt.bookName == null || b_opt.bookName.length() <= 1) return false;

		return mainApp.customDevice.getFileSize(b_opt.bookName) > 0;
	}


	/**
	 * Filename of the recent row with this id, or null when absent or the base cannot be opened.
	 */
	public synchronized String getBookNameByID(int id) {
		if (open()) {
			String a[] = new String[1];
			a[0] = Integer.toString(id);

			String s = null;
			Cursor cursor = this.db.getWDB().rawQuery("SELECT filename FROM recent where id=?;", a);
			if (cursor.moveToNext()) {
				try {
					s = cursor.getString(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();
			close1();

			return s;
		}
		return null;
	}

	/**
	 * Records a download. An existing row with this type and path only gets its param0 flags, kept
	 * as flag & 3 (the low two bits, so 7 stores 3). Otherwise a new row keeps the catalog id in
	 * param1, the catalog title and series joined by char 1 in param5, name in param6 and themes
	 * as title.
	 */
	public synchronized void add2DownloadList(OPDSCatalogData opds, String series, String path, String name, String themes, int flag, int type) {
		int result = 0;

		if (open(false)) {
			SQLiteStatement stmt  = db.getWDB().compileStatement("UPDATE filebmk SET param0 = ? WHERE type = ? AND path = ? ;");
			if (stmt != null) {
				stmt.bindLong(1, flag & 3);
				stmt.bindLong(2, type);
				stmt.bindString(3, path);

				try {
					result = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (result == 1) {
				log("update downloadlist ");
			} else {
				String cardPath = mainApp.customDevice.getCardForPath(path);

				if (cardPath == null) cardPath = "";

				stmt = db.getWDB().compileStatement("INSERT INTO filebmk (type,path,card,datefirst,title,param0,param1,param5,param6) values (?, ?, ?, ?, ?, ?, ?, ?, ?);");
				if (stmt != null) {
					stmt.bindLong(1, type);
					stmt.bindString(2, path);
					stmt.bindString(3, cardPath);
					stmt.bindLong(4, System.currentTimeMillis());
					stmt.bindString(5, themes != null ? themes: "");
					stmt.bindLong(6, flag & 3);
					stmt.bindLong(7, opds.id);
					StringBuilder s = new StringBuilder();
					s.append(opds.title != null ? opds.title: "");
					s.append((char)1);
					s.append(series);
					stmt.bindString(8, s.toString());
					stmt.bindString(9, name != null ? name: "");

					try {
						stmt.executeInsert();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			close1();
		}
	}

	/**
	 * Lists up to 8192 rows of one type, newest first. param5 is split at char 1 into descriptDown
	 * and seriesNum, as add2DownloadList wrote it; a value without that char makes substring throw
	 * and the row is dropped. The title column, or else the file name, becomes the title.
	 */
	public synchronized void getNetworkDownloadList(ArrayList<FileListItem> button_list, String filter, int type) {
		if (open(false)) {
			String a; String t;
			String series;

			Cursor cursor = db.getWDB().rawQuery("select distinct(path), title, param6, id, datefirst, param5, param0, param1 from filebmk where (type = " + Integer.toString(type) + ") order by datefirst DESC LIMIT 8192;", null);
			while (cursor.moveToNext()) {
				try {
					FileListItem item = new FileListItem();
					item.type = FileListItem.TYPE_FILE;
					item.fullPath = cursor.getString(0);
					item.fileExt = item.fullPath.toLowerCase();
					int l = item.fileExt.lastIndexOf('.');
					if (l > -1 && l < (item.fileExt.length() - 1)) item.fileExt = item.fileExt.substring(l + 1);
					else item.fileExt = "";


					a = cursor.getString(1);
					t = cursor.getString(2);
					item.fileId = cursor.getLong(3);
					item.fileTime = cursor.getLong(4);
					series = cursor.getString(5);
					int sz = series.indexOf(1);
					item.descriptDown = series.substring(0, sz);
					item.seriesNum = series.substring(sz + 1);
					item.ganres = cursor.getInt(6);

					// With bit 0 of param0 clear, the item is shown as already checked and not
					// present.
					if ((item.ganres & 1) == 0) {
						item.fileExists = false;
						item.fileActual = true;
					}

					// lastReadId carries the catalog id from param1.
					item.lastReadId = cursor.getLong(7);

					String fileName = getShortName(item.fullPath);

					if (a != null && a.length() > 0) {
						item.title = a;
						item.titleLow = a.toLowerCase();
					} else {
						item.title = fileName;
						item.titleLow = item.title.toLowerCase();
					}

					item.descriptUp = null;
					if (t != null && t.length() > 0) item.descriptUp = t;

					if (filter == null) button_list.add(item);
					else {
						if (item.titleLow.contains(filter)) button_list.add(item);
						else {
							if (item.descriptDown != null && item.descriptDown.toLowerCase().contains(filter))
								button_list.add(item);
							else {
								if (item.descriptUp != null && item.descriptUp.toLowerCase().contains(filter))
									button_list.add(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();

			close1();
		}
	}
	/**
	 * Lists favourite rows whose param0 has the bit selected by type_sort; values 1 to 6 pick a
	 * flag, 6 the whole FAVOR_MASK, and any other value FAVOR_NEED_READ. The order is param2 as a
	 * number, descending when sort_desc and ascending otherwise. A stored title becomes the title
	 * with the file name below it; without one the file name is the title.
	 */
	public synchronized void getAllFavorites(ArrayList<FileListItem> button_list, String filter, int type_sort, boolean sort_desc) {
		if (open(false)) {
			String a, t;
			int ganres;

			switch (type_sort)  {
				case 1:
					ganres = FileBookmark.FAVOR_MAST_HAVE;
					break;
				case 2:
					ganres = FileBookmark.FAVOR_READED;
					break;
				case 3:
					ganres = FileBookmark.FAVOR_TRASH;
					break;
				case 4:
					ganres = FileBookmark.FAVOR_MAYBELATER;
					break;
				case 5:
					ganres = FileBookmark.FAVOR_STRANGE;
					break;
				case 6:
					ganres = FileBookmark.FAVOR_MASK;
					break;
				default:
					ganres = FileBookmark.FAVOR_NEED_READ;
					break;
			}

			Cursor cursor = db.getWDB().rawQuery("select distinct(path), title, param6, id, datefirst from filebmk where (type = " + Integer.toString(FileBookmark.FAVOR_VAL) + ") AND ((param0 & " + Integer.toString(ganres) + ") != 0) order by CAST(param2 as REAL) " + (sort_desc ? "DESC" : "") + " LIMIT 8192;", null);
			while (cursor.moveToNext()) {
				try {
					FileListItem item = new FileListItem();

					item.type = FileListItem.TYPE_FILE;
					item.fileId = cursor.getLong(3);

					item.fullPath = cursor.getString(0);
					int l = item.fullPath.lastIndexOf('.');
					if (l > -1 && l < (item.fullPath.length() - 1)) item.fileExt = item.fullPath.substring(l + 1).toLowerCase();
					else item.fileExt = "";

					item.fileTime = cursor.getLong(4);

					a = cursor.getString(1);
					t = cursor.getString(2);

					String fileName = getShortName(item.fullPath);
					item.descriptDown = null;
					if (a != null && a.length() > 0) {
						item.title = a;
						item.titleLow = a.toLowerCase();
						item.descriptDown = fileName;
					} else {
						item.title = fileName;
						item.titleLow = item.title.toLowerCase();
						item.descriptDown = a;
					}


					item.descriptUp = null;
					if (t != null && t.length() > 0) item.descriptUp = t;

					if (filter == null) button_list.add(item);
					else {
						if (item.titleLow.contains(filter)) button_list.add(item);
						else {
							if (item.descriptDown != null && item.descriptDown.toLowerCase().contains(filter))
								button_list.add(item);
							else {
								if (item.descriptUp != null && item.descriptUp.toLowerCase().contains(filter))
									button_list.add(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();

			close1();
		}
	}

	/**
	 * Maps favourite paths to param0 & FAVOR_MASK, then also maps the alternate key in param5
	 * where it differs from path; a key found by both queries keeps the second value.
	 */
	public synchronized HashMap<String, Integer> getFavorMap() {
		HashMap<String, Integer> map = new HashMap<>();

		if (open(false)) {
			Cursor cursor = db.getWDB().rawQuery("select distinct(path), param0 from filebmk where (type = " + Integer.toString(FileBookmark.FAVOR_VAL) + ") AND (param0 != 0) order by datefirst DESC LIMIT 8192;", null);
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getInt(1) & FileBookmark.FAVOR_MASK);
			}

			cursor.close();
			cursor = db.getWDB().rawQuery("select distinct(param5), param0 from filebmk where (type = " + Integer.toString(FileBookmark.FAVOR_VAL) + ") AND (param0 != 0) AND path != param5 LIMIT 8192;", null);
			while (cursor.moveToNext()) {

				map.put(cursor.getString(0), cursor.getInt(1) & FileBookmark.FAVOR_MASK);
			}

			cursor.close();
			close1();
		}

		return map;
	}

	/**
	 * Finds the favourite row by path, then by param5, and packs it as id << 32 |
	 * FAVOR_BASE_PRESENT | param0, so id 5 puts 5 in the upper 32 bits. Returns 0 for a null path
	 * or no row, which setFavoritesValuesByPath reads as id 0, meaning insert.
	 */
	public synchronized long getFavoritesValuesByPath(String path) {
		String[] l_param;
		long ret_id = 0;

		if (path == null) return ret_id;

		if (open(false)) {
			l_param = new String[2];
			l_param[0] = Integer.toString(FileBookmark.FAVOR_VAL);
			l_param[1] = path;

			Cursor cursor = db.getWDB().rawQuery("SELECT id, param0 FROM filebmk WHERE type = ? AND path = ? ;", l_param);
			if (cursor.moveToNext()) {
				try {
					ret_id = cursor.getLong(0);
					ret_id = (ret_id << 32) | FileBookmark.FAVOR_BASE_PRESENT;
					ret_id |= cursor.getInt(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ret_id = 0;
			}

			cursor.close();

			if (ret_id == 0) {
				cursor = db.getWDB().rawQuery("SELECT id, param0 FROM filebmk WHERE type = ? AND param5 = ? ;", l_param);
				if (cursor.moveToNext()) {
					try {
						ret_id = cursor.getLong(0);
						ret_id = (ret_id << 32) | FileBookmark.FAVOR_BASE_PRESENT;
						ret_id |= cursor.getInt(1);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				cursor.close();
			}

			close1();
		}

		return ret_id;
	}
	/**
	 * Takes a value built by getFavoritesValuesByPath: the upper 32 bits are the row id and
	 * FAVOR_MASK selects the flags. A non-zero id updates that row's flags and datefirst. If no
	 * single row changed and path is given, a new row is inserted with au as title, data in
	 * param5, t in param6 and datefirst as its first sort key.
	 */
	public synchronized void setFavoritesValuesByPath(String path, long values, String au, String t, String data) {

		int result = 0;

		if (open(false)) {
			// The upper 32 bits are the row id; when they are 0 the update is skipped and an
			// insert follows.
			long id = values >> 32;
			if (id != 0) {
				SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET param0 = ?, datefirst = ? WHERE type = ? AND id = ? ;");
				if (stmt != null) {
					stmt.bindLong(1, values & FileBookmark.FAVOR_MASK);
					stmt.bindLong(2, System.currentTimeMillis());
					stmt.bindLong(3, FileBookmark.FAVOR_VAL);
					stmt.bindLong(4, id);

					try {
						result = stmt.executeUpdateDelete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (result == 1) {
				log("update favor ");
			} else if (path != null) {
				String cardPath = mainApp.customDevice.getCardForPath(path);

				if (cardPath == null) cardPath = "";

				SQLiteStatement stmt = this.db.getWDB().compileStatement("INSERT INTO filebmk (type,path,card,datefirst,title,param0,param5,param6,param2) values (?, ?, ?, ?, ?, ?, ?, ?, ?);");
				long datefirst = System.currentTimeMillis();
				if (stmt != null) {
					stmt.bindLong(1, FileBookmark.FAVOR_VAL);
					stmt.bindString(2, path);
					stmt.bindString(3, cardPath);
					stmt.bindLong(4, datefirst);
					stmt.bindString(5, au != null ? au : "");
					stmt.bindLong(6, values & FileBookmark.FAVOR_MASK);
					stmt.bindString(7, data != null ? data : "");
					stmt.bindString(8, t != null ? t : "");
					stmt.bindLong(9, datefirst);

					try {
						stmt.executeInsert();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			close1();
		}
	}

	/**
	 * Collects distinct card paths used by recent, bookmarks and some filebmk types, ignoring NULL
	 * and bare '\' or '/' values. Each query's failure is caught on its own, so the others still
	 * run. Uses db directly, so the base must already be open; returns null when nothing was
	 * found, with the array in HashMap order.
	 */
	public synchronized String[] getBeforeCardPaths1() {
		String[] res = null;
		HashMap<String, Void> map = new HashMap<>();
		Cursor cursor;

		try {
			cursor = db.getWDB().rawQuery("SELECT distinct(cardpath) FROM recent;", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						String card = cursor.getString(0);
						if (!"\\".contentEquals(card) && !"/".contentEquals(card))
							map.put(card, null);
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			cursor = db.getWDB().rawQuery("SELECT distinct(cardpath) FROM bookmarks;", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						String card = cursor.getString(0);
						if (!"\\".contentEquals(card) && !"/".contentEquals(card))
						map.put(card, null);
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			cursor = db.getWDB().rawQuery("SELECT distinct(card) FROM filebmk WHERE ((type = 1) OR (type = 5) OR (type = 7) OR (type = 10));", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						String card = cursor.getString(0);
						if (!"\\".contentEquals(card) && !"/".contentEquals(card))
							map.put(card, null);
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (map.size() > 0) {
			res = new String[map.size()];

			int i = 0;
			for (Map.Entry<String,Void> str : map.entrySet()){
				res[i++] = str.getKey();
			}
		}

		return res;
	}
	/**
	 * Stores an OPDS bookmark with the address in path, userName in card, pass in title and the
	 * catalog id in param0, the same fields isPresentOPDSBookmark matches on.
	 */
	public synchronized boolean addOPDSBookmark(String address, String userName, String pass, long id) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = this.db.getWDB().compileStatement("INSERT INTO filebmk (type,path,card,datefirst,title,param0) values (?, ?, ?, ?, ?, ?);");
			if (stmt != null) {
				stmt.bindLong(1, FileBookmark.OPDS_BMK);
				stmt.bindString(2, address);
				stmt.bindString(3, userName);
				stmt.bindLong(4, System.currentTimeMillis());
				stmt.bindString(5, pass);
				stmt.bindLong(6, id);

				try {
					i_res = (int) stmt.executeInsert();
				} catch (Exception e) {
					i_res = -1;
					e.printStackTrace();
				}
			}

			if (i_res < 0) {
				log("error add record", true);
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * Adds a catalog of type OPDS_ADR with the address also as title, the user name through
	 * WritePass, pass in param5, pause_ad in param1 and now as its param2 sort key, so newer
	 * catalogs come first in getAllNetworkResource.
	 */
	public synchronized boolean addNetworkOPDS(String address, String userName, String pass, int pause_ad) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = this.db.getWDB().compileStatement("INSERT INTO filebmk (type,path,card,datefirst,title,param5,param1,param2) values (?, ?, ?, ?, ?, ?, ?, ?);");
			if (stmt != null) {
				long time = System.currentTimeMillis();
				stmt.bindLong(1, FileBookmark.OPDS_ADR);
				stmt.bindString(2, address);
				stmt.bindString(3, finit.WritePass(userName));
				stmt.bindLong(4, time);
				stmt.bindString(5, address);
				stmt.bindString(6, pass);
				stmt.bindLong(7, pause_ad);
				stmt.bindLong(8, time);

				try {
					i_res = (int) stmt.executeInsert();
				} catch (Exception e) {
					i_res = -1;
					e.printStackTrace();
				}
			}

			if (i_res < 0) {
				log("error add record", true);
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * Adds a storage of type STORAGE_ADR like addNetworkOPDS, with an explicit title, an empty
	 * param5 and the http flag as 1 or 0 in param3.
	 */
	public synchronized boolean addNetworkStorage(String title, String address, String userName, int pause_ad, boolean http) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = this.db.getWDB().compileStatement("INSERT INTO filebmk (type,path,card,datefirst,title,param5,param1,param2,param3) values (?, ?, ?, ?, ?, ?, ?, ?, ?);");
			if (stmt != null) {
				long time = System.currentTimeMillis();
				stmt.bindLong(1, FileBookmark.STORAGE_ADR);
				stmt.bindString(2, address);
				stmt.bindString(3, finit.WritePass(userName));
				stmt.bindLong(4, time);
				stmt.bindString(5, title);
				stmt.bindString(6, "");
				stmt.bindLong(7, pause_ad);
				stmt.bindLong(8, time);
				stmt.bindLong(9, http ? 1 : 0);

				try {
					i_res = (int) stmt.executeInsert();
				} catch (Exception e) {
					i_res = -1;
					e.printStackTrace();
				}
			}

			if (i_res < 0) {
				log("error add record", true);
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * Moves row id between prev_id and next_id in a list ordered by param2 descending, without
	 * touching other rows. An id of -1, or one not found, leaves its key at -1. With both keys the
	 * new key is their midpoint, so prev 300 and next 200 give 250; without prev it is next + 100,
	 * without next prev - 100, and with neither 99.
	 */
	public synchronized boolean changeOPDSStorageSort(long id, long prev_id, long next_id, int type) {
		int i_res = 0;

		if (open(true)) {
			String[] l_params;
			Cursor cursor;

			double prev_val = -1;
			double next_val = -1;
			double val = -1;


			if (prev_id != -1) {
				l_params = new String[2];
				l_params[0] = Integer.toString( type);
				l_params[1] = Long.toString( prev_id);
				cursor = this.db.getWDB().rawQuery("SELECT param2 FROM filebmk WHERE type = ? and id = ?;", l_params);

				if (cursor.moveToNext()) {
					prev_val = cursor.getDouble(0);
				}
				cursor.close();
			}

			if (next_id != -1) {
				l_params = new String[2];
				l_params[0] = Integer.toString( type);
				l_params[1] = Long.toString( next_id);
				cursor = this.db.getWDB().rawQuery("SELECT param2 FROM filebmk WHERE type = ? and id = ?;", l_params);

				if (cursor.moveToNext()) {
					next_val = cursor.getDouble(0);
				}
				cursor.close();
			}

			if (prev_val == -1) {
				val = next_val + 100;
			} else if (next_val == -1) {
				val = prev_val - 100;
			} else {
				val = next_val - prev_val;
				val = val / 2f;
				val = val + prev_val;
			}


			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET param2 = ? WHERE type = ? AND id = ? ;");
			if (stmt != null) {
				stmt.bindDouble(1, val);
				stmt.bindLong(2, type);
				stmt.bindLong(3, id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			close1();
		}

		return i_res == 1;
	}

	/**
	 * Gives favourite id a new param2 key beside next_id. fromTop takes the nearest key below
	 * next_id's, otherwise the nearest key above, and places id halfway between them. With
	 * next_id's key at 400 and the next larger at 500, fromTop false gives 450; with no larger key
	 * it gives 500.
	 */
	public synchronized boolean changeFavorSort(long id, long next_id, boolean fromTop) {
		int i_res = 0;

		if (open(true)) {
			String[] l_params = new String[2];
			l_params[0] = Integer.toString(FileBookmark.FAVOR_VAL);
			l_params[1] = Long.toString( next_id);
			Cursor cursor = this.db.getWDB().rawQuery("SELECT param2 FROM filebmk WHERE type = ? and id = ?;", l_params);
			Cursor cursor1;
			double d_min = -1;
			double d_max = -1;
			double d_final = -1;

			if (cursor.moveToNext()) {
				d_min = cursor.getDouble(0);
			}
			cursor.close();

			l_params = new String[2];
			l_params[0] = Integer.toString(FileBookmark.FAVOR_VAL);
			l_params[1] = Double.toString( d_min);

			if (fromTop) cursor1 = this.db.getWDB().rawQuery("SELECT param2 FROM filebmk WHERE type = ? and CAST(param2 AS REAL) < ? ORDER BY CAST(param2 AS REAL) DESC LIMIT 1;", l_params);
			else cursor1 = this.db.getWDB().rawQuery("SELECT param2 FROM filebmk WHERE type = ? and CAST(param2 AS REAL) > ? ORDER BY CAST(param2 AS REAL) ASC LIMIT 1;", l_params);

			if (cursor1.moveToNext()) {
				d_max = cursor1.getDouble(0);
			}
			cursor1.close();


			if (d_max == -1) {
				d_final = fromTop ?
						d_max - 100:
						d_min + 100;
			} else {
				d_final = fromTop ?
						d_min - ((d_min - d_max) / 2) :
						d_min + ((d_max - d_min) / 2);
			}


			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET param2 = ? WHERE type = ? AND id = ? ;");
			if (stmt != null) {
				stmt.bindDouble(1, d_final);
				stmt.bindLong(2, FileBookmark.FAVOR_VAL);
				stmt.bindLong(3, id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			close1();
		}

		return i_res == 1;
	}

	/**
	 * Deletes recent rows by id with one reused statement; returns true only when every id removed
	 * a row, so an empty list returns true.
	 */
	public synchronized boolean removeDeletedRecent(ArrayList<Long> arrayList) {
		int all = arrayList.size();
		int i_count = 0;

		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("DELETE FROM recent WHERE id = ?;");
			if (stmt != null) {
				for (int i = 0; i < arrayList.size(); i++) {
					int i_res = 0;
					stmt.clearBindings();
					stmt.bindLong(1, arrayList.get(i));
					try {
						i_res = stmt.executeUpdateDelete();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (i_res < 1) {
						log("error clear recent", true);
					} else
						i_count++;
				}
			}

			close1();
		}

		return all == i_count;
	}

	/**
	 * Same counting as removeDeletedRecent, restricted to filebmk rows of the given type.
	 */
	public synchronized boolean removeDeletedDownloadList(ArrayList<Long> arrayList, int type) {
		int all = arrayList.size();
		int i_count = 0;

		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("DELETE FROM filebmk WHERE id = ? AND (type = " + Integer.toString(type) + ");");
			if (stmt != null) {
				for (int i = 0; i < arrayList.size(); i++) {
					int i_res = 0;
					stmt.clearBindings();
					stmt.bindLong(1, arrayList.get(i));
					try {
						i_res = stmt.executeUpdateDelete();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (i_res < 1) {
						log("error clear recent", true);
					} else
						i_count++;
				}
			}

			close1();
		}

		return all == i_count;
	}

	/**
	 * Same counting as removeDeletedRecent, restricted to favourite rows.
	 */
	public synchronized boolean deleteManyFileBookmark(ArrayList<Long> arrayList) {
		int i_count = 0;

		int all = arrayList.size();


		if (open()) {
			SQLiteStatement stmt = db.getWDB().compileStatement("DELETE FROM filebmk WHERE (id = ?) AND (type = " + Integer.toString(FileBookmark.FAVOR_VAL) + ");");
			if (stmt != null) {
				for (int i = 0; i < arrayList.size(); i++) {
					int i_res = 0;
					stmt.clearBindings();
					stmt.bindLong(1, arrayList.get(i));
					try {
						i_res = stmt.executeUpdateDelete();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (i_res < 1) {
						log("error clear favor", true);
					} else
						i_count++;
				}
			}

			close1();
		}

		return (all == i_count);
	}

	/**
	 * Deletes one filebmk row. With byparam0, and only after that delete changed a row, the OPDS
	 * bookmarks whose param0 is this id are removed and their count, or -1 on failure, is logged.
	 */
	public synchronized boolean deleteOneFileBookmark(boolean byparam0, long id) {
		int i_res = 0;

		if (open()) {
			SQLiteStatement stmt = this.db.getWDB().compileStatement("DELETE FROM filebmk WHERE id = ?;");
			if (stmt != null) {
				stmt.bindLong(1, id);
				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (i_res < 1) {
				log("error delete record", true);
			} else if (byparam0) {
				// Also remove the bookmarks that belong to this catalog.
				stmt = this.db.getWDB().compileStatement("DELETE FROM filebmk WHERE type = ? and param0 = ?;");
				if (stmt != null) {
					int i_res1;
					stmt.bindLong(1, FileBookmark.OPDS_BMK);
					stmt.bindLong(2, id);
					try {
						i_res1 = stmt.executeUpdateDelete();
					} catch (Exception e) {
						e.printStackTrace();
						i_res1 = -1;
					}
					log("" + i_res1, true);
				}
			}

			close1();
		}

		return i_res > 0;
	}

	/**
	 * True when an OPDS bookmark with the same address, user name and catalog id exists.
	 */
	public synchronized boolean isPresentOPDSBookmark(String address, String userName, long id) {
		int lsize = 0;

		if (open()) {
			String t[] = new String[4];

			t[0] = Integer.toString(FileBookmark.OPDS_BMK);
			t[1] = address;
			t[2] = userName;
			t[3] = Long.toString( id);

			Cursor cursor = this.db.getWDB().rawQuery("SELECT * FROM filebmk WHERE type = ? and path = ? and card = ? and param0 = ?;", t);
			if (cursor.moveToNext()) {
				lsize++;
			}

			cursor.close();

			close1();
		}

		return lsize > 0;
	}


	/**
	 * Writes the four global reading statistics to the TIME_PREFS row, only when one of them
	 * differs from the cached copy. Uses db directly and runs from realExit before the helper
	 * closes. When the update changes no row, a row with placeholder 'x' texts and datefirst 0 is
	 * inserted, so the next call finds it.
	 */
	public synchronized void writeTimePrefs() {
		int i_res = 0;

		if (prefTime1 != mainApp.prefs.intopt.allReadingStatTime1 ||
				prefTime2 != mainApp.prefs.intopt.allReadingStatCount1 ||
				prefTime3 != mainApp.prefs.intopt.allReadTime1 ||
				prefTime4 != mainApp.prefs.intopt.allTTSTime) {
			prefTime1 = mainApp.prefs.intopt.allReadingStatTime1;
			prefTime2 = mainApp.prefs.intopt.allReadingStatCount1;
			prefTime3 = mainApp.prefs.intopt.allReadTime1;
			prefTime4 = mainApp.prefs.intopt.allTTSTime;

			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE filebmk SET param0 = ?, param1 = ?, param2 = ?, param3 = ? WHERE type = ?;");
			if (stmt != null) {
				stmt.bindLong(1, prefTime1);
				stmt.bindLong(2, prefTime2);
				stmt.bindLong(3, prefTime3);
				stmt.bindLong(4, prefTime4);
				stmt.bindLong(5, FileBookmark.TIME_PREFS);

				try {
					i_res = stmt.executeUpdateDelete();
					if (i_res < 1)
						log("error update time prefs", true);
				} catch (Exception e) {
					e.printStackTrace();
				}


			}


			// i_res also stays 0 when the update threw, which leads to the insert as well.
			if (i_res == 0) {
				stmt = this.db.getWDB().compileStatement("INSERT INTO filebmk ( param0, param1, param2, param3, type, path, card, datefirst, title) values (?, ?, ?, ?, ?, 'x', 'x', 0, 'x');");
				if (stmt != null) {
					stmt.bindLong(1, prefTime1);
					stmt.bindLong(2, prefTime2);
					stmt.bindLong(3, prefTime3);
					stmt.bindLong(4, prefTime4);
					stmt.bindLong(5, FileBookmark.TIME_PREFS);

					try {
						if (stmt.executeInsert() == -1) {
							log("error insert time prefs", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Loads statistics from the TIME_PREFS row after open. The first two values are replaced; read
	 * time and TTS time keep the larger of the in-memory and stored value. The cache is set to the
	 * result, so writeTimePrefs skips an unchanged write.
	 */
	public synchronized void readTimePrefs() {
		String t[] = new String[1];

		t[0] = Integer.toString(FileBookmark.TIME_PREFS);
		Cursor cursor = db.getWDB().rawQuery("SELECT param0,param1,param2,param3 FROM filebmk WHERE type = ? LIMIT 1;", t);
		if (cursor.moveToNext()) {
			try {

				mainApp.prefs.intopt.allReadingStatTime1 = cursor.getLong(0);
				prefTime1 = mainApp.prefs.intopt.allReadingStatTime1;
				mainApp.prefs.intopt.allReadingStatCount1 = cursor.getLong(1);
				prefTime2 = mainApp.prefs.intopt.allReadingStatCount1;
				mainApp.prefs.intopt.allReadTime1 = Math.max(mainApp.prefs.intopt.allReadTime1, cursor.getLong(
						2));
				prefTime3 = mainApp.prefs.intopt.allReadTime1;

				mainApp.prefs.intopt.allTTSTime = Math.max(mainApp.prefs.intopt.allTTSTime,
						cursor.getLong(3));
				prefTime4 = mainApp.prefs.intopt.allTTSTime;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursor.close();
	}

	/**
	 * Counts recent rows; also returns true when the base could not be opened, since count stays
	 * 0.
	 */
	public synchronized boolean isEmptyRecentList() {
		int count = 0;

		if (open()) {
			Cursor cursor = db.getWDB().rawQuery("SELECT count(*) FROM recent;", null);

			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}

			cursor.close();

			close1();
		}

		return count == 0; // true == empty!
	}

	/**
	 * True when the current book, matched by filePath or crc, has at least one bookmark that is
	 * not soft-deleted.
	 */
	public synchronized boolean bookmarkPresent() {
		boolean present = false;

		TBook.TBookInfo bookInfo = mainApp.book.bookInfo;
		String filePath = bookInfo.filePath;
		String crc = bookInfo.crc;

		if (open()) {
			String[] l_params = new String[2];
			l_params[0] = filePath;
			l_params[1] = crc;

			Cursor cursor = db.getWDB().rawQuery("SELECT dateadd FROM bookmarks WHERE (filename = ? OR crc = ?) AND (num <> -1) LIMIT 1 OFFSET 0;", l_params);

			present = cursor.moveToNext();

			cursor.close();

			close1();
		}

		return present;
	}

	/**
	 * Appends non-deleted bookmarks of the book matched by path or crc as TYPE_BMK items. Each
	 * gets a percent from idbook over param0 (-1 when either is NULL), its text as title, the
	 * colour in fileSize and the type in ganres. Rows with NULL num are skipped, and the method
	 * always returns true.
	 */
	public synchronized boolean getOtherBookBookmarks(ArrayList<FileListItem> button_list, int type_sort, String path, String crc) {
		if (open(false)) {
			String order = "";
			String args[] = new String[2];
			args[0] = path;
			args[1] = crc;

			switch (type_sort) {
				case 1:
					order = "";
					break;
				case 2:
					order = "";
					break;
				default:
					order = "";
			}


			Cursor cursor = db.getWDB().rawQuery("SELECT dateadd,dateedit,start,stop,color,typebmk,idbook,param0,text,id,num FROM bookmarks WHERE (filename = ? OR crc = ?) AND (num != -1) ORDER BY " + order, args);
			while (cursor.moveToNext()) {
				if (cursor.isNull(10)) continue;

				FileListItem ai = new FileListItem();
				ai.type = FileListItem.TYPE_BMK;

				if (cursor.isNull(6) || cursor.isNull(7)) {
					ai.lastReadPercent = -1;
					ai.lastReadId = -1;
				} else {
					int sum = cursor.getInt(7);
					ai.lastReadId = cursor.getInt(6);

					ai.lastReadPercent = 100f * ai.lastReadId / sum;
					if (ai.lastReadId >= sum - 1) ai.lastReadPercent = 100;
				}

				ai.title = cursor.getString(8);
				ai.fileId = cursor.getLong(9);
				ai.fileTime = cursor.getLong(1);
				ai.fileSize = cursor.getInt(4);
				ai.ganres = cursor.getInt(5);

				button_list.add(ai);
			}

			cursor.close();

			this.close1();

		}

		return true;
	}

	/**
	 * Builds one list entry per bookmarked filename, newest edit first, up to 8192; any text after
	 * char 1 in a filename is left out of file checks. ganres gets the bookmark count across every
	 * file with the same crc and lang the crc. Title, author and a readable path come from recent
	 * rows with that crc, and the filter also searches bookmark texts.
	 */
	public synchronized void getAllBookBookmarks(ArrayList<FileListItem> button_list, String filter) {
		if (open(false)) {
			HashMap<String, Boolean> cacheCRC = new HashMap<>();

			Cursor cursor = db.getWDB().rawQuery("select filename, crc from bookmarks where num <> -1 group by filename order by dateedit DESC LIMIT 8192;", null);

			while (cursor.moveToNext()) {
				try {
					String fullName = cursor.getString(0);
					String name = fullName;
					int px = fullName.indexOf(1);
					if (px != -1) {
						name = fullName.substring(0, px);
					}
					String crc = cursor.getString(1);
					String a[] = new String[1];
					a[0] = crc;
					long sizes = 0;
					boolean can_add;

					// Among files with the same crc, skip this one if it is missing while another copy exists.
					try {
						// With files X missing and Y present for one crc, the entry for X is
						// skipped and Y is listed; when no file of the crc exists, every entry is
						// listed. cacheCRC keeps each existence check for later rows.
						Cursor cursor2 = db.getWDB().rawQuery("SELECT filename, count(*) FROM bookmarks WHERE (crc = ?) and (num <> -1) group by filename ", a);
						int size = cursor2.getCount();
						int count = 0;
						can_add = true;
						while (cursor2.moveToNext()) {
							sizes += cursor2.getLong(1);

							if (size > 1) {
								String name2 = cursor2.getString(0);
								px = name2.indexOf(1);
								if (px != -1) {
									name2 = name2.substring(0, px);
								}

								Boolean cl = cacheCRC.get(name2);
								if (cl == null) {
									File tryFile = new File(name2);
									cl = tryFile.exists() && tryFile.isFile() && tryFile.canRead() && tryFile.length() > 0;
									cacheCRC.put(name2, cl);
								}

								if (cl) {
									count++;

									if (name2.contentEquals(name)) {
										can_add = true;
									}
								} else {
									if (name2.contentEquals(name)) {
										can_add = false;
									}
								}
							}
						}

						if (count == 0) can_add = true;

						cursor2.close();
					} catch (Exception e) {
						e.printStackTrace();
						can_add = true;
					}

					if (!can_add) continue;

					FileListItem item = new FileListItem();
					item.type = FileListItem.TYPE_FILE;
					// Total of non-deleted bookmarks for this crc, summed in the loop above.
					item.ganres = sizes;
					item.fullPath = fullName;
					item.lang = crc;

					item.title = getShortName(fullName);
					item.titleLow = item.title.toLowerCase();
					int l = item.titleLow.lastIndexOf('.');
					if (l > -1 && l < (item.titleLow.length() - 1)) item.fileExt = item.titleLow.substring(l + 1);
					else item.fileExt = "";

					// The file is checked here, and the result is also stored in cacheCRC.
					if (!item.fileActual) {
						File tryFile = new File(name);
						boolean exists = tryFile.exists() && tryFile.isFile() && tryFile.canRead() && tryFile.length() > 0;
						cacheCRC.put(name, exists);
						item.fileActual = true;
						item.fileExists = exists;
						if (exists) {
							item.fileSize = tryFile.length();
							item.fileTime = tryFile.lastModified();
						}
					}

					// From recent rows with the same crc, the first title fills descriptUp and the
					// first author descriptDown. While the file is missing, a readable copy named
					// by those rows replaces fullPath, size and time.
					try {
						Cursor cursor2 = db.getWDB().rawQuery("select title, author, filename from recent where crc = ? ", a);
						if (cursor2 != null) {
							while (cursor2.moveToNext()) {
								if (item.descriptUp == null) {
									item.descriptUp = cursor2.getString(0);
								}
								if (item.descriptDown == null) {
									item.descriptDown = cursor2.getString(1);
								}

								if (item.descriptUp != null && item.descriptDown != null && item.fileExists) break;

								if (!item.fileExists) {
									String name2 = cursor2.getString(2);

									px = name2.indexOf(1);
									if (px != -1) {
										name2 = name2.substring(0, px);
									}

									File tryFile = new File(name2);
									if (tryFile.exists() && tryFile.isFile() && tryFile.canRead() && tryFile.length() > 0) {
										item.fileExists = true;
										item.fullPath = cursor2.getString(2);
										item.fileSize = tryFile.length();
										item.fileTime = tryFile.lastModified();
									}
								}
							}
							cursor2.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (filter == null) button_list.add(item);
					else {
						if (item.titleLow.contains(filter)) button_list.add(item);
						else {
							if (item.descriptDown != null && item.descriptDown.toLowerCase().contains(filter))
								button_list.add(item);
							else {
								if (item.descriptUp != null && item.descriptUp.toLowerCase().contains(filter))
									button_list.add(item);
								else {
									// Last filter step: the entry matches when any non-deleted
									// bookmark of this crc has lowtext containing filter.
									try {
										Cursor cursor2 = db.getWDB().rawQuery("SELECT lowtext FROM bookmarks WHERE (num <> -1) AND (crc = ?) ;", a);
										if (cursor2 != null) {
											while (cursor2.moveToNext()) {
												if (cursor2.getString(0).contains(filter)) {
													button_list.add(item);
													break;
												}
											}
											cursor2.close();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			cursor.close();

			close1();
		}
	}

	/**
	 * Moves bookmark id beside prev_id in the param1 order used by getCurrentBookmarksReal.
	 * fromTop picks the nearest key below prev_id's, otherwise the nearest key above, and sets id
	 * to the midpoint. With a prev key of 1000 and the next larger at 2000, fromTop false gives
	 * 1500; without a larger key it gives 1100.
	 */
	public synchronized boolean changeBookmarkSort(long id, long prev_id, boolean fromTop) {
		int i_res = 0;

		if (open(true)) {
			String[] l_params;
			Cursor cursor;

			l_params = new String[1];
			l_params[0] = Long.toString( prev_id);
			cursor = this.db.getWDB().rawQuery("SELECT param1 FROM bookmarks WHERE id = ?;", l_params);

			double n1 = -1;
			if (cursor.moveToNext()) {
				n1 = cursor.getDouble(0);
			}
			cursor.close();

			l_params = new String[1];
			l_params[0] = Double.toString( n1);
			double n2 = -1;

			if (fromTop)
				cursor = this.db.getWDB().rawQuery("SELECT param1 FROM bookmarks WHERE CAST(param1 AS REAL) < ? ORDER BY CAST(param1 AS REAL) DESC LIMIT 1;", l_params);
			else
				cursor = this.db.getWDB().rawQuery("SELECT param1 FROM bookmarks WHERE CAST(param1 AS REAL) > ? ORDER BY CAST(param1 AS REAL) ASC LIMIT 1;", l_params);

			if (cursor.moveToNext()) {
				n2 = cursor.getDouble(0);
			}

			cursor.close();


			if (n2 == -1) {
				n2 = fromTop ?
						n2 - 100:
						n1 + 100;
			} else {
				n2 = fromTop ?
						n1 - ((n1 - n2) / 2) :
						n1 + ((n2 - n1) / 2);
			}


			SQLiteStatement stmt = this.db.getWDB().compileStatement("UPDATE bookmarks SET param1 = ? WHERE id = ? ;");
			if (stmt != null) {
				stmt.bindDouble(1, n2);
				stmt.bindLong(2, id);

				try {
					i_res = stmt.executeUpdateDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			close1();
		}

		return i_res == 1;
	}
}
