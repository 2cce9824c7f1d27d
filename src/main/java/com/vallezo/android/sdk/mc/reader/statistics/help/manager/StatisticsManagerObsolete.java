/*
 * Records document-open and page-change statistics by inserting rows into the statistics content
 * provider rather than broadcasting them. It extends StatisticsManagerV1 and overrides only the
 * notifyDocumentOpen and notifyPageChange hooks, so close, finish, pause and resume still go out
 * as broadcasts through the parent. A page-change row starts from the md5 and sid of the newest
 * row stored for the same path, then gets the page fields and duration added. The parent's fields
 * (path, md5, lastPageIndex, lastTimestamp) supply the remaining inputs.
 */
package com.vallezo.android.sdk.mc.reader.statistics.help.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vallezo.android.sdk.mc.reader.data.Constants;
import com.vallezo.android.sdk.mc.reader.statistics.util.CollectionUtils;
import com.obrovex.utils.FileUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsManagerObsolete extends StatisticsManagerV1 {

    /**
     * Builds the type-0 open row. Its sid is a fresh random UUID, not the parent's sessionId, and
     * later page rows pick it up again through the path query.
     */
    private ContentValues createValues(String md5, String filePath, String fileName) {
        ContentValues values = new ContentValues();
        values.put(Constants.StatisticsColumn.md5, md5);
        values.put(Constants.StatisticsColumn.uuid, UUIDUtils.randomUUID());
        values.put(Constants.StatisticsColumn.sid, UUIDUtils.randomUUID());
        values.put(Constants.StatisticsColumn.action, "add");
        values.put(Constants.StatisticsColumn.type, 0);
        values.put(Constants.StatisticsColumn.evenTime, new Date().getTime());
        values.put(Constants.StatisticsColumn.status, Constants.StatisticsConstants.DATA_STATUS_NOT_PUSH);
        values.put(Constants.StatisticsColumn.path, filePath);
        values.put(Constants.StatisticsColumn.name, fileName);
        return values;
    }

    @Override
    protected void notifyPageChange(Context context, int currPage) {
        try {
            // Uses the parent's current path field. The returned values carry only md5 and sid, so
            // page rows never get a path or name, and when nothing matches they lack md5 and sid
            // as well.
            ContentValues values = queryValuesByPath(context, path);
            putPageValues(currPage, lastPageIndex, values);
            insertValues(context, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives each row a new uuid so every page row is distinct, while the copied sid links it to
     * the open row. For example, turning from page 3 to page 4 twelve seconds after the last reset
     * writes type 1, lastPage 3, currPage 4 and durationTime 12000.
     */
    private void putPageValues(int currPage, int lastPage, ContentValues values) {
        values.put(Constants.StatisticsColumn.uuid, UUIDUtils.randomUUID());
        values.put(Constants.StatisticsColumn.action, "add");
        values.put(Constants.StatisticsColumn.type, 1);
        values.put(Constants.StatisticsColumn.evenTime, new Date().getTime());
        values.put(Constants.StatisticsColumn.status, Constants.StatisticsConstants.DATA_STATUS_NOT_PUSH);
        values.put(Constants.StatisticsColumn.lastPage, lastPage);
        values.put(Constants.StatisticsColumn.currPage, currPage);
        values.put(Constants.StatisticsColumn.durationTime, getDuration());
    }

    /**
     * Returns md5 and sid of the most recent row matching the path. Returns an empty ContentValues when
     * nothing matches or the query fails, never null.
     */
    private ContentValues queryValuesByPath(Context context, String path) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String selection = Constants.StatisticsColumn.path + "=?";
            String[] selectionArgs = new String[]{path};
            // Sorting by eventTime descending makes the first row read the most recent one for
            // this path.
            cursor = cr.query(Constants.StatisticsConstants.ENDPOINT_URI, null, selection, selectionArgs,
                    Constants.StatisticsColumn.evenTime + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return values;
            }
            List<ContentValues> valuesList = readValues(cursor);
            if (CollectionUtils.isNullOrEmpty(valuesList)) {
                return values;
            } else {
                return valuesList.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileUtils.closeQuietly(cursor);
        }
        return values;
    }

    private static List<ContentValues> readValues(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<ContentValues> list = new ArrayList<>();
        // Rewinds to before the first row so moveToNext visits every row even if the cursor was
        // already moved. Every row is read, though only the first one is used.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(Constants.StatisticsColumn.md5,
                    cursor.getString(cursor.getColumnIndex(Constants.StatisticsColumn.md5)));
            values.put(Constants.StatisticsColumn.sid,
                    cursor.getString(cursor.getColumnIndex(Constants.StatisticsColumn.sid)));
            list.add(values);
        }
        return list;
    }

    private void insertValues(Context context, ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        cr.insert(Constants.StatisticsConstants.ENDPOINT_URI, values);
    }

    @Override
    protected void notifyDocumentOpen(Context context, String path, String title, List<String> authors, String fileName) {
        // Relies on this.md5, which onDocumentOpenedEvent sets just before calling this hook.
        insertValues(context, createValues(this.md5, path, fileName));
    }
}
