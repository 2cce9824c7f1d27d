/*
 * Reads a local book library stored in one SQLite table, books, and turns query results into
 * FileListItem rows or counts for the list screens. A caller opens the database with open and
 * passes in a LibraryStateSimple. Its library filters (language, genre plus and minus masks, file
 * date code, scan date, file format, addon text), search strings and selections drive each query,
 * and the caller ends with close. Each public query method builds WHERE fragments through the
 * private build helpers, which either inline numbers into the SQL or write a bound value into an
 * args array at a given index, then assembles the statement in the shared StringBuilder and runs
 * it with rawQuery. The order in which values go into args must match the order in which their ?
 * placeholders appear in the SQL, which is why most methods keep a running index. Results end up
 * in the caller's list, in fields of existing list items, in state counters or in the return
 * value.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds one database handle and one SQL builder for all queries. Each query method clears and
 * refills sqlBuilder, so two queries on the same instance must not run at the same time. open must
 * have returned true before any query method is called, since they all call rawQuery on the
 * database field directly.
 */
public class WorkReadSimple {
	
	/**
	 * Bit mask appended as text into ORDER BY terms when the libraryCyrillicFirst option is off. A
	 * sort key combined with & 65535 keeps only its low 16 bits, so keys that differ only in
	 * higher bits tie and are ordered by the following terms (upper-case text, then file date).
	 */
	final private String sortMask = "65535";

	/**
	 * Returns true only when a handle was present and closed without an exception. The field is
	 * set to null in every case, so isBaseCorrectOpen then reports false and open is needed again
	 * before any further query.
	 */
	public boolean close() {
		boolean res = false;

		try {
			if (database != null) {
				database.close();
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		database = null;

		return res;
	}
	
	/**
	 * All log lines from this class go out under the tag readsimplebase, with err passed through
	 * to MainLog unchanged.
	 */
	private void logMessage(String text, boolean err) {
		MainLog.logMessage("readsimplebase", text, err);
	}
	
	private void logInfo(String text) {
		logMessage(text, false);
	}

	/**
	 * Opens the file locallibraryx1.db at the path that finit.getRealDatabaseName resolves. It
	 * opens read-write when writable is true (flag 0 is OPEN_READWRITE) and read-only otherwise. A
	 * cannot-open error or any other unexpected exception returns false at once. Only a locked
	 * database is tried again.
	 */
	public boolean open(Context context, boolean check, boolean writable) {
		boolean res = false;

		// a locked database is retried a few times
		int cnt = 5;
		// cnt-- > 0 allows five passes, testing true while cnt is 5, 4, 3, 2 and 1. A success sets
		// cnt to 0, so the next test ends the loop. Five lock failures in a row fall out of the
		// loop with the database field unchanged, and the result then depends on whether a handle
		// was already stored.
		while (cnt-- > 0) {
			try {
				String fstr = finit.getRealDatabaseName(context, "locallibraryx1.db");
				database = SQLiteDatabase.openDatabase(fstr, null, writable ? 0 : SQLiteDatabase.OPEN_READONLY );

				logInfo("DB name is " + fstr);
				// The integrity check runs only when check is true. When it fails, the method
				// returns false but the handle just opened stays in the database field.
				if (check && !database.isDatabaseIntegrityOk()) {
					logMessage("database corrupted!", true);

					return false;
				}
				cnt = 0;
			} catch (SQLiteCantOpenDatabaseException e) {
				return false;
			} catch (SQLiteDatabaseLockedException ed) {
				ed.printStackTrace();
				try {
					// Waits 100 ms before the next attempt. An interrupt only cuts the pause
					// short, and the loop continues with its next pass.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		if (database != null) res = true;

		return res;
	}
	
	/**
	 * One buffer is reused for every statement. Each query method calls setLength(0) before
	 * appending, which keeps the capacity between calls and discards the previous statement's
	 * text.
	 */
	final private StringBuilder sqlBuilder;
	/**
	 * Set by open and cleared by close; every query method reads it directly.
	 */
	private SQLiteDatabase database  = null;
	
	public WorkReadSimple() { 
		sqlBuilder = new StringBuilder();
	}

	/**
	 * Returns an exact-match clause on scandt for a non-zero wsd; for example, wsd 1700 gives "
	 * AND (scandt = 1700) ". A wsd of 0 means no scan-date filter and yields null. The number is
	 * inlined into the SQL, so it uses no args slot and may be appended anywhere among the other
	 * fragments.
	 */
	private String wherePartScanDate(long wsd) {
		String res = null;
		
		if (wsd != 0) {
			res = " AND (scandt = " + wsd + ") ";
		}
		
		return res;
	}

	/**
	 * Maps the period code wda to a "newer than" clause on filedt. Codes: 1 = 7 days, 2 = 14, 3 =
	 * 31, 4 = 92, 5 = 183, 6 = 365, and any other non-zero code = a single day; 0 gives null, no
	 * filter. For code 1 the cut-off is todayStart - 604,800,000, so filedt must be in the same
	 * millisecond scale as getResetTimeOfDay. The value is inlined and uses no args slot.
	 */
	private String buildDateFilter(long wda) {
		String res = null;
		
	    // A code of 0 never reaches the switch because of this test. The case 0 label therefore
	    // only shares the one-day period with the default branch.
	    if (wda != 0) {
			long todayStart = mainApp.device.getResetTimeOfDay(true);
			long period = 0;
			switch ((int) wda) {
			case 1:
				period = 1000L * 60 * 60 * 24 * 7;
				break;
			case 2:
				period = 1000L * 60 * 60 * 24 * 14;
				break;
			case 3:
				period = 1000L * 60 * 60 * 24 * 31;
				break;
			case 4:
				period = 1000L * 60 * 60 * 24 * 92;
				break;
			case 5:
				period = 1000L * 60 * 60 * 24 * 183;
				break;
			case 6:
				period = 1000L * 60 * 60 * 24 * 365;
				break;
			case 0:
			default:
				period = 1000L * 60 * 60 * 24;
				break;
			}
			
			res = " AND (filedt > " + (todayStart - period) + ") ";
		}
		
		return res;
	}
	
	/**
	 * Builds a bit-mask test on ganresform: every bit of wgp must be set and no bit of wgm may be
	 * set. With wgp = 6 and wgm = 8, a row with ganresform 14 fails because 14 & 8 = 8, while 6
	 * and 7 pass because both contain bits 2 and 4 and lack 8. Both masks zero give null. The
	 * numbers are inlined, so no args slot is used.
	 */
	private String buildGanreFilter(long wgp, long wgm) {
		String res = null;
		
	    if (wgp != 0 && wgm != 0) {
			res = " AND ((ganresform & " + wgp + ") = " + wgp + ")  AND ((ganresform & " + wgm + ") = 0) ";
	    } else if (wgp != 0)
			res = " AND ((ganresform & " + wgp + ") = " + wgp + ") ";
	    else if (wgm != 0)
			res = " AND ((ganresform & " + wgm + ") = 0) ";
		
		return res;
	}
	
	/**
	 * Writes one LIKE pattern per non-null search string at levels 0 through state.level, starting
	 * at idx. Each pattern is upper-cased with AlUnicode and wrapped in % for a substring match.
	 * At level 2 with search strings "ab", null, "c", it writes "%AB%" and "%C%" at idx and idx+1
	 * and returns idx+2. A null toArgs writes nothing and returns idx. The caller must append
	 * exactly one placeholder per written value, after all placeholders bound at lower indices.
	 */
	private int fillSearchArgs(String toArgs[], LibraryStateSimple state, int idx) {
		if (toArgs != null) {
	    	for (int i = 0; i <= state.level; i++) {
	    		if (state.arrSearchStr[i] != null) {
	    			toArgs[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[i]) + "%";
					idx += 1;
	    		}
	    	}
		}
    	
    	return idx;
	}
	
	/**
	 * Counts the args slots needed: one per non-null string filter, plus one per non-null search
	 * string up to state.level. A language filter, an addon and one search string give 3. Callers
	 * size args with it before filling, so it must cover the same entries that the ext, lang and
	 * addon builders and fillSearchArgs later write.
	 */
	private int countSearchArgs(LibraryStateSimple state, String wlang, String wsf, String waddon) {
		int res = 0;
		
		res = (wsf == null ? 0 : 1) + (wlang == null ? 0 : 1) + (waddon == null ? 0 : 1);

    	for (int i = 0; i <= state.level; i++) {
    		if (state.arrSearchStr[i] != null) {
    			res += 1;
    		}
    	}
    	
		return res;
	}
	
	/**
	 * Returns an equality clause on lang and writes wlang into args[idx]. With a null args or a
	 * null wlang it writes nothing and returns null, so callers advance their index only when the
	 * result is non-null.
	 */
	private String buildLangFilter(String args[], String wlang, int idx) {
		String res = null;

		if (args != null && wlang != null) {
			res = " AND (lang = ?) ";
			args[idx] = wlang;
		}
		
		return res;
	}
	
	/**
	 * Same scheme as the language filter, with wfs matched exactly against param5.
	 */
	private String buildExtFilter(String args[], String wfs, int idx) {
		String res = null;

		if (args != null && wfs != null) {
			res = " AND (param5 = ?) ";
			args[idx] = wfs;
		}
		
		return res;
	}

	/**
	 * Wraps waddon in % for a substring LIKE on addonupper. Unlike fillSearchArgs, it does not
	 * upper-case the text, so the value is used exactly as the caller stored it.
	 */
	private String buildAddonFilter(String args[], String waddon, int idx) {
		String res = null;

		if (args != null && waddon != null) {
			res = " AND (addonupper LIKE ?) ";
			args[idx] = "%" + waddon + "%";
		}
		
		return res;
	}
	
	/**
	 * Counts distinct fileid values among active rows that pass every given filter, where waf is
	 * the format value matched against param5. The count is the number of rows in the result
	 * rather than a COUNT in SQL, and it is 0 when nothing matches.
	 */
	public long getAllBooksCount(String wlang, long wgp, long wgm, long wsd, long wda, String waf, String waddon) {
		long res = 0;

		String[] args;
		int idx = 0;
		
		// args gets one slot per non-null string filter. The slots are filled in the fixed order
		// format, language, addon, which is also the order in which their clauses are appended
		// below.
		if (waf != null) idx++;
		if (wlang != null) idx++;
		if (waddon != null) idx++;
		
		args = new String[idx];
		
		String gf = buildGanreFilter(wgp, wgm);
		
		String sd = buildDateFilter(wda);
		
		String std = wherePartScanDate(wsd);

		String raf = buildExtFilter(args, waf, 0);

		// The language slot is 1 when the format filter took slot 0 and 0 otherwise. With only
		// language and addon set, language goes to slot 0 and addon to slot 1.
		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);

		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		
		sqlBuilder.setLength(0);
		// Every query in this class requires act != 0, so rows whose act is 0 never appear in any
		// result or count.
		sqlBuilder.append("SELECT distinct fileid FROM books WHERE (act != 0) ");
		
		if (std != null)
			sqlBuilder.append(std);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		// getCount is read only after moveToNext finds a row, so an empty result leaves res at 0.
		if (cursor.moveToNext())
			res = cursor.getCount();
		cursor.close();

		return res;
		
	}
	
	/**
	 * Fills counts for the file-date periods. Column 0 counts matching rows with non-zero titleid.
	 * Columns 1 to 6 count those rows whose filedt is later than the start of today minus 7, 14,
	 * 31, 92, 183 and 365 days. Column i goes into fileSize of list item i, so the list holds at
	 * most seven items in that order. These are row counts, not distinct files, and the method
	 * returns 0.
	 */
	@SuppressWarnings("unchecked")
	public long getFileDateBooksCount(ArrayList<FileListItem> list, String wlang, long wgp, long wgm, long wsd, String waf, String waddon) {
		String[] args;
		int idx = 0;

		if (waf != null) idx++;
		if (wlang != null) idx++;
		if (waddon != null) idx++;
		
		args = new String[idx];
		
		String gf = buildGanreFilter(wgp, wgm);
		
		String std = wherePartScanDate(wsd);

		String raf = buildExtFilter(args, waf, 0);

		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);

		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		
		long endDay = mainApp.device.getResetTimeOfDay(true);
		
		// 1000L * 60 * 24 * 60 * 7 is the same product as the date filter's week, 604,800,000 ms.
		// The long literal keeps the 365-day value of 31,536,000,000 ms from overflowing int
		// arithmetic.
		final long add[] = new long[] {
				endDay - 1000L * 60 * 24 * 60 * 7,
				endDay - 1000L * 60 * 24 * 60 * 14,
				endDay - 1000L * 60 * 24 * 60 * 31,
				endDay - 1000L * 60 * 24 * 60 * 92,
				endDay - 1000L * 60 * 24 * 60 * 183,
				endDay - 1000L * 60 * 24 * 60 * 365
			};
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT ");
		
		sqlBuilder.append("sum(1),");
		for (int i = 0; i < add.length; i++) {
			// Each cut-off is inlined as a number, so the SUM columns take no args and only the
			// WHERE filters below use bound values.
			sqlBuilder.append("sum(CASE WHEN (" + add[i] + " < filedt) THEN 1 ELSE 0 END)");
			if (i + 1 < add.length) sqlBuilder.append(",");
		}
		sqlBuilder.append(" FROM books WHERE (act != 0) AND (titleid != 0) ");
		
		if (std != null)
			sqlBuilder.append(std);
		if (gf != null)
			sqlBuilder.append(gf);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		if (cursor.moveToNext()) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).fileSize = cursor.getInt(i);
			}
		}
		cursor.close();
		
		return 0;
		
	}
	
