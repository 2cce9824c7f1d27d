/*
 * Converts BookBean objects to and from rows of the content provider's Metadata table. fromCursor
 * reads each column by name through typed helpers that turn an absent or NULL column into 0 or
 * null. toContentValues writes the bean back, with dates as epoch milliseconds, progress as an
 * "n/100" string, reading status as the enum ordinal and authors comma-joined. Both paths share
 * the extraAttributes JSON, whose thirdPartyExtraKey entry carries the calling package name and
 * the custom extra.
 */
package com.vallezo.android.sdk.mc.reader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.vallezo.android.sdk.mc.reader.statistics.util.ArraysUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.JSONUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.MathUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.StringUtils;

import java.util.Arrays;
import java.util.Date;

public class BookBeanTable {

    /**
     * Selection fragments that end in a ? placeholder, one for a like match and one for an
     * equality match.
     */
    public static final String LIKE = " like ?";
    public static final String EQUAL = "= ?";

    static String authority = "content://com.vallezo.content.database.ContentProvider";
    /**
     * The authority with /Metadata appended.
     */
    static Uri metadataUri = Uri.parse(authority + "/Metadata");

    static final String[] columns = {"id", "location", "idString", "hashTag", "lastModified", "createdAt", "updatedAt",
            "fileOriginSize", "uuid", "size", "status", "name", "fetchSource", "nativeAbsolutePath", "title",
            "description", "authors", "type", "progress", "coverUrl", "readingStatus", "publisher", "language", "ISBN",
            "extraAttributes", "lastAccess", "favorite"};

    /**
     * The same names and order as columns, plus nocasePath after nativeAbsolutePath.
     */
    static final String[] columnsWithNocasePath = {"id", "location", "idString", "hashTag", "lastModified", "createdAt", "updatedAt",
            "fileOriginSize", "uuid", "size", "status", "name", "fetchSource", "nativeAbsolutePath", "nocasePath", "title",
            "description", "authors", "type", "progress", "coverUrl", "readingStatus", "publisher", "language", "ISBN",
            "extraAttributes", "lastAccess", "favorite"};

