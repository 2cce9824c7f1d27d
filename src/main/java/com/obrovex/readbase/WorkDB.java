/*
 * Opens and maintains the app's SQLite database of recently read files, reading stacks, text
 * bookmarks and saved catalog links, through the platform's open-helper lifecycle. The first call
 * to getRDB or getWDB opens the file. The helper then runs onConfigure, then onCreate for a new
 * file or onUpgrade for an older version, then onOpen. onCreate builds the tables and indexes from
 * the string constants at the bottom and seeds catalog rows depending on platform level, device
 * and locale. onUpgrade replays numbered migration steps instead. The opened handle is cached in
 * one field and shared by both getters.
 */
package com.obrovex.readbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;

import java.util.Locale;

public class WorkDB extends SQLiteOpenHelper {

	// database schema version
	protected static final int DB_VER = 9;
	
	/**
	 * Handle cached by the first getRDB or getWDB call and returned by both afterwards; nothing
	 * here resets it, so later calls reuse the same connection.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Uses the application context from mainApp and no cursor factory; the file is not opened
	 * until a getter asks for a database.
	 */
	public  WorkDB(String fileName) {
		super(mainApp.appContext, fileName, null, DB_VER);
	}

	/**
	 * Compares the current UI locale language, lowercased, with the language code Locale derives
	 * from lang; for example "ru" against a locale whose language is "ru" gives true. Any
	 * exception while reading the configuration is printed and counts as no match.
	 */
	private boolean useLang(String lang) {
		try {
			String curLang = "";
			curLang = mainApp.instance.getBaseContext().getResources().getConfiguration().locale.getLanguage();

			return ((curLang == null) ? "" : curLang).toLowerCase().contentEquals(new Locale(lang).getLanguage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * True for Russian, Belarusian or Ukrainian UI locales, checked in that order; it decides
	 * whether the extra catalog row is inserted on create or in upgrade step 3.
	 */
	private boolean useRu() {
		if (useLang("ru")) return true;
		if (useLang("be")) return true;
		if (useLang("uk")) return true;

		return false;
	}

	public void closeRDB() {
	}
	/**
	 * Both getters open through getWritableDatabase, so the first call may run create or upgrade
	 * work and can throw if the file cannot be opened.
	 */
	public SQLiteDatabase getRDB() {
		if (db == null)
			db = getWritableDatabase();
		return db;
	}
	public SQLiteDatabase getWDB() {
		if (db == null)
			db = getWritableDatabase();
		return db;
	}

	/**
	 * Runs before onCreate and onUpgrade on every open. rawQuery alone does not run the statement;
	 * moveToFirst makes it execute, so SQLite keeps temporary tables and indexes in memory. A
	 * failure is printed and the open continues.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		try {
			Cursor cursor = db.rawQuery("PRAGMA temp_store = MEMORY", null);
			cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// it will be called if the database does not exists (first application load)
	public void onCreate( SQLiteDatabase db ) {
		// An exception from any statement is printed and skips every later statement in the block,
		// and the open goes on without an error reaching the caller; the outer catch only
		// rethrows.
		try {
			// table with files metadata
			try {
				db.execSQL(WorkDB.TABLE_RECENT);
				db.execSQL(WorkDB.INDEX_RECENT1);
				db.execSQL(WorkDB.INDEX_RECENT2);
				db.execSQL(WorkDB.INDEX_RECENT3);
				// table with stack
				db.execSQL(WorkDB.TABLE_STACK);
				db.execSQL(WorkDB.INDEX_STACK1);
				db.execSQL(WorkDB.INDEX_STACK2);
				// table with bookmarks
				db.execSQL(WorkDB.TABLE_BOOKMARK);
				db.execSQL(WorkDB.INDEX_BOOKMARK1);
				db.execSQL(WorkDB.INDEX_BOOKMARK2);
				db.execSQL(WorkDB.INDEX_BOOKMARK3);
				// table with file list bookmarks (OPDS, for example)
				db.execSQL(WorkDB.TABLE_FILEBOOKMARK);
				// add default OPDS catalogs
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
						!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
					// The default catalog row is added only from Lollipop on and not on devices
					// mainApp reports as onyx, the same rule upgrade step 2 applies.
					db.execSQL(WorkDB.DATA_FILEBOOKMARK2);
				}
				// Russian catalog for Russian, Belarusian and Ukrainian locales
				if (useRu()) {
					db.execSQL(WorkDB.DATA_FILEBOOKMARK3);
				}

				// The indexes come after the inserts. The final update then copies datefirst into
				// param2 for type 2 rows, so both seeded rows end with param2 0 instead of 1000 or
				// 2000. Upgrade steps 2 and 4 leave files in the same state.
				db.execSQL(WorkDB.INDEX_FILEBOOKMARK2_1);
				db.execSQL(WorkDB.INDEX_FILEBOOKMARK2_2);
				db.execSQL(WorkDB.DATA_FILEBOOKMARK4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable throwable) {
			throw throwable;
		}
    }

    // applies every migration step from the old version (exclusive) up to the new version
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// Pre-increment makes the loop start one past the stored version, so a file at version 7
		// opened with DB_VER 9 runs case 8 then case 9; a version with no case, such as 5, changes
		// nothing.
		for (int i = ++oldVersion; i <= newVersion; i++) {
			switch (i) {
				// Unlike onCreate, these statements are not wrapped, so an exception here
				// propagates out of onUpgrade.
				case 2:
					db.execSQL(WorkDB.INDEX_BOOKMARK3);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
						!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
						db.execSQL(WorkDB.DATA_FILEBOOKMARK2);
					}
					db.execSQL(WorkDB.INDEX_FILEBOOKMARK2_1);
					db.execSQL(WorkDB.INDEX_FILEBOOKMARK2_2);
					break;
				case 3:
					if (useRu()) {
						db.execSQL(WorkDB.DATA_FILEBOOKMARK3);
					}
					break;
				case 4:
					db.execSQL(WorkDB.DATA_FILEBOOKMARK4);
					break;
				case 6:
					// An error from this insert is ignored, so the upgrade goes on to step 7 even
					// when the row cannot be added.
					try {
						db.execSQL(WorkDB.DATA_FILEBOOKMARK6);
					} catch (Exception e) {
						/* and do nothing */
					}
				break;
				case 7:
					db.execSQL(WorkDB.DATA_FILEBOOKMARK7);
					break;
				case 8:
					db.execSQL(WorkDB.DATA_FILEBOOKMARK8);
					break;
				// Adds the six position columns that TABLE_BOOKMARK already declares for new
				// files, and existing rows get -1. SQLite rejects adding a column that already
				// exists, so these statements rely on running only for files created before
				// version 9.
				case 9:
					db.execSQL(WorkDB.DATA_BOOKMARK9_0);
					db.execSQL(WorkDB.DATA_BOOKMARK9_1);
					db.execSQL(WorkDB.DATA_BOOKMARK9_2);
					db.execSQL(WorkDB.DATA_BOOKMARK9_3);
					db.execSQL(WorkDB.DATA_BOOKMARK9_4);
					db.execSQL(WorkDB.DATA_BOOKMARK9_5);
					break;
			}
		}
	}
	
    // method called every time database is opened
    // (after onCreate and onUpgrade)
	@Override
	public void onOpen (SQLiteDatabase db) {
		// Adds nothing beyond the base class behavior after create or upgrade.
		super.onOpen(db);
	}

    // table with file metadata
	private static final String TABLE_RECENT = "CREATE TABLE IF NOT EXISTS recent (" +
			"id INTEGER PRIMARY KEY," +
			// file path
			"filename TEXT NOT NULL," +
			// for multicard access
			"cardpath TEXT NOT NULL," +
			"booksize INTEGER NOT NULL," +
			// the current position
			"bookpos INTEGER NOT NULL," +
			// file size
			"filesize INTEGER NOT NULL," +
			// date of file add to database
			"datefirst INTEGER NOT NULL," +
			// date of last access
			"datelast INTEGER NOT NULL," +
			// metadata title
			"title TEXT NOT NULL," +
			// metadata author
			"author TEXT NOT NULL," +
			// metadata series
			"series TEXT NOT NULL," +
			// metadata other
			"otherdata TEXT NOT NULL," +
			// lowercase title for search
			"lowtitle TEXT," +
			// lowercase author for search
			"lowauthor TEXT," +
			// lowercase series for search
			"lowseries TEXT," +
			// lowercase other for search
			"lowotherdata TEXT," +
			"cpopen INTEGER NOT NULL," +
			"cpdef INTEGER NOT NULL," +
			"param INTEGER NOT NULL," +
			"crc TEXT NOT NULL," +
			// reserved params
			"param0 INTEGER NOT NULL DEFAULT -1," +
			"param1 INTEGER NOT NULL DEFAULT -1," +
			"param2 INTEGER NOT NULL DEFAULT -1," +
			"param3 INTEGER NOT NULL DEFAULT -1," +
			"param4 INTEGER NOT NULL DEFAULT -1," +
			"param5 TEXT," +
			"param6 TEXT," +
		
			"CONSTRAINT [constrecent] " +
			"UNIQUE([filename]) " +                     
	        "ON CONFLICT FAIL" +
		")";
	/**
	 * Speeds lookups of recent rows by last access date, checksum and file name. The filename
	 * column is also unique, so inserting a second row with the same name fails under ON CONFLICT
	 * FAIL.
	 */
	private static final String INDEX_RECENT1 = "CREATE INDEX IF NOT EXISTS indexdatelast ON recent ([datelast]);";
	private static final String INDEX_RECENT2 = "CREATE INDEX IF NOT EXISTS indexcrc ON recent ([crc]);";
	private static final String INDEX_RECENT3 = "CREATE INDEX IF NOT EXISTS indexfilename ON recent ([filename]);";

	/********************************** BOOKMARK CONSTANTS **********************************/
	protected static final String TABLE_BOOKMARK = "CREATE TABLE IF NOT EXISTS bookmarks (" +
			"id INTEGER PRIMARY KEY," +
			// file id relate to recent id field
			"idbook INTEGER NOT NULL," +
			"num INTEGER DEFAULT 0," +
			// date of bookmark create
			"dateadd INTEGER NOT NULL," +
			// date of bookmark change
			"dateedit INTEGER NOT NULL," +
			// absolute filepath
			"filename TEXT NOT NULL," +
			// for multicard access
			"cardpath TEXT NOT NULL," +
			"crc TEXT NOT NULL," +
			// position start
			"start INTEGER NOT NULL," +
			// position stop
			"stop INTEGER NOT NULL," +
			"color INTEGER DEFAULT 0," +
			// bookmark type
			"typebmk INTEGER DEFAULT 0," +
			// name of bookmark
			"name TEXT NOT NULL," +
			// marked text
			"text TEXT NOT NULL," +
			// lowercase text for search
			"lowtext TEXT NOT NULL," +
			"param0 INTEGER NOT NULL DEFAULT -1," +
			"param1 TEXT," +
			"shiftpos INTEGER NOT NULL DEFAULT -1," +
			"shiftstart INTEGER NOT NULL DEFAULT -1," +
			"shiftstop INTEGER NOT NULL DEFAULT -1," +
			"textpos INTEGER NOT NULL DEFAULT -1," +
			"textstart INTEGER NOT NULL DEFAULT -1," +
			"textstop INTEGER NOT NULL DEFAULT -1" +		
			"        )";
	/**
	 * Indexes for finding bookmarks by checksum, by num and by owning book id; the third one is
	 * also created by upgrade step 2.
	 */
	protected static final String INDEX_BOOKMARK1 = "CREATE INDEX IF NOT EXISTS indexbmkcrc  ON bookmarks ([crc]);";
	protected static final String INDEX_BOOKMARK2 = "CREATE INDEX IF NOT EXISTS indexnum ON bookmarks ([num]);";
	protected static final String INDEX_BOOKMARK3 = "CREATE INDEX IF NOT EXISTS indexbmkidbook ON bookmarks ([idbook]);";

	/********************************** FILE BOOKMARK CONSTANTS **********************************/
	private static final String TABLE_FILEBOOKMARK = "CREATE TABLE IF NOT EXISTS filebmk (" +
			"id INTEGER PRIMARY KEY," +
			// file bookmark type
			"type INTEGER NOT NULL," +
			// file bookmark path
			"path TEXT NOT NULL," +
			// for multicard access
			"card TEXT NOT NULL," +
			// date of bookmark create
			"datefirst INTEGER NOT NULL," +
			// file bookmark title
			"title TEXT NOT NULL," +
			// file bookmark reserved fields
			"param0 INTEGER NOT NULL DEFAULT -1," +
			"param1 INTEGER NOT NULL DEFAULT -1," +
			"param2 INTEGER NOT NULL DEFAULT -1," +
			"param3 INTEGER NOT NULL DEFAULT -1," +
			"param4 INTEGER NOT NULL DEFAULT -1," +
			"param5 TEXT," +
			"param6 TEXT" +
			")";
	/**
	 * Seed rows for saved catalog links, both of type 2 with empty card and param5. filebmk has no
	 * unique constraint, so each run of an insert adds another row.
	 */
	private static final String DATA_FILEBOOKMARK2 = "INSERT INTO filebmk (type,path,card,datefirst,title,param5,param1,param2) values (2, 'http://m.gutenberg.org/ebooks.opds/', '', 0, 'Project Gutenberg', '', 0, 1000);";
	private static final String DATA_FILEBOOKMARK3 = "INSERT INTO filebmk (type,path,card,datefirst,title,param5,param1,param2) values (2, 'https://vsenauka.ru/opds', '', 0, 'Всенаука', '', 0, 2000);";
	private static final String DATA_FILEBOOKMARK4 = "UPDATE filebmk SET param2 = datefirst WHERE type = " + Integer.toString(2) + ";";
	/**
	 * Inserts one type 31 row with "A" in path, card and title and fixed numbers in param0 and
	 * param1; the upgrade swallows any failure of it.
	 */
	private static final String DATA_FILEBOOKMARK6 = "INSERT INTO filebmk (type, path, card, datefirst, title, param0, param1, param2, param3, param4) values (" + Integer.toString(31) + ", \"A\",\"A\", 0, \"A\", 5000, 500, 0, 0, 0);";
	private static final String DATA_FILEBOOKMARK7 = "UPDATE filebmk SET param2 = datefirst WHERE type = " + Integer.toString(5) + ";";
	/**
	 * Copies each bookmark's dateedit into the text column param1, for every row in the table.
	 */
	private static final String DATA_FILEBOOKMARK8 = "UPDATE bookmarks SET param1 = dateedit;";
	/**
	 * Added columns default to -1 like the created table, but without its NOT NULL rule.
	 */
	private static final String DATA_BOOKMARK9_0 = "ALTER TABLE bookmarks ADD COLUMN shiftpos INTEGER DEFAULT -1;";
	private static final String DATA_BOOKMARK9_1 = "ALTER TABLE bookmarks ADD COLUMN shiftstart INTEGER DEFAULT -1;";
	private static final String DATA_BOOKMARK9_2 = "ALTER TABLE bookmarks ADD COLUMN shiftstop INTEGER DEFAULT -1;";
	private static final String DATA_BOOKMARK9_3 = "ALTER TABLE bookmarks ADD COLUMN textpos INTEGER DEFAULT -1;";
	private static final String DATA_BOOKMARK9_4 = "ALTER TABLE bookmarks ADD COLUMN textstart INTEGER DEFAULT -1;";
	private static final String DATA_BOOKMARK9_5 = "ALTER TABLE bookmarks ADD COLUMN textstop INTEGER DEFAULT -1;";
	private static final String INDEX_FILEBOOKMARK2_1 = "CREATE INDEX IF NOT EXISTS indextype ON filebmk ([type]);";
	private static final String INDEX_FILEBOOKMARK2_2 = "CREATE INDEX IF NOT EXISTS indexdatefirst ON filebmk ([datefirst]);";

	/********************************** STACK CONSTANTS **********************************/
	private static final String TABLE_STACK = "CREATE TABLE IF NOT EXISTS stack (" +
			"id INTEGER PRIMARY KEY," +
			// file id relate to recent id field
			"idbook INTEGER NOT NULL," +
			// stack position
			"stackpos INTEGER NOT NULL," +
			// stack size
			"stacksize INTEGER NOT NULL," +
			// all positions
			"allpos TEXT NOT NULL," +
			// alltext
			"alltext TEXT NOT NULL," +
			"crc TEXT NOT NULL," +
			"param0 INTEGER NOT NULL DEFAULT -1," +
			"param1 TEXT," +
		
			"CONSTRAINT [conststack] " +
			"UNIQUE([idbook]) " +                     
	        "ON CONFLICT FAIL" +
		")";
	
	/**
	 * Stack rows are found by book id, which UNIQUE allows only once per book, or by checksum.
	 */
	private static final String INDEX_STACK1 = "CREATE INDEX IF NOT EXISTS indexidbook ON stack ([idbook]);";
	private static final String INDEX_STACK2 = "CREATE INDEX IF NOT EXISTS indexstackcrc ON stack ([crc]);";

}