	/**
	 * Lists one folder item (type 0) per distinct scandt among active rows, newest scan first.
	 * Each item's fileSize is the number of distinct files in that scan, and its title and path
	 * are the text form of scandt. The state's scan-date filter is not read here, so every scan
	 * date that passes the other filters appears. Returns true.
	 */
	@SuppressWarnings("unchecked")
	public boolean Level1ScanDate(LibraryStateSimple state, ArrayList<FileListItem> list) {

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		String[] args;
		int idx = 0;

		if (waf != null) idx++;
		if (wlang != null) idx++;
		if (waddon != null) idx++;
		
		args = new String[idx];

		String raf = buildExtFilter(args, waf, 0);

		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);

		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		
		String sd = buildDateFilter(wda);
		String gf = buildGanreFilter(wgp, wgm);
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT scandt, count(distinct(fileid)) ");
		sqlBuilder.append("FROM books ");
		sqlBuilder.append("WHERE (act != 0) ");
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		sqlBuilder.append("GROUP BY scandt ");
		sqlBuilder.append("ORDER BY scandt DESC;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.title = cursor.getString(0);
			item.fullPath = item.title;
			item.titleLow = item.title;
			item.fileSize = cursor.getLong(1);
			
			
			list.add(item);
		}
		
		cursor.close();

