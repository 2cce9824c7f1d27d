package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obrovex.engbook.forpublic.BookFile;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class LibraryIndexer {

    private static class BookAttributes {
        String  title;
        String  titleUpper;
        float   number;
        int     firstKey;
        int     sortKey;
        long    id;
    }

    private static class BookEntry {
        int                     fileRowId;
        long                    groupId;
        String                  filePath;
        long                    fileDate;
        long                    fileSize;
        BookAttributes          title;
        BookAttributes[]        authors;
        int                     authorCount;
        BookAttributes[]        series;
        int                     seriesCount;

        public BookEntry() {
            authors = new BookAttributes[authorCount];
            series = new BookAttributes[seriesCount];
            title = new BookAttributes();
            authorCount = 16;
            seriesCount = 16;

            growAuthors();
            growSeries();
        }

        void growAuthors() {
            authors = new BookAttributes[authorCount <<= 1];

            for (int i = 0; i < authorCount; ++i)
                authors[i] = new BookAttributes();
        }

        void growSeries() {
            series = new BookAttributes[seriesCount <<= 1];

            for (int i = 0; i < seriesCount; ++i)
                series[i] = new BookAttributes();
        }
    }

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------
    private static final StringBuilder normalizeBuffer = new StringBuilder();
    private static final HashMap<String, String> langAliases = new HashMap<>();

    static {
        langAliases.put("BEL",      "BE");
        langAliases.put("BG-BG",    "BG");
        langAliases.put("BUL",      "BG");
        langAliases.put("CHINESE",  "CH");
        langAliases.put("DAN",      "DA");
        langAliases.put("DE-DE",    "DE");
        langAliases.put("DEU",      "DE");
        langAliases.put("EN-GB",    "EN");
        langAliases.put("EN-US",    "EN");
        langAliases.put("ENG",      "EN");
        langAliases.put("EPO",      "EO");
        langAliases.put("ENGLISH",  "EN");
        langAliases.put("FRA",      "FR");
        langAliases.put("FRM",      "FR");
        langAliases.put("FR-FR",    "FR");
        langAliases.put("ITA",      "IT");
        langAliases.put("LT-LT",    "LT");
        langAliases.put("NLD",      "NL");
        langAliases.put("PENTJAB",  "ZH");
        langAliases.put("PL-PL",    "PL");
        langAliases.put("POL",      "PL");
        langAliases.put("PT-BR",    "PT");
        langAliases.put("RO-RO",    "RO");
        langAliases.put("RU, ENGL", "RU");
        langAliases.put("RU-RU",    "RU");
        langAliases.put("RU-UA",    "RU");
        langAliases.put("RUS",      "RU");
        langAliases.put("RUSSIAN",  "RU");
        langAliases.put("SPA",      "SP");
        langAliases.put("TR-TR",    "TR");
        langAliases.put("TURKMEN",  "TT");
        langAliases.put("UK",       "UA");
        langAliases.put("UK-UA",    "UA");
        langAliases.put("UKR",      "UA");
        langAliases.put("UKRAIN",   "UA");
        langAliases.put("UKRIAN",   "UA");
        langAliases.put("URKAIN",   "UA");
        langAliases.put("ZH-CN",    "ZH");
        langAliases.put("ZHO",      "ZH");
        langAliases.put("ZH_TW",    "ZH");
        langAliases.put("\u0411\u042a\u041b\u0413\u0410\u0420\u0421\u041a\u0418", "BG");
        langAliases.put("\u0420\u0423\u0421",      "RU");
        langAliases.put("\u0420\u0423\u0421\u0421\u041a\u0418\u0419",  "RU");
        langAliases.put("UND",      "*");
    }

    private BookDatabaseHelper              db = null;
    private long                            scanStartTime = 0;
    private boolean                         bulkMode = false;

    private SQLiteStatement                 insertFileStatement = null;
    private SQLiteStatement                 updateFileStatement = null;
    private final StringBuilder             addonBuffer = new StringBuilder();
    private SQLiteStatement                 insertBookStatement = null;

    private final BookEntry                 current = new BookEntry();
    private long                            lastId = -1;
    private long                            idCounter = 0;
    private int                             batchCount = 0;

    private HashMap<String, String>         normalizedNames = null;

    private void clearNameCache() {
        if (normalizedNames != null) {
            normalizedNames.clear();
            normalizedNames = null;
        }
    }

    public static String normalizeKey(String s) {
        normalizeBuffer.setLength(0);
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            if (CharClass.isLetter(ch)) {
                if (ch == 1025 || ch == 1105)
                    normalizeBuffer.append('\u0415');
                else
                    normalizeBuffer.append(Character.toUpperCase(ch));
            } else if (ch == ' ' || ch == 160
                    || ch == '\t' || ch == '.' || ch == ',' || ch == '=') {

                if (normalizeBuffer.length() > 0 && normalizeBuffer.charAt(normalizeBuffer.length() - 1) != ' ')
                    normalizeBuffer.append(' ');

            } else if (ch >= 32) {
                normalizeBuffer.append(ch);
            }
        }
        if (normalizeBuffer.length() > 0 && normalizeBuffer.charAt(normalizeBuffer.length() - 1) == ' ')
            normalizeBuffer.deleteCharAt(normalizeBuffer.length() - 1);

        return normalizeBuffer.toString();
    }

    public static HashMap<String, String> loadAliases() {
        File f = new File(mainApp.customDevice.assetsPath + "aliases.utf8.txt");

        if (f.exists() && f.canRead() && f.canWrite() && f.length() > 3) {

            int n;
            byte [] buffer = new byte[4096];
            int state = 0;
            char ch = 0;

            FileInputStream stream = null;
            try {
                stream = new FileInputStream(f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stream != null) {
                HashMap<String, String> aliases = new HashMap<>();

                StringBuilder keyText = new StringBuilder();
                StringBuilder valueText = new StringBuilder();
                keyText.setLength(0);
                valueText.setLength(0);

                int level = 0;

                while (true) {
                    try {
                        n = stream.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        n = 0;
                    }

                    if (n < 1) break;

                    if (n < buffer.length)
                        buffer[n++] = '\n';

                    for (int i = 0; i < n; ++i) {
                        char raw = (char) (buffer[i] & 0xff);

                        // UTF-8 decoding; state == 16 means a complete character is in ch
                        switch (state) {
                            case 0:
                                if ((raw & 0x80) != 0) {
                                    if ((raw & 0x20) == 0) {
                                        ch = (char) ((raw & 0x1f) << 6);
                                        state = 1;
                                    } else {
                                        ch = (char) ((raw & 0x1f) << 6);
                                        state = 2;
                                    }
                                } else {
                                    ch = raw;
                                    state = 16;
                                }
                                break;
                            case 1:
                                ch = (char) (ch + (raw & 0x3f));
                                state = 16;
                                break;
                            case 2:
                                ch = (char) (ch + (raw & 0x3f));
                                ch = (char) (ch << 6);
                                state++;
                                break;
                            case 3:
                                ch = (char) (ch + (raw & 0x3f));
                                state = 16;
                                break;
                        }

                        if (state == 16) {
                            if (ch == '=') {
                                if (keyText.length() > 0 && level == 0)
                                    level = 1;
                                else
                                    level = 2;
                            } else if (ch == '\n') {
                                if (level == 1 && keyText.length() > 0 && valueText.length() > 0) {
                                    String key = CharClass.toSearchUpper(keyText.toString().trim());
                                    String val = valueText.toString().trim();
                                    String old = aliases.put(key, val);
                                    if (old != null)
                                        Log.d("ALIASES DUBLE \"" + key + "\"", old + " > " + val);
                                }

                                keyText.setLength(0);
                                valueText.setLength(0);
                                level = 0;
                            } else if (ch == ' ' || ch == 160 || ch == '\t') {
                                if (level == 0) {
                                    if (keyText.length() > 0 && keyText.charAt(keyText.length() - 1) != ' ')
                                        keyText.append(' ');
                                } else if (level == 1) {
                                    if (valueText.length() > 0 && valueText.charAt(valueText.length() - 1) != ' ')
                                        valueText.append(' ');
                                }
                            } else if (ch >= 32 && ch != 65279) {
                                if (ch == '.' || ch == ',') {
                                    if (level == 0) {
                                        if (keyText.length() > 0) {
                                            if (keyText.charAt(keyText.length() - 1) != ' ')
                                                keyText.append(' ');
                                        }
                                    } else if (level == 1) {
                                        valueText.append('.');
                                    }
                                } else {
                                    if (level == 0) {
                                        if (ch == 1025 || ch == 1105)
                                            keyText.append('\u0415');
                                        else
                                            keyText.append(ch);
                                    } else if (level == 1)
                                        valueText.append(ch);
                                }
                            }

                            state = 0;
                        }
                    }
                }

                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return aliases;
            }
        }

        return null;
    }


    private void logScan(String message) {
        logScanMessage(message, false);
    }

    private void logScanMessage(String message, boolean syncFlush) {
        MainLog.logMessage("scanbase", message, syncFlush);
    }
    private void fillSortFields(BookAttributes in) {
        if (in.title.length() == 0)
            in.title = "*";

        if (in.title.contentEquals("*")) {
            in.titleUpper = in.title;
            in.firstKey = 42;
            in.id = 0;
        } else {
            in.titleUpper = CharClass.toSearchUpper(in.title);
            in.titleUpper = stripArticle(in.titleUpper);
            in.firstKey = CharClass.firstLetter(in.titleUpper);

            in.id = idCounter;

            idCounter = in.id + (1L << 32);
        }

        in.sortKey = CharClass.sortOrder((char) in.firstKey);
    }

    public static String stripArticle(String in) {
        if (in.startsWith("THE ")) {
            return in.substring(4) + ", THE " + '\u0002' + in;
        } else if (in.startsWith("A ")) {
            return in.substring(2) + ", A " + '\u0002' + in;
        } else if (in.startsWith("AN ")) {
            return in.substring(3) + ", AN " + '\u0002' + in;
        } else
            return in;
    }

    public void deactivateFilesByPrefix(String prefix) {
        SQLiteStatement sql = db.getWritableDb().compileStatement("UPDATE files SET act = 0 WHERE substr(name, 1, length(?1)) = ?1;");
        sql.clearBindings();
        sql.bindString(1, prefix);
        sql.executeUpdateDelete();
        sql.close();
    }

    public boolean close() {
        try {
            if (db != null) {
                try {
                    if (bulkMode) {
                        db.createBookIndexes();
                    }
                } finally {
                    db.closeWritableDb();
                    db.close();
                }
            }

            clearNameCache();
        } catch (Exception e) {
            e.printStackTrace();
            db = null;
            return false;
        }

        db = null;
        return true;
    }

    public void commitBatch()
    {
        if (db.getWritableDb().inTransaction()) {
            db.getWritableDb().setTransactionSuccessful();
            db.getWritableDb().endTransaction();
        }
    }

    public boolean upsertFile(BookFile in) {
        boolean insertFile;

        in.fileId = -1;

        Cursor c = db.getWritableDb().rawQuery("SELECT id, dt FROM files WHERE sz = ? AND name = ? ;",
                new String[] { Long.toString(in.size), in.path });

        insertFile = true;
        long dts = 0;
        while (c.moveToNext()) {
            in.fileId = c.getInt(0);

            dts = Math.abs(c.getLong(1) - in.date);

                // full match by date
            if (dts == 0) {
                insertFile = false;
                break;
            }
                // match by whole half-hours, for files older than 24 hours
            if (dts < 24L * 60L * 60L * 1000L) {
                if (System.currentTimeMillis() - in.date > 24L * 60L * 60L * 1000L) {
                    if (dts % (30L * 60L * 1000L) == 0) {
                        insertFile = false;
                        break;
                    }
                }
            }

        }
        c.close();

        if (insertFile) {
            if (insertFileStatement == null)
                insertFileStatement = db.getWritableDb().compileStatement("INSERT INTO files (name, sz, dt, act) values (?, ?, ?, 1);");

            insertFileStatement.clearBindings();
            insertFileStatement.bindString(1, in.path);
            insertFileStatement.bindLong(2, in.size);
            insertFileStatement.bindLong(3, in.date);
            in.fileId = (int) insertFileStatement.executeInsert();
        } else {
            if (updateFileStatement == null)
                updateFileStatement = db.getWritableDb().compileStatement("UPDATE files SET act = 1 WHERE id = ?;");

            updateFileStatement.clearBindings();
            updateFileStatement.bindLong(1, in.fileId);
            updateFileStatement.executeUpdateDelete();
        }

        return insertFile;
    }

    public boolean open(Context context, boolean forBulkScan) {
        boolean openStatus = true;

        try {
            scanStartTime = System.currentTimeMillis();

            String dbName = finit.getRealDatabaseName(context, "locallibraryx1.db");

            db = new BookDatabaseHelper(context, dbName);
            logScan("DB name is " + db.getDatabaseName());

            bulkMode = false;
            if (forBulkScan) {
                try {
                    SQLiteStatement statement = db.getWritableDb().compileStatement("SELECT count(*) FROM books;");
                    long count = statement.simpleQueryForLong();
                    statement.close();
                    if (count < 16 * 1024) {
                        bulkMode = true;
                        db.dropBookIndexes();
                    }
                    db.getWritableDb().setLockingEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            openStatus = false;
        }

        return openStatus;
    }

    public void initNameCache(boolean forceReload) {
        try {
            clearNameCache();

            if (forceReload)
                normalizedNames = loadAliases();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public byte [] loadStoreBlob() {
        byte[] ret = null;

        Cursor c = db.getWritableDb().rawQuery("SELECT v2 FROM data_store WHERE id = 1;", null);
        if (c.moveToNext())
            ret = c.getBlob(0);
        c.close();

        return ret;
    }

    public void beginBatch() {
        db.getWritableDb().beginTransaction();
    }

    public void syncBookActivity() {

        String mergeDataString = "UPDATE books SET act = (SELECT files.act FROM files WHERE (books.idfiles = files.id)) " +
                "WHERE EXISTS (SELECT * FROM files WHERE (books.idfiles = files.id));";

        SQLiteStatement mergeStatement = db.getWritableDb().compileStatement(mergeDataString);
        mergeStatement.executeUpdateDelete();
        mergeStatement.close();
    }

    public void insertBook(BookFile in) {
        current.fileRowId = in.fileId;

        if (lastId != current.fileRowId) {
            idCounter = lastId = current.fileRowId;
        }

        current.groupId = (idCounter += 1L << 32);

        current.filePath = in.getBookPath();

        if (finit.libraryOnlyOneBookInArchive) {
            int p = current.filePath.indexOf(1);

            if (p != -1) {
                current.filePath = current.filePath.substring(0, p);
            }
        }

        current.fileDate = in.date;
        current.fileSize = in.size;

        current.title.title = in.record.title.trim();
        fillSortFields(current.title);

        if (current.title.id == 0) {
            current.title.id = idCounter;
            idCounter = current.title.id + (1L << 32);
        }

        String lang;

        if (in.record.language == null || in.record.language.trim().length() <= 0) {
            lang = "*";

        } else {
            lang = CharClass.toSearchUpper(in.record.language).trim();
            String nlang = langAliases.get(lang);
            if (nlang != null) {
                lang = nlang;
            }
        }

        addonBuffer.setLength(0);

        if (in.record.keywords != null && in.record.keywords.trim().length() > 0)
            addonBuffer.append(CharClass.toSearchUpper(in.record.keywords).trim()).append(',').append(' ');

        long ganreForm = 0;

        if (in.record.genres != null) {
            for (int i = 0; i < in.record.genres.size(); i++) {
                String gen = in.record.genres.get(i);
                long mask = LibraryGenres.getGenreMask(gen);
                ganreForm |= mask;
                if (mask == 0)
                    ganreForm |= AlGenre.LGR_OTHER;
                addonBuffer.append(gen).append(',').append(' ');
            }
        }

        if (addonBuffer.length() < 1)
            addonBuffer.append('*');

        while (current.seriesCount < in.record.series.size()) {
            current.growSeries();
        }

        for (int i = 0; i < in.record.series.size(); i++) {
            current.series[i].title = in.record.series.get(i).name.trim();
            current.series[i].number = in.record.series.get(i).number;
            fillSortFields(current.series[i]);
        }

        while (current.authorCount < in.record.authors.size()) {
            current.growAuthors();
        }

        for (int i = 0; i < in.record.authors.size(); i++) {

            current.authors[i].title = in.record.authors.get(i).trim();

            if (normalizedNames != null) {
                String key = normalizeKey(current.authors[i].title).replace('\u0401', '\u0415');
                String val = normalizedNames.get(key);
                if (val != null) {
                    current.authors[i].title = val;
                } else {
                    normalizedNames.put(key, current.authors[i].title);
                }
            }
            fillSortFields(current.authors[i]);
        }

        for (int a = 0; a < in.record.authors.size(); a++) 
            for (int s = 0; s < in.record.series.size(); s++) {

                if (insertBookStatement == null) {

                    String libraryColumns = "act, idfiles, fileid, filename, filesz, filecrc, filedt, scandt, "
                            + "title, titleupper, titlefirst, titlesort, titleid, "
                            + "author, authorupper, authorfirst, authorsort, authorid, "
                            + "series, seriesupper, seriesnum, seriesfirst, seriessort, seriesid, "
                            + "addonupper, lang, date1, date2, ganresform";

                    String libraryMarks = "1, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?";

                    String libraryInsertString = "INSERT INTO books (" + libraryColumns + ") values (" + libraryMarks + ");";

                    insertBookStatement = db.getWritableDb().compileStatement(libraryInsertString);
                }

                insertBookStatement.clearBindings();
                insertBookStatement.bindLong(1, current.fileRowId);
                insertBookStatement.bindLong(2, current.groupId);
                insertBookStatement.bindString(3, current.filePath);
                insertBookStatement.bindLong(4, current.fileSize);
                insertBookStatement.bindString(5, in.record.crc);
                insertBookStatement.bindLong(6, current.fileDate);
                insertBookStatement.bindLong(7, scanStartTime);

                insertBookStatement.bindString(8, current.title.title);
                insertBookStatement.bindString(9, current.title.titleUpper);
                insertBookStatement.bindLong(10, current.title.firstKey);
                insertBookStatement.bindLong(11, current.title.sortKey);
                insertBookStatement.bindLong(12, current.title.id);
                current.title.id = 0;

                insertBookStatement.bindString(13, current.authors[a].title);
                insertBookStatement.bindString(14, current.authors[a].titleUpper);
                insertBookStatement.bindLong(15, current.authors[a].firstKey);
                insertBookStatement.bindLong(16, current.authors[a].sortKey);
                insertBookStatement.bindLong(17, current.authors[a].id);
                current.authors[a].id = 0;

                insertBookStatement.bindString(18, current.series[s].title);
                insertBookStatement.bindString(19, current.series[s].titleUpper);
                insertBookStatement.bindDouble(20, current.series[s].number);
                insertBookStatement.bindLong(21, current.series[s].firstKey);
                insertBookStatement.bindLong(22, current.series[s].sortKey);
                insertBookStatement.bindLong(23, current.series[s].id);
                current.series[s].id = 0;

                insertBookStatement.bindString(24, CharClass.toSearchUpper(addonBuffer.toString()));
                insertBookStatement.bindString(25, lang);
                insertBookStatement.bindString(26, "*");
                insertBookStatement.bindString(27, "*");

                insertBookStatement.bindLong(28, ganreForm);

                insertBookStatement.executeInsert();

                if (++batchCount > 4096) {
                    commitBatch();
                    beginBatch();
                    batchCount = 0;
                }

            }

    }

    public void saveStoreBlob(byte[] data) {
        SQLiteStatement statement = db.getWritableDb().compileStatement("UPDATE data_store SET v2 = ? WHERE id = 1;");

        statement.clearBindings();

        if (data != null) {
            statement.bindBlob(1, data);
        } else {
            statement.bindNull(1);
        }

        statement.executeUpdateDelete();
        statement.close();
    }
}
