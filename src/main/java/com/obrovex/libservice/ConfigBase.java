/*
 * Keeps a few binary state blobs in a small SQLite database through Android's SQLiteOpenHelper.
 * onCreate builds one data_store table and seeds three rows whose ids are the LIBRARY_* constants.
 * readState and writeState then read and replace the v2 blob of the row with a given id. One
 * writable connection is opened lazily by getWDB and reused until closeWDB or close releases it.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obrovex.utils.finit;

public class ConfigBase extends SQLiteOpenHelper {
    public final static int LIBRARY_MAIN_RECORD		= 1;
    public final static int LIBRARY_CONTEXT_RECORD		= 2;
    public final static int LIBRARY_SIMPLE_RECORD		= 3;

    private SQLiteDatabase writableDb = null;

    public ConfigBase(Context context) {
        super(context, finit.getRealDatabaseName(context, "conflibr.db"), null, 1);
    }

    @Override
    public synchronized void close() {
        closeWDB();

        super.close();
    }

    /**
     * Commits rather than rolls back an open transaction, since setTransactionSuccessful precedes
     * endTransaction. Errors are only printed and the cached handle is cleared anyway, so the next
     * getWDB opens a fresh one.
     */
    public void closeWDB() {
        try {
            if (writableDb != null) {
                if (writableDb.inTransaction()) {
                    writableDb.setTransactionSuccessful();
                    writableDb.endTransaction();
                }

                writableDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        writableDb = null;
    }

    /**
     * Opens on first use and returns the same handle afterwards; unlike close(), it isn't
     * synchronized.
     */
    public SQLiteDatabase getWDB() {
        if (writableDb == null)
            writableDb = this.getWritableDatabase();

        return writableDb;
    }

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

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS data_store (id INTEGER PRIMARY KEY," +
                    "name TEXT NOT NULL,v1 INTEGER NOT NULL,v2 BLOB DEFAULT NULL,v3 INTEGER NOT NULL,v4 TEXT DEFAULT NULL)");

            // These seed rows exist only if onCreate ran for a new database, and writeState
            // updates rows but never inserts them.
            db.execSQL("INSERT INTO data_store (id, name, v1, v2, v3, v4) values (" + LIBRARY_MAIN_RECORD + ", 'CONFIG', 0, null, 0, 'DEFAULT');");
            db.execSQL("INSERT INTO data_store (id, name, v1, v2, v3, v4) values (" + LIBRARY_CONTEXT_RECORD + ", 'CONTEXT', 0, null, 0, 'DEFAULT');");
            db.execSQL("INSERT INTO data_store (id, name, v1, v2, v3, v4) values (" + LIBRARY_SIMPLE_RECORD + ", 'SIMPLE', 0, null, 0, 'DEFAULT');");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte [] readState(int index) {
        byte [] result = null;

        // Returns null when no row has this id or when its v2 is NULL.
        Cursor cursor = getWDB().rawQuery("SELECT v2 FROM data_store WHERE id = " +
                Integer.toString(index) + ";", null);

        if (cursor.moveToNext())
            result = cursor.getBlob(0);

        cursor.close();

        return result;
    }

    public void writeState (byte[] data, int index) {
        SQLiteStatement stmt = getWDB().compileStatement("UPDATE data_store SET v2 = ? WHERE id = " +
                Integer.toString(index) + ";");
        stmt.clearBindings();
        if (data != null)
            stmt.bindBlob(1, data);
        else
            stmt.bindNull(1);

        // Exactly one row should match; an id outside the seeded ones matches none, and the count
        // 0 is logged.
        int cnt = stmt.executeUpdateDelete();
        if (cnt != 1)
            Log.e("libConf writeState: ", Integer.toString(cnt));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int i = oldVersion + 1;
        while (i <= newVersion) {

            i++;
        }
    }
}