		return true;
	}
	
	/**
	 * Lists each language value with its count of distinct files, in ascending order. libraryLang
	 * is left out of the filters while scan date, file date, format, addon and genre masks still
	 * apply, so args holds at most two values: format, then addon.
	 */
	@SuppressWarnings("unchecked")
	public boolean Level1Lang(LibraryStateSimple state, ArrayList<FileListItem> list) {

		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		long wsd = state.libraryDateScan;
		
		String[] args;
		int idx = 0;

		if (waf != null) idx++;
		if (waddon != null) idx++;
		
		args = new String[idx];

		String raf = buildExtFilter(args, waf, 0);

		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1));
		
		String sd = buildDateFilter(wda);

		String std = wherePartScanDate(wsd);

		String gf = buildGanreFilter(wgp, wgm);
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT lang, count(distinct(fileid)) ");
		sqlBuilder.append("FROM books ");
		sqlBuilder.append("WHERE (act != 0) ");
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		sqlBuilder.append("GROUP BY lang ");
		sqlBuilder.append("ORDER BY lang ASC;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.title = cursor.getString(0);
			item.fullPath = item.title;
			item.titleLow = item.title;
			item.fileSize = cursor.getLong(1);
			
			
			list.add(item);
		}
		
		cursor.close();

		return true;
	}
	
	/**
	 * Groups by param5 with distinct file counts in ascending order. Every filter except the
	 * format one applies, so every format passing the rest stays visible, and args holds at most
	 * language then addon.
	 */
	@SuppressWarnings("unchecked")
	public boolean Level1Format(LibraryStateSimple state, ArrayList<FileListItem> list) {

		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String wlang = state.libraryLang;
		String waddon = state.libraryAddon;

		String[] args;
		int idx = 0;

		if (wlang != null) idx++;
		if (waddon != null) idx++;

		args = new String[idx];

		String rlang = buildLangFilter(args, wlang, 0);
		String raddon = buildAddonFilter(args, waddon, rlang == null ? 0 : 1);

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String gf = buildGanreFilter(wgp, wgm);
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT param5, count(distinct(fileid)) ");
		sqlBuilder.append("FROM books ");
		sqlBuilder.append("WHERE (act != 0) ");
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		sqlBuilder.append("GROUP BY param5 ");
		sqlBuilder.append("ORDER BY param5 ASC;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.title = cursor.getString(0);
			item.fullPath = item.title;
			item.titleLow = item.title;
			item.fileSize = cursor.getLong(1);
			
			
			list.add(item);
		}
		
		cursor.close();

		return true;
	}

	/**
	 * Lists up to 100 books from active rows with non-zero titleid, highest id first, as type 2
	 * file items. None of the state filters apply. Returns 0.
	 */
	@SuppressWarnings("unchecked")
	public int Level1Last100(ArrayList<FileListItem> list) {

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT filename, title, filesz, filedt, author, ganresform, lang, fileid, series, seriesnum ");
		sqlBuilder.append("FROM books ");
		sqlBuilder.append("WHERE (act != 0) AND (titleid != 0) ");
		// GROUP BY fileid collapses rows that share a fileid into one. HAVING MIN(rowid) keeps a
		// group whenever its smallest rowid is non-zero. The other selected columns come from a
		// row SQLite picks within the group.
		sqlBuilder.append("GROUP BY fileid HAVING MIN(rowid) ");
		sqlBuilder.append("ORDER BY id DESC LIMIT 100 ;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), null);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			item.ganres = cursor.getLong(5);
			item.lang = cursor.getString(6);
			item.fileId = cursor.getLong(7);
			// seriesnum is read as a float and formatted with Locale.US, so 3 becomes "3.0, " with
			// a point in every locale. A negative value becomes "#x, ". sortedValue then joins
			// that text with the series name from column 8.
			float f = cursor.getFloat(9);
			if (f >= 0) {
				item.seriesNum = String.format(Locale.US, "%.1f, ", f);
			} else {
				item.seriesNum = "#x, ";
			}
			item.sortedValue = item.seriesNum + cursor.getString(8);
			
			list.add(item);
		}
		
		cursor.close();

		return 0;
	}
	
	/**
	 * Returns the single book at position pos in the filtered list ordered by id descending, by
	 * asking for LIMIT 1 OFFSET pos. A pos at or beyond the number of matches adds nothing to the
	 * list. Returns 0.
	 */
	@SuppressWarnings("unchecked")
	public int Level1Random(LibraryStateSimple state, ArrayList<FileListItem> list, int pos) {

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		long wsd = state.libraryDateScan;
		
		// The slot count includes every non-null search string up to state.level. fillSearchArgs
		// fills those after the three string filters.
		final int cnt = countSearchArgs(state,  wlang, waf, waddon);
		
		String[] args = ((cnt == 0) ? null : new String[cnt]);

		String sd = buildDateFilter(wda);

		String std = wherePartScanDate(wsd);

		String raf = buildExtFilter(args, waf, 0);

		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);

		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));

		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1) + (raddon == null ? 0 : 1));
		
		sqlBuilder.setLength(0);
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT distinct filename, title, filesz, filedt, 0, ganresform, lang, fileid FROM books WHERE (act != 0) AND (titleid != 0) ");
		
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		// The first search string restricts results to titles containing it.
		if (state.arrSearchStr[0] != null) {
			sqlBuilder.append(" AND (titleupper LIKE ? ) ");
		}
		// pos is inlined as text rather than bound; with pos 0 the matching book with the highest
		// id is returned.
		sqlBuilder.append("ORDER BY id DESC LIMIT 1 OFFSET ").append(Integer.toString(pos)).append(";");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			item.ganres = cursor.getLong(5);
			item.lang = cursor.getString(6);
			item.fileId = cursor.getLong(7);
			
			list.add(item);
		}
		
		cursor.close();

		return 0;
	}
	
	/**
	 * Looks up param6 for the file whose fileid equals the selection from the previous level and
	 * adds one folder item per row. GROUP BY fileid leaves at most one row. fileSize carries the
	 * fixed value 3 instead of a count, as the author and series goto lists use 1 and 2. Returns
	 * true.
	 */
	public boolean getFolderForGoto(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final String[] args = new String[1];

		// Clamping the index at 0 keeps level 0 from reading index -1.
		args[0] = state.arrSelectStr[state.level - 1 < 0 ? 0 : state.level - 1];

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT param6 FROM books ");

		sqlBuilder.append("WHERE (act != 0) ");
		sqlBuilder.append("AND (fileid = ?) ");
		sqlBuilder.append("GROUP BY fileid; ");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(0);
			item.fileSize = 3;

			list.add(item);
		}

		cursor.close();

		return true;
	}
	
	/**
	 * Lists the books in the current folder, formed from actCard and actFolder joined by a slash,
	 * with the state's filters, search strings and sort. It returns up to 16384 items of type 2.
	 * Search strings 0 and 1 each match author, series, title or date2 by substring. Returns true
	 * early without querying when there is neither a search nor an actCard, and false after a
	 * query.
	 */
	@SuppressWarnings("unchecked")
	public boolean getFolderList(LibraryStateSimple state, ArrayList<FileListItem> list) {

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		int folderMatch = 0;
		
		// 2 - folder prefix match, 1 - exact folder, 0 - no folder filter
		if ((state.arrSearchStr[0] != null) || (state.arrSearchStr[1] != null)) {
			if (state.actCard == null) folderMatch = 0;
			else folderMatch = 2;
		} else {
			// With no search and no card there is nothing to select, so the list is left as it
			// was.
			if (state.actCard == null) return true;
			folderMatch = 1;
		}
		
		// Slots: one for the folder path when it is matched, one per string filter, and four per
		// search string because each appears in four LIKE tests. A folder, a language and search
		// string 0 give 1 + 1 + 4 = 6. folderMatch is 0 only when a search string is set, so cnt
		// is at least 1 and args is not null.
		int cnt = ((folderMatch != 0) ? 1 : 0);
		
		int currentSort = state.getCurrentSort();
		boolean rev = state.getCurrentSortRev();
		
		cnt += (waf == null ? 0 : 1) + (wlang == null ? 0 : 1) + (waddon == null ? 0 : 1);

		if (state.arrSearchStr[0] != null) cnt += 4;
		if (state.arrSearchStr[1] != null) cnt += 4;
		
		final String[] args = (cnt == 0) ? null : new String[cnt];

		String sd = buildDateFilter(wda);

		String std = wherePartScanDate(wsd);
		
		int idx = 0;
		if (folderMatch == 2) {
			// A trailing % turns the test into a prefix match covering the folder and everything
			// below it; card X with folder Y gives "X/Y%".
			args[0] = state.actCard + ((state.actFolder == null) ? "" : ("/" + state.actFolder)) + '%';
			idx = 1;
		} else if (folderMatch == 1) {
			// Exact path for plain browsing, compared with param6 = ?. A null actFolder leaves
			// just the card.
			args[0] = state.actCard + ((state.actFolder == null) ? "" : ("/" + state.actFolder));
			idx = 1;
		}

		// From here idx advances only when a helper returned a clause, so each value lands right
		// after the previous one. The folder value sits at 0 because its placeholder is the first
		// one in the WHERE clause.
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) idx++;

		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) idx++;

		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) idx++;

		String gf = buildGanreFilter(wgp, wgm);
		
		String sf = null;
		if (state.arrSearchStr[0] != null) {
			// The same upper-cased pattern is bound four times, once for each of the four column
			// tests in the group.
			sf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (date2 LIKE ?)) ";
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
		}

		// A second search string adds another four-column group joined with AND. A book must then
		// contain both strings, each in any of the four columns.
		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (date2 LIKE ?)) ";
			else
				sf += " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (date2 LIKE ?)) ";
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
		}

		sqlBuilder.setLength(0);
		// The first seven columns are fixed; what follows depends on the sort. Sort 0 adds author.
		// Sort 2 adds author with s0, s2 and s1. Sort 3 adds series, seriesnum, s0 and s1. Sorts 6
		// and 5 add filedt or scandt with s1, and any other sort adds author with s1. The row loop
		// reads column 7, and column 8 for sort 3, on that basis.
		sqlBuilder.append("SELECT filename, title, filesz, filedt, ganresform, lang, fileid, ");
		if (currentSort == 0)
			sqlBuilder.append("author ");
		else if (currentSort == 2) {
			sqlBuilder.append("author, ");
			if (rev) {
				// A zero sort key is replaced by -2000000 in descending order and 2000000 in
				// ascending order. Without the mask, rows lacking a key therefore come after rows
				// whose keys lie between those bounds, in both directions. Under the mask the
				// replacements become 31616 and 33920 (their low 16 bits), so they then only
				// follow keys with smaller low bits.
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN -2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s2, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN 2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s2, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 3) {
			sqlBuilder.append("series, seriesnum, ");
			if (rev) {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 6) {
			sqlBuilder.append("filedt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 5) {
			sqlBuilder.append("scandt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		}
		// Placeholders follow in this order: folder, format, language, addon, then the search
		// groups. The scan date, file date and genre clauses are inlined numbers and do not shift
		// args.
		sqlBuilder.append(" FROM books WHERE (act != 0) ");
		if (folderMatch == 2) {
			sqlBuilder.append(" AND (param6 LIKE ?) ");
		} else if (folderMatch == 1) {
			sqlBuilder.append(" AND (param6 = ?) ");
		}
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		// Several rows can share a fileid, as the distinct counts elsewhere show, and grouping
		// returns each file once.
		sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ");
		sqlBuilder.append("ORDER BY ");
		
		if (currentSort == 0)
			if (rev)
				sqlBuilder.append("filename DESC ");
			else
				sqlBuilder.append("filename ");
		else if (currentSort == 2) {
			// With libraryCyrillicFirst on, the query orders by the full sort keys; with it off,
			// by their low 16 bits through sortMask. Each key is followed by its upper-case text,
			// so ties resolve alphabetically and finally by file date. Reverse order puts DESC on
			// every term except the trailing filedt.
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, authorupper DESC, s2 DESC, seriesupper DESC, s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0, authorupper, s2, seriesupper, s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, authorupper DESC, ").
					append("(s2 & ").append(sortMask).append(") DESC, seriesupper DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", authorupper, ").
					append("s2 & ").append(sortMask).append(", seriesupper, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		} else if (currentSort == 3) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, seriesupper DESC, seriesnum DESC, s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0, seriesupper, seriesnum, s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, seriesupper DESC, seriesnum DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", seriesupper, seriesnum, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		} else if (currentSort == 6) {
			// The date sort falls back to rowid for equal filedt values, which fixes the order of
			// same-date files between calls.
			if (rev) {
				sqlBuilder.append("filedt DESC, ");
				sqlBuilder.append("rowid DESC ");
			} else {
				sqlBuilder.append("filedt, ");
				sqlBuilder.append("rowid ");
			}
		} else if (currentSort == 5) {
			// The scan-date sort orders by rowid alone, not by scandt, although scandt is selected
			// for display.
			if (rev) {
				sqlBuilder.append("rowid DESC ");
			} else {
				sqlBuilder.append("rowid ");
			}
		} else {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		}

		// At most 16384 rows come back.
		sqlBuilder.append("LIMIT 16384;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.title = cursor.getString(1);
			// descriptUp takes column 7 as text, which is author, series, filedt or scandt
			// depending on the sort chosen above.
			item.descriptUp = cursor.getString(7);
			item.titleLow = AlUnicode.toLower(item.title);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			item.ganres = cursor.getLong(4);
			item.lang = cursor.getString(5);
			item.fileId = cursor.getLong(6);
			
			// Sort 0 leaves sortedValue unset. Sort 3 builds "#2.5, " plus the series from
			// seriesnum 2.5, or "#X, " for a negative number. Sorts 6 and 5 format the date column
			// with getYYYYMMDDByLong, and the other sorts copy the column 7 text.
			if (currentSort != 0) {
				if (currentSort == 3) {
					float f = cursor.getFloat(8);
					if (f >= 0) {
						item.seriesNum = "#" + String.format(Locale.US, "%.1f, ", f);
					} else {
						item.seriesNum = "#X, ";
					}
					item.sortedValue = item.seriesNum + cursor.getString(7);
				} else if ((currentSort == 6) || (currentSort == 5)) {
					item.sortedValue = mainApp.device.getYYYYMMDDByLong(cursor.getLong(7));
				} else {
					item.sortedValue = cursor.getString(7);
				}
			}
			list.add(item);
		}
		cursor.close();
		// Returns false once the query has run, in contrast to the early true return above.
		return false;
	}
	
	/**
	 * Lists the books whose param6 equals state.gotoFolder exactly, up to 16384 of them. It uses
	 * the same sort choices and item layout as getFolderList but none of the library filters. A
	 * search string at the current level matches title, author, series or filename by substring.
	 * Returns false.
	 */
	@SuppressWarnings("unchecked")
	public boolean getGotoFolderList(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final String[] args;

		// Five slots when searching: the folder at 0, then the same pattern four times for the
		// title, author, series and filename tests. The pattern is used as typed, not upper-cased,
		// and SQLite's LIKE ignores case only for ASCII letters by default.
		int cnt = ((state.arrSearchStr[state.level] != null) ? 5 : 1);
		
		args = new String[cnt];
		
		args[0] = state.gotoFolder;
		
		if (state.arrSearchStr[state.level] != null) {
			args[1] = "%" + state.arrSearchStr[state.level] + "%";
			args[2] = "%" + state.arrSearchStr[state.level] + "%";
			args[3] = "%" + state.arrSearchStr[state.level] + "%";
			args[4] = "%" + state.arrSearchStr[state.level] + "%";
		}
		
		int currentSort = state.getCurrentSort();
		boolean rev = state.getCurrentSortRev();
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT filename, title, filesz, filedt, ganresform, lang, fileid, ");
		if (currentSort == 0)
			sqlBuilder.append("author ");
		else if (currentSort == 2) {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN -2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s2, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN 2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s2, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 3) {
			sqlBuilder.append("series, seriesnum, ");
			if (rev) {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 6) {
			sqlBuilder.append("filedt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 5) {
			sqlBuilder.append("scandt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		}
		sqlBuilder.append(" FROM books WHERE (act != 0) ");
		sqlBuilder.append(" AND (param6 = ?) ");
		if (state.arrSearchStr[state.level] != null) {
			sqlBuilder.append(" AND ((titleupper LIKE ?) ");
			sqlBuilder.append("OR (authorupper LIKE ? ) ");
			sqlBuilder.append("OR (seriesupper LIKE ? ) ");
			sqlBuilder.append("OR (filename LIKE ?)) ");
		}
		sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ");
		sqlBuilder.append("ORDER BY ");
		
		if (currentSort == 0)
			if (rev)
				sqlBuilder.append("filename DESC ");
			else
				sqlBuilder.append("filename ");
		else if (currentSort == 2) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, authorupper DESC, s2 DESC, seriesupper DESC, s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0, authorupper, s2, seriesupper, s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, authorupper DESC, ").
					append("(s2 & ").append(sortMask).append(") DESC, seriesupper DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", authorupper, ").
					append("s2 & ").append(sortMask).append(", seriesupper, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		} else if (currentSort == 3) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, seriesupper DESC, seriesnum DESC, s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0, seriesupper, seriesnum, s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, seriesupper DESC, seriesnum DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", seriesupper, seriesnum, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		} else if (currentSort == 6) {
			if (rev)
				sqlBuilder.append("filedt DESC, rowid DESC ");
			else
				sqlBuilder.append("filedt, rowid ");
		} else if (currentSort == 5) {
			if (rev)
				sqlBuilder.append("rowid DESC ");
			else
				sqlBuilder.append("rowid ");
		} else {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		}

		sqlBuilder.append("LIMIT 16384;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.title = cursor.getString(1);
			item.descriptUp = cursor.getString(7);
			item.titleLow = AlUnicode.toLower(item.title);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			item.ganres = cursor.getLong(4);
			item.lang = cursor.getString(5);
			item.fileId = cursor.getLong(6);
			
			if (currentSort != 0) {
				if (currentSort == 3) {
					float f = cursor.getFloat(8);
					if (f >= 0) {
						item.seriesNum = "#" + String.format(Locale.US, "%.1f, ", f);
					} else {
						item.seriesNum = "#X, ";
					}
					item.sortedValue = item.seriesNum + cursor.getString(7);
				} else if ((currentSort == 6) || (currentSort == 5)) {
					// The date sorts here use getYYMMDDByLong, where getFolderList and getBookList
					// use getYYYYMMDDByLong.
					item.sortedValue = mainApp.device.getYYMMDDByLong(cursor.getLong(7));
				} else {
					item.sortedValue = cursor.getString(7);
				}
			}
			
			list.add(item);
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Adds book counts to genre items already in the list. Item 0 is skipped. Items from 1 onward
	 * each carry a genre mask, and their fileSize receives the number of matching rows whose
	 * ganresform shares any bit with that mask. The genre plus and minus masks do not apply here,
	 * while the other filters do. Returns true, also when nothing is counted.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel1Ganre(LibraryStateSimple state, ArrayList<FileListItem> list) {

		boolean res = true;

		String wlang = state.libraryLang;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		long wsd = state.libraryDateScan;
		
		String[] args;
		int idx = 0;

		if (waf != null) idx++;
		if (wlang != null) idx++;
		if (waddon != null) idx++;

		args = new String[idx];

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, 0);
		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);
		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		
		// With fewer than two items there is no genre item to fill, so no query runs.
		final int lastIndex = list.size() - 1;
		
		if (lastIndex > 0) {
		
			sqlBuilder.setLength(0);
			sqlBuilder.append("SELECT ganresform, count(*) ");
			sqlBuilder.append("FROM books ");
			sqlBuilder.append("WHERE (act != 0) AND (titleid != 0) ");
			if (std != null)
				sqlBuilder.append(std);
			if (sd != null)
				sqlBuilder.append(sd);
			if (raf != null)
				sqlBuilder.append(raf);
			if (rlang != null)
				sqlBuilder.append(rlang);
			if (raddon != null)
				sqlBuilder.append(raddon);
			sqlBuilder.append(" group by ganresform;");

			Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
			
			// each list item keeps its genre mask in lastReadTime
			while(cursor.moveToNext())
			{
				// A group row with ganresform 6 and count 5 adds 5 to an item with mask 2 and
				// nothing to an item with mask 8. A row sharing bits with two items adds to both.
				// fileSize is added to, not set, so it must already hold the intended starting
				// value, usually 0.
				for (int i = 1; i <= lastIndex; i++)
				list.get(i).fileSize += cursor.getLong(1) * (((cursor.getLong(0) & list.get(i).lastReadTime) != 0) ? 1 : 0);
			}
			
			cursor.close();
		}

		return res;
	}
	
	/**
	 * Lists the first-letter groups for the authors, series or title mode. Each item's title is
	 * the character whose code is stored in the mode's first-letter column, and its fileSize is
	 * the number of distinct upper-case names in that group. Returns the sum of those counts.
	 */
	@SuppressWarnings("unchecked")
	public int getLevel1AllDir(LibraryStateSimple state, ArrayList<FileListItem> list) {

		int res = 0;

		final boolean sortOrderRevert = state.getCurrentSortRev();

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		final int cnt = countSearchArgs(state, wlang, waf, waddon);
		
		String[] args = ((cnt == 0) ? null : new String[cnt]);

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, 0);
		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);
		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1) + (raddon == null ? 0 : 1));
		
		String fld = null, fldf = null, fldu = null, flditem = null;

		// The mode picks four columns: the sort key (masked with sortMask unless
		// libraryCyrillicFirst), the first-letter code, the upper-case text, and the id that must
		// be non-zero. In series mode the query becomes SELECT seriesfirst,
		// count(distinct(seriesupper)) ... AND (seriesid != 0).
		switch (state.mode) {
		case authors:
			fld = mainApp.pref.options.libraryCyrillicFirst ? "authorsort" : ("authorsort & " + sortMask);
			fldf = "authorfirst";
			fldu = "authorupper";
			flditem = "authorid";
			break;
		case series:
			fld = mainApp.pref.options.libraryCyrillicFirst ? "seriessort" : ("seriessort & " + sortMask);
			fldf = "seriesfirst";
			fldu = "seriesupper";
			flditem = "seriesid";
			break;
		case title:
			fld = mainApp.pref.options.libraryCyrillicFirst ? "titlesort" : ("titlesort & " + sortMask);
			fldf = "titlefirst";
			fldu = "titleupper";
			flditem = "titleid";
			break;
		default:
			break;
		}
		
		String sf = null;

		// Search strings 0 and 1 each add a LIKE on the mode's upper-case column, whose patterns
		// fillSearchArgs has already written in the same order.
		if (state.arrSearchStr[0] != null)
			sf = " AND (" + fldu + " LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (" + fldu + " LIKE ? ) ";
			else
				sf += " AND (" + fldu + " LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT ").append(fldf).append(", count(distinct(").append(fldu).append(")) ");
		sqlBuilder.append("FROM books WHERE (act != 0) AND (").append(flditem).append(" != 0) ");
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		
		// The sort key is not grouped, so each group is ordered by the key from one of its rows as
		// SQLite picks it; sortOrderRevert adds DESC.
		sqlBuilder.append("GROUP BY ").append(fldf).append(" ORDER BY ");

		sqlBuilder.append(fld);
		sqlBuilder.append(sortOrderRevert ? " DESC;" : ";");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext()) {
			FileListItem item = new FileListItem();
			item.type = 0;

			// The code is cast to a char, so 65 yields "A". A code above 65535 loses its higher
			// bits in the cast.
			String t = String.valueOf((char)cursor.getLong(0));
			item.title = t;
			item.fullPath = t;
			item.titleLow = t;
			item.fileSize = cursor.getLong(1);
			
			res += item.fileSize;
			
			list.add(item);
		}
		
		cursor.close();
		
		return res;
	}
	
	@SuppressWarnings("unchecked")
	public int getLevel1WithotAuthor(LibraryStateSimple state, ArrayList<FileListItem> list) {

		int res = 0;

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		final int cnt = countSearchArgs(state, wlang, waf, waddon);
		
		String[] args = ((cnt == 0) ? null : new String[cnt]);

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, 0);
		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);
		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1) + (raddon == null ? 0 : 1));
		
		String sf = null;
		
		if (state.arrSearchStr[0] != null)
			sf = " AND (authorupper LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT authorfirst, count(distinct(authorupper)) ");
		// Counts distinct upper-case author names among rows whose authorfirst is 42, with the
		// usual filters and up to two author search strings. The WHERE clause fixes authorfirst to
		// one value, so at most one item comes back, and the return value equals its count.
		sqlBuilder.append("FROM books WHERE (act != 0) AND (authorfirst = 42) ");

		if (std != null)
			sqlBuilder.append(std);
		
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		
		if (mainApp.pref.options.libraryCyrillicFirst) {
			sqlBuilder.append("GROUP BY authorfirst ORDER BY authorsort;");
		} else {
			sqlBuilder.append("GROUP BY authorfirst ORDER BY authorsort & ").append(sortMask).append(";");
		}
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext()) {
			FileListItem item = new FileListItem();
			item.type = 0;

			String t = String.valueOf((char)cursor.getLong(0));
			item.title = t;
			item.fullPath = t;
			item.titleLow = t;
			item.fileSize = cursor.getLong(1);
			
			res += item.fileSize;
			
			list.add(item);
		}
		
		cursor.close();
		
		return res;
	}
	
	/**
	 * Returns true when no active row has a null param6. LIMIT 1 stops at the first null found,
	 * and a table with no active rows also gives true.
	 */
	public boolean isFoldersAvailable() {
		boolean res = true;
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT param6 FROM books WHERE (act != 0) and (param6 is null) LIMIT 1");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), null);
		
		int i = cursor.getCount();
		res = i == 0;

		cursor.close();
		
		return res;
	}
	
	/**
	 * Counts distinct combinations of filename, titleupper, filesz and filedt among filtered rows
	 * with non-zero titleid, using the cursor's row count. Only search string 0 adds a clause, a
	 * title substring match, although its slot count includes every search string up to
	 * state.level.
	 */
	public int getLevel0Items(LibraryStateSimple state) {

		int res = 0;
		
		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;

		final int cnt = countSearchArgs(state, wlang, waf, waddon);
		
		final String[] args = ((cnt == 0) ? null : new String[cnt]);

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, 0);
		String rlang = buildLangFilter(args, wlang, raf == null ? 0 : 1);
		String raddon = buildAddonFilter(args, waddon, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1));
		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, (raf == null ? 0 : 1) + (rlang == null ? 0 : 1) + (raddon == null ? 0 : 1));

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT distinct filename, titleupper, filesz, filedt FROM books WHERE (act != 0) AND (titleid != 0) ");

		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (state.arrSearchStr[0] != null) {
			sqlBuilder.append(" AND (titleupper LIKE ? ) ");
		}
		sqlBuilder.append(';');
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		if(cursor.moveToNext())
		{
			res = cursor.getCount();
		}
		
		cursor.close();
		
		return res;
	}
	
	/**
	 * Sets state.cntBooks to the number of distinct filtered files. It then fills fileSize of list
	 * items 1, 2 and 3 with the distinct author, series and title counts. The list must hold at
	 * least four items. The book query binds the search pattern three times and the other three
	 * queries bind it once, so two args arrays are built. Returns true.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel0Counters(LibraryStateSimple state, ArrayList<FileListItem> list) {

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		int cnt = countSearchArgs(state, wlang, waf, waddon);
		// table is 1 when search string 0 exists, and doubling it adds the two extra slots for the
		// book query. A language plus a search gives 2 + 2 = 4 slots: the language, then three
		// patterns.
		int table = state.arrSearchStr[0] != null ? 1 : 0;
		
		// the book count query binds the first search string three times
		cnt += table * 2;
		
		final String[] args0 = ((cnt == 0) ? null : new String[cnt]);

		String std = wherePartScanDate(wsd);
		String sd = buildDateFilter(wda);
		String raf0 = buildExtFilter(args0, waf, 0);
		// i tracks the next free slot in args0, advanced only for the filters that returned a
		// clause.
		int i = raf0 == null ? 0 : 1;
		String rlang0 = buildLangFilter(args0, wlang, i);
		if (rlang0 != null) i++;
		String raddon0 = buildAddonFilter(args0, waddon, i);
		if (raddon0 != null) i++;
		String gf = buildGanreFilter(wgp, wgm);
		
		String fsf = null;

		if (state.arrSearchStr[0] != null) {
			fsf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ?) OR (titleupper LIKE ?)) ";
			// The third pattern is written at i without an increment because nothing is bound
			// after it.
			args0[i++] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			args0[i++] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			args0[i] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT distinct fileid FROM books WHERE (act != 0) ");

		if (std != null)
			sqlBuilder.append(std);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf0 != null)
			sqlBuilder.append(raf0);
		if (rlang0 != null)
			sqlBuilder.append(rlang0);
		if (raddon0 != null)
			sqlBuilder.append(raddon0);
		if (fsf != null)
			sqlBuilder.append(fsf);

		// cntBooks is cleared first, so an empty result reports 0 rather than an earlier count.
		state.cntBooks = 0;

		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args0);

		if(cursor.moveToNext()) {
			state.cntBooks = cursor.getCount();
		}

		cursor.close();
		
		// Subtracting the same amount sizes args1 for a single search pattern. args1 serves the
		// author, series and title queries, which all bind format, language, addon and then the
		// pattern in that order.
		cnt -= table * 2;
		
		final String[] args1 = ((cnt == 0) ? null : new String[cnt]);
		
		String raf1 = buildExtFilter(args1, waf, 0);
		String rlang1 = buildLangFilter(args1, wlang, raf1 == null ? 0 : 1);
		String raddon1 = buildAddonFilter(args1, waddon, (raf1 == null ? 0 : 1) + (rlang1 == null ? 0 : 1));

		fillSearchArgs(args1, state, (raf1 == null ? 0 : 1) + (rlang1 == null ? 0 : 1) + (raddon1 == null ? 0 : 1));
		
		sqlBuilder.setLength(0);
		// The distinct names are counted from the row count of a query limited to 500 rows, so at
		// most 500 names are read for each counter.
		sqlBuilder.append("SELECT distinct authorupper FROM books WHERE (act != 0) AND (authorid != 0) ");
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf1 != null)
			sqlBuilder.append(raf1);
		if (rlang1 != null)
			sqlBuilder.append(rlang1);
		if (raddon1 != null)
			sqlBuilder.append(raddon1);
		if (gf != null)
			sqlBuilder.append(gf);
		if (state.arrSearchStr[0] != null) {
			sqlBuilder.append(" AND (authorupper LIKE ? ) ");
		}
		sqlBuilder.append(" LIMIT 500 ");
		sqlBuilder.append(';');
		
		Cursor cursor1 = database.rawQuery(sqlBuilder.toString(), args1);
		
		list.get(1).fileSize = 0;

		if(cursor1.moveToNext()) {
			list.get(1).fileSize = cursor1.getCount();
		}

		cursor1.close();
		
		// a negative count marks that the limit was reached
		if (list.get(1).fileSize == 500)
			list.get(1).fileSize = - list.get(1).fileSize;
		
		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT distinct seriesupper FROM books WHERE (act != 0) AND (seriesid != 0) ");
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf1 != null)
			sqlBuilder.append(raf1);
		if (rlang1 != null)
			sqlBuilder.append(rlang1);
		if (raddon1 != null)
			sqlBuilder.append(raddon1);
		if (gf != null)
			sqlBuilder.append(gf);
		if (state.arrSearchStr[0] != null) {
			sqlBuilder.append(" AND (seriesupper LIKE ? )");
		}

		sqlBuilder.append(" LIMIT 500 ");
		sqlBuilder.append(';');
		
		Cursor cursor2 = database.rawQuery(sqlBuilder.toString(), args1);
		
		list.get(2).fileSize = 0;

		if(cursor2.moveToNext())
		{
			list.get(2).fileSize = cursor2.getCount();
		}

		cursor2.close();

		if (list.get(2).fileSize == 500)
			list.get(2).fileSize = - list.get(2).fileSize;
		
		sqlBuilder.setLength(0);
		// The title query appends the genre clause before the date clause. Both are inlined
		// numbers, so the order does not change how args1 binds.
		sqlBuilder.append("SELECT distinct titleupper FROM books WHERE (act != 0) AND (titleid != 0) ");
		
		if (std != null)
			sqlBuilder.append(std);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf1 != null)
			sqlBuilder.append(raf1);
		if (rlang1 != null)
			sqlBuilder.append(rlang1);
		if (raddon1 != null)
			sqlBuilder.append(raddon1);
		if (state.arrSearchStr[0] != null) {
			sqlBuilder.append(" AND (titleupper LIKE ? ) ");
		}

		sqlBuilder.append(" LIMIT 500 ");
		sqlBuilder.append(';');

		Cursor cursor3 = database.rawQuery(sqlBuilder.toString(), args1);
		
		list.get(3).fileSize = 0;

		if(cursor3.moveToNext())
		{
			list.get(3).fileSize = cursor3.getCount();
		}

		cursor3.close();
		
		if (list.get(3).fileSize == 500)
			list.get(3).fileSize = - list.get(3).fileSize;

		
		return true;
}

/**
 * Counts distinct files in folder path under the library filters and up to two search strings,
 * each tested against author, series, title and date2. With flike true the path is a prefix (path
 * plus %); otherwise param6 must equal it. The count comes from COUNT in SQL, read from column 0.
 */
