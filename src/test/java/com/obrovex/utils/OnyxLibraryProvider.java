/*
 * Stands in for the device library's content provider in tests. It keeps a Metadata table in an
 * in-memory SQLite database and applies query, insert, update and delete directly to that table,
 * whatever the Uri. install registers it under its authority through Robolectric, which runs
 * onCreate to build the table, and then seeds one book row. Tests read that row back through
 * rows() to see what the code under test wrote.
 */
package com.obrovex.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The Onyx system library for tests: its Metadata table in memory, at the authority the device
 * SDK uses.
 */
public class OnyxLibraryProvider extends ContentProvider {
    /**
     * Created in onCreate; install writes through it, so it must run after the provider is set up.
     */
    private SQLiteDatabase db;

    /** Registers the library with one book at path and returns it. */
    static OnyxLibraryProvider install(String path) {
        // setupContentProvider creates the provider, attaches it under this authority and calls
        // onCreate, so each install starts with a fresh table.
        OnyxLibraryProvider p = Robolectric.setupContentProvider(OnyxLibraryProvider.class,
                "com.vallezo.content.database.ContentProvider");
        ContentValues v = new ContentValues();
        v.put("nativeAbsolutePath", path);
        v.put("nocasePath", path);
        v.put("uuid", "book-uuid-1");
        // "0/100" and status 0 are the starting values that tests compare against when no update
        // applies.
        v.put("progress", "0/100");
        v.put("readingStatus", 0);
        p.db.insert("Metadata", null, v);
        return p;
    }

    Cursor rows() {
        // Ordering by id keeps the seeded row first.
        return db.query("Metadata", null, null, null, null, null, "id");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that is discarded when closed, so no state is
        // kept between installs.
        db = SQLiteDatabase.create(null);
        // Apart from id, the columns have no declared type, so SQLite stores whatever value type
        // the code under test writes.
        db.execSQL("CREATE TABLE Metadata (id INTEGER PRIMARY KEY, location, idString, hashTag, lastModified, createdAt, updatedAt,"
                + " fileOriginSize, uuid, size, status, name, fetchSource, nativeAbsolutePath, nocasePath, title, description,"
                + " authors, type, progress, coverUrl, readingStatus, publisher, language, ISBN, extraAttributes, lastAccess, favorite)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("Metadata", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the Uri; a failed insert appends -1.
        return Uri.withAppendedPath(uri, Long.toString(db.insert("Metadata", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("Metadata", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("Metadata", values, selection, selectionArgs);
    }
}
