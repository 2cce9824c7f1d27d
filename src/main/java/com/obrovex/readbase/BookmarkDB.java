/*
 * Opens and creates a standalone SQLite file holding only a bookmarks table, which DBOperation
 * uses as the target of bookmark backups and merges. Each connection is set in onConfigure, and
 * again in onOpen, to use the rollback (DELETE) journal instead of write-ahead logging and to keep
 * temporary storage in memory. onCreate builds the table when a new file is opened. getRDB and
 * getWDB share one cached handle, which callers release through close().
 */
package com.obrovex.readbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrovex.mainApp;

public class BookmarkDB extends SQLiteOpenHelper {

    /**
     * Single handle shared by getRDB and getWDB: whichever is called first decides how it was
     * opened, and later calls to either return that same handle.
     */
    private SQLiteDatabase db = null;

    public BookmarkDB(String filename) {
        super(mainApp.appContext, filename, null, 1);
    }

    public SQLiteDatabase getRDB() {
        if (db == null)
            db = getReadableDatabase();

        return db;
    }

    public SQLiteDatabase getWDB() {
        if (db == null)
            db = getWritableDatabase();

        return db;
    }

    private void disableWAL(SQLiteDatabase db) {
        // API >= 16
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            db.disableWriteAheadLogging();

        try {
            Cursor cursor = db.rawQuery("PRAGMA journal_mode=DELETE",  null);
            cursor.moveToFirst();
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        disableWAL(db);

        try {
            // Keeps SQLite's temporary tables and indices in memory rather than in temp files.
            Cursor cursor = db.rawQuery("PRAGMA temp_store = MEMORY",  null);
            cursor.moveToFirst();
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // DBOperation fills this table with SELECT *, which copies by column position, so the
            // order and number of these 23 columns must match the source bookmarks table. id is
            // the rowid alias, so an insert that omits it gets a fresh id.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS bookmarks (" +
                            "id INTEGER PRIMARY KEY," +
                            "idbook INTEGER NOT NULL," +
                            "num INTEGER DEFAULT 0," +
                            "dateadd INTEGER NOT NULL," +
                            "dateedit INTEGER NOT NULL," +
                            "filename TEXT NOT NULL," +
                            "cardpath TEXT NOT NULL," +
                            "crc TEXT NOT NULL," +
                            "start INTEGER NOT NULL," +
                            "stop INTEGER NOT NULL," +
                            "color INTEGER DEFAULT 0," +
                            "typebmk INTEGER DEFAULT 0," +
                            "name TEXT NOT NULL," +
                            "text TEXT NOT NULL," +
                            "lowtext TEXT NOT NULL," +
                            "param0 INTEGER NOT NULL DEFAULT -1," +
                            "param1 TEXT," +
                            "shiftpos INTEGER NOT NULL DEFAULT -1," +
                            "shiftstart INTEGER NOT NULL DEFAULT -1," +
                            "shiftstop INTEGER NOT NULL DEFAULT -1," +
                            "textpos INTEGER NOT NULL DEFAULT -1," +
                            "textstart INTEGER NOT NULL DEFAULT -1," +
                            "textstop INTEGER NOT NULL DEFAULT -1" +
                            "        )");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int aV, int nV) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Applied again after opening so the handle given to callers is in rollback-journal mode.
        disableWAL(db);
        super.onOpen(db);
    }
}