public int getBookInFolder(LibraryStateSimple state, String path, boolean flike) {

	String wlang = state.libraryLang;
	long wgp = state.libraryGanrePlus;
	long wgm = state.libraryGanreMinus;
	long wsd = state.libraryDateScan;
	long wda = state.libraryFileDate;
	String waf = state.libraryFileExt;
	String waddon = state.libraryAddon;
	
	int res = 0;
	int cnt;

	// cnt starts at 1 for the folder value, so args is never null here, and each search string
	// adds four slots.
	cnt = 1 + (waf == null ? 0 : 1) + (wlang == null ? 0 : 1) + (waddon == null ? 0 : 1);

	if (state.arrSearchStr[0] != null) cnt += 4;
	if (state.arrSearchStr[1] != null) cnt += 4;
	
	final String[] args = (cnt == 0) ? null : new String[cnt];

	String sd = buildDateFilter(wda);

	String std = wherePartScanDate(wsd);
	

	if (flike) args[0] = path + '%';
	else args[0] = path;
	int idx = 1;

	String raf = buildExtFilter(args, waf, idx);
	if (raf != null) idx++;

	String rlang = buildLangFilter(args, wlang, idx);
	if (rlang != null) idx++;

	String raddon = buildAddonFilter(args, waddon, idx);
	if (raddon != null) idx++;
	
	String gf = buildGanreFilter(wgp, wgm);
	
	String sf = null;

	if (state.arrSearchStr[0] != null) {
		sf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (date2 LIKE ?)) ";
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
		idx++;
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
		idx++;
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
		idx++;
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
		idx++;
	}

	if (state.arrSearchStr[1] != null) {
		if (sf == null)
			sf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (date2 LIKE ?)) ";
		else
			sf += " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (date2 LIKE ?)) ";
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
		idx++;
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
		idx++;
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
		idx++;
		args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
		idx++;
	}

	sqlBuilder.setLength(0);
	sqlBuilder.append("SELECT count( distinct fileid) ");
	if (flike)
		sqlBuilder.append(" FROM books WHERE (act != 0) AND (param6 LIKE ?) ");
	else
		sqlBuilder.append(" FROM books WHERE (act != 0) AND (param6 = ?) ");
	
	if (std != null)
		sqlBuilder.append(std);
	if (sd != null)
		sqlBuilder.append(sd);
	if (raf != null)
		sqlBuilder.append(raf);
	if (rlang != null)
		sqlBuilder.append(rlang);
	if (raddon != null)
		sqlBuilder.append(raddon);
	if (gf != null)
		sqlBuilder.append(gf);
	if (sf != null)
		sqlBuilder.append(sf);
	
	
		
	Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

	if (cursor.moveToNext()) res = cursor.getInt(0);
	
	cursor.close();

	return res;
}

	/**
	 * Returns one page of books matching the filters, search strings and sort, and whether another
	 * page follows. Search string 0 matches author, series or title. The page index comes from
	 * state.bookListPage and the page size from libraryBookListPageLimit.
	 */
	public boolean getBookList(LibraryStateSimple state, ArrayList<FileListItem> list) {

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		int currentSort = state.getCurrentSort();
		boolean rev = state.getCurrentSortRev();

		int cnt = 0;

		cnt = (waf == null ? 0 : 1) + (wlang == null ? 0 : 1) + (waddon == null ? 0 : 1);

		// Each search string takes three slots, one for each of the author, series and title
		// tests.
		if (state.arrSearchStr[0] != null) cnt += 3;
		if (state.arrSearchStr[1] != null) cnt += 3;
		
		final String[] args = (cnt == 0) ? null : new String[cnt];

		String sd = buildDateFilter(wda);

		String std = wherePartScanDate(wsd);

		int idx = 0;

		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) idx++;

		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) idx++;

		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) idx++;
		
		String gf = buildGanreFilter(wgp, wgm);
		
		String sf = null;

		if (state.arrSearchStr[0] != null) {
			sf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? )) ";
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[0]) + "%";
			idx++;
		}

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
			else
				sf += " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? )) ";
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
			args[idx] = "%" + AlUnicode.toUpper(state.arrSearchStr[1]) + "%";
			idx++;
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT filename, title, filesz, filedt, ganresform, lang, fileid, ");
		
		if (currentSort == 2) {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN -2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s2, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN 2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s2, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 3) {
			sqlBuilder.append("series, seriesnum, ");
			if (rev) {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 6) {
			sqlBuilder.append("filedt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 5) {
			sqlBuilder.append("scandt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		}
		sqlBuilder.append(" FROM books WHERE (act != 0) ");
		
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		
		sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ");

		sqlBuilder.append("ORDER BY ");
		
		if (currentSort == 2) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, authorupper DESC, s2 DESC, seriesupper DESC, s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0, authorupper, s2, seriesupper, s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, authorupper DESC, ").
					append("(s2 & ").append(sortMask).append(") DESC, seriesupper DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", authorupper, ").
					append("s2 & ").append(sortMask).append(", seriesupper, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		} else if (currentSort == 3) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, seriesupper DESC, seriesnum DESC, s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0, seriesupper, seriesnum, s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, seriesupper DESC, seriesnum DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", seriesupper, seriesnum, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		} else if (currentSort == 6) {
			if (rev)
				sqlBuilder.append("filedt DESC, rowid DESC ");
			else
				sqlBuilder.append("filedt, rowid ");
		} else if (currentSort == 5) {
			if (rev)
				sqlBuilder.append("rowid DESC ");
			else
				sqlBuilder.append("rowid ");
		} else {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s1 DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s1, titleupper, filedt ");
			else
				if (rev)
					sqlBuilder.append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt ");
				else
					sqlBuilder.append("s1 & ").append(sortMask).append(", titleupper, filedt ");
		}
		
		// one row more than a page tells whether a next page exists
		sqlBuilder.append("LIMIT ").append(Integer.toString(mainApp.pref.options.libraryBookListPageLimit + 1)).
			append(" OFFSET ").append(Integer.toString(state.bookListPage * mainApp.pref.options.libraryBookListPageLimit)).append(";");

		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		int cntBooks = 0;
		
		while (cursor.moveToNext()) {
			cntBooks += 1;

			// The extra row fetched by LIMIT is counted but not added. With a limit of 50, page 2
			// asks for LIMIT 51 OFFSET 100, and a 51st row ends the loop with cntBooks at 51.
			if (cntBooks > mainApp.pref.options.libraryBookListPageLimit) break;
			
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.title = cursor.getString(1);
			item.descriptUp = cursor.getString(7);
			item.titleLow = item.title;
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			item.ganres = cursor.getLong(4);
			item.lang = cursor.getString(5);
			item.fileId = cursor.getLong(6);
			
			if (currentSort == 3) {
				float f = cursor.getFloat(8);
				if (f >= 0) {
					item.seriesNum = "#" + String.format(Locale.US, "%.1f, ", f);
				} else {
					item.seriesNum = "#X, ";
				}
				item.sortedValue = item.seriesNum + cursor.getString(7);
			} else if ((currentSort == 6) || (currentSort == 5)){
				item.sortedValue = mainApp.device.getYYYYMMDDByLong(cursor.getLong(7));
			} else {
				item.sortedValue = cursor.getString(7);
			}
			
			list.add(item);
		}
		
		cursor.close();

		// True means that extra row existed, so at least one more page can be requested.
		return cntBooks > mainApp.pref.options.libraryBookListPageLimit;
	}

	/**
	 * Lists the distinct series of one file, identified by the fileid in the previous level's
	 * selection, and skips rows whose seriesfirst is 42. Each item keeps the upper-case series as
	 * its path and the display series as its title, with fileSize fixed at 2. Order follows the
	 * series sort key, masked unless libraryCyrillicFirst, then the upper-case text.
	 */
	public boolean getSeriesForGoto(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final String[] args = new String[1];

		args[0] = state.arrSelectStr[state.level - 1 < 0 ? 0 : state.level - 1];

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT seriesupper, series ");
		sqlBuilder.append("FROM books ");

		sqlBuilder.append("WHERE (act != 0) ");
		sqlBuilder.append("AND (seriesfirst != 42) ");
		sqlBuilder.append("AND (fileid = ?) ");
		
		if (mainApp.pref.options.libraryCyrillicFirst)
			sqlBuilder.append(" GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
		else
			sqlBuilder.append(" GROUP BY seriesupper ORDER BY (seriessort & ").append(sortMask).append("), seriesupper;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = 2;

			list.add(item);
		}

		cursor.close();

		return true;
	}

	/**
	 * Author counterpart of getSeriesForGoto: excludes authorfirst 42, groups by authorupper and
	 * sets fileSize to 1.
	 */
	public boolean getAuthorsForGoto(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final String[] args = new String[1];

		int selectLevel = state.level - 1 >= 0 ? state.level - 1 : 0;

		args[0] = state.arrSelectStr[selectLevel];

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT authorupper, author ");
		sqlBuilder.append("FROM books ");

		sqlBuilder.append("WHERE (act != 0) ");
		sqlBuilder.append("AND (authorfirst != 42) ");
		sqlBuilder.append("AND (fileid = ?) ");
		
		if (mainApp.pref.options.libraryCyrillicFirst)
			sqlBuilder.append(" GROUP BY authorupper ORDER BY authorsort, authorupper;");
		else
			sqlBuilder.append(" GROUP BY authorupper ORDER BY (authorsort & ").append(sortMask).append("), authorupper;");
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = 1;

			list.add(item);
		}

		cursor.close();

		return true;
	}

	/**
	 * Lists the books of one author or series named by the previous level's selection.
	 * viewgoto_author mode compares authorupper, and any other mode compares seriesupper. A search
	 * string at the current level filters title or addon text by substring and is bound twice.
	 * Author lists are ordered by title key, series lists by seriesnum first. state.level must be
	 * at least 1, since the index level - 1 is used without a clamp.
	 */
	public boolean getAuthorSeriesFilesForGoto(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final String[] args = new String[state.arrSearchStr[state.level] != null ? 3 : 1];

		args[0] = state.arrSelectStr[state.level - 1];

		if (state.arrSearchStr[state.level] != null) {
			args[1] = "%" + state.arrSearchStr[state.level] + "%";
			args[2] = "%" + state.arrSearchStr[state.level] + "%";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books WHERE (act != 0) ");

		if (state.mode == LibraryStateSimple.LibraryMode.viewgoto_author)
			sqlBuilder.append(" AND (authorupper = ?) ");
		else
			sqlBuilder.append(" AND (seriesupper = ?) ");

		if (state.arrSearchStr[state.level] != null)
			sqlBuilder.append(" AND ((titleupper LIKE ?) OR (addonupper LIKE ?)) ");

		if (state.mode == LibraryStateSimple.LibraryMode.viewgoto_author) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ORDER BY titlesort, titleupper;");
			else
				sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ORDER BY titlesort & ").append(sortMask).append(", titleupper;");
		} else {
			if (mainApp.pref.options.libraryCyrillicFirst)
				sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ORDER BY seriesnum, titlesort, titleupper; ");
			else
				sqlBuilder.append(" GROUP BY fileid HAVING MIN(rowid) ORDER BY seriesnum, titlesort & ").append(sortMask).append(", titleupper; ");
		}

		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);

		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			// The series number shows as "#2.0" for 2, with no trailing comma here, or as "#- "
			// when it is negative.
			float f = cursor.getFloat(4);
			if (f >= 0) {
				item.seriesNum = "#" + String.format(Locale.US, "%.1f", f);
			} else {
				item.seriesNum = "#- ";
			}
			item.ganres = cursor.getLong(5);
			item.lang = cursor.getString(6);
			item.fileId = cursor.getLong(7);

			list.add(item);
		}

		cursor.close();

		return true;
	}
	
	/**
	 * Lists series names with their distinct filename counts, for one first letter, or for all
	 * letters when state.firstLetter is 0. Search strings 0, 1 and 2 each require a substring
	 * match in seriesupper. The direction comes from getCurrentSortRev.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel2SeriesDir(LibraryStateSimple state, ArrayList<FileListItem> list) {

		// ms is 1 when there is no letter filter. With a letter, its code goes into args[0] as a
		// decimal string, matching the seriesfirst = ? placeholder that comes first in the WHERE
		// clause.
		final int ms = state.firstLetter == 0 ? 1 : 0;
		
		final boolean sortOrderRevert =  state.getCurrentSortRev();

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		// One extra slot holds the letter. fillSearchArgs then fills each non-null search string
		// up to state.level, and the sf clauses below must add one placeholder per value it
		// writes.
		final int cnt = countSearchArgs(state,wlang, waf, waddon) + (ms == 0 ? 1 : 0);
		
		final String[] args = (cnt == 0 ? null : new String[cnt]);

		int idx = 0;
		if (ms == 0) {
			args[0] = Long.toString(state.firstLetter);
			++idx;
		}

		String std = wherePartScanDate(wsd);
		String sd = buildDateFilter(wda);
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) ++idx;
		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) ++idx;
		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) ++idx;

		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, idx);

		
		String sf = null;
		
		if (state.arrSearchStr[0] != null)
			sf = " AND (seriesupper LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (seriesupper LIKE ? ) ";
			else
				sf += " AND (seriesupper LIKE ? ) ";
		}

		if (state.arrSearchStr[2] != null) {
			if (sf == null)
				sf = " AND (seriesupper LIKE ? ) ";
			else
				sf += " AND (seriesupper LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		// count(distinct(filename)) counts files by name, whereas the first-letter lists count
		// distinct upper-case names.
		sqlBuilder.append("SELECT seriesupper, count(distinct(filename)), series ");
		sqlBuilder.append("FROM books ");
		sqlBuilder.append("WHERE (act != 0) AND (seriesid != 0) ");
		if (ms == 0) {
			sqlBuilder.append(" AND (seriesfirst = ?) ");
		}
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		
		// In masked reverse order only the key takes DESC and seriesupper stays ascending, unlike
		// the unmasked reverse branch.
		if (mainApp.pref.options.libraryCyrillicFirst) {
			if (sortOrderRevert)
				sqlBuilder.append("GROUP BY seriesupper ORDER BY seriessort DESC, seriesupper DESC;");
			else
				sqlBuilder.append("GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
		} else {
			if (sortOrderRevert)
				sqlBuilder.append("GROUP BY seriesupper ORDER BY (seriessort & ").append(sortMask).append(") DESC, seriesupper;");
			else
				sqlBuilder.append("GROUP BY seriesupper ORDER BY seriessort & ").append(sortMask).append(", seriesupper;");
		}
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(2);
			item.fileSize = cursor.getInt(1);
			
			list.add(item);
		}
		
		cursor.close();
		
		return true;
		
	}
	
	/**
	 * Author counterpart of getLevel2SeriesDir: groups by authorupper and counts distinct
	 * filenames, for one first letter or for all. Search strings 0 to 2 match authorupper.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel2AuthorDir(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final boolean ms = state.firstLetter == 0;

		final boolean sortOrderRevert = state.getCurrentSortRev();

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		final int cnt = countSearchArgs(state, wlang, waf, waddon) + (ms ? 0 : 1);
		
		final String[] args = (cnt == 0 ? null : new String[cnt]);

		int idx = 0;
		if (!ms) {
			// Writes the letter code at 0 and moves idx to 1 in one step.
			args[idx++] = Long.toString(state.firstLetter);
		}

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) ++idx;
		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) ++idx;
		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) ++idx;

		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, idx);
		
		String sf = null;

		if (state.arrSearchStr[0] != null) {
			sf = " AND (authorupper LIKE ? ) ";
		}

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		if (state.arrSearchStr[2] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT authorupper, count(distinct(filename)), author ");
		sqlBuilder.append("FROM books ");
		// A row qualifies with a non-zero authorid or with an authorfirst of 42, so the group
		// whose code is 42 is listed along with named authors.
		sqlBuilder.append("WHERE (act != 0) AND ((authorid != 0) OR (authorfirst = 42)) ");
		if (!ms) {
			sqlBuilder.append(" AND (authorfirst = ?) ");
		}
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		
		if (mainApp.pref.options.libraryCyrillicFirst) {
			if (sortOrderRevert)
				sqlBuilder.append("GROUP BY authorupper ORDER BY authorsort DESC, authorupper DESC;");
			else
				sqlBuilder.append("GROUP BY authorupper ORDER BY authorsort, authorupper;");
		} else {
			if (sortOrderRevert)
				sqlBuilder.append("GROUP BY authorupper ORDER BY (authorsort & ").append(sortMask).append(") DESC, authorupper DESC;");
			else
				sqlBuilder.append("GROUP BY authorupper ORDER BY authorsort & ").append(sortMask).append(", authorupper;");
		}
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(2);
			item.fileSize = cursor.getInt(1);
			
			list.add(item);
		}
		
		cursor.close();
		
		return true;
		
	}
	
	/**
	 * Lists books whose title starts with the chosen letter, or all books when firstLetter is 0.
	 * It applies the usual filters, up to three title substring searches and the current sort,
	 * with no row limit.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel2TitleFiles(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final int ms = state.firstLetter == 0 ? 1 : 0;
		
		int currentSort = state.getCurrentSort();
		boolean rev = state.getCurrentSortRev();

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		final int cnt = countSearchArgs(state, wlang, waf, waddon) + (ms == 0 ? 1 : 0);
		
		final String[] args = (cnt == 0 ? null : new String[cnt]);

		int idx = 0;
		if (ms == 0) {
			args[0] = Long.toString(state.firstLetter);
			++idx;
		}

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) ++idx;
		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) ++idx;
		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) ++idx;

		String gf = buildGanreFilter(wgp, wgm);
		
		fillSearchArgs(args, state, idx);
		
		String sf = null;
		
		if (state.arrSearchStr[0] != null)
			sf = " AND (titleupper LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (titleupper LIKE ? ) ";
			else
				sf += " AND (titleupper LIKE ? ) ";
		}

		if (state.arrSearchStr[2] != null) {
			if (sf == null)
				sf = " AND (titleupper LIKE ? ) ";
			else
				sf += " AND (titleupper LIKE ? ) ";
		}
		
		sqlBuilder.setLength(0);
		// The constant 0 keeps column 4 in place so that the sort-specific columns start at 8.
		sqlBuilder.append("SELECT filename, title, filesz, filedt, 0, ganresform, lang, fileid, ");
		
		if (currentSort == 2) {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN -2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN 2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 3) {
			sqlBuilder.append("series, seriesnum, ");
			if (rev) {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 5) {
			sqlBuilder.append("scandt, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else {
			sqlBuilder.append("author, ");
			if (rev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		}
		
		sqlBuilder.append(" FROM books WHERE (act != 0) ");
		if (ms == 0) {
			sqlBuilder.append(" AND (titlefirst = ?) ");
		}
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		if (sf != null)
			sqlBuilder.append(sf);
		
		sqlBuilder.append("GROUP BY fileid HAVING MIN(rowid) ");
		sqlBuilder.append("ORDER BY ");
		 
		if (currentSort == 2) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, authorupper DESC, s1 DESC, titleupper DESC, filedt;");
				else
					sqlBuilder.append("s0, authorupper, s1, titleupper, filedt;");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, authorupper DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt;");
				else				
					sqlBuilder.append("s0 & ").append(sortMask).append(", authorupper, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt;");
		} else if (currentSort == 3) {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s0 DESC, seriesupper DESC, seriesnum DESC, s1 DESC, titleupper DESC, filedt;");
				else
					sqlBuilder.append("s0, seriesupper, seriesnum, s1, titleupper, filedt;");
			else
				if (rev)
					sqlBuilder.append("(s0 & ").append(sortMask).append(") DESC, seriesupper DESC, seriesnum DESC, ").
					append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt;");
				else
					sqlBuilder.append("s0 & ").append(sortMask).append(", seriesupper, seriesnum, ").
					append("s1 & ").append(sortMask).append(", titleupper, filedt;");
		} else if (currentSort == 5) {
			// The scan-date sort orders by scandt and then by the masked title key, even when
			// libraryCyrillicFirst is on.
			if (rev) {
				sqlBuilder.append("scandt DESC, ");
				sqlBuilder.append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt;");
			} else {
				sqlBuilder.append("scandt, ");
				sqlBuilder.append("s1 & ").append(sortMask).append(", titleupper, filedt;");
			}
		} else {
			if (mainApp.pref.options.libraryCyrillicFirst)
				if (rev)
					sqlBuilder.append("s1 DESC, titleupper DESC, filedt;");
				else
					sqlBuilder.append("s1, titleupper, filedt;");
			else
				if (rev)
					sqlBuilder.append("(s1 & ").append(sortMask).append(") DESC, titleupper DESC, filedt;");
				else
					sqlBuilder.append("s1 & ").append(sortMask).append(", titleupper, filedt;");
		}
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			item.ganres = cursor.getLong(5);
			item.lang = cursor.getString(6);
			item.fileId = cursor.getLong(7);
			
			if (currentSort == 3) {
				// For sort 3, column 8 is the series and column 9 its number, because the constant
				// at column 4 shifts nothing after fileid.
				float f = cursor.getFloat(9);
				if (f >= 0) {
					item.seriesNum = "#" + String.format(Locale.US, "%.1f, ", f);
				} else {
					item.seriesNum = "#X, ";
				}
				item.sortedValue = item.seriesNum + cursor.getString(8);
			} else if (currentSort == 5) {
				item.sortedValue = mainApp.device.getYYMMDDByLong(cursor.getLong(8));
			} else {
				item.sortedValue = cursor.getString(8);
			}
			
			list.add(item);
		}
		
		cursor.close();
		
		return true;

	}
	
	/**
	 * Lists the books of one author or series, depending on authors or series mode, named by
	 * state.arrSelectStr[2] and optionally limited to a first letter. Search strings 0 to 2 filter
	 * the author or series text, and string 3 filters the title. The ORDER BY text is prepared
	 * before the SELECT is built and appended at the end.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel3AuthorOrSeriesFiles(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final int ms = state.firstLetter == 0 ? 1 : 0;
		
		final int currentSort = state.getCurrentSort();
		final boolean currentSortRev = state.getCurrentSortRev();

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		// The fixed slots are the selected name plus the letter code when a letter is set: 1
		// without a letter, 2 with one.
		final int cnt = countSearchArgs(state, wlang, waf, waddon) + ((ms != 0) ? 1 : 2);
		
		final String[] args = (cnt == 0) ? null : new String[cnt];

		int idx = 0;
		if (ms == 0) {
			args[idx] = Long.toString(state.firstLetter);
			++idx;
		}

		String std = wherePartScanDate(wsd);
		String sd = buildDateFilter(wda);
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) ++idx;
		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) ++idx;
		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) ++idx;

		String gf = buildGanreFilter(wgp, wgm);
		
		// The selected name is bound after the filter values and before the search patterns. This
		// matches the position of the sfu clause, which is appended after the genre clause.
		args[idx] = state.arrSelectStr[2];
		++idx;
		
		fillSearchArgs(args, state, idx);
		
		String order = null;

		String fldf = null, fldu = null;

		switch (state.mode) {
		case authors:
			fldf = "authorfirst";
			fldu = "authorupper";
			break;
		case series:
			fldf = "seriesfirst";
			fldu = "seriesupper";
			break;
		default:
			break;
		}
		
		// In the masked reverse orders only the key terms take DESC, while titleupper and filedt
		// stay ascending. Sort 5 puts the newest scandt first in both directions, and reversing it
		// changes only the title key.
		if (currentSort == 2) {
			if (currentSortRev)
				order = mainApp.pref.options.libraryCyrillicFirst ? "s0 DESC, titlesort DESC, titleupper DESC, filedt" : "s0 DESC, (titlesort & " + sortMask + ") DESC, titleupper, filedt";
			else {
				order = mainApp.pref.options.libraryCyrillicFirst ? "s0, titlesort, titleupper, filedt" : "s0, titlesort & " + sortMask + ", titleupper, filedt";
			}
		} else if (currentSort == 3) {
			if (currentSortRev)
				order = mainApp.pref.options.libraryCyrillicFirst ? "s0 DESC, seriesupper DESC, seriesnum DESC, s1 DESC, titleupper DESC, filedt" : 
					"s0 DESC, seriesupper DESC, seriesnum DESC, (s1 & " + sortMask + ") DESC, titleupper, filedt";
			else
				order = mainApp.pref.options.libraryCyrillicFirst ? "s0, seriesupper, seriesnum, s1, titleupper, filedt" : 
					"s0, seriesupper, seriesnum, s1 & " + sortMask + ", titleupper, filedt";
		} else if (currentSort == 5) {
			if (currentSortRev)
				order = mainApp.pref.options.libraryCyrillicFirst ? "scandt DESC, s1 DESC, titleupper DESC, filedt" : "scandt DESC, (s1 & " + sortMask  + ") DESC, titleupper, filedt";
			else
				order = mainApp.pref.options.libraryCyrillicFirst ? "scandt DESC, s1, titleupper, filedt" : "scandt DESC, s1 & " + sortMask  + ", titleupper, filedt";
		} else {
			if (currentSortRev)
				order = (mainApp.pref.options.libraryCyrillicFirst) ? "s1 DESC, titleupper DESC, filedt" : "(s1 & " + sortMask + ") DESC, titleupper, filedt";
			else
				order = mainApp.pref.options.libraryCyrillicFirst ? "s1, titleupper, filedt" : "s1 & " + sortMask + ", titleupper, filedt";
		}
				
		String sfu = " AND (" + fldu + " = ? ) ";

		String sf = null;

		if (state.arrSearchStr[0] != null)
			sf = " AND (" + fldu + " LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (" + fldu + " LIKE ? ) ";
			else
				sf += " AND (" + fldu + " LIKE ? ) ";
		}

		if (state.arrSearchStr[2] != null) {
			if (sf == null)
				sf = " AND (" + fldu + " LIKE ? ) ";
			else
				sf += " AND (" + fldu + " LIKE ? ) ";
		}

		if (state.arrSearchStr[3] != null) {
			if (sf == null)
				sf = " AND (titleupper LIKE ? ) ";
			else
				sf += " AND (titleupper LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid,");
		if (currentSort == 2) {
			sqlBuilder.append(" author, ");
			if (currentSortRev) {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN -2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE authorsort WHEN 0 THEN 2000000 ELSE authorsort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else if (currentSort == 3) {
			sqlBuilder.append(" series, seriesnum, ");
			if (currentSortRev) {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN -2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE seriessort WHEN 0 THEN 2000000 ELSE seriessort END) AS s0, ");
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		} else {
			// For sorts other than 2, 3 and 5 no extra text column is selected. Column 8 is then
			// s1, and sortedValue below receives that numeric key as text.
			if (currentSort == 5) sqlBuilder.append(" scandt, ");
			if (currentSortRev) {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN -2000000 ELSE titlesort END) AS s1");
			} else {
				sqlBuilder.append("(CASE titlesort WHEN 0 THEN 2000000 ELSE titlesort END) AS s1");
			}
		}
		sqlBuilder.append(" FROM books  WHERE (act != 0) ");
		
		if (ms == 0) {
			sqlBuilder.append("AND (").append(fldf).append(" = ?) ");
		}
		
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		
		sqlBuilder.append(sfu);
		if (sf != null)
			sqlBuilder.append(sf);
		
		sqlBuilder.append("GROUP BY fileid HAVING MIN(rowid) ORDER BY ");
		sqlBuilder.append(order);
		sqlBuilder.append(';');
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;

			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			float f = cursor.getFloat(4);
			if (f >= 0) {
				item.seriesNum = "#" + String.format(Locale.US, "%.1f", f);
			} else {
				item.seriesNum = "#x ";
			}
			item.ganres = cursor.getLong(5);
			item.lang = cursor.getString(6);
			item.fileId = cursor.getLong(7);

			// For sort 3, sortedValue is set only in authors mode, as seriesNum, a comma and the
			// series from column 8. In series mode it stays unset.
			if (currentSort == 3) {
				if (state.mode == LibraryStateSimple.LibraryMode.authors)
					item.sortedValue = item.seriesNum + ", " + cursor.getString(8);
			} else if (currentSort == 5) {
				item.sortedValue = mainApp.device.getYYMMDDByLong(cursor.getLong(8));
			} else {
				item.sortedValue = cursor.getString(8);
			}
			
			list.add(item);
		}
		
		cursor.close();
		
		return true;
	}

	/**
	 * Lists the series of the author named by arrSelectStr[2] with distinct filename counts,
	 * optionally within a first letter on authorfirst. With w false, rows whose seriesfirst is 42
	 * are left out; with w true they are grouped too. Search strings 0 to 2 match authorupper, and
	 * 3 and 4 match seriesupper.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel4AuthorDirs(LibraryStateSimple state, ArrayList<FileListItem> list, boolean w) {

		final int ms = state.firstLetter == 0 ? 1 : 0;
		
		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		final int cnt = countSearchArgs(state, wlang, waf, waddon) + ((ms != 0) ? 1 : 2);
		
		final String[] args = (cnt == 0) ? null : new String[cnt];

		int idx = 0;
		if (ms == 0) {
			args[idx] = Long.toString(state.firstLetter);
			++idx;
		}

		String std = wherePartScanDate(wsd);
		String sd = buildDateFilter(wda);
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) ++idx;
		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) ++idx;
		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) ++idx;

		String gf = buildGanreFilter(wgp, wgm);
		
		args[idx] = state.arrSelectStr[2];
		++idx;

		fillSearchArgs(args, state, idx);
		
		String sf = null;
		
		if (state.arrSearchStr[0] != null)
			sf = " AND (authorupper LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		if (state.arrSearchStr[2] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		if (state.arrSearchStr[3] != null) {
			if (sf == null)
				sf = " AND (seriesupper LIKE ? ) ";
			else
				sf += " AND (seriesupper LIKE ? ) ";
		}

		if (state.arrSearchStr[4] != null) {
			if (sf == null)
				sf = " AND (seriesupper LIKE ? ) ";
			else
				sf += " AND (seriesupper LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT seriesupper, count(distinct(filename)), series FROM books  WHERE (act != 0) ");

		if (!w) {
			sqlBuilder.append(" AND (seriesfirst != 42) ");
		}
		 
		if (ms == 0) {
			sqlBuilder.append(" AND (authorfirst = ?) ");
		}
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		// The author test is appended after the inline genre clause and before the search clauses,
		// the same position its value holds in args.
		sqlBuilder.append(" AND (authorupper = ? ) ");
		if (sf != null)
			sqlBuilder.append(sf);
		
		if (mainApp.pref.options.libraryCyrillicFirst) {
			sqlBuilder.append("GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
		} else {
			sqlBuilder.append("GROUP BY seriesupper ORDER BY seriessort & ").append(sortMask).append(", seriesupper;");
		}
		
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 0;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(2);
			item.fileSize = cursor.getInt(1);
			
			list.add(item);
		}
		
		cursor.close();
		
		return true;
		
	}

	/**
	 * Lists the books of one author (arrSelectStr[2]) in one series (arrSelectStr[4]), ordered by
	 * series number, then title key, title text and file date. Search strings 0 to 2 match the
	 * author, 3 and 4 the series, and 5 the title.
	 */
	@SuppressWarnings("unchecked")
	public boolean getLevel5AuthorFilesBySeries(LibraryStateSimple state, ArrayList<FileListItem> list) {

		final int ms = state.firstLetter == 0 ? 1 : 0;

		String wlang = state.libraryLang;
		long wgp = state.libraryGanrePlus;
		long wgm = state.libraryGanreMinus;
		long wsd = state.libraryDateScan;
		long wda = state.libraryFileDate;
		String waf = state.libraryFileExt;
		String waddon = state.libraryAddon;
		
		// Two fixed slots hold author and series, plus one for the letter code when firstLetter is
		// non-zero.
		final int cnt = countSearchArgs(state, wlang, waf, waddon) + ((ms != 0) ? 2 : 3);
		
		final String[] args = (cnt == 0) ? null : new String[cnt];

		int idx = 0;
		if (ms == 0) {
			args[idx] = Long.toString(state.firstLetter);
			++idx;
		}

		String sd = buildDateFilter(wda);
		String std = wherePartScanDate(wsd);
		String raf = buildExtFilter(args, waf, idx);
		if (raf != null) ++idx;
		String rlang = buildLangFilter(args, wlang, idx);
		if (rlang != null) ++idx;
		String raddon = buildAddonFilter(args, waddon, idx);
		if (raddon != null) ++idx;

		String gf = buildGanreFilter(wgp, wgm);
		
		// Author first, then series, matching the order of the two equality tests appended after
		// the genre clause.
		args[idx] = state.arrSelectStr[2];
		++idx;
		args[idx] = state.arrSelectStr[4];
		++idx;

		fillSearchArgs(args, state, idx);
		
		String sf = null;

		if (state.arrSearchStr[0] != null)
			sf = " AND (authorupper LIKE ? ) ";

		if (state.arrSearchStr[1] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		if (state.arrSearchStr[2] != null) {
			if (sf == null)
				sf = " AND (authorupper LIKE ? ) ";
			else
				sf += " AND (authorupper LIKE ? ) ";
		}

		if (state.arrSearchStr[3] != null) {
			if (sf == null)
				sf = " AND (seriesupper LIKE ? ) ";
			else
				sf += " AND (seriesupper LIKE ? ) ";
		}

		if (state.arrSearchStr[4] != null) {
			if (sf == null)
				sf = " AND (seriesupper LIKE ? ) ";
			else
				sf += " AND (seriesupper LIKE ? ) ";
		}

		if (state.arrSearchStr[5] != null) {
			if (sf == null)
				sf = " AND (titleupper LIKE ? ) ";
			else
				sf += " AND (titleupper LIKE ? ) ";
		}

		sqlBuilder.setLength(0);
		sqlBuilder.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books  WHERE (act != 0) ");
		if (ms == 0) {
			sqlBuilder.append("AND (authorfirst = ?) ");
		}
		if (std != null)
			sqlBuilder.append(std);
		if (sd != null)
			sqlBuilder.append(sd);
		if (raf != null)
			sqlBuilder.append(raf);
		if (rlang != null)
			sqlBuilder.append(rlang);
		if (raddon != null)
			sqlBuilder.append(raddon);
		if (gf != null)
			sqlBuilder.append(gf);
		sqlBuilder.append(" AND (authorupper = ?) AND (seriesupper = ?) ");
		if (sf != null)
			sqlBuilder.append(sf);
		
		if (mainApp.pref.options.libraryCyrillicFirst) {
			sqlBuilder.append("GROUP BY fileid HAVING MIN(rowid) ORDER BY seriesnum, titlesort, titleupper, filedt;");
		} else {
			sqlBuilder.append("GROUP BY fileid HAVING MIN(rowid) ORDER BY seriesnum, titlesort & ").append(sortMask).append(", titleupper, filedt;");
		}
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), args);
		
		while(cursor.moveToNext())
		{
			FileListItem item = new FileListItem();
			item.type = 2;
			item.fullPath = cursor.getString(0);
			item.titleLow = item.title = cursor.getString(1);
			item.fileSize = cursor.getLong(2);
			item.fileTime = cursor.getLong(3);
			// The number shows as "#1.5" for 1.5, or "#- " when negative, as in
			// getAuthorSeriesFilesForGoto.
			float f = cursor.getFloat(4);
			if (f >= 0) {
				item.seriesNum = "#" + String.format(Locale.US, "%.1f", f);
			} else {
				item.seriesNum = "#- ";
			}
			item.ganres = cursor.getLong(5);
			item.lang = cursor.getString(6);
			item.fileId = cursor.getLong(7);
			
			list.add(item);
		}
		
		cursor.close();
		
		return true;
	}
	
	/**
	 * True from a successful open until close; it only tests whether a handle is stored.
	 */
	public boolean isBaseCorrectOpen() {
		return database != null;
	}
	
}
