/*
 * Builds SQL queries over the books table of the local library database and turns the cursor rows
 * into FileListItem entries for browsing lists, or into counts. Most query methods work the same
 * way. They size a String[] of bind arguments from countFilterArgs plus their own fixed slots, and
 * fill it in the exact order the ? placeholders appear: first letter, language, group key, then
 * the LIKE pairs from fillSearchArgs. Genre masks and scan dates are written into the SQL as
 * numbers, while search text and keys go through bound arguments. openDatabase must succeed before
 * any query, and closeDatabase clears the helper again. sb and sbNorm are shared buffers, so two
 * calls running at once would mix their SQL.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;

import com.obrovex.text.CharClass;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LibraryDb {
    /**
     * Null until openDatabase succeeds and null again after closeDatabase. Every query method
     * dereferences it without a check, so calling one while the database is closed throws a
     * NullPointerException.
     */
    private BookDatabaseHelper dbHelper = null;
    /**
     * Holds the text "65535". When libraryCyrillicFirst is off it is appended as "& 65535" to the
     * sort columns, so only their low 16 bits take part in ordering. For example, sort values
     * 65601 and 65 both become 65, and the upper-cased name column that follows decides their
     * order.
     */
    private final String sortMask = Integer.toString(0xffff);
    /**
     * Shared SQL buffer. Each query method calls setLength(0) before appending, because text left
     * from the previous query would otherwise end up in front of the new one.
     */
    private final StringBuilder sb = new StringBuilder();
    /**
     * Scratch buffer used only by normSearch. Its content is returned through toString, so the
     * next call can clear and reuse it.
     */
    private final StringBuilder sbNorm = new StringBuilder();

    public LibraryDb() {
    }

    private void log(String val) {
        logMessage(val, false);
    }
    /**
     * The ui flag is passed on to MainLog unchanged. log, the only caller here, passes false.
     */
    private void logMessage(String val, boolean ui) {
        MainLog.logMessage("readscanbase", val, ui);
    }

    /**
     * Builds the genre clause. Every bit in used must be set in ganresform and every bit in
     * pastnot must be clear. With used=5 and pastnot=2 the clause is "(ganresform & 5) = 5 AND
     * (ganresform & 2) = 0": 13 matches it, and 7 fails the second test. When both masks are 0 it
     * returns null and no clause is added. The masks are concatenated as decimal numbers, so they
     * take no bind slot.
     */
    private String buildGenreFilter(long used, long pastnot) {
        if (used != 0 && pastnot != 0) {
            return " AND ((ganresform & " + used + ") = " + used + ")  AND ((ganresform & " + pastnot + ") = 0) ";
        } else if (used != 0) {
            return " AND ((ganresform & " + used + ") = " + used + ") ";
        } else if (pastnot != 0) {
            return " AND ((ganresform & " + pastnot + ") = 0) ";
        }
        return null;
    }
    /**
     * Writes lang into args[added] as a side effect and returns a clause with one placeholder. The
     * caller must advance its own index when the result is non-null. It returns null without
     * touching args when either args or lang is null.
     */
    private String buildLangFilter(String[] args, int added, String lang) {
        if (args != null && lang != null) {
            args[added] = lang;
            return " AND (lang = ?) ";
        }
        return null;
    }
    /**
     * A scanDate of 0 means no filter. Any other value is written into the SQL as a literal, so it
     * takes no slot in args.
     */
    private String buildScanDateFilter(long scanDate) {
        if (scanDate != 0)
            return " AND (scandt = " + scanDate + ") ";
        else
            return null;
    }
    /**
     * Fills two LIKE patterns, "%" plus the upper-cased search text plus "%", for each non-null
     * search string at levels 0 through us.level, starting at pos. Returns the next free index. It
     * must fill exactly the slots that countFilterArgs counted for those strings.
     */
    private int fillSearchArgs(String[] args, LibraryState us, int pos) {
        // A null args array means the caller counted no slots. When countFilterArgs is part of
        // that count, it also means no search strings exist at levels 0 through level.
        if (args != null) {
            for (int i = 0; i <= us.level; i++)
                if (us.arrSearchStr[i] != null) {
                    args[pos++] = "%" + CharClass.toSearchUpper(us.arrSearchStr[i]) + "%";
                    // The second copy binds the addonupper half of each "(x LIKE ?) OR (addonupper
                    // LIKE ?)" pair. For example, with level 1, arrSearchStr[0]="ab" and
                    // arrSearchStr[1]=null, a call with pos 1 sets args[1] and args[2] to "%" +
                    // toSearchUpper("ab") + "%" and returns 3.
                    args[pos++] = "%" + CharClass.toSearchUpper(us.arrSearchStr[i]) + "%";
                }
        }
        return pos;
    }
    /**
     * Counts one slot for a non-null language plus two per non-null search string at levels 0
     * through us.level. For example, lang "en" at level 2 with strings at indices 0 and 2 gives
     * 1+2+2=5. Fixed slots such as the first letter or a group key are added by the callers.
     */
    private int countFilterArgs(LibraryState us, String lang) {
        int r = (lang != null)?1:0;

        for (int i = 0; i <= us.level; i++)
            if (us.arrSearchStr[i] != null) {
                r+=2;
            }

        return r;
    }
    // Upper-cases letters (folding Ё/ё to Е), turns separators into single spaces and drops control chars
    private String normSearch(String s) {

        // The buffer is shared, so it is cleared first. Only toString's result leaves the method.
        sbNorm.setLength(0);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (CharClass.isLetter(c)) {
                if (c == 0x0401 || c == 0x0451)
                    sbNorm.append((char) 0x0415);
                else
                    sbNorm.append(Character.toUpperCase(c));
            } else if (c == ' ' || c == 0xa0 || c == '\t' || c == '.' || c == ',' || c == '=') {
                // A space is added only when the buffer is non-empty and its last char is not
                // already a space. This drops leading separators and collapses runs such as ",,"
                // into one space.
                if (sbNorm.length() > 0 && sbNorm.charAt(sbNorm.length() - 1) != ' ')
                    sbNorm.append(' ');
            } else if (c >= ' ')
                sbNorm.append(c);
        }

        // At most one trailing space can remain, because of the collapsing above. For example, if
        // CharClass.isLetter accepts a, b and c, then "a.b,,c " becomes "A B C": '.' and the first
        // ',' each add a space, the second ',' adds nothing, and the final space is removed here.
        if (sbNorm.length() > 0 && sbNorm.charAt(sbNorm.length() - 1) == ' ')
            sbNorm.deleteCharAt(sbNorm.length() - 1);

        return sbNorm.toString();
    }

    /**
     * Lists the series of one author as items whose fileSize is the number of distinct files in
     * that series. Bind order is the first letter (unless it is 0), the language, the author key
     * arrSelectStr[2], then the search pairs. This is the same order in which their placeholders
     * are appended to the SQL.
     */
    public boolean listSeriesByAuthor(
            LibraryState us,
            ArrayList<FileListItem> list,
            boolean gotoauthor,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate
    ) {

        boolean noFirstLetter = us.firstLetter == 0;
        // One slot is always needed for the author key. A second one is needed when a first letter
        // narrows the authors.
        int argCount = (noFirstLetter)?1:2;
        argCount += countFilterArgs(us, lang);

        // argCount is at least 1 here, so args is never null in this method.
        String[] args = ((argCount != 0) ? new String[argCount] : null);
        int added = 0;

        if (!noFirstLetter) {
            // The first letter is bound as the decimal text of its numeric code and compared with
            // the authorfirst column.
            args[added++] = Long.toString(us.firstLetter);
        }
        String scanDateFilter = buildScanDateFilter(scanDate);
        // The language slot comes right after the first letter. The scandt clause between them in
        // the SQL is a literal, so it takes no slot.
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);
        // The author key fills the placeholder of "authorupper = ?". That clause is appended after
        // the language and genre clauses, so this slot must follow the language.
        args[added++] = us.arrSelectStr[2];
        // The search pairs go last because searchFilter is appended last.
        added = fillSearchArgs(args, us, added);

        String searchFilter = null;

        // Indices 0–2 match author text and 3–4 match series text, each adding one placeholder
        // pair. The number of pairs here must equal the number fillSearchArgs placed for indices 0
        // through us.level.
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[2] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        if (us.arrSearchStr[3] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[4] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);

        sb.append("SELECT seriesupper, count(distinct(filename)), series FROM books " +
                " WHERE (act != 0) ");

        // Without gotoauthor, rows whose seriesfirst is 42 are excluded. listSeriesOfBook uses the
        // same test.
        if (!gotoauthor) sb.append(" AND (seriesfirst != 42) ");

        if (!noFirstLetter) sb.append(" AND (authorfirst = ?) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        sb.append(" AND (authorupper = ? ) ");
        if (searchFilter != null) sb.append(searchFilter);

        // Orders by the raw seriessort value when libraryCyrillicFirst is on, otherwise by its low
        // 16 bits. seriesupper breaks ties in both cases.
        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
        else
            sb.append("GROUP BY seriesupper ORDER BY seriessort & ").append(sortMask).append(", seriesupper;");
        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {

            FileListItem it = new FileListItem();
            it.type = 0;
            // fullPath keeps the seriesupper value. listBooksBySeries later compares this form
            // with seriesupper = ? using arrSelectStr[4], while the displayed title is the
            // original series text.
            it.fullPath = c.getString(0);

            it.titleLow = it.title = c.getString(2);
            // Column 1 is count(distinct(filename)) for the series group.
            it.fileSize = c.getInt(1);
            list.add(it);
        }
        c.close();

        return true;
    }
    /**
     * Lists the books of one series by one author. Bind order: first letter (unless 0), language,
     * author key arrSelectStr[2], series key arrSelectStr[4], then the search pairs. argCount starts
     * at 3 and drops to 2 when no first letter is set.
     */
    public boolean listBooksBySeries(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate
    ) {
        boolean noFirstLetter = us.firstLetter == 0;
        int argCount = 3;
        if (noFirstLetter) argCount--;
        argCount += countFilterArgs(us, lang);

        String[] args = (argCount != 0) ? new String[argCount] : null;

        int added = 0;

        if (!noFirstLetter) {
            args[added++] = Long.toString(us.firstLetter);
        }
        String scanDateFilter = buildScanDateFilter(scanDate);

        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;

        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        // The author key, then the series key, fill the two placeholders of "authorupper = ? AND
        // seriesupper = ?", which follow the language clause in the SQL.
        args[added++] = us.arrSelectStr[2];
        args[added++] = us.arrSelectStr[4];
        added = fillSearchArgs(args, us, added);

        String searchFilter = null;

        // Indices 0–2 search authors, 3–4 series, and 5 titles, matching the deeper level this
        // list sits at.
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[2] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        if (us.arrSearchStr[3] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[4] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[5] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);

        sb.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books " +
                " WHERE (act != 0) ");
        if (!noFirstLetter) sb.append("AND (authorfirst = ?) ");
        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        sb.append(" AND (authorupper = ?) AND (seriesupper = ?) ");

        if (searchFilter != null) sb.append(searchFilter);

        // Books come in series-number order first, then by title sort value, upper-cased title and
        // file time.
        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("GROUP BY fileid ORDER BY seriesnum, titlesort, titleupper, filedt;");
        else
            sb.append("GROUP BY fileid ORDER BY seriesnum, titlesort & ").append(sortMask).append(", titleupper, filedt;");
        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {

            FileListItem it = new FileListItem();
            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            // Formats the series number with one decimal using Locale.US, so the separator is a
            // dot whatever the device locale. For example, 3 becomes "#3.0" and 2.5 becomes
            // "#2.5". A negative number gives "#- ".
            float seriesNumber = c.getFloat(4);
            if (seriesNumber >= 0) {
                it.seriesNum = "#" + String.format(Locale.US, "%.1f", seriesNumber);
            } else {
                it.seriesNum = "#- ";
            }

            it.ganres = c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);

            list.add(it);
        }
        c.close();

        return true;
    }
    /**
     * Lists the series that one book belongs to. The key at arrSelectStr[level - 1] is bound
     * against fileid, so us.level must be at least 1. Rows with seriesfirst 42 are left out.
     */
    public boolean listSeriesOfBook(LibraryState us, ArrayList<FileListItem> list) {
        String arg = us.arrSelectStr[(us.level - 1)];

        String[] args = new String[]{arg};

        sb.setLength(0);
        sb.append("SELECT seriesupper, series FROM books WHERE (act != 0) " +
                "AND (seriesfirst != 42) " +
                "AND (fileid = ?) ");

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append(" GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
        else
            sb.append(" GROUP BY seriesupper ORDER BY seriessort & ").append(sortMask).append(", seriesupper;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        while (c.moveToNext()) {
            FileListItem it = new FileListItem();

            it.type = 0;
            it.fullPath = c.getString(0);

            it.titleLow = it.title = c.getString(1);
            // Each item gets the constant 2 as fileSize rather than a count. listAuthorsOfBook
            // sets 1 in the same place.
            it.fileSize = 2;

            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Creates the helper for the name resolved by finit.getRealDatabaseName and logs it. It then
     * turns off locking on the readable database through a deprecated call.
     */
    public boolean openDatabase(Context context) {

        try {
            dbHelper = new BookDatabaseHelper(context, finit.getRealDatabaseName(context, "locallibraryx1.db"));
            log("DB name is " + dbHelper.getDatabaseName());
            //noinspection deprecation
            dbHelper.getReadableDb().setLockingEnabled(false);
        } catch (Exception e) {
            // Any exception here returns false. If it happened after the helper was constructed,
            // dbHelper keeps that helper.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lists each language with the number of distinct fileid values. Only the scan date and genre
     * filters apply, and both are literals, so the query has no bind arguments.
     */
    public boolean listLanguages(
            ArrayList<FileListItem> list,
            long ganresused,
            long ganrespastnot,
            long scanDate
            ) {

        String genreFilter=buildGenreFilter(ganresused, ganrespastnot);
        String scanDateFilter = buildScanDateFilter(scanDate);

        sb.setLength(0);

        sb.append("SELECT lang, count(distinct(fileid)) FROM books WHERE (act != 0) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (genreFilter != null) sb.append(genreFilter);

        sb.append("GROUP BY lang ORDER BY lang ASC;");
        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), null);

        while (c.moveToNext()) {
            FileListItem it = new FileListItem();

            it.type = 0;

            // The language value is both the key in fullPath and the displayed title.
            it.fullPath = it.title = c.getString(0);
            it.titleLow = it.title;

            it.fileSize = c.getLong(1);
            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Returns up to 100 books with the highest id first, skipping rows with titleid 0. Each item
     * carries its author in descriptUp and its series text in seriesNum. The return value is 0 in
     * every case.
     */
    @SuppressWarnings("UnusedReturnValue")
    public int listRecentBooks(ArrayList<FileListItem> list) {
        sb.setLength(0);

        sb.append("SELECT filename, title, filesz, filedt, author, ganresform, lang, fileid, series, seriesnum ")
                .append("FROM books WHERE (act != 0) AND (titleid != 0) " +
                        "ORDER BY id DESC LIMIT 100 ;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), null);

        while (c.moveToNext()) {

            FileListItem it = new FileListItem();
            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            it.ganres = c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);
            float seriesNumber = c.getFloat(9);
            if (seriesNumber >= 0) {
                // A non-negative series number is prefixed to the series name. For example, 2 with
                // "Name" gives "2.0 • Name", where U+2022 is a bullet. Otherwise only the name is
                // kept.
                it.seriesNum = String.format(Locale.US, "%.1f \u2022 ", seriesNumber) + c.getString(8);
            } else {
                it.seriesNum = c.getString(8);
            }

            it.descriptUp = c.getString(4);

            list.add(it);
        }
        c.close();

        return 0;
    }
    /**
     * Loads the single book at position offset in descending id order, under the scan date,
     * language, genre and level-0 title search filters. At most one item is appended, and the
     * return value is 0 in every case.
     */
    public int loadBookAtOffset(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate,
            int offset) {
        // There are no fixed slots. All arguments come from countFilterArgs: the language first,
        // then the search pairs.
        int argCount = countFilterArgs(us, lang);

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;

        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);
        added = fillSearchArgs(args, us, added);

        sb.setLength(0);

        sb.setLength(0);

        // Column 4 is the literal 0, so the other columns keep the same positions as in the other
        // book queries. It is not read.
        sb.append("SELECT distinct filename, title, filesz, filedt, 0, ganresform, lang, fileid FROM books " +
                "WHERE (act != 0) AND (titleid != 0) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);

        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);

        // Only arrSearchStr[0] adds a clause here. It holds one pair of placeholders for
        // titleupper and addonupper.
        if (us.arrSearchStr[0] != null)
            sb.append(" AND ((titleupper LIKE ? ) OR (addonupper LIKE ? )) ");


        // The offset is concatenated into the SQL. For example, offset 5 selects the sixth book
        // counted from the highest id.
        sb.append("ORDER BY id DESC LIMIT 1 OFFSET ").append(Integer.toString(offset)).append(";");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {
            FileListItem it = new FileListItem();
            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);
            it.ganres =  c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);

            list.add(it);
        }
        c.close();

        return 0;
    }

    /**
     * Lists each scan date value with the number of distinct files scanned under it. The language,
     * when given, is the only bind argument.
     */
    public boolean listScanDates(ArrayList<FileListItem> list, String lang, long ganresused, long ganrespastnot) {
        String genreFilter=buildGenreFilter(ganresused, ganrespastnot);

        String langFilter;
        String[] args;

        if (lang != null) {
            args = new String[]{lang};
            // The language takes slot 0 of a one-element array, and the returned clause holds the
            // matching placeholder.
            langFilter = buildLangFilter(args, 0, lang);
        } else {
            langFilter = null;
            args = null;
        }

        sb.setLength(0);
        sb.append("SELECT scandt, count(distinct(fileid)) FROM books WHERE (act != 0) ");

        if (langFilter != null)	sb.append(langFilter);
        if (genreFilter != null)	sb.append(genreFilter);

        // The largest scandt value comes first.
        sb.append("GROUP BY scandt ORDER BY scandt DESC;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);


        while (c.moveToNext()) {
            FileListItem it = new FileListItem();
            it.type = 0;

            it.fullPath = it.title = c.getString(0);
            it.titleLow = it.title;

            it.fileSize = c.getLong(1);

            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Closes the readable database and then the helper. Exceptions are only printed. dbHelper is
     * null afterwards in every case, and the method returns true, so it can be called when nothing
     * is open.
     */
    public boolean closeDatabase() {
        try {
            if (dbHelper != null) {
                dbHelper.closeReadableDb();
                dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper = null;
        return true;
    }

    public ArrayList<String> createEmptyList() {
        return new ArrayList<>();
    }

    /**
     * Counts distinct titleid values, not files, under the language, genre and scan date filters.
     * Rows with titleid 0 are left out.
     */
    public long countTitles(String lang, long ganresused, long ganrespastnot, long scanDate) {

        String genreFilter=buildGenreFilter(ganresused, ganrespastnot);

        String langFilter;
        String[] args;
        if (lang != null) {
            args = new String[]{lang};
            // Same clause text as buildLangFilter, with the language bound at slot 0.
            langFilter = " AND (lang = ?) ";
        } else {
            langFilter = null;
            args = null;
        }

        String scanDateFilter = null;
        if (scanDate != 0) {
            scanDateFilter = " AND (scandt = " + scanDate + ") ";
        }

        sb.setLength(0);
        sb.append("SELECT distinct titleid FROM books WHERE (act != 0) AND (titleid != 0) ");

        if (scanDateFilter != null)	sb.append(scanDateFilter);
        if (langFilter != null)	sb.append(langFilter);
        if (genreFilter != null) 	sb.append(genreFilter);

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        long ret = 0;
        // getCount gives the total number of result rows. The moveToNext guard leaves the result
        // at 0 when the query returns nothing.
        if (c.moveToNext()) {
            ret = c.getCount();
        }
        c.close();

        return ret;
    }
    /**
     * Lists the books under the key picked at the previous level. An optional title search at the
     * current level is bound as one pair.
     */
    public boolean listTitlesInNode(LibraryState us, ArrayList<FileListItem> list) {

        // Needs one slot for the key, plus two when the current level has search text. us.level
        // must be at least 1 so that arrSelectStr[level - 1] exists.
        String[] args = new String[(us.arrSearchStr[us.level] == null?1:3)];

        args[0] = us.arrSelectStr[us.level - 1];
        if (us.arrSearchStr[us.level] != null) {
            // The search text is upper-cased with toSearchUpper and wrapped in %.
            args[1] = "%" + CharClass.toSearchUpper(us.arrSearchStr[us.level]) + "%";
            args[2] = "%" + CharClass.toSearchUpper(us.arrSearchStr[us.level]) + "%";
        }

        sb.setLength(0);

        sb.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books" +
                " WHERE (act != 0) ");

        // In viewgoto_author mode the key is matched against authorupper; in any other mode it is
        // matched against seriesupper.
        if (us.mode == LibraryState.LibraryMode.viewgoto_author) {
            sb.append(" AND (authorupper = ?) ");
        } else
            sb.append(" AND (seriesupper = ?) ");

        if (us.arrSearchStr[us.level] != null)
            sb.append(" AND ((titleupper LIKE ?) OR (addonupper LIKE ?)) ");

        // Author lists sort by title only. Series lists put the series number first, so books keep
        // their order within the series.
        if (us.mode == LibraryState.LibraryMode.viewgoto_author) {
            if (mainApp.prefs.options.libraryCyrillicFirst)
                sb.append(" GROUP BY fileid ORDER BY titlesort, titleupper;");
            else
                sb.append(" GROUP BY fileid ORDER BY titlesort & ").append(sortMask).append(", titleupper;");
        } else {
            if (mainApp.prefs.options.libraryCyrillicFirst)
                sb.append(" GROUP BY fileid ORDER BY seriesnum, titlesort, titleupper; ");
            else
                sb.append(" GROUP BY fileid ORDER BY seriesnum, titlesort & ").append(sortMask).append(", titleupper; ");
        }

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {

            FileListItem it = new FileListItem();
            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            float seriesNumber = c.getFloat(4);
            if (seriesNumber >= 0) {
                it.seriesNum = "#" + String.format(Locale.US, "%.1f", seriesNumber);
            } else {
                it.seriesNum = "#- ";
            }

            it.ganres = c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);

            list.add(it);
        }
        c.close();

        return true;
    }
    /**
     * Lists the authors of one book, with the book's fileid taken from arrSelectStr[level - 1].
     * Rows with authorfirst 42 are left out.
     */
    public boolean listAuthorsOfBook(LibraryState us, ArrayList<FileListItem> list) {

        String[] args = { us.arrSelectStr[(us.level - 1)] };

        sb.setLength(0);
        sb.append("SELECT authorupper, author FROM books WHERE (act != 0) " +
                "AND (authorfirst != 42) " +
                "AND (fileid = ?) ");

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append(" GROUP BY authorupper ORDER BY authorsort, authorupper;");
        else
            sb.append(" GROUP BY authorupper ORDER BY authorsort & ").append(sortMask).append(", authorupper;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        while (c.moveToNext()) {
            FileListItem it = new FileListItem();

            it.type = 0;
            it.fullPath = c.getString(0);

            it.titleLow = it.title = c.getString(1);
            // Each item gets the constant 1 as fileSize rather than a count. listSeriesOfBook sets
            // 2 in the same place.
            it.fileSize = 1;

            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Returns one page of books across the library, sorted by author. It returns true when a
     * further page exists.
     */
    public boolean listBooksPage(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate) {

        // Each of the two search strings needs four slots, one for each LIKE on author, series,
        // title and addon. fillSearchArgs is not used here because its pairs do not fit this
        // layout.
        int argCount = 0;
        if (lang != null) argCount++;
        if (us.arrSearchStr[0] != null) argCount += 4;
        if (us.arrSearchStr[1] != null) argCount += 4;

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        String searchFilter = null;
        if (us.arrSearchStr[0] != null) {
            // Four identical patterns follow the language slot in the order of the four LIKE
            // placeholders in the clause below.
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            searchFilter = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[1] != null) {
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[1]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[1]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[1]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[1]) + "%";
            if (searchFilter != null)
                searchFilter += " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);

        sb.append("SELECT filename, title, filesz, filedt, ganresform, lang, fileid, author, series, seriesnum, ");

		// Replaces an authorsort of 0 with 165536 under the alias asort. With libraryCyrillicFirst
		// this places it after any smaller sort value. In the masked order it counts as 165536 &
		// 65535 = 34464.
		sb.append("CASE authorsort WHEN 0 THEN 165536 ELSE authorsort END asort ");

        sb.append("FROM books WHERE (act != 0) AND (titleid != 0) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("ORDER BY asort, authorupper, ");
        else
		    sb.append("ORDER BY asort & ").append(sortMask).append(", authorupper, ");

        // In list mode 1, the series sort value, series name and series number are placed between
        // the author and title keys. Books of one author are then grouped by series.
        if (mainApp.prefs.options.libraryBookListMode  == 1) {
            if (mainApp.prefs.options.libraryCyrillicFirst)
                sb.append("seriessort, seriesupper, seriesnum, ");
            else
                sb.append("seriessort & ").append(sortMask).append(", seriesupper, seriesnum, ");
        }

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("titlesort, titleupper, filedt ");
        else
            sb.append("titlesort & ").append(sortMask).append(", titleupper, filedt ");

        // one extra row tells whether a next page exists
        sb.append("LIMIT ").append(Integer.toString(mainApp.prefs.options.libraryBookListPageLimit + 1)).
            append(" OFFSET ").append(Integer.toString(us.bookListPage * mainApp.prefs.options.libraryBookListPageLimit)).append(";");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        // The query asks for one row more than the page limit, with an offset of bookListPage
        // times the limit. For example, with a limit of 50 and page 2 it reads LIMIT 51 OFFSET
        // 100.
        int res = 0;
        while (c.moveToNext()) {
            res++;

            // The extra row is only counted, never added. If 51 rows arrive for a limit of 50, res
            // reaches 51, the loop stops, and the list gets 50 items.
            if (res > mainApp.prefs.options.libraryBookListPageLimit) break;

            FileListItem it = new FileListItem();

            it.type = 2;

            it.fullPath = c.getString(0);
            it.title = c.getString(1);
            it.descriptUp = c.getString(7);

            float seriesNumber = c.getFloat(9);
            if (seriesNumber >= 0) {
                it.seriesNum = String.format(Locale.US, "%.1f \u2022 ", seriesNumber) + c.getString(8);
            } else {
                it.seriesNum = c.getString(8);
            }

            it.titleLow = it.title;

            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            it.ganres = c.getLong(4);
            it.lang = c.getString(5);
            it.fileId = c.getLong(6);


            list.add(it);
        }
        c.close();

        // True only when the extra row was present, meaning at least one more book exists after
        // this page.
        return (res > mainApp.prefs.options.libraryBookListPageLimit);
    }
    /**
     * Lists books for the name in arrSearchStr[10]. With groupp the name is matched exactly
     * against seriesupper; otherwise it is matched with two author LIKE patterns. An optional
     * four-way search at the current level follows.
     */
    public boolean listBooksByTitle(
            HashMap<String, String> EYO,
            LibraryState us,
            ArrayList<FileListItem> list,
            boolean groupp) {

        // There are two name slots for the author patterns or one for the series key, plus four
        // when the current level has search text.
        int argCount =  2;
        if (groupp) argCount--;

        if (us.arrSearchStr[us.level] != null) argCount += 4;

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String searchFilter;

        int added = 0;

        String authorStr = " AND ((authorupper LIKE ?) OR (authorupper LIKE ?)) ";

        // The series key is the upper-cased name with its article removed by
        // LibraryIndexer.stripArticle. It is bound without wildcards for seriesupper = ?.
        if (groupp) {
            args[added++] = LibraryIndexer.stripArticle(CharClass.toSearchUpper(us.arrSearchStr[10]));
            authorStr = " AND (seriesupper = ? ) ";
        } else {
            // The first author pattern uses toSearchUpper. The second uses normSearch, which needs
            // arrSearchStr[10] to be non-null on this path.
            args[added++] = "%" + LibraryIndexer.stripArticle(CharClass.toSearchUpper(us.arrSearchStr[10])) + "%";

            String s = normSearch(us.arrSearchStr[10]);
            s = LibraryIndexer.stripArticle(s);
            // Any U+0401 left after normSearch and stripArticle becomes U+0415, matching the
            // folding normSearch applies to letters.
            s = s.replace('\u0401', '\u0415');

            String mapped = null;
            // When EYO holds an entry for the normalised name, that value is used for the second
            // pattern in place of the name itself.
            if (EYO != null)
                mapped = EYO.get(s);

            if (mapped != null)
                args[added++] = "%" + mapped + "%";
            else
                args[added++] = "%" + s + "%";
        }

        // The four copies bind the author, series, title and addon LIKEs of searchFilter, in that
        // order, after the name slots.
        if (us.arrSearchStr[us.level] != null) {
            args[added++] = "%" + CharClass.toSearchUpper(us.arrSearchStr[us.level]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[us.level]) + "%";
            args[added++] = "%" + CharClass.toSearchUpper(us.arrSearchStr[us.level]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[us.level]) + "%";
            searchFilter = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        } else {
            searchFilter = null;
        }

        sb.setLength(0);

        sb.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books " +
                " WHERE (act != 0) ");

        sb.append(authorStr);
        if (searchFilter != null) sb.append(searchFilter);

        sb.append("GROUP BY fileid ORDER BY ");
        // Series matches sort by series number first; author matches sort by title.
        if (groupp) {
            if (mainApp.prefs.options.libraryCyrillicFirst)
                sb.append("seriesnum, titlesort, titleupper, filedt ");
            else
                sb.append("seriesnum, titlesort & ").append(sortMask).append(", titleupper, filedt ");
        } else {
            if (mainApp.prefs.options.libraryCyrillicFirst)
                sb.append("titlesort, titleupper, filedt ");
            else
                sb.append("titlesort & ").append(sortMask).append(", titleupper, filedt ");
        }
        sb.append(';');

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {

            FileListItem it = new FileListItem();

            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            float seriesNumber = c.getFloat(4);
            if (seriesNumber >= 0) {
                it.seriesNum = "#" + String.format(Locale.US, "%.1f", seriesNumber);
            } else {
                it.seriesNum = "#- ";
            }

            it.ganres = c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);

            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Sets us.cntBooks to the number of matching distinct files. It then writes the number of
     * distinct authors, series and titles into fileSize of list items 0, 1 and 2, so the list must
     * already hold at least three items.
     */
    public boolean countCategories(LibraryState us, ArrayList<FileListItem> list, String lang, long ganresused,
                            long ganrespastnot, long scanDate) {

        int argCount = countFilterArgs(us, lang);
        // The first query binds arrSearchStr[0] four times, two more slots than countFilterArgs
        // counts for it. For example, with a language and only level 0 searched there are 1+2+2=5
        // slots: the language plus four patterns.
        if (us.arrSearchStr[0] != null) argCount += 2;
        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        String searchFilter = null;

        if (us.arrSearchStr[0] != null) {
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            args[added++] = "%" +  CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            args[added++] = "%" + CharClass.toSearchUpper(us.arrSearchStr[0]) + "%";
            searchFilter = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ?) OR (titleupper LIKE ?) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        sb.append("SELECT distinct fileid FROM books" +
                " WHERE (act != 0) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);

        // Reset first, so a query returning no rows leaves 0.
        us.cntBooks = 0;

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        if (c.moveToNext()) {
            us.cntBooks = c.getCount();
        }
        c.close();

        // Drops back to the countFilterArgs count before rebuilding args for the two-slot queries.
        if (us.arrSearchStr[0] != null) argCount -= 2;

        // The three later queries use the pair layout again, so args is rebuilt at the
        // countFilterArgs size and refilled. In the example above that is three slots: the
        // language and one pair.
        if (argCount != 0) args = new String[argCount];

        String scanDateFilter2 = buildScanDateFilter(scanDate);

        int added2 = 0;
        String langFilter2 = buildLangFilter(args, added2, lang);
        if (langFilter2 != null) added2++;
        String genreFilter2 = buildGenreFilter(ganresused, ganrespastnot);

        added2 = fillSearchArgs(args, us, added2);

        sb.setLength(0);
        // All three later queries share the same filters and arguments. Each adds only one pair
        // clause for arrSearchStr[0], on its own column and addonupper.
        sb.append("SELECT distinct authorupper FROM books WHERE (act != 0) AND (authorid != 0) ");

        if (scanDateFilter2 != null) sb.append(scanDateFilter2);
        if (langFilter2 != null) sb.append(langFilter2);
        if (genreFilter2 != null) sb.append(genreFilter2);
        if (us.arrSearchStr[0] != null)
            sb.append(" AND ((authorupper LIKE ? ) OR (addonupper LIKE ?))");

		// LIMIT 1000 caps the number of rows getCount can report. For example, 999 authors give
		// 999, while 1000 or more give 1000, which the next step turns into -1000.
		sb.append(" LIMIT 1000 ");
        sb.append(';');

        Cursor ca = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        list.get(0).fileSize = 0;
        if (ca.moveToNext()) {
            list.get(0).fileSize = ca.getCount();
        }
        ca.close();

        // a negative count marks a result cut at the limit
        if (list.get(0).fileSize == 1000)
            list.get(0).fileSize *= -1;

        sb.setLength(0);
        // Same count as the author query, for distinct series with seriesid not 0.
        sb.append("SELECT distinct seriesupper FROM books WHERE (act != 0) AND (seriesid != 0) ");

        if (scanDateFilter2 != null) sb.append(scanDateFilter2);
        if (langFilter2 != null) sb.append(langFilter2);
        if (genreFilter2 != null) sb.append(genreFilter2);
        if (us.arrSearchStr[0] != null)
            sb.append(" AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?))");
		sb.append(" LIMIT 1000 ");
        sb.append(';');

        Cursor cs = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        list.get(1).fileSize = 0;
        if (cs.moveToNext()) {
            list.get(1).fileSize = cs.getCount();
        }
        cs.close();

        if (list.get(1).fileSize == 1000)
            list.get(1).fileSize *= -1;

        sb.setLength(0);
        // Same count for distinct titles with titleid not 0.
        sb.append("SELECT distinct titleupper FROM books " +
                "WHERE (act != 0) AND (titleid != 0) ");

        if (scanDateFilter2 != null) sb.append(scanDateFilter2);
        if (langFilter2 != null) sb.append(langFilter2);
        if (genreFilter2 != null) sb.append(genreFilter2);
        if (us.arrSearchStr[0] != null)
            sb.append(" AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ");
		sb.append(" LIMIT 1000 ");
        sb.append(';');

        Cursor ct = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        list.get(2).fileSize = 0;
        if (ct.moveToNext()) {
            list.get(2).fileSize = ct.getCount();
        }
        ct.close();

        if (list.get(2).fileSize == 1000)
            list.get(2).fileSize *= -1;

        return true;
    }
    /**
     * Counts distinct books under the scanDateFilter, langFilter and genreFilter filters. Only arrSearchStr[0] adds a LIKE
     * clause to the SQL.
     */
    public int countBooks(LibraryState us, String lang, long ganresused, long ganrespastnot, long scanDate) {
        String[] args;
        // The language and the search pairs for levels 0 through us.level are bound. The SQL below
        // has placeholders for the language and for arrSearchStr[0] only.
        int argCount = countFilterArgs(us, lang);

        if (argCount != 0) args = new String[argCount]; else args = null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        added = fillSearchArgs(args, us, added);

        sb.setLength(0);
        // Distinct over file name, title, size and date, so copies of a book that differ in any of
        // these are counted separately.
        sb.append("SELECT distinct filename, titleupper, filesz, filedt FROM books " +
                "WHERE (act != 0) AND (titleid != 0) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (us.arrSearchStr[0] != null)
            sb.append(" AND ((titleupper LIKE ? ) OR (addonupper LIKE ? ))");
        sb.append(';');

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        int ret = 0;
        if (c.moveToNext()) {
            ret = c.getCount();
        }
        c.close();

        return ret;
    }

    /**
     * Lists the first letters of authors, series or titles, chosen by us.mode. Each letter comes
     * with the number of distinct upper-cased names under it, and the return value is the sum of
     * those numbers.
     */
    public int listGroupsByMode(LibraryState us, ArrayList<FileListItem> list, String lang,
                                long ganresused, long ganrespastnot, long scanDate) {

        String[] args;

        int argCount = countFilterArgs(us, lang);

        if (argCount != 0) args = new String[argCount]; else args = null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        added = fillSearchArgs(args, us, added);

        String firstColumn = null;
        String upperColumn = null;
        String idName = null;
        String orderBy = null;

        // Each mode picks its sort column, first-letter column, upper-cased name column and id
        // column. Rows whose id is 0 are skipped by the WHERE clause built below.
        switch (us.mode) {
            case authors:
                orderBy = (mainApp.prefs.options.libraryCyrillicFirst)?"authorsort":"authorsort & " + sortMask;
                firstColumn = "authorfirst";
                upperColumn = "authorupper";
                idName = "authorid";
                break;
            case series:
                orderBy = (mainApp.prefs.options.libraryCyrillicFirst)?"seriessort":"seriessort & " + sortMask;
                firstColumn = "seriesfirst";
                upperColumn = "seriesupper";
                idName = "seriesid";
                break;
            case title:
                orderBy = (mainApp.prefs.options.libraryCyrillicFirst)?"titlesort":"titlesort & " + sortMask;
                firstColumn = "titlefirst";
                upperColumn = "titleupper";
                idName = "titleid";
                break;

        }

        String searchFilter = null;
        // Search at levels 0 and 1 filters on the chosen name column or addonupper, one pair each.
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        sb.append("SELECT ").append(firstColumn).append(", count(distinct(").append(upperColumn).append(")) FROM books ")
                .append("WHERE (act != 0) AND (").append(idName).append(" != 0) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);

        sb.append("GROUP BY ").append(firstColumn).append(" ORDER BY ").append(orderBy).append(';');

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        int total = 0;
        while (c.moveToNext()) {
            FileListItem it = new FileListItem();

            it.type = 0;
            // The letter column holds a character code. For example, 65 becomes "A". The
            // one-letter string is both key and title.
            String letter = String.valueOf((char) c.getLong(0));
            it.fullPath = it.title = letter;
            it.titleLow = it.title;
            it.fileSize = c.getLong(1);
            // total adds up the per-letter counts of all returned letters.
            total += it.fileSize;

            list.add(it);
        }
        c.close();

        return total;
    }

    /**
     * Adds, for each genre item from index 1 on, the number of books whose genre mask shares at
     * least one bit with that item's mask. Item 0 is left untouched, and fileSize is added to
     * rather than reset, so the caller must start from zero.
     */
    public boolean countGenres(ArrayList<FileListItem> list, String lang, long scanDate) {

        String langFilter;
        String[] args;

        if (lang != null) {
            args = new String[]{lang};
            langFilter = buildLangFilter(args, 0, lang);
        } else {
            langFilter = null;
            args = null;
        }

        String scanDateFilter = buildScanDateFilter(scanDate);

        int lastIndex = list.size() - 1;
        // The query runs only when the list holds at least two items, because index 0 is skipped.
        if (lastIndex > 0) {
            sb.setLength(0);

            sb.append("SELECT ganresform, count(*) FROM books " +
                    "WHERE (act != 0) AND (titleid != 0) ");

            if (langFilter != null) sb.append(langFilter);
            if (scanDateFilter != null) sb.append(scanDateFilter);

            sb.append(" group by ganresform;");

            Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

            while (c.moveToNext()) {
                // lastReadTime of a genre item holds its genre bit mask
                for (int i = 1; i <= lastIndex; i++) {
                    long genreMask = list.get(i).lastReadTime;
                    // Every (ganresform, count) row is tested against each item. For example, a
                    // row with mask 6 and count 10 adds 10 to items with mask 2 or 4 and nothing
                    // to an item with mask 1. A book in two genres therefore counts toward both.
                    list.get(i).fileSize +=  c.getLong(1) * (((c.getLong(0) & genreMask) != 0)?1:0);
                }
            }
            c.close();
        }

        return true;
    }

    /**
     * Counts the distinct authors whose authorfirst is 42, under the usual filters and the author
     * search pairs for levels 0 and 1. It adds one letter item per group and returns the total.
     */
    public int countUnknownAuthors(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate
    ) {
        String[] args;

        int argCount = countFilterArgs(us, lang);

        if (argCount != 0) args = new String[argCount]; else args = null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        added = fillSearchArgs(args, us, added);

        String searchFilter = null;
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        sb.append("SELECT authorfirst, count(distinct(authorupper)) FROM books " +
                "WHERE (act != 0) AND (authorfirst = 42) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("GROUP BY authorfirst ORDER BY authorsort;");
        else
            sb.append("GROUP BY authorfirst ORDER BY authorsort & ").append(sortMask).append(";");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        int total = 0;

        while (c.moveToNext()) {
            FileListItem it = new FileListItem();
            it.type = 0;

            String letter = String.valueOf((char) c.getLong(0));
            it.fullPath = it.title = letter;
            it.titleLow = it.title;
            it.fileSize = c.getLong(1);

            total += it.fileSize;
            list.add(it);
        }
        c.close();

        return total;
    }

    /**
     * Lists authors with their distinct file counts, narrowed by first letter when one is set.
     * Bind order is the first letter, the language, then the author search pairs for levels 0–2.
     */
    public boolean listAuthors(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate
    ) {
        boolean noFirstLetter = (us.firstLetter == 0);
        int argCount = (noFirstLetter)?0:1;
        argCount += countFilterArgs(us, lang);

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        if (!noFirstLetter) {
            args[added++] = Long.toString(us.firstLetter);
        }

        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        added = fillSearchArgs(args, us, added);

        String searchFilter = null;
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[2] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        // Rows with authorid 0 are still kept when authorfirst is 42, so that group appears among
        // the authors.
        sb.append("SELECT authorupper, count(distinct(filename)), author FROM books " +
                "WHERE (act != 0) AND ((authorid != 0) OR (authorfirst = 42)) ");

        if (!noFirstLetter) sb.append(" AND (authorfirst = ?) ");


        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);
        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("GROUP BY authorupper ORDER BY authorsort, authorupper;");
        else
            sb.append("GROUP BY authorupper ORDER BY authorsort & ").append(sortMask).append(", authorupper;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        while (c.moveToNext()) {
            FileListItem it = new FileListItem();
            it.type = 0;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(2);
            it.fileSize = c.getInt(1);

            list.add(it);
        }
        c.close();
        return true;
    }

    /**
     * Lists series with their distinct file counts, narrowed by first letter when one is set. Bind
     * order is the first letter, the language, then the series search pairs for levels 0–2. Rows
     * with seriesid 0 are skipped.
     */
    public boolean listSeries(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate) {

        boolean noFirstLetter = us.firstLetter == 0;
        int argCount = (noFirstLetter)?0:1;

        argCount += countFilterArgs(us, lang);

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        if (!noFirstLetter)
            args[added++] = Long.toString(us.firstLetter);

        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        added = fillSearchArgs(args, us, added);

        String searchFilter = null;
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[2] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        sb.append("SELECT seriesupper, count(distinct(filename)), series FROM books " +
                "WHERE (act != 0) AND (seriesid != 0) ");

        if (!noFirstLetter) sb.append(" AND (seriesfirst = ?) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
        else
            sb.append("GROUP BY seriesupper ORDER BY seriessort & ").append(sortMask).append(',').append(" seriesupper;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);
        while (c.moveToNext()) {
            FileListItem it = new FileListItem();

            it.type = 0;
            it.fullPath = c.getString(0);

            it.titleLow = it.title = c.getString(2);
            it.fileSize = c.getInt(1);

            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Lists books by first letter of title, one item per fileid, with title search pairs for
     * levels 0–2. No series number is set on these items.
     */
    public boolean listTitles(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate) {
        boolean noFirstLetter = us.firstLetter == 0;
        int argCount = (noFirstLetter)?0:1;

        argCount += countFilterArgs(us, lang);

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        if (!noFirstLetter)
            args[added++] = Long.toString(us.firstLetter);
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        added = fillSearchArgs(args, us, added);

        String searchFilter = null;
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[2] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        // Column 4 is the literal 0, so ganresform, lang and fileid keep positions 5 to 7, as in
        // the other book queries.
        sb.append("SELECT filename, title, filesz, filedt, 0, ganresform, lang, fileid FROM books " +
                " WHERE (act != 0) ");

        if (!noFirstLetter) sb.append(" AND (titlefirst = ?) ");
        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);
        if (searchFilter != null) sb.append(searchFilter);

        if (mainApp.prefs.options.libraryCyrillicFirst)
            sb.append("GROUP BY fileid ORDER BY titlesort, titleupper, filedt;");
        else
            sb.append("GROUP BY fileid ORDER BY titlesort & ").append(sortMask).append(", titleupper, filedt;");

        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {
            FileListItem it = new FileListItem();
            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            it.ganres = c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);

            list.add(it);
        }
        c.close();

        return true;
    }

    /**
     * Lists the books inside the group picked at level 2, in authors or series mode. Bind order:
     * first letter, language, group key arrSelectStr[2], then the search pairs. firstColumn is only used
     * when a first letter is set.
     */
    public boolean listBooksInGroup(
            LibraryState us,
            ArrayList<FileListItem> list,
            String lang,
            long ganresused,
            long ganrespastnot,
            long scanDate) {

        boolean noFirstLetter = us.firstLetter == 0;
        int argCount = (noFirstLetter)?1:2;
        argCount += countFilterArgs(us, lang);

        String[] args = (argCount != 0) ? new String[argCount] : null;

        String scanDateFilter = buildScanDateFilter(scanDate);

        int added = 0;
        if (!noFirstLetter)
            args[added++] = Long.toString(us.firstLetter);
        String langFilter = buildLangFilter(args, added, lang);
        if (langFilter != null) added++;
        String genreFilter = buildGenreFilter(ganresused, ganrespastnot);

        // The group key goes after the language, matching the group clause appended after the
        // language and genre clauses.
        args[added++] = us.arrSelectStr[2];
        added = fillSearchArgs(args, us, added);

        String orderBy = null;
        String firstColumn = null;
        String upperColumn;

        // Authors mode sorts by title; series mode sorts by series number first. In any other mode
        // orderBy stays null and upperColumn is null.
        switch (us.mode) {
            case authors:
                orderBy = (mainApp.prefs.options.libraryCyrillicFirst)?"titlesort, titleupper, filedt":"titlesort & " + sortMask + ", titleupper, filedt";
                firstColumn = "authorfirst";
                upperColumn = "authorupper";
                break;
            case series:
                orderBy = (mainApp.prefs.options.libraryCyrillicFirst)?"seriesnum, titlesort, titleupper, filedt":"seriesnum, titlesort & " + sortMask + ", titleupper, filedt";
                firstColumn = "seriesfirst";
                upperColumn = "seriesupper";
                break;
            default:
                upperColumn = null;
                break;


        }
        // Matches the group key exactly on the chosen name column. Its placeholder takes the
        // arrSelectStr[2] slot.
        String groupFilter = " AND (" + upperColumn + " = ? ) ";

        String searchFilter = null;
        if (us.arrSearchStr[0] != null)
            searchFilter = " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
        if (us.arrSearchStr[1] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
        }
        if (us.arrSearchStr[2] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((" + upperColumn + " LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        // Indices 0–2 search the group name column and index 3 searches titles. Each adds one pair
        // that must line up with fillSearchArgs.
        if (us.arrSearchStr[3] != null) {
            if (searchFilter == null)
                searchFilter = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchFilter += " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        sb.setLength(0);
        sb.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books " +
                " WHERE (act != 0) ");

        if (!noFirstLetter) sb.append("AND (").append(firstColumn).append(" = ?) ");

        if (scanDateFilter != null) sb.append(scanDateFilter);
        if (langFilter != null) sb.append(langFilter);
        if (genreFilter != null) sb.append(genreFilter);

        sb.append(groupFilter);

        if (searchFilter != null) sb.append(searchFilter);


        sb.append("GROUP BY fileid ORDER BY ").append(orderBy).append(';');


        Cursor c = dbHelper.getReadableDb().rawQuery(sb.toString(), args);

        while (c.moveToNext()) {

            FileListItem it = new FileListItem();

            it.type = 2;

            it.fullPath = c.getString(0);
            it.titleLow = it.title = c.getString(1);
            it.fileSize = c.getLong(2);
            it.fileTime = c.getLong(3);

            float seriesNumber = c.getFloat(4);
            if (seriesNumber >= 0) {
                it.seriesNum = "#" + String.format(Locale.US, "%.1f", seriesNumber);
            } else {
                it.seriesNum = "#- ";
            }

            it.ganres = c.getLong(5);
            it.lang = c.getString(6);
            it.fileId = c.getLong(7);


            list.add(it);
        }
        c.close();

        return true;
    }
}
