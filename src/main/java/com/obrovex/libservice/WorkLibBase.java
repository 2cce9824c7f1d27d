/*
 * Opens a version 1 SQLite database at a path the caller gives and hands out one cached readable
 * handle and one cached writable handle. The close methods release a handle and reset its field,
 * so the next get call opens it again. On a new file the helper calls onConfigure, which switches
 * the journal to WAL, and then onCreate, which builds the files, books and data_store tables with
 * their indexes and seeds one config row. addBooksIndex and delBooksIndex act on the cached write
 * handle, so getWDB must run first.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkLibBase extends SQLiteOpenHelper {

    public static final String SCAN_DATABASE_NAME1 = "locallibraryx1.db";

    /**
     * Null means the handle has not been opened yet or was cleared by its close method.
     */
    private SQLiteDatabase writeDatabase = null;
    private SQLiteDatabase readDatabase = null;

    /**
     * No cursor factory is passed and the version is fixed at 1, so onCreate runs only when the
     * file has no schema yet.
     */
    public WorkLibBase(Context context, String fullFileName) {
        super(context, fullFileName, null, 1);
    }

    /**
     * Keeps returning the same handle until closeRDB resets the field to null.
     */
    public SQLiteDatabase getRDB() {
        if (readDatabase == null) {
           readDatabase = getReadableDatabase();
        }
        return readDatabase;
    }

    public SQLiteDatabase getWDB() {
        if (writeDatabase == null)
            writeDatabase = getWritableDatabase();
        return writeDatabase;
    }

    /**
     * Any error from close is printed and swallowed. The field is cleared in every case, so a
     * later getRDB opens a fresh handle.
     */
    public void closeRDB() {
        try {
            if (readDatabase != null)
                readDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        readDatabase = null;
    }

    /**
     * A pending transaction is marked successful before it is ended, so its work is committed
     * rather than rolled back when the handle closes. The field is nulled even if closing throws.
     */
    public void closeWDB() {
        try {
            if (writeDatabase != null) {
                    if (writeDatabase.inTransaction()) {
                        writeDatabase.setTransactionSuccessful();
                        writeDatabase.endTransaction();
                    }
                writeDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeDatabase = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one try block. If one of them fails, the exception is only printed
        // and the statements after it are not run.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS files (id INTEGER PRIMARY KEY,name TEXT NOT NULL,sz INTEGER NOT NULL,dt INTEGER NOT NULL,act INTEGER NOT NULL,r0 TEXT DEFAULT NULL,r1 INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesname ON files ([name]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilessz ON files ([sz]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesdt ON files ([dt]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesact ON files ([act]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexfilesdir ON files ([r0]);");

            // Title, author and series each get a text column plus upper, first, sort and id
            // columns, all indexed below. According to the inline comments, param5 holds the
            // extension and param6 the folder.
            db.execSQL("CREATE TABLE IF NOT EXISTS books (id INTEGER PRIMARY KEY,act INTEGER NOT NULL,idfiles INTEGER NOT NULL,filename TEXT NOT NULL,filecrc TEXT NOT NULL,filesz INTEGER NOT NULL,filedt INTEGER NOT NULL,fileid INTEGER NOT NULL,scandt INTEGER NOT NULL,title TEXT NOT NULL,titleupper TEXT NOT NULL,titlefirst INTEGER NOT NULL,titlesort INTEGER NOT NULL,titleid INTEGER NOT NULL,author TEXT NOT NULL,authorupper TEXT NOT NULL,authorfirst INTEGER NOT NULL,authorsort INTEGER NOT NULL,authorid INTEGER NOT NULL,series TEXT NOT NULL,seriesupper TEXT NOT NULL,seriesnum REAL NOT NULL,seriesfirst INTEGER NOT NULL,seriessort INTEGER NOT NULL,seriesid INTEGER NOT NULL,addonupper TEXT NOT NULL,lang TEXT NOT NULL,date1 TEXT NOT NULL,date2 TEXT NOT NULL,ganresform INTEGER NOT NULL DEFAULT 0," +
                                                    "param1 INTEGER NOT NULL DEFAULT 0," +
                                                    "param2 INTEGER NOT NULL DEFAULT 0," +
                                                    "param3 INTEGER NOT NULL DEFAULT 0," +
                                                    "param5 TEXT," +                            // расширение
                                                    "param6 TEXT)");                            // папка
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
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksformat ON books ([param5]);");
            db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksfolder ON books ([param6]);");
			// This filedt index is created only here. addBooksIndex and delBooksIndex never touch
			// it, so it stays in place when the other book indexes are dropped and rebuilt.
			db.execSQL("CREATE INDEX IF NOT EXISTS indexbooksfildedt ON books ([filedt]);");
            			
			db.execSQL("CREATE TABLE IF NOT EXISTS data_store (id INTEGER PRIMARY KEY,name TEXT NOT NULL,v1 INTEGER NOT NULL,v2 BLOB DEFAULT NULL,v3 INTEGER NOT NULL,v4 TEXT DEFAULT NULL)");
            // Seeds row id 1 named CONFIG. Because onCreate runs only on a fresh file, the fixed
            // primary key does not collide.
            db.execSQL("INSERT INTO data_store (id, name, v1, v2, v3, v4) values (1, 'CONFIG', 0, null, 0, 'DEFAULT');");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses writeDatabase directly, so calling this before getWDB throws a NullPointerException.
     * With IF NOT EXISTS, a repeat call leaves existing indexes as they are.
     */
    public void addBooksIndex() {
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitle ON books ([titleupper]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthore ON books ([authorupper]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseries ON books ([seriesupper]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksact ON books ([act]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksidfiles ON books ([idfiles]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitlefirst ON books ([titlefirst]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorfirst ON books ([authorfirst]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriesfirst ON books ([seriesfirst]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksganresform ON books ([ganresform]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbookslang ON books ([lang]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorsort ON books ([authorsort]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriessort ON books ([seriessort]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitlesort ON books ([titlesort]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksauthorid ON books ([authorid]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksseriesid ON books ([seriesid]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbookstitleid ON books ([titleid]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksfileid ON books ([fileid]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksformat ON books ([param5]);");
        writeDatabase.execSQL("CREATE INDEX IF NOT EXISTS indexbooksfolder ON books ([param6]);");
    }

    /**
     * Drops the same nineteen indexes that addBooksIndex creates. With IF EXISTS, a second call
     * does nothing. Like addBooksIndex, it needs the write handle to be open.
     */
    public void delBooksIndex() {
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbookstitle;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksauthore;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksseries;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksact;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksidfiles;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbookstitlefirst;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksauthorfirst;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksseriesfirst;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksganresform;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbookslang;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksauthorsort;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksseriessort;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbookstitlesort;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksauthorid;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksseriesid;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbookstitleid;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksfileid;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksformat;");
        writeDatabase.execSQL("DROP INDEX IF EXISTS indexbooksfolder;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion + 1; version <= newVersion; version++) {
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        try {
            Cursor cursor = db.rawQuery("PRAGMA journal_mode=wal", null);
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
