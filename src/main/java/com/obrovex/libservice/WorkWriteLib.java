/*
 * Writes scanned book metadata into a local SQLite library database. A caller opens the database
 * with open and can load an author alias table with prepareForScan. For each scanned file,
 * getFileId finds or inserts its files row, and writeBook then inserts one books row per author
 * and series pair. clearFileActiveByPath marks files inactive, getFileId reactivates the ones seen
 * again, and updateAllActiveBooks copies each file's act flag onto its books. Compiled statements,
 * the reusable record buffer, the id counter and the batch count live in the instance until close,
 * while the static visualLibraryPresent flag, shared by all instances, decides whether
 * startTransaction opens a transaction.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obrovex.engbook.forpublic.BookFile;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class WorkWriteLib {
    /**
     * Scratch buffer for getAuthorUpperStr. Each call clears it first and copies its contents out
     * with toString before returning.
     */
    private static final StringBuilder upperBuffer = new StringBuilder();

    public static String TransactionSyncObj = new String();
    /**
     * Lock object guarding visualLibraryPresent in setVisualLibraryPresent and startTransaction.
     */
    private static String syncLock = new String();

    /**
     * When true, startTransaction opens no transaction, so each statement commits on its own.
     */
    private static boolean visualLibraryPresent = false;
    /**
     * Maps an upper-cased, trimmed language string to the short code stored in the lang column.
     * writeBook keeps strings that have no entry as they are.
     */
    private static HashMap<String, String> langCodes;
    static {
        langCodes = new HashMap<>();
        langCodes.put("BEL", "BE");
        langCodes.put("BG-BG", "BG");
        langCodes.put("BUL", "BG");
        langCodes.put("CHINESE", "CH");
        langCodes.put("DAN", "DA");
        langCodes.put("DE-DE", "DE");
        langCodes.put("DEU", "DE");
        langCodes.put("EN-GB", "EN");
        langCodes.put("EN-US", "EN");
        langCodes.put("ENG", "EN");
        langCodes.put("EPO", "EO");
        langCodes.put("ENGLISH", "EN");
        langCodes.put("FRA", "FR");
        langCodes.put("FRM", "FR");
        langCodes.put("FR-FR", "FR");
        langCodes.put("ITA", "IT");
        langCodes.put("LT-LT", "LT");
        langCodes.put("NLD", "NL");
        langCodes.put("PENTJAB", "ZH");
        langCodes.put("PL-PL", "PL");
        langCodes.put("POL", "PL");
        langCodes.put("PT-BR", "PT");
        langCodes.put("RO-RO", "RO");
        langCodes.put("RU, ENGL", "RU");
        langCodes.put("RU-RU", "RU");
        langCodes.put("RU-UA", "RU");
        langCodes.put("RUS", "RU");
        langCodes.put("RUSSIAN", "RU");
        langCodes.put("SPA", "SP");
        langCodes.put("TR-TR", "TR");
        langCodes.put("TURKMEN", "TT");
        langCodes.put("UK", "UA");
        langCodes.put("UK-UA", "UA");
        langCodes.put("UKR", "UA");
        langCodes.put("UKRAIN", "UA");
        langCodes.put("UKRIAN", "UA");
        langCodes.put("URKAIN", "UA");
        langCodes.put("ZH-CN", "ZH");
        langCodes.put("ZHO", "ZH");
        langCodes.put("ZH_TW", "ZH");

        langCodes.put("БЪЛГАРСКИ", "BG");
        langCodes.put("РУС", "RU");
        langCodes.put("РУССКИЙ", "RU");

        // "UND" maps to "*", the same value written when a book has no language at all.
        langCodes.put("UND", "*");
    }

    /**
     * Per-name data bound to the title, author or series columns of a books row, filled by
     * fillNameFields.
     */
    private static class NameEntry {
        String text;
        String upperText;
        int firstLetter;
        int sortLetter;
        long sortId;
        float seriesNum;
    }
    /**
     * Reusable per-book buffer, overwritten by each writeBook call. authorCount and seriesCount
     * are array capacities, not the number of entries in use.
     */
    private static class BookRecord {
        int fileId;
        long id;
        String path;
        String upperName;
        long size;
        long date;
        NameEntry[] authors;
        int authorCount;
        NameEntry[] series;
        int seriesCount;
        NameEntry title;

        /**
         * Doubles the capacity and replaces the array with fresh entries, so 32 slots become 64.
         * Old entries are dropped, and writeBook refills every slot it later reads.
         */
        void growAuthors() {
            authorCount <<= 1;
            NameEntry[] newAuthors = new NameEntry[authorCount];
            for (int i = 0; i < authorCount; i++) {
                newAuthors[i] = new NameEntry();
            }
            authors = newAuthors;
        }
        void growSeries() {
            seriesCount <<= 1;
            NameEntry[] newSeries = new NameEntry[seriesCount];
            for (int i = 0; i < seriesCount; i++) {
                newSeries[i] = new NameEntry();
            }
            series = newSeries;
        }
        /**
         * Both counts are still zero when the first arrays are made, so those arrays are empty.
         * Setting 16 and then growing leaves 32 fresh entries for authors and 32 for series.
         */
        public BookRecord() {
            authors = new NameEntry[authorCount];
            authorCount = 16;
            series = new NameEntry[seriesCount];
            seriesCount = 16;
            title = new NameEntry();

            growAuthors();
            growSeries();
        }
    }

    /**
     * Database helper created in open and released in close. Methods that use it need a successful
     * open first.
     */
    private WorkLibBase workBase = null;
    /**
     * Time open was called. It is bound as scandt on every books row written in this session.
     */
    private long startTime = 0;
    /**
     * Checked in close to decide whether to build the books index. open resets it to false.
     */
    private boolean needsIndexing = false;
    /**
     * Lazily compiled statements, reused across calls until close closes them.
     */
    private SQLiteStatement insertFileStmt = null;
    private SQLiteStatement updateFileStmt = null;
    /**
     * Scratch text holding the year and genres of one book.
     */
    private final StringBuilder genreText = new StringBuilder();
    private SQLiteStatement insertBookStmt = null;
    private final BookRecord bookRecord = new BookRecord();
    /**
     * File id whose books are being written. A change of id reseeds idCounter in writeBook.
     */
    private long lastFileId = -1;
    /**
     * Source of book ids and sort ids. The low bits hold the file id, and each new id adds 1 <<
     * 32.
     */
    private long idCounter = 0;
    /**
     * Rows inserted by writeBook since the last batch commit.
     */
    private int txCount = 0;
    /**
     * Maps a normalized author key to the display name. It is null when no alias file was loaded,
     * and writeBook then does no aliasing.
     */
    private HashMap <String, String> aliases = null;

    /**
     * Setting the map to null makes writeBook skip aliasing until prepareForScan loads a new one.
     */
    private void clearAliases() {
        if (aliases != null)
        {
            aliases.clear();
            aliases = null;
        }
    }

    private void logMessage(String message, boolean releaseOnly) {
        MainLog.logMessage("scanbase", message, releaseOnly);
    }

    private void logDebug(String message) {
        logMessage(message, false);
    }

    /**
     * Empty text becomes "*". A "*" entry gets '*' as its first letter and sortId 0. Any other
     * text is upper-cased by AlUnicode.toUpper, passed through removePrefix, and takes the current
     * idCounter as its sortId. For example, with idCounter at 7 + (1L << 32), a named entry gets
     * that sortId and the counter moves to 7 + (2L << 32).
     */
    private void fillNameFields(NameEntry entry) {
        if (entry.text.length() == 0) {
            entry.text = "*";
        }
        if (entry.text.contentEquals("*")) {
            entry.upperText = entry.text;
            entry.firstLetter = '*';
            entry.sortId = 0;
        } else {
            entry.upperText = AlUnicode.toUpper(entry.text);
            entry.upperText = removePrefix(entry.upperText);
            entry.firstLetter = AlUnicode.getFirstLetterForLibrary(entry.upperText);
            entry.sortId = idCounter;

            idCounter += (1L << 32);
        }
        // sortLetter is derived in both branches, so "*" entries get the sort letter of '*'.
        entry.sortLetter = AlUnicode.getFirstLetterForSortLibrary((char)entry.firstLetter);
    }

    /**
     * Turns an author name into an alias lookup key. Letters are upper-cased, with Ё and ё folded
     * to Е. Runs of spaces, no-break spaces, tabs, dots, commas and '=' collapse to one space, and
     * other control characters are dropped. For example, "Tolstoy, L.N." becomes "TOLSTOY L N". A
     * space is appended only after existing text, so leading separators add nothing.
     */
    public static String getAuthorUpperStr(String author)
    {
        upperBuffer.setLength(0);

        for (int i = 0; i < author.length(); i++) {
            char curChar = author.charAt(i);

            // The letter test is AlUnicode's, so characters it rejects fall through to the
            // branches below.
            if (AlUnicode.isLetter(curChar)) {
                    if (curChar ==  'Ё'|| curChar ==  'ё') upperBuffer.append('Е');
                    else {
                            upperBuffer.append(Character.toUpperCase(curChar));
                        }
            } else if (curChar == ' ' || curChar == '\u00A0' || curChar == '\t' || curChar == '.' || curChar == ',' || curChar == '=') {
                if (upperBuffer.length() > 0 && upperBuffer.charAt(upperBuffer.length() - 1) != ' ') {
                    upperBuffer.append(' ');
                }
            } else	if (curChar < 32) {
                continue;
            } else {
                upperBuffer.append(curChar);
            }
        }
        // There can be at most one trailing space, because separators never add two spaces in a
        // row.
        char len = (char)upperBuffer.length();
        if (len > 0) {
            len--;

            if (upperBuffer.charAt(len)  ==  ' ') {
                upperBuffer.deleteCharAt(len);
            }
        }

        return upperBuffer.toString();
    }

    /**
     * Reads an alias file of "name = replacement" lines, decoding UTF-8 by hand, and maps each
     * normalized, upper-cased name to its replacement. A null path selects the default file name,
     * resolved under mainApp.customDevice.assetsPath. It returns null when the file is missing,
     * not readable or writable, three bytes or shorter, or cannot be opened.
     */
    static public HashMap <String, String> loadAliase1(String path) {
        final int TAG_NONE = 0;
        final int TAG_NEXT = 16;

        final int CONV_NONE = 0;
        final int CONV_2 = 1;
        final int CONV_3 = 2;
        final int CONV_3_1 = 3;

        // Line states: collecting the key before '=', collecting the value after it, or ignoring a
        // malformed line until its newline.
        final int LINE_ORIG = 0;
        final int LINE_RESULT = 1;
        final int LINE_NONE = 2;

        final int BUFF_SZ = 4096;

        HashMap <String, String> result = null;
        int len;
        FileInputStream file = null;

        String fileName = path;
        if (fileName == null) {
            fileName = "aliases.utf8.txt";
        }
        File aliasFile = new File(mainApp.customDevice.assetsPath + fileName);

        if (aliasFile.exists() && aliasFile.canRead() && aliasFile.canWrite() && aliasFile.length() > 3) {
            try {
                file = new FileInputStream(aliasFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (file != null) {
                result = new HashMap<String, String>();

                // Decoder and line state live outside the read loop. A multi-byte character or a
                // line split across two 4096-byte reads therefore continues in the next chunk.
                byte[] buffer = new byte[BUFF_SZ];
                StringBuilder key = new StringBuilder();
                StringBuilder value = new StringBuilder();
                int curUtf = CONV_NONE;
                char curAcc = 0;
                int curLine = LINE_ORIG;
                key.setLength(0);
                value.setLength(0);

                while (true) {
                    try {
                        len = file.read(buffer);
                    } catch (IOException e) {
                        len = 0;
                        e.printStackTrace();
                    }

                    char curChar;

                    // A read error sets len to 0 and so ends reading like end of file.
                    if (len < 1) {
                        break;
                    }

                    // A short read has room for one more byte. Appending a newline flushes a final
                    // line that has none.
                    if (len < BUFF_SZ) {
                        buffer[len] = '\n';
                        len++;
                    }

                    for (int i = 0; i < len; i++) {
                        // Masking yields the unsigned byte value, 0 to 255.
                        curChar = (char)((char)buffer[i] & 0xff);


                        int curTag = TAG_NONE;

                        // A lead byte with the high bit set starts a 2-byte sequence when bit 0x20
                        // is clear and a 3-byte sequence otherwise. Continuation bytes add their
                        // low six bits, and curTag becomes TAG_NEXT only when the character is
                        // complete. For example, D0 96 gives (0x10 << 6) + 0x16 = 0x416, 'Ж', and
                        // E2 82 AC gives ((0x02 << 6) + 0x02) << 6 = 0x2080, plus 0x2C, which is
                        // 0x20AC.
                        switch (curUtf) {
                            case CONV_NONE:
                                if ((curChar & 0x80) != 0) {
                                    if ((curChar & 0x20) == 0) {
                                        curUtf = CONV_2;
                                        curAcc = (char) ((curChar & 0x1f) << 6);
                                    } else {
                                        curUtf = CONV_3;
                                        curAcc = (char) ((curChar & 0x1f) << 6);
                                    }
                                } else {
                                    curTag = TAG_NEXT;
                                    curAcc = curChar;
                                }
                                break;
                            case CONV_2:
                                curTag = TAG_NEXT;
                                curAcc += (curChar & 0x3f);
                                break;
                            case CONV_3:
                                curUtf = CONV_3_1;
                                curAcc += (curChar & 0x3f);
                                curAcc <<= 6;
                                break;
                            case CONV_3_1:
                                curTag = TAG_NEXT;
                                curAcc += (curChar & 0x3f);
                                break;
                        }

                        if (curTag == TAG_NEXT) {
                            // A second '=' on one line, or an '=' with no key before it, marks the
                            // line malformed.
                            if (curAcc ==  '=') {
                                if (key.length() > 0 && curLine == LINE_ORIG) {
                                    curLine = LINE_RESULT;
                                } else {
                                    curLine = LINE_NONE;  // битая запись
                                }
                            } else

                            if (curAcc ==  '\n') {
                                // On a newline the key is trimmed and upper-cased and the value
                                // trimmed. A repeated key is logged and the later value wins.
                                // Lines with no '=', or with an empty key or value, store nothing,
                                // and every newline resets the state.
                                if (curLine ==  LINE_RESULT) {
                                    if (key.length() > 0 && value.length() > 0) {
                                        String key1 = key.toString().trim();
                                        key1 = AlUnicode.toUpper(key1);
                                        String value1 = value.toString().trim();

                                        String old = result.put(key1, value1);
                                        if (old != null) {
                                            Log.d("ALIASES DUBLE " + '"' + key1 + '"', old + " > " + value1);
                                        }
                                    }
                                }

                                curLine = LINE_ORIG;
                                key.setLength(0);
                                value.setLength(0);
                            } else
                            if (curAcc ==  ' ' || curAcc ==  160 || curAcc ==  '\t') {
                                if (curLine ==  LINE_ORIG) {
                                    if (key.length() > 0) {
                                        char len1;
                                        len1 = (char)key.length();
                                        if (key.charAt(len1 - 1) != ' ') {
                                            key.append(' ');
                                        }
                                    }
                                } else if (curLine ==  LINE_RESULT) {
                                    if (value.length() > 0) {
                                        char len1;
                                        len1 = (char)value.length();
                                        if (value.charAt(len1 - 1) != ' ') {
                                            value.append(' ');
                                        }
                                    }
                                }
                            } else	if (curAcc < 32 || curAcc ==  0xfeff) {
                                // control characters and BOM are skipped
                            } else if (curAcc ==  '.' || curAcc ==  ',') {
                                if (curLine ==  LINE_ORIG) {
                                    if (key.length() > 0) {
                                        char len1;
                                        len1 = (char)key.length();
                                        if (key.charAt(len1 - 1) != ' ') {
                                            key.append(' ');
                                        }
                                    }
                                } else if (curLine ==  LINE_RESULT) {
                                    value.append('.');
                                }
                            } else {
                                if (curLine ==  LINE_ORIG) {
                                    // Ё is folded to Е only in the key, matching
                                    // getAuthorUpperStr.
                                    if (curAcc ==  'Ё' || curAcc ==  'ё') key.append('Е');
                                    else {
                                        key.append(curAcc);
                                    }
                                } else if (curLine ==  LINE_RESULT) {
                                    value.append(curAcc);
                                }
                            }

                            // The decoder resets after each complete character so the next byte is
                            // read as a lead byte.
                            curUtf = CONV_NONE;
                        }
                    }
                }

                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * When the upper-case text starts with "THE ", "A " or "AN ", the article moves to the end,
     * followed by control character 2 and the full text. Otherwise the text is returned unchanged.
     * For example, "THE HOBBIT" becomes "HOBBIT, THE " + '\2' + "THE HOBBIT". Matching is
     * case-sensitive, so it expects upper-case input.
     */
    public static String removePrefix(String string) {
        if (string.startsWith("THE ")) {
            return string.substring(4) + ", THE " + '\2' + string;
        } else if (string.startsWith("A ")) {
            return string.substring(2) + ", A " + '\2' + string;
        } else if (string.startsWith("AN ")) {
            return string.substring(3) + ", AN " + '\2' + string;
        } else {
            return string;
        }
    }

    /**
     * Taking syncLock keeps a change from interleaving with the check in startTransaction.
     */
    public static void setVisualLibraryPresent(boolean value) {
        synchronized (syncLock) {
            Log.e("disLibTransact", Boolean.toString(value));
            visualLibraryPresent = value;
        }
    }


    public void clearFileActiveByPath(String path) {
        // Marks every file whose name starts with path, compared exactly, inactive. Files met
        // again in getFileId are set back to 1.
        SQLiteStatement stmt = workBase.getWDB().compileStatement("UPDATE files SET act = 0 WHERE substr(name, 1, length(?1)) = ?1;");
        // An empty path matches every row, because substr with length 0 yields an empty string.
        stmt.clearBindings();
        stmt.bindString(1, path);
        stmt.executeUpdateDelete();
        stmt.close();
    }

    /**
     * Builds the books index when needsIndexing is set, then closes the compiled statements and
     * the database and drops the aliases. An exception is printed and skips the rest of that
     * block, yet the fields are still nulled and true is returned in every case.
     */
    public boolean close() {
        try {
            if (workBase != null) {
                if (needsIndexing) {
                    workBase.addBooksIndex();
                }

                if (insertFileStmt != null) insertFileStmt.close();
                if (updateFileStmt != null) updateFileStmt.close();
                if (insertBookStmt != null) insertBookStmt.close();
                workBase.closeWDB();
                workBase.close();
            }

            clearAliases();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These fields are nulled in every case, so after another open the statements are compiled
        // again on the new database.
        workBase = null;
        insertFileStmt = null;
        updateFileStmt = null;
        insertBookStmt = null;
        return true;
    }

    /**
     * Creates the database helper for the resolved name of locallibraryx1.db and records
     * startTime. It returns false if any step throws.
     */
    public boolean open(Context cx, boolean armOffline) {

		try 
		{
            final String DB_NAME = "locallibraryx1.db";

            startTime = System.currentTimeMillis();
            workBase = new WorkLibBase(cx, finit.getRealDatabaseName(cx, DB_NAME));

            logDebug("DB name is " + workBase.getDatabaseName());

            needsIndexing = false;
		} catch (Exception e)	{
			e.printStackTrace();
	        return false;
		}

        return true;
    }

    /**
     * Drops any earlier aliases and, when asked, loads the default alias file. If that file is
     * absent, aliases stays null and writeBook does no aliasing.
     */
    public void prepareForScan(boolean prepareAliases) {
        try {
            clearAliases();
            if (prepareAliases) {
                aliases = loadAliase1(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a non-exclusive transaction unless visualLibraryPresent is set. The check is made
     * under syncLock.
     */
    public void startTransaction() {
        synchronized (syncLock) {
            if (!visualLibraryPresent) {
                workBase.getWDB().beginTransactionNonExclusive();
            }
        }
    }

    /**
     * Commits only when a transaction is open, so the call is harmless after startTransaction
     * skipped one. The finally block ends the transaction even if marking it successful throws.
     */
    public void endTransaction() {
        if (workBase.getWDB().inTransaction()) {
            try {
                workBase.getWDB().setTransactionSuccessful();
            } finally {
                workBase.getWDB().endTransaction();
            }
        }
    }

    /**
     * The EXISTS clause limits the update to books whose files row still exists. Without it, the
     * subquery would set act to NULL on orphan books.
     */
    public void updateAllActiveBooks() {
        SQLiteStatement stmt = workBase.getWDB()
                .compileStatement("UPDATE books SET act = (SELECT files.act FROM files WHERE (books.idfiles = files.id)) WHERE EXISTS (SELECT * FROM files WHERE (books.idfiles = files.id));");
        stmt.executeUpdateDelete();
        stmt.close();
    }

    /**
     * Looks up a files row with the same size and exact path, then decides by date whether it is
     * the same file. It sets input.fileId and returns true when a new row was inserted, or false
     * when an existing row was reactivated.
     */
    public boolean getFileId(BookFile input) {
        Cursor cur = workBase.getWDB().rawQuery("SELECT id, dt FROM files WHERE sz = ? AND name = ? ;",
                new String[]{Long.toString(input.size), input.path});
        boolean insertNeeded = true;
        input.fileId = -1;

        while (cur.moveToNext()) {
            // Each row's id is stored even when the row is rejected, and a later insert overwrites
            // it.
            input.fileId = cur.getInt(0);

            long dt = cur.getLong(1);
            long diff = Math.abs(dt - input.date);

            if (diff == 0) {
                insertNeeded = false;
                break;
            }

            // A near match counts when the dates are under a day apart, differ by a whole number
            // of half-hours, and the file is dated more than a day before now. For example, a diff
            // of 3 600 000 is below 86 400 000 and 3 600 000 % 1 800 000 == 0, so the row is
            // reused, but a diff of 60 000 is not.
            if (diff < 24 * 60 * 60 * 1000) {
                if (System.currentTimeMillis() - input.date > 24 * 60 * 60 * 1000) {
                    if (diff % (30 * 60 * 1000) == 0) {
                        insertNeeded = false;
                        break;
                    }
                }
            }
        }
        cur.close();

        if (insertNeeded) {
            if (insertFileStmt == null) {
                insertFileStmt = workBase.getWDB().compileStatement("INSERT INTO files (name, sz, dt, act) values (?, ?, ?, 1);");
            }
            insertFileStmt.clearBindings();
            insertFileStmt.bindString(1, input.path);
            insertFileStmt.bindLong(2, input.size);
            insertFileStmt.bindLong(3, input.date);
            // The returned rowid is narrowed to int.
            input.fileId = (int)insertFileStmt.executeInsert();
        } else {
            if (updateFileStmt == null) {
                updateFileStmt = workBase.getWDB().compileStatement("UPDATE files SET act = 1 WHERE id = ?;");
            }
            updateFileStmt.clearBindings();
            updateFileStmt.bindLong(1, input.fileId);
            updateFileStmt.executeUpdateDelete();
        }
        return insertNeeded;
    }

    /**
     * Fills the shared bookRecord from input and inserts one books row per author and series pair.
     * A record with 2 authors and 3 series writes 6 rows, and one with no authors or no series
     * writes none. input.fileId must already be set, normally by getFileId.
     */
    public void writeBook(BookFile input) {
        bookRecord.fileId = input.fileId;
        // A new file reseeds idCounter with its id, so each id for that file keeps the file id in
        // its low 32 bits and a running count above. For example, fileId 7 gives its first book
        // the id 7 + (1L << 32).
        if (lastFileId != bookRecord.fileId) {
            lastFileId = bookRecord.fileId;
            idCounter = lastFileId;
        }

        idCounter += (1L << 32);
        bookRecord.id = idCounter;

        bookRecord.path = input.getBookPath();
        int lastSlash = bookRecord.path.lastIndexOf('/');
        // The name after the last '/' is taken before the truncation below. With no '/',
        // lastIndexOf gives -1 and the whole path is used.
        bookRecord.upperName = AlUnicode.toUpper(bookRecord.path.substring(lastSlash + 1));

        if (finit.libraryOnlyOneBookInArchive) {
            // Cuts the path at the first character with code 1, when there is one.
            int sepIndex = bookRecord.path.indexOf(1);

            if (sepIndex != -1) {
                bookRecord.path = bookRecord.path.substring(0, sepIndex);
            }
        }

        bookRecord.date = input.date;
        bookRecord.size = input.size;
        bookRecord.title.text = input.record.title.trim();
        fillNameFields(bookRecord.title);

        // For a named title, fillNameFields already took the current idCounter, which equals
        // bookRecord.id. For "*", this branch assigns that same value, so the title sortId equals
        // the book id in both cases.
        if (bookRecord.title.sortId == 0) {
            bookRecord.title.sortId = idCounter;
            idCounter += (1L << 32);
        }

        genreText.setLength(0);
        String lang = "*";

        // The language is upper-cased, trimmed and replaced by its langCodes entry if there is
        // one. A missing or blank language stays "*".
        if (input.record.language != null && input.record.language.trim().length() > 0) {
            lang = AlUnicode.toUpper(input.record.language).trim();
            String langCode = langCodes.get(lang);
            if (langCode != null) {
                lang = langCode;
            }
        }

        // The year comes first, then each genre, each followed by ", ". For example, "1999" with
        // "sf" and "humor" gives "1999, sf, humor, ", which is upper-cased at bind.
        if (input.record.year != null && input.record.year.trim().length() > 0) {
            String year = AlUnicode.toUpper(input.record.year).trim();
            genreText.append(year).append(',').append(' ');
        }

        // ganre is the OR of each genre's simple mask, and any genre whose mask is 0 adds
        // LGR_OTHER.
        long ganre = 0;
        if (input.record.genres != null) {
            for (int i = 0; i < input.record.genres.size(); i++) {
                String genreName = input.record.genres.get(i);

                long genreMask = AlGenre.getSimpleGanre(genreName);
                ganre |= genreMask;

                if (genreMask == 0) {
                    ganre |= AlGenre.LGR_OTHER;
                }

                genreText.append(genreName).append(',').append(' ');
            }
        }
        if (genreText.length() < 1) {
            genreText.append('*');
        }

        // Capacity doubles until it covers the list. For example, 40 series on 32 slots grow once,
        // to 64.
        while (bookRecord.seriesCount < input.record.series.size()) {
            bookRecord.growSeries();
        }

        for (int i = 0; i < input.record.series.size(); i++) {
            bookRecord.series[i].text = input.record.series.get(i).name.trim();
            bookRecord.series[i].seriesNum = input.record.series.get(i).number;
            fillNameFields(bookRecord.series[i]);
        }

        while (bookRecord.authorCount < input.record.authors.size()) {
            bookRecord.growAuthors();
        }

        for (int i = 0; i < input.record.authors.size(); i++) {
            bookRecord.authors[i].text = input.record.authors.get(i).trim();

            // The key is normalized the same way as keys in the alias file, and a hit replaces the
            // name. A miss stores the key with this spelling, so later authors with the same key
            // take the first spelling seen in the scan. After "Tolstoy, L.N.", for example,
            // "Tolstoy L N" gets the key "TOLSTOY L N" and is written as "Tolstoy, L.N.".
            if (aliases != null) {
                String key = getAuthorUpperStr(bookRecord.authors[i].text);
                // Folds any Ё that getAuthorUpperStr kept unchanged, as happens when
                // AlUnicode.isLetter does not count it as a letter.
                key = key.replace('Ё', 'Е');
                final String alias = aliases.get(key);
                bookRecord.authors[i].text = (alias != null) ? alias : bookRecord.authors[i].text;
                if (alias == null) {
                    aliases.put(key, bookRecord.authors[i].text);
                }
            }
            fillNameFields(bookRecord.authors[i]);
        }

        for (int a = 0; a < input.record.authors.size(); a++) {
            for (int s = 0; s < input.record.series.size(); s++) {

                // Compiled on the first insert and reused afterwards. act is fixed at 1, and the
                // 30 placeholders follow the column order.
                if (insertBookStmt == null) {
                    insertBookStmt = workBase.getWDB().compileStatement("INSERT INTO books (act, idfiles, fileid, filename, " +
                            "filesz, filecrc, filedt, scandt, title, titleupper, titlefirst, titlesort, titleid, " +
                            "author, authorupper, authorfirst, authorsort, authorid, " +
                            "series, seriesupper, seriesnum, seriesfirst, seriessort, seriesid, addonupper," +
                            " lang, date1, date2, ganresform, param5, param6)" +
                            " values (1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                }
                insertBookStmt.clearBindings();
                insertBookStmt.bindLong(1, bookRecord.fileId);
                insertBookStmt.bindLong(2, bookRecord.id);
                insertBookStmt.bindString(3, bookRecord.path);
                insertBookStmt.bindLong(4, bookRecord.size);
                insertBookStmt.bindString(5, input.record.crc);
                insertBookStmt.bindLong(6, bookRecord.date);
                insertBookStmt.bindLong(7, startTime);

                insertBookStmt.bindString(8, bookRecord.title.text);
                insertBookStmt.bindString(9, bookRecord.title.upperText);
                insertBookStmt.bindLong(10, bookRecord.title.firstLetter);
                insertBookStmt.bindLong(11, bookRecord.title.sortLetter);
                insertBookStmt.bindLong(12, bookRecord.title.sortId);
                // Each sortId is zeroed after its first bind, so a title, author or series id
                // appears only in the first row that uses it and later rows carry 0. With 2
                // authors and 2 series, the title id sits only in row (a0,s0), a1's id in (a1,s0)
                // and s1's id in (a0,s1).
                bookRecord.title.sortId = 0;

                insertBookStmt.bindString(13, bookRecord.authors[a].text);
                insertBookStmt.bindString(14, bookRecord.authors[a].upperText);
                insertBookStmt.bindLong(15, bookRecord.authors[a].firstLetter);
                insertBookStmt.bindLong(16, bookRecord.authors[a].sortLetter);
                insertBookStmt.bindLong(17, bookRecord.authors[a].sortId);
                bookRecord.authors[a].sortId = 0;

                insertBookStmt.bindString(18, bookRecord.series[s].text);
                insertBookStmt.bindString(19, bookRecord.series[s].upperText);
                insertBookStmt.bindDouble(20, bookRecord.series[s].seriesNum);

                insertBookStmt.bindLong(21, bookRecord.series[s].firstLetter);
                insertBookStmt.bindLong(22, bookRecord.series[s].sortLetter);
                insertBookStmt.bindLong(23, bookRecord.series[s].sortId);
                bookRecord.series[s].sortId = 0;


                // addonupper receives the upper-cased year and genre list.
                insertBookStmt.bindString(24, AlUnicode.toUpper(genreText.toString()));

                insertBookStmt.bindString(25, lang);
                // date1 is always "*", and date2 receives the upper-cased file name.
                insertBookStmt.bindString(26, "*");

                insertBookStmt.bindString(27, bookRecord.upperName);
                insertBookStmt.bindLong(28, ganre);
                if (input.record.formatName != null) {
                    insertBookStmt.bindString(29, input.record.formatName);
                } else {
                    insertBookStmt.bindString(29, "*");
                }

                // param6 receives the folder, which isFoldersAvailable checks for.
                insertBookStmt.bindString(30, input.getFolder() );


                insertBookStmt.executeInsert();

                // After 1025 inserted rows, the open transaction is committed and a new one
                // started. The count carries across writeBook calls.
                if (++txCount > 1024) {
                    endTransaction();
                    startTransaction();
                    txCount = 0;
                }
            }
        }
    }

    /**
     * Returns true when no active books row has a null param6, which includes the case of no
     * active rows at all. LIMIT 1 stops the query at the first such row.
     */
    public boolean isFoldersAvailable() {
        Cursor cur = workBase.getWDB().rawQuery("SELECT param6 FROM books WHERE (act != 0) and (param6 is null) LIMIT 1", null);
        int cnt = cur.getCount();

        cur.close();
        return cnt == 0;
    }

}
