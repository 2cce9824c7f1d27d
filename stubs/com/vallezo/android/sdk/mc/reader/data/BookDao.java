package com.vallezo.android.sdk.mc.reader.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for the e-ink device SDK's book store: the book rows of the device library's content
 * provider (BookBeanTable.metadataUri), matched by path. On a device without that library the
 * provider is missing, so queries find nothing and writes report false.
 */
abstract class BookDao {
    private final String[] columns;
    /** the column a case-insensitive path match uses */
    private final String noCaseColumn;
    /** whether queryBookByPath and deleteBookByPath match the path case-insensitively */
    private final boolean caseInsensitive;

    BookDao(String[] columns, String noCaseColumn, boolean caseInsensitive) {
        this.columns = columns;
        this.noCaseColumn = noCaseColumn;
        this.caseInsensitive = caseInsensitive;
    }

    private String pathSelection(boolean isCaseInsensitive) {
        return isCaseInsensitive ? noCaseColumn + BookBeanTable.LIKE : "nativeAbsolutePath" + BookBeanTable.EQUAL;
    }

    ContentValues toValues(BookBean bean, Context context) {
        return BookBeanTable.toContentValues(bean, context);
    }

    BookBean queryBookByPath(Context context, String path) {
        return queryBookByPath(context, path, caseInsensitive);
    }

    BookBean queryBookByPath(Context context, String path, boolean isCaseInsensitive) {
        Cursor cursor = context.getContentResolver().query(BookBeanTable.metadataUri, columns,
                pathSelection(isCaseInsensitive), new String[]{path}, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? BookBeanTable.fromCursor(cursor, context) : null;
        } finally {
            cursor.close();
        }
    }

    boolean deleteAllBooks(Context context) {
        return context.getContentResolver().delete(BookBeanTable.metadataUri, null, null) > 0;
    }

    boolean deleteBookByPath(Context context, String path) {
        return context.getContentResolver().delete(BookBeanTable.metadataUri, pathSelection(caseInsensitive), new String[]{path}) > 0;
    }

    boolean insertBook(Context context, BookBean bean) {
        if (!bean.hasNativeAbsolutePath())
            return false;
        bean.touchTimestamps();
        return context.getContentResolver().insert(BookBeanTable.metadataUri, toValues(bean, context)) != null;
    }

    /**
     * Updates the stored row of the bean's id; a bean that was never stored is not updated.
     */
    boolean updateBook(Context context, BookBean bean) {
        if (!bean.hasValidId())
            return false;
        bean.touchTimestamps();
        ContentResolver cr = context.getContentResolver();
        return cr.update(BookBeanTable.metadataUri, toValues(bean, context), "id" + BookBeanTable.EQUAL,
                new String[]{Long.toString(bean.getId())}) > 0;
    }
}