    /**
     * getColumnIndex returns -1 when the cursor's projection lacks the column. That case and an
     * SQL NULL both give 0, which fromCursor treats as "no timestamp".
     */
    private static long getLongColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex == -1 || cursor.isNull(columnIndex) ? 0 : cursor.getLong(columnIndex);
    }

    /**
     * Same lookup as getLongColumn, except that an absent or NULL column gives null.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex == -1 || cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }

    static final BookBean fromCursor(@NonNull Cursor cursor, @NonNull Context context) {
        BookBean fileInfo = new BookBean();
        // setNativeAbsolutePath also fills nocasePath, so the nocasePath column is never read
        // here.
        fileInfo.setNativeAbsolutePath(getStringColumn(cursor, "nativeAbsolutePath"));
        fileInfo.setTitle(getStringColumn(cursor, "title"));
        fileInfo.setDescription(getStringColumn(cursor, "description"));
        String authors = getStringColumn(cursor, "authors");
        // Blank or absent authors leave the array null. Otherwise "A,B" becomes {"A","B"}, and a
        // name that contains a comma comes back as two entries.
        if (StringUtils.isNotBlank(authors)) {
            fileInfo.setAuthors(authors.split(","));
        }
        fileInfo.setType(getStringColumn(cursor, "type"));
        // A stored "150/100" parses to 1.5, and setProgress caps it at 1.0.
        fileInfo.setProgress(getProgressFloatPercent(getStringColumn(cursor, "progress")));
        fileInfo.setCoverUrl(getStringColumn(cursor, "coverUrl"));
        // The int is the enum ordinal (0 NEW, 1 READING, 2 FINISHED). An absent column gives 0,
        // that is NEW, and a value outside 0..2 throws ArrayIndexOutOfBoundsException.
        fileInfo.setReadingStatus(BookBean.ReadingStatus.values()[getIntColumn(cursor, "readingStatus")]);
        fileInfo.setId(getLongColumn(cursor, "id"));
        fileInfo.setLocation(getStringColumn(cursor, "location"));
        fileInfo.setIdString(getStringColumn(cursor, "idString"));
        fileInfo.setHashTag(getStringColumn(cursor, "hashTag"));
        long lastModified = getLongColumn(cursor, "lastModified");
        // 0 marks an absent time, so the Date stays null instead of becoming the epoch.
        if (lastModified > 0) {
            fileInfo.setLastModified(new Date(lastModified));
        }
        long createdAt = getLongColumn(cursor, "createdAt");
        if (createdAt > 0) {
            fileInfo.setCreatedAt(new Date(createdAt));
        }
        long updatedAt = getLongColumn(cursor, "updatedAt");
        if (updatedAt > 0) {
            fileInfo.setUpdatedAt(new Date(updatedAt));
        }
        long lastAccess = getLongColumn(cursor, "lastAccess");
        if (lastAccess > 0) {
            fileInfo.setLastAccess(new Date(lastAccess));
        }
        fileInfo.setFileOriginSize(getLongColumn(cursor, "fileOriginSize"));
        fileInfo.setUuid(getStringColumn(cursor, "uuid"));
        fileInfo.setSize(getLongColumn(cursor, "size"));
        fileInfo.setStatus(getIntColumn(cursor, "status"));
        fileInfo.setName(getStringColumn(cursor, "name"));
        fileInfo.setFetchSource(getIntColumn(cursor, "fetchSource"));
        fileInfo.setPublisher(getStringColumn(cursor, "publisher"));
        fileInfo.setLanguage(getStringColumn(cursor, "language"));
        fileInfo.setISBN(getStringColumn(cursor, "ISBN"));
        fileInfo.setFavorite(getIntColumn(cursor, "favorite"));
        fileInfo.setExtraAttributes(getStringColumn(cursor, "extraAttributes"));
        // customExtra is derived from extraAttributes, so extraAttributes must be set first.
        fileInfo.setCustomExtra(extractCustomExtra(fileInfo.getExtraAttributes()));
        return fileInfo;
    }

    /**
     * Returns "" when the input is not JSON or any step throws, for example when
     * thirdPartyExtraKey is missing and keyJo is null. If the key exists but holds no customExtra,
     * getString gives null instead.
     */
    public static String extractCustomExtra(String extraAttributes) {
        if (!JSONUtils.isJSONString(extraAttributes)) {
            return "";
        }
        try {
            JSONObject extraAttributesJo = JSONUtils.parseObject(extraAttributes);
            JSONObject keyJo = extraAttributesJo.getJSONObject("thirdPartyExtraKey");
            return keyJo.getString("customExtra");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses "current/max": "45/100" gives 0.45. Empty input, a string without exactly one slash
     * such as "45" or "1/2/3", or a max of 0 gives 0. The result is not capped here.
     */
    public static float getProgressFloatPercent(String progress) {
        if (StringUtils.isNullOrEmpty(progress)) {
            return 0;
        }
        String[] progressValue = progress.split("/");
        if (progressValue.length != 2) {
            return 0;
        }
        int currentProgress = MathUtils.parseInt(progressValue[0]);
        int maxProgress = MathUtils.parseInt(progressValue[1]);
        // Without this guard, float division by 0 would give Infinity or NaN instead of 0.
        if (maxProgress == 0) {
            return 0;
        }
        return (float) currentProgress / maxProgress;
    }

    /**
     * Also overwrites the bean's own extraAttributes through saveExtraAttributes. A null Date is
     * stored as null, not 0.
     */
    static final ContentValues toContentValues(BookBean bookBean, Context context) {
        ContentValues values = new ContentValues();
        values.put("nativeAbsolutePath", bookBean.getNativeAbsolutePath());
        values.put("nocasePath", bookBean.getNocasePath());
        values.put("title", bookBean.getTitle());
        values.put("description", bookBean.getDescription());
        values.put("authors", joinAuthors(bookBean));
        values.put("type", bookBean.getType());
        // Rounds to hundredths: 0.456 becomes "46/100" and reads back as 0.46.
        values.put("progress", Math.round(bookBean.getProgress() * 100.0f) + "/100");
        values.put("coverUrl", bookBean.getCoverUrl());
        // Stored as the ordinal, so reordering ReadingStatus changes the meaning of rows already
        // written.
        values.put("readingStatus", bookBean.getReadingStatus().ordinal());
        values.put("location", bookBean.getLocation());
        values.put("idString", bookBean.getIdString());
        values.put("hashTag", bookBean.getHashTag());
        values.put("lastModified", bookBean.getLastModified() != null ? bookBean.getLastModified().getTime() : null);
        values.put("createdAt", bookBean.getCreatedAt() != null ? bookBean.getCreatedAt().getTime() : null);
        values.put("updatedAt", bookBean.getUpdatedAt() != null ? bookBean.getUpdatedAt().getTime() : null);
        values.put("lastAccess", bookBean.getLastAccess() != null ? bookBean.getLastAccess().getTime() : null);
        values.put("favorite", bookBean.getFavorite());
        values.put("fileOriginSize", bookBean.getFileOriginSize());
        values.put("uuid", bookBean.getUuid());
        values.put("size", bookBean.getSize());
        values.put("status", bookBean.getStatus());
        values.put("name", bookBean.getName());
        values.put("fetchSource", bookBean.getFetchSource());
        values.put("publisher", bookBean.getPublisher());
        values.put("language", bookBean.getLanguage());
        values.put("ISBN", bookBean.getISBN());
        values.put("extraAttributes", saveExtraAttributes(context.getPackageName(), bookBean));
        return values;
    }

    private static String joinAuthors(BookBean bookBean) {
        // Null or empty authors become "", which fromCursor reads back as a null array.
        if (ArraysUtils.isNullOrEmpty(bookBean.getAuthors())) {
            return "";
        }
        return StringUtils.join(Arrays.asList(bookBean.getAuthors()), ",");
    }

    /**
     * Same lookup as getLongColumn, reading an int. fromCursor also uses it for favorite, which
     * the bean holds as a long.
     */
    private static int getIntColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex == -1 || cursor.isNull(columnIndex) ? 0 : cursor.getInt(columnIndex);
    }

    /**
     * Stores the package name and the custom extra into the book's extra attributes.
     */
    private static String saveExtraAttributes(String packageName, BookBean bookBean) {
        // Keeps the other top-level keys of valid existing JSON and replaces thirdPartyExtraKey.
        // If anything throws, the bean keeps its previous extraAttributes, and that value is
        // returned.
        try {
            JSONObject extraAttributesJo;
            if (JSONUtils.isJSONString(bookBean.getExtraAttributes())) {
                extraAttributesJo = JSONUtils.parseObject(bookBean.getExtraAttributes());
            } else {
                extraAttributesJo = new JSONObject();
            }
            JSONObject keyJo = new JSONObject();
            keyJo.put("packageName", packageName);
            keyJo.put("customExtra", bookBean.getCustomExtra());
            // The inner object is stored as a JSON string, not as a nested object.
            extraAttributesJo.put("thirdPartyExtraKey", keyJo.toJSONString());
            bookBean.setExtraAttributes(extraAttributesJo.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookBean.getExtraAttributes();
    }
}
