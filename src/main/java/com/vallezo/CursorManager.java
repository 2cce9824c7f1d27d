/*
 * Keeps one content-provider cursor per distinct query through a lazily created singleton. Each
 * new query closes the previous cursor for the same query before running again. Static helpers
 * read a column by name and return a default when it is absent or null.
 */
package com.vallezo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CursorManager {
    /**
     * volatile lets the double-checked locking in shareInstance publish a fully built instance.
     */
    private volatile static CursorManager cursorManager;
    private Map<String, Cursor> cursorMap = new HashMap<>();

    private CursorManager() {}

    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCursorKey(String contentProvider, String[] projection, String clause,
                                String[] args, String sortOrder) {
        // joinString skips null or empty parts, so a null and an empty selection produce the same
        // key.
        return StringUtil.joinString("#", contentProvider, StringUtil.joinString("#", projection), clause,
                StringUtil.joinString("#", args), sortOrder);
    }

    /**
     * Returns 0 when the column is missing or its value is SQL NULL; getLong does the same.
     */
    public static int getInt(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        int value = 0;
        if (index != -1 && !cursor.isNull(index)) {
            value = cursor.getInt(index);
        }
        return value;
    }

    public static long getLong(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        long value = 0;
        if (index != -1 && !cursor.isNull(index)) {
            value = cursor.getLong(index);
        }
        return value;
    }

    /**
     * Returns null for a missing column or a NULL value.
     */
    public static String getString(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        String value = null;
        if (index != -1 && !cursor.isNull(index)) {
            value = cursor.getString(index);
        }
        return value;
    }

    public static CursorManager shareInstance() {
        if (null == cursorManager) {
            synchronized (CursorManager.class) {
                if (null == cursorManager) {
                    cursorManager = new CursorManager();
                }
            }
        }
        return cursorManager;
    }

    public void closeOpeningCursors() {
        for (Cursor cursor : cursorMap.values()) {
            closeQuietly(cursor);
        }
    }

    public Cursor getCursor(Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        String key = getCursorKey(uri.toString(), projection, selection, selectionArgs, sortOrder);
        // Any caller still holding the earlier cursor for this exact query will find it closed.
        closeQuietly(cursorMap.get(key));
        Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder);
        // The query result is stored and returned as is, including a null result.
        cursorMap.put(key, cursor);
        return cursor;
    }
}
