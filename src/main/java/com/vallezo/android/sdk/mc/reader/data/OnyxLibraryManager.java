/*
 * Sends book metadata lookups, inserts, updates and deletes through one process-wide instance to a
 * BookDao chosen lazily on first use. The choice probes the columns of the metadata provider once:
 * a "nocasePath" column selects NoCaseBookDao, otherwise LegacyBookDao. An exception during the
 * probe falls back to NoCaseBookDao. Every public method goes through getBookDao, and nothing
 * resets bookDao, so the first call fixes the DAO for the rest of the instance's life.
 */
package com.vallezo.android.sdk.mc.reader.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.obrovex.utils.FileUtils;
import com.vallezo.android.sdk.utils.Debug;

public class OnyxLibraryManager {

    private BookDao bookDao;
    private static OnyxLibraryManager instance = new OnyxLibraryManager();

    private BookDao getBookDao(Context context) {
        initBookDao(context);
        return bookDao;
    }

    /**
     * Returns the cached bookDao once it is set, so the provider query runs only until one probe
     * has assigned it.
     */
    private BookDao initBookDao(Context context) {
        if (bookDao != null) {
            return bookDao;
        }
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // A null projection returns every column, so the presence of "nocasePath" can be
            // tested. If the query returns null, getColumnIndex throws and the catch picks
            // NoCaseBookDao.
            cursor = cr.query(BookBeanTable.metadataUri, null, null, null, null);
            boolean isNoCaseCursor = cursor.getColumnIndex("nocasePath") >= 0 ? true : false;
            bookDao = isNoCaseCursor ? new NoCaseBookDao() : new LegacyBookDao();
        } catch (Exception e) {
            Debug.e(e);
            bookDao = new NoCaseBookDao();
        } finally {
            // Runs whether or not the probe succeeded, and may receive a null cursor.
            FileUtils.closeQuietly(cursor);
        }
        return bookDao;
    }

    public BookBean findBookByPath(Context context, @NonNull String path) {
        return getBookDao(context).queryBookByPath(context, path);
    }

    /**
     * Same lookup as the public overload, but lets package code or subclasses choose case
     * sensitivity explicitly.
     */
    protected BookBean findBookByPath(Context context, @NonNull String path, boolean isCaseInsensitive) {
        return getBookDao(context).queryBookByPath(context, path, isCaseInsensitive);
    }

    public static OnyxLibraryManager getInstance() {
        return instance;
    }

    public boolean deleteAllBook(Context context) {
        return getBookDao(context).deleteAllBooks(context);
    }

    public boolean deleteBookByPath(Context context, @NonNull String path) {
        return getBookDao(context).deleteBookByPath(context, path);
    }

    public boolean insertBook(Context context, @NonNull BookBean bean) {
        return getBookDao(context).insertBook(context, bean);
    }

    public boolean updateBook(Context context, @NonNull BookBean bean) {
        return getBookDao(context).updateBook(context, bean);
    }
}
