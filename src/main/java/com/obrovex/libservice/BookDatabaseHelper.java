/*
 * Manages a local SQLite database with three tables: scanned files, book records derived from
 * them, and a single-row configuration store. The helper opens one writable and one readable
 * handle on demand, caches them in fields, and the close methods release them and reset the
 * fields. The index methods act only on the cached writable handle, so getWritableDb must run
 * before createBookIndexes or dropBookIndexes. onConfigure runs for each connection before
 * onCreate builds the schema.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema version 1 is passed to the superclass, so onUpgrade runs only for a stored version lower
 * than that.
 */
public class BookDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Cached writable handle; stays null until getWritableDb and returns to null after
     * closeWritableDb.
     */
    private SQLiteDatabase writableDb = null;
    /**
     * Cached readable handle; it may be the very same object as writableDb, which closeReadableDb
     * checks for.
     */
    private SQLiteDatabase readableDb = null;

    public BookDatabaseHelper(Context context, final String name) {
        super(context, name, null, 1);
    }

    /**
     * Uses the same seventeen index names and columns as onCreate, so calling dropBookIndexes and
     * then this method restores the full set. IF NOT EXISTS makes a repeat call harmless, but
     * writableDb must already be open or the first execSQL throws a NullPointerException.
     */
    public void createBookIndexes() {
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitle ON books ([titleupper]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthore ON books ([authorupper]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseries ON books ([seriesupper]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksact ON books ([act]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksidfiles ON books ([idfiles]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitlefirst ON books ([titlefirst]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorfirst ON books ([authorfirst]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriesfirst ON books ([seriesfirst]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksganresform ON books ([ganresform]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbookslang ON books ([lang]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorsort ON books ([authorsort]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriessort ON books ([seriessort]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitlesort ON books ([titlesort]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorid ON books ([authorid]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriesid ON books ([seriesid]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitleid ON books ([titleid]);");
        writableDb.execSQL("CREATE INDEX IF NOT EXISTS indexbooksfileid ON books ([fileid]);");
    }

    public void closeReadableDb() {
        try {
            // SQLiteOpenHelper can hand back its already open writable database from
            // getReadableDatabase, so both fields may point to one object; closing it here would
            // also close the writer that is still in use.
            if (readableDb != null && readableDb != writableDb) readableDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if close threw, so the next getReadableDb asks the helper for a fresh
        // handle.
        readableDb = null;
    }

    public void closeWritableDb() {
        try {
            if (writableDb != null) {
                // Commit any pending transaction before closing
                if (writableDb.inTransaction()) {
                    writableDb.setTransactionSuccessful();
                    writableDb.endTransaction();
                }
                writableDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when commit or close fails, so a later getWritableDb reopens instead of
        // reusing a closed handle.
        writableDb = null;
    }

    /**
     * Removes exactly the seventeen books indexes that createBookIndexes and onCreate build; IF
     * EXISTS makes it a no-op for any already missing. Like createBookIndexes it needs an open
     * writableDb.
     */
    public void dropBookIndexes() {
        writableDb.execSQL("DROP INDEX IF EXISTS indexbookstitle;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksauthore;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksseries;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksact;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksidfiles;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbookstitlefirst;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksauthorfirst;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksseriesfirst;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksganresform;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbookslang;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksauthorsort;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksseriessort;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbookstitlesort;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksauthorid;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksseriesid;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbookstitleid;");
        writableDb.execSQL("DROP INDEX IF EXISTS indexbooksfileid;");
    }

    /**
     * Lazily opens and caches the handle; repeated calls return the same object until
     * closeReadableDb resets the field.
     */
    public SQLiteDatabase getReadableDb() {
        if (readableDb == null) readableDb = getReadableDatabase();
        return readableDb;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        try {
            // rawQuery hands back a cursor, so it is stepped once to run the pragma and then closed
            // rather than left open. With
            // temp_store set to MEMORY, SQLite keeps temporary tables and indexes in memory
            // instead of on disk. A failure is only logged, so the database still opens.
            Cursor c = db.rawQuery("PRAGMA temp_store = MEMORY", null);
            c.moveToFirst();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the database file has no schema yet, inside a transaction the framework
     * opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // files keeps one row per scanned file with name, size sz and date dt; act is an
            // integer flag column that is indexed for filtering.
            db.execSQL("CREATE TABLE IF NOT EXISTS files (" +
                    "id INTEGER PRIMARY KEY," +
                    "name TEXT NOT NULL," +
                    "sz INTEGER NOT NULL," +
                    "dt INTEGER NOT NULL," +
                    "act INTEGER NOT NULL," +

                    "r0 TEXT DEFAULT NULL," + "r1 INTEGER DEFAULT 0" +
                    ")");
            // One single-column index each for name, sz, dt and act.
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesname ON files ([name]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilessz ON files ([sz]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesdt ON files ([dt]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesact ON files ([act]);");

            // books links to files through idfiles; each of title, author and series is stored as
            // raw text, an uppercase copy, and integer first, sort and id columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS books (" +
                    "id INTEGER PRIMARY KEY," +
                    "act INTEGER NOT NULL," +
                    "idfiles INTEGER NOT NULL," +
                    "filename TEXT NOT NULL," +
                    "filecrc TEXT NOT NULL," +
                    "filesz INTEGER NOT NULL," +
                    "filedt INTEGER NOT NULL," +
                    "fileid INTEGER NOT NULL," +
                    "scandt INTEGER NOT NULL," +
                    "title TEXT NOT NULL," +
                    "titleupper TEXT NOT NULL," +
                    "titlefirst INTEGER NOT NULL," +
                    "titlesort INTEGER NOT NULL," +
                    "titleid INTEGER NOT NULL," +
                    "author TEXT NOT NULL," +
                    "authorupper TEXT NOT NULL," +
                    "authorfirst INTEGER NOT NULL," +
                    "authorsort INTEGER NOT NULL," +
                    "authorid INTEGER NOT NULL," +
                    "series TEXT NOT NULL," +
                    "seriesupper TEXT NOT NULL," +
                    "seriesnum REAL NOT NULL," +
                    "seriesfirst INTEGER NOT NULL," +
                    "seriessort INTEGER NOT NULL," +
                    "seriesid INTEGER NOT NULL," +
                    "addonupper TEXT NOT NULL," +
                    "lang TEXT NOT NULL," +

                    "date1 TEXT NOT NULL," +
                    "date2 TEXT NOT NULL," +

                    "ganresform INTEGER NOT NULL DEFAULT 0," +
                    "param1 INTEGER NOT NULL DEFAULT 0," +
                    "param2 INTEGER NOT NULL DEFAULT 0," +
                    "param3 INTEGER NOT NULL DEFAULT 0," +
                    "param5 TEXT," +
                    "param6 TEXT" +
                    ")");
            // Names and columns must stay in step with createBookIndexes and dropBookIndexes,
            // which manage the same seventeen indexes later.
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitle ON books ([titleupper]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthore ON books ([authorupper]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseries ON books ([seriesupper]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksact ON books ([act]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksidfiles ON books ([idfiles]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitlefirst ON books ([titlefirst]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorfirst ON books ([authorfirst]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriesfirst ON books ([seriesfirst]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksganresform ON books ([ganresform]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbookslang ON books ([lang]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorsort ON books ([authorsort]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriessort ON books ([seriessort]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitlesort ON books ([titlesort]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorid ON books ([authorid]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriesid ON books ([seriesid]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitleid ON books ([titleid]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksfileid ON books ([fileid]);");

            // data_store holds named settings rows; v2 is the only BLOB column.
            db.execSQL("CREATE TABLE IF NOT EXISTS data_store (" +
                    "id INTEGER PRIMARY KEY," +
                    "name TEXT NOT NULL," +
                    "v1 INTEGER NOT NULL," +
                    "v2 BLOB DEFAULT NULL," +
                    "v3 INTEGER NOT NULL," +
                    "v4 TEXT DEFAULT NULL" +
                    ")");
            // Seeds the fixed id 1 row named CONFIG. If data_store already held id 1, this insert
            // would fail the primary key, and the catch below would log the error.
            db.execSQL("INSERT INTO data_store (id, name, v1, v2, v3, v4) values (1, 'CONFIG', 0, null, 0, 'DEFAULT');");
        } catch (Exception e) {
            // Any failing statement skips the statements after it; the exception is only logged,
            // so onCreate still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Only delegates; per-connection setup lives in onConfigure instead.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Lazily opens and caches the writable handle; the index methods and closeWritableDb all work
     * on this cached object, so its lifetime runs from here until closeWritableDb.
     */
    public SQLiteDatabase getWritableDb() {
        if (writableDb == null) writableDb = getWritableDatabase();
        return writableDb;
    }

    // No schema migrations are performed between versions
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop body is empty, so the version count is walked from oldVersion plus one up to
        // newVersion with no statements run on db for any step.
        while (++oldVersion <= newVersion) {
        }
    }
}
