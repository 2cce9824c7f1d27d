/*
 * Runs read-only SQL queries against the local library database and turns each result row into a
 * FileListItem appended to the caller's list, or into a count. open must succeed before any query
 * method is called, because every query goes through libBase; close releases the database and sets
 * libBase back to null. Each query is assembled in the shared query builder from optional clauses.
 * Language, first-letter, selected-name and LIKE search values are bound as ? parameters, while
 * scan date and genre masks are written into the SQL as literals. Browsing depth and search terms
 * come from LibraryStateOld (level, mode, firstLetter, arrSearchStr, arrSelectStr), and
 * mainApp.prefs.options chooses the sort keys and page size.
 */
package com.obrovex.libservice;

import android.content.Context;
import android.database.Cursor;

import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps one database helper and two reusable StringBuilders as instance state. Because each call
 * clears and refills query, and normalizeUpper does the same with textBuffer, two calls on one
 * instance must not run at the same time.
 */
public class WorkReadLib {

    /**
     * Set by open and reset to null by close. Every query method calls libBase.getRDB() without a
     * null check, so those methods need a successful open first.
     */
    private WorkLibBase libBase = null;

    /**
     * Scratch SQL buffer shared by all query methods. Each method clears it with setLength(0)
     * before appending, so text left over from an earlier call never reaches a new query.
     */
    private final StringBuilder query = new StringBuilder();
    /**
     * Scratch buffer used only by normalizeUpper. It is cleared at the start of each call, and its
     * contents are copied out with toString before the next reuse.
     */
    private final StringBuilder textBuffer = new StringBuilder();
    /**
     * Appended as "& 65535" after a sort column when libraryCyrillicFirst is off. This keeps only
     * the low 16 bits of the stored sort value, so higher bits stop taking part in the ordering;
     * with the option on, the full column value is used.
     */
    private final String sortMask = "65535";

    /**
     * mustHave is a must-have mask: every one of its bits has to be set in ganresform. mustNot is a must-not
     * mask: none of its bits may be set. For example, mustHave = 5 keeps only rows with both bit 0 and
     * bit 2 set. The masks are written into the SQL as literals, not bound. With both zero there
     * is no filter and the result is null.
     */
    private String getFilterQuery(long mustHave, long mustNot) {
        // Every returned fragment starts with a space and " AND", so callers can append it
        // straight after an earlier WHERE condition. Example: mustHave = 4 and mustNot = 8 give "
        // AND ((ganresform & 4) = 4)  AND ((ganresform & 8) = 0) ".
        if (mustHave != 0 && mustNot != 0)
            return "" +
                    " AND ((ganresform & " + mustHave + ") = " + mustHave + ") " +
                    " AND ((ganresform & " + mustNot + ") = 0) ";
        else if (mustHave != 0)
            return "" +
                    " AND ((ganresform & " + mustHave + ") = " + mustHave + ") ";
        else if (mustNot != 0)
            return "" +
                    " AND ((ganresform & " + mustNot + ") = 0) ";
        // Callers test for null and append nothing in that case, so no genre clause is added.
        return null;
    }

    /**
     * Writes two "%UPPER%" LIKE patterns into Args for each non-null arrSearchStr entry from index
     * 0 up to and including stateOld.level, starting at index i. It returns the next free index.
     * The pairs must line up, in order, with the "(x LIKE ?) OR (addonupper LIKE ?)" clause pairs
     * the caller appends to its SQL.
     */
    private int setLevelParam(String[] Args, LibraryStateOld stateOld, int i) {
        // When Args is null, nothing is written and i comes back unchanged. Callers leave Args
        // null when setLevelParamCnt reports no parameters at all.
        if (Args != null)
            for (int k = 0; k <= stateOld.level; k++) {
                if (stateOld.arrSearchStr[k] != null) {
                    // The same pattern is stored twice because each clause pair binds one
                    // placeholder for the name column and one for addonupper. Example: "ab"
                    // becomes "%AB%" in both slots.
                    Args[i++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[k]) + "%";
                    Args[i++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[k]) + "%";
                }
            }

        return i;
    }

    /**
     * Counts how many parameter slots setLevelParam plus a language filter need: 1 for a non-null
     * Lang, plus 2 for each non-null search string at levels 0..level. Example: Lang "en", level
     * 1, arrSearchStr = {"ab", null} gives 3, which fills as ["en", "%AB%", "%AB%"]. Callers add
     * their own extra slots, such as first letter or selected names, on top of this count.
     */
    private int setLevelParamCnt(LibraryStateOld stateOld, String Lang) {
        int ret = 0;
        if (Lang != null) ret++;

        for (int k = 0; k <= stateOld.level; k++) {
            if (stateOld.arrSearchStr[k] != null) {
                ret++;
                ret++;
            }
        }
        return ret;
    }

    // Uppercases letters, folds Ё/ё to Е, drops control chars and collapses separators into single spaces
    private String normalizeUpper(String s) {
        // Trace of "Ёлкин, И. П.": Ё becomes Е, the remaining letters are uppercased, and the
        // comma and the periods each emit at most one space between words. The trailing space is
        // then removed, which gives "ЕЛКИН И П".
        textBuffer.setLength(0);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (AlUnicode.isLetter(ch)) {
                if (ch != '\u0401' && ch != '\u0451') textBuffer.append(Character.toUpperCase(ch));
                else textBuffer.append('\u0415');
            } else if (ch != ' ' && ch != '\u00a0' && ch != '\t' && ch != '.' && ch != ',' && ch != '=') {
                // Any other character at or above the space code point is kept unchanged, for
                // example '-' or a digit. Control characters below space are dropped, except tab,
                // which is handled as a separator.
                if (ch >= ' ') textBuffer.append(ch);
            } else if (textBuffer.length() > 0) {
                // A separator adds a space only when the buffer is non-empty and does not already
                // end in a space. This means leading separators produce nothing and runs such as
                // ", " shrink to a single space.
                if (textBuffer.charAt(textBuffer.length() - 1) != ' ') textBuffer.append(' ');
            }
        }
        int len = textBuffer.length();
        // At most one trailing space can exist, because of the collapse rule above, so removing
        // one character is enough.
        if (len > 0 && textBuffer.charAt(len - 1) == ' ') textBuffer.deleteCharAt(len - 1);
        return textBuffer.toString();
    }

    /**
     * Opens nothing. The database is attached later by open, and until then every query method
     * fails when it reaches libBase.
     */
    public WorkReadLib() {
    }

    /**
     * Counts the distinct non-zero titleid values among rows with act != 0, optionally narrowed by
     * language, genre masks and an exact scan date. A scanDate of 0 means no date filter, and a
     * null lang means no language filter.
     */
    public long getAllBooksCount(String lang, long gIn, long gOut, long scanDate) {
        long ret = -1;
        String langQ = null;
        String[] lArgs = null;
        String dateQ = null;

        if (lang != null) {
            lArgs = new String[1];
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
        }
        String ganreQ = getFilterQuery(gIn, gOut);

        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        query.setLength(0);
        query.append("SELECT distinct titleid FROM books WHERE (act != 0) AND (titleid != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);

        // lArgs stays null when lang is null, which matches a query with no ? placeholders.
        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        ret = 0;
        // getCount gives the total number of rows in the result, not just the current one;
        // moveToNext only checks that there is at least one. An empty result leaves 0, so the
        // initial -1 is never returned.
        if (cursor.moveToNext()) ret = cursor.getCount();
        cursor.close();

        return ret;
    }

    /**
     * Loads one page of books matching language, genre, date and up to two search terms into
     * cList. It returns true when more rows exist beyond this page. Each search term must appear
     * in author, series, title or addon text, and the two terms are ANDed together.
     */
    public boolean getBookList(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        boolean ret = false;

        String[] lArgs = null;
        String langQ = null;
        String searchSubStr = null;

        int l = 0;
        if (lang != null) l++;

        // This first value of l is the array size: 1 for language plus 4 for each of the first two
        // search terms. Example: lang set and both terms set gives 9 slots.
        if (stateOld.arrSearchStr[0] != null ) l=l+4;
        if (stateOld.arrSearchStr[1] != null ) l=l+4;

        if (l != 0) lArgs = new String[l];

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        // From here on, l changes role from array size to write index, starting after the language
        // slot if there is one.
        if (lang != null) {
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
            l=1;
        } else {
            langQ = null;
            l=0;
        }

        String ganreQ = getFilterQuery(gIn, gOut);

        // Four identical patterns fill the four placeholders of one clause, in the order
        // authorupper, seriesupper, titleupper, addonupper.
        if (stateOld.arrSearchStr[0] != null) {
            lArgs[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            lArgs[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            lArgs[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            lArgs[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            searchSubStr = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        if (stateOld.arrSearchStr[1] != null ) {
            lArgs[l++]   = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[1]) + "%";
            lArgs[l++]   = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[1]) + "%";
            lArgs[l++]   = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[1]) + "%";
            lArgs[l++]   = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[1]) + "%";
            // A second term adds another full clause joined with AND, so a row must match both
            // terms, each in any of the four columns.
            if (searchSubStr != null)
                searchSubStr += " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else
                searchSubStr = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        query.setLength(0);
        query.append("SELECT filename, title, filesz, filedt, ganresform, lang, fileid, author, series, seriesnum, ");

        // Rows whose authorsort is 0 get the constant 165536 as their sort key instead of 0, so
        // they are not ordered as zero.
        query.append("CASE authorsort WHEN 0 THEN 165536 ELSE authorsort END asort " );
        query.append("FROM books WHERE (act != 0) AND (titleid != 0) ");

        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (searchSubStr != null) query.append(searchSubStr);
        // With libraryCyrillicFirst on, the raw sort columns are used; otherwise each sort column
        // is masked with sortMask before comparison. authorupper, seriesupper and titleupper then
        // break ties.
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("ORDER BY asort, authorupper, ");
        else query.append("ORDER BY asort & " + sortMask + ", authorupper, ");

        // Only libraryBookListMode 1 adds the series keys, so that books of one author are grouped
        // by series and series number before title.
        if (mainApp.prefs.options.libraryBookListMode == 1)
            if (mainApp.prefs.options.libraryCyrillicFirst) query.append("seriessort, seriesupper, seriesnum, ");
            else query.append("seriessort & " + sortMask + ", seriesupper, seriesnum, ");

        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("titlesort, titleupper, filedt ");
        else query.append("titlesort & " + sortMask + ", titleupper, filedt ");
        // Asks for one row more than the page size. Example: a page limit of 50 on page 2 gives
        // LIMIT 51 OFFSET 100; if 51 rows come back, 50 are added and the method returns true.
        query.append("LIMIT ");
        query.append(Integer.toString(mainApp.prefs.options.libraryBookListPageLimit + 1));
        query.append(" OFFSET ");
        query.append(Integer.toString(stateOld.bookListPage * mainApp.prefs.options.libraryBookListPageLimit));
        query.append(";");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        int cntRow = 0;
        while (cursor.moveToNext()) {
            // The extra row is counted but not added, and cntRow ends at limit + 1, which the
            // check below uses.
            if (++cntRow > mainApp.prefs.options.libraryBookListPageLimit) break;

            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.descriptUp = cursor.getString(7);

            // A non-negative series number is shown before the series name. Example: 2 and "Saga"
            // give "2.0 • Saga". A negative number shows just the series name.
            float num = cursor.getFloat(9);
            if (num >= 0) item.seriesNum = String.format(Locale.US, "%.1f \u2022 ", num) + cursor.getString(8); else
            item.seriesNum = cursor.getString(8);

            // titleLow receives the same string as title, with no lowercasing here.
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);
            item.ganres = cursor.getLong(4);
            item.lang = cursor.getString(5);
            item.fileId = cursor.getLong(6);

            cList.add(item);
        }
        cursor.close();

        // one extra row means there is a next page
        if (cntRow > mainApp.prefs.options.libraryBookListPageLimit) ret = true;

        return ret;
    }

    /**
     * Lists every language present among rows with act != 0 as one folder-type entry (type 0). The
     * title is the language value and fileSize is the number of distinct fileid values in it.
     * Genre and date filters apply, but language and titleid filters do not. It returns true
     * whenever the query completes.
     */
    public boolean Level1Lang(ArrayList<FileListItem> cList, long gIn, long gOut, long scanDate) {
        String ganreQ = getFilterQuery(gIn, gOut);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        query.setLength(0);
        // count(distinct(fileid)) counts files, so several rows that share one fileid count once
        // per language.
        query.append("SELECT lang, count(distinct(fileid)) FROM books WHERE (act != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (ganreQ != null) query.append(ganreQ);
        query.append("GROUP BY lang ORDER BY lang ASC;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), null);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            item.title = cursor.getString(0);
            item.fullPath = item.title;
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(1);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Appends the 100 rows with the highest id that have act != 0 and a non-zero titleid, newest
     * id first, with no language, genre or date filter.
     */
    public int Level1Last100(ArrayList<FileListItem> cList) {
        int ret = 0;
        query.setLength(0);
        query.append("SELECT filename, title, filesz, filedt, author, ganresform, lang, fileid, series, seriesnum FROM books WHERE (act != 0) AND (titleid != 0) ORDER BY id DESC LIMIT 100 ;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), null);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);
            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            float num = cursor.getFloat(9);
            if (num >= 0) item.seriesNum = String.format(Locale.US, "%.1f \u2022 ", num) + cursor.getString(8); else
                item.seriesNum = cursor.getString(8);
            // descriptUp receives the author column, the same as in getBookList.
            item.descriptUp = cursor.getString(4);

            cList.add(item);
        }
        cursor.close();

        return ret;
    }

    /**
     * Fetches at most one book: the row at position lvl in descending id order, after language,
     * genre, date and per-level title/addon search filters. The caller picks which row through
     * lvl; ret is not changed by the query.
     */
    public int Level1Random(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate, int lvl) {
        int ret = 0;
        String[] lArgs = null;
        String langQ = null;

        // The slot count comes from setLevelParamCnt, so the array fits the language slot plus two
        // slots per non-null search level.
        int l = setLevelParamCnt(stateOld, lang);
        if (l != 0) lArgs = new String[l];

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        l = 0;

        if (lang != null) {
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
            l++;
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        // Search pairs start right after the language slot. This matches the SQL, where the LIKE
        // clauses are appended after the language clause.
        setLevelParam(lArgs, stateOld, l);

        query.setLength(0);
        query.setLength(0);
        // The literal 0 fills column 4 so the column positions match other book queries; the loop
        // does not read it.
        query.append("SELECT distinct filename, title, filesz, filedt, 0, ganresform, lang, fileid FROM books WHERE (act != 0) AND (titleid != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        // One clause pair is appended for each non-null search string at levels 0..level, the same
        // walk setLevelParam uses, so placeholders and values stay equal in number and order.
        for (int k = 0; k <= stateOld.level; k++)
            if (stateOld.arrSearchStr[k] != null) query.append(" AND ((titleupper LIKE ? ) OR (addonupper LIKE ? )) ");
        // Example: lvl = 5 skips the five newest matching rows and returns the sixth. An offset
        // past the end gives an empty cursor and nothing is added.
        query.append("ORDER BY id DESC LIMIT 1 OFFSET " + Integer.toString(lvl) + ";");
        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);
            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            cList.add(item);
        }
        cursor.close();

        return ret;
    }

    /**
     * Lists each distinct scan date as a folder-type entry with its count of distinct files,
     * newest date first, optionally narrowed by language and genre. It returns true whenever the
     * query completes.
     */
    public boolean Level1ScanDate(ArrayList<FileListItem> cList, String lang, long gIn, long gOut) {
        String langQ = null;
        String[] lArgs = null;

        if (lang != null) {
            lArgs = new String[1];
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);

        query.setLength(0);
        query.append("SELECT scandt, count(distinct(fileid)) FROM books WHERE (act != 0) ");
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        query.append("GROUP BY scandt ORDER BY scandt DESC;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            // scandt is read as text, so title and fullPath hold the date value in its decimal
            // string form.
            item.title = cursor.getString(0);
            item.fullPath = item.title;
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(1);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Fills three counters: stateOld.cntBooks with distinct matching files, and fileSize of cList
     * entries 0, 1 and 2 with the number of distinct authors, series and titles. cList must
     * already hold at least three entries. Only arrSearchStr[0] adds search clauses to these
     * queries.
     */
    public boolean getLevel0Counters1(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        String[] lArgs = null;

        // The first query needs four search slots, but setLevelParamCnt counts two per term, so
        // two more are added for arrSearchStr[0].
        int l = setLevelParamCnt(stateOld, lang);
        if (stateOld.arrSearchStr[0] != null) l = l + 2;
        if (l != 0) lArgs = new String[l];

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        int k = 0;

        if (lang != null) {
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
            k++;
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        String srchQ = null;

        if (stateOld.arrSearchStr[0] != null) {
            lArgs[k++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            lArgs[k++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            lArgs[k++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            lArgs[k++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[0]) + "%";
            srchQ = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ?) OR (titleupper LIKE ?) OR (addonupper LIKE ?)) ";
        }

        query.setLength(0);
        query.append("SELECT distinct fileid FROM books WHERE (act != 0) ");

        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (srchQ != null) query.append(srchQ);

        // Reset before the query, so an empty result leaves the count at 0 and not at a value from
        // an earlier call.
        stateOld.cntBooks = 0;

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        if (cursor.moveToNext()) {
            stateOld.cntBooks = cursor.getCount();
        }
        cursor.close();

        // authors, series and titles share the same parameters
        if (stateOld.arrSearchStr[0] != null) l = l - 2;
        // The array is rebuilt with the two extra slots removed, because the author, series and
        // title queries each bind only two patterns per term.
        if (l != 0) lArgs = new String[l];

        k = 0;
        // The lArgs null check covers the case where no parameters are needed and no array was
        // allocated.
        if (lang != null && lArgs != null) {
            lArgs[0] = lang;
            k++;
        }
        setLevelParam(lArgs, stateOld, k);

        // authors
        query.setLength(0);
        query.append("SELECT distinct authorupper FROM books WHERE (act != 0) AND (authorid != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (stateOld.arrSearchStr[0] != null) query.append(" AND ((authorupper LIKE ? ) OR (addonupper LIKE ?))");
        // The LIMIT caps getCount at 1000, so the count shows at most 1000 distinct names.
        query.append(" LIMIT 1000 ");
        query.append(";");
        cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        // Indexes 0, 1 and 2 are written unconditionally, so a list with fewer than three entries
        // throws IndexOutOfBoundsException.
        cList.get(0).fileSize = 0;
        if (cursor.moveToNext()) {
            cList.get(0).fileSize = cursor.getCount();
        }
        cursor.close();
        // a negative count marks that the limit was reached
        if (cList.get(0).fileSize == 1000) cList.get(0).fileSize = -cList.get(0).fileSize;

        // series
        query.setLength(0);
        query.append("SELECT distinct seriesupper FROM books WHERE (act != 0) AND (seriesid != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (stateOld.arrSearchStr[0] != null) query.append(" AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?))");
        query.append(" LIMIT 1000 ");
        query.append(";");
        cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        cList.get(1).fileSize = 0;
        if (cursor.moveToNext()) {
            cList.get(1).fileSize = cursor.getCount();
        }
        cursor.close();
        // The same negation marks a capped series count, for example 1000 becomes -1000.
        if (cList.get(1).fileSize == 1000) cList.get(1).fileSize = -cList.get(1).fileSize;

        // titles
        query.setLength(0);
        query.append("SELECT distinct titleupper FROM books WHERE (act != 0) AND (titleid != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (stateOld.arrSearchStr[0] != null) query.append(" AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ");
        query.append(" LIMIT 1000 ");
        query.append(";");
        cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        cList.get(2).fileSize = 0;
        if (cursor.moveToNext()) {
            cList.get(2).fileSize = cursor.getCount();
        }
        cursor.close();
        if (cList.get(2).fileSize == 1000) cList.get(2).fileSize = -cList.get(2).fileSize;

        return true;
    }

    /**
     * Closes the readable database handle and then the helper itself. Any exception is printed and
     * swallowed, so the method returns true in every case, and libBase is nulled even after a
     * failure.
     */
    public boolean close() {
        try {
            if (libBase != null) {
                libBase.closeRDB();
                libBase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        libBase = null;
        return true;
    }

    /**
     * Returns how many distinct (filename, titleupper, filesz, filedt) rows match the filters.
     * Only arrSearchStr[0] adds a title/addon search clause to the SQL.
     */
    public int getLevel0Titles(LibraryStateOld stateOld, String lang, long gIn, long gOut, long scanDate) {
        int ret = 0;
        int l = setLevelParamCnt(stateOld, lang);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        l = 0;
        if (lang != null) {
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
            l++;
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        setLevelParam(lArgs, stateOld, l);

        query.setLength(0);
        // DISTINCT over four columns means one file with two different titleupper values is
        // counted twice.
        query.append("SELECT distinct filename, titleupper, filesz, filedt FROM books WHERE (act != 0) AND (titleid != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (stateOld.arrSearchStr[0] != null) query.append(" AND ((titleupper LIKE ? ) OR (addonupper LIKE ? ))");
        query.append(";");
        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);

        if (cursor.moveToNext()) {
            ret = cursor.getCount();
        }
        cursor.close();

        return ret;
    }

    /**
     * Builds the first-letter index for the mode in stateOld: one folder-type entry per distinct
     * first character, with the number of distinct names starting with it. The return value is the
     * sum of those counts. Search clauses for levels 0 and 1 are applied to the mode's upper-case
     * column.
     */
    public int getLevel1AllDir(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        int ret = 0;
        String[] lArgs = null;
        String langQ = null;

        int l = setLevelParamCnt(stateOld, lang);
        if (l != 0) lArgs = new String[l];

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        l = 0;
        if (lang != null) {
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
            l++;
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        setLevelParam(lArgs, stateOld, l);

        String OrderQ = null;
        String SFirst = null;
        String SFirstUpper = null;
        String sID = null;

        // The mode chooses the four column names used below. Authors, series and titles each have
        // a sort column, a first-character column, an upper-case name column and an id column.
        switch (stateOld.mode) {
            case authors:
                if (mainApp.prefs.options.libraryCyrillicFirst) OrderQ = "authorsort";
                else OrderQ = "authorsort & " + sortMask;
                SFirst = "authorfirst";
                SFirstUpper = "authorupper";
                sID = "authorid";
                break;
            case series:
                if (mainApp.prefs.options.libraryCyrillicFirst) OrderQ = "seriessort";
                else OrderQ = "seriessort & " + sortMask;
                SFirst = "seriesfirst";
                SFirstUpper = "seriesupper";
                sID = "seriesid";
                break;
            case title:
                if (mainApp.prefs.options.libraryCyrillicFirst) OrderQ = "titlesort";
                else OrderQ = "titlesort & " + sortMask;
                SFirst = "titlefirst";
                SFirstUpper = "titleupper";
                sID = "titleid";
                break;
            default:
                break;
        }

        String searchSubStr = null;
        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);

        // Rows with the mode's id equal to 0 are excluded. Grouping by the first-character column
        // with count(distinct(upper column)) gives, for each letter, how many different names
        // begin with it.
        query.append("SELECT " + SFirst + ", count(distinct(" + SFirstUpper + ")) FROM books WHERE (act != 0) AND (" + sID + " != 0) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (searchSubStr != null) query.append(searchSubStr);
        query.append("GROUP BY " + SFirst + " ORDER BY " + OrderQ + ";");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            // The first-character column holds a character code, and casting it to char turns it
            // into a one-letter title. For example, 65 becomes "A".
            item.title = String.valueOf((char) cursor.getLong(0));
            item.fullPath = item.title;
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(1);
            // The sum adds each letter's count of distinct names. A name reached through two
            // letters would be counted in both.
            ret += item.fileSize;

            cList.add(item);
        }
        cursor.close();

        return ret;
    }

    /**
     * Adds per-genre book counts into fileSize of cList entries 1..size-1, using each entry's
     * lastReadTime as a genre bit mask; entry 0 is left untouched. Language and scan date filters
     * apply. The counts are added to the existing fileSize, so callers start from the values they
     * want added to.
     */
    public boolean getLevel1Ganre(ArrayList<FileListItem> cList, String lang, long scanDate) {
        String langQ = null;
        String[] lArgs = null;

        if (lang != null) {
            lArgs = new String[1];
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
        }

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        int cnt = cList.size();

        // At least two entries are needed for any entry after index 0 to exist, so smaller lists
        // skip the query entirely.
        if (cnt > 1) {
            query.setLength(0);
            query.append("SELECT ganresform, count(*) FROM books WHERE (act != 0) AND (titleid != 0) ");
            if (langQ != null) query.append(langQ);
            if (dateQ != null) query.append(dateQ);
            query.append(" group by ganresform;");

            Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
            // Example: a group with ganresform 6 and 10 rows adds 10 to an entry whose mask is 2
            // (6 & 2 = 2) but nothing to one whose mask is 1. A row whose mask overlaps several
            // entries is counted in each of them.
            while (cursor.moveToNext()) {
                // lastReadTime holds the genre mask of each list entry
                for (int i = 1; i <= cnt - 1; i++)
                    cList.get(i).fileSize = cList.get(i).fileSize + cursor.getLong(1) * ((cursor.getLong(0) & cList.get(i).lastReadTime) == 0 ? 0 : 1);
            }
            cursor.close();
        }

        return true;
    }

    /**
     * Counts distinct authorupper values among rows whose authorfirst equals 42, after language,
     * genre, date and level 0–1 search filters. It appends at most one entry and returns its
     * count, or 0 when nothing matches.
     */
    public int getLevel1WithotAuthor(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        int ret = 0;
        String searchSubStr = null;
        int l = setLevelParamCnt(stateOld, lang);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        l = 0;
        if (lang != null) {
            lArgs[0] = lang;
            langQ = " AND (lang = ?) ";
            l++;
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        setLevelParam(lArgs, stateOld, l);

        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        // authorfirst is fixed to one literal value, so GROUP BY authorfirst yields a single group
        // or none.
        query.append("SELECT authorfirst, count(distinct(authorupper)) FROM books WHERE (act != 0) AND (authorfirst = 42) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (searchSubStr != null) query.append(searchSubStr);
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("GROUP BY authorfirst ORDER BY authorsort;");
        else query.append("GROUP BY authorfirst ORDER BY authorsort & " + sortMask + ";");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            item.title = String.valueOf((char) cursor.getLong(0));
            item.fullPath = item.title;
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(1);
            ret += item.fileSize;

            cList.add(item);
        }
        cursor.close();

        return ret;
    }

    /**
     * Lists the authors under the chosen first letter (or all of them when firstLetter is 0) as
     * folder-type entries, each with its number of distinct files. Search terms at levels 0..2
     * filter authorupper or addonupper.
     */
    public boolean getLevel2AuthorDir(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        String searchSubStr = null;
        boolean isAll = stateOld.firstLetter == 0;
        // One extra slot is reserved for the first-letter value unless every letter is shown.
        int l = setLevelParamCnt(stateOld, lang) + (isAll ? 0 : 1);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        l = 0;
        // The first-letter value goes first because its "authorfirst = ?" clause comes before the
        // language clause in the SQL. The value is bound as the decimal text of the code.
        if (!isAll) lArgs[l++] = Long.toString(stateOld.firstLetter);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        if (lang != null) {
            lArgs[l++] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        setLevelParam(lArgs, stateOld, l);

        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[2] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        // Also admits rows whose authorfirst equals 42, the value getLevel1WithotAuthor groups on,
        // even when authorid is 0.
        query.append("SELECT authorupper, count(distinct(filename)), author FROM books WHERE (act != 0) AND ((authorid != 0) OR (authorfirst = 42)) ");
        if (!isAll) query.append(" AND (authorfirst = ?) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (searchSubStr != null) query.append(searchSubStr);
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("GROUP BY authorupper ORDER BY authorsort, authorupper;");
        else query.append("GROUP BY authorupper ORDER BY authorsort & " + sortMask + ", authorupper;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            // fullPath receives the authorupper grouping key, and title receives the author column
            // from the same group for display.
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(2);
            item.titleLow = item.title;
            // The count is of distinct filenames, so one file listed twice under an author still
            // counts once.
            item.fileSize = cursor.getInt(1);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Same structure as getLevel2AuthorDir, but for series: first-letter filter on seriesfirst,
     * rows with seriesid 0 excluded, and search levels 0..2 applied to seriesupper or addonupper.
     */
    public boolean getLevel2SeriesDir(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        String searchSubStr = null;
        boolean isAll = stateOld.firstLetter == 0;
        int l = setLevelParamCnt(stateOld, lang) + (isAll ? 0 : 1);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        l = 0;
        if (!isAll) lArgs[l++] = Long.toString(stateOld.firstLetter);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        if (lang != null) {
            lArgs[l++] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        setLevelParam(lArgs, stateOld, l);

        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[2] != null)
            if (searchSubStr == null) searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        query.append("SELECT seriesupper, count(distinct(filename)), series FROM books WHERE (act != 0) AND (seriesid != 0) ");
        if (!isAll) query.append(" AND (seriesfirst = ?) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (searchSubStr != null) query.append(searchSubStr);
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
        else query.append("GROUP BY seriesupper ORDER BY seriessort & " + sortMask + ", seriesupper;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(2);
            item.titleLow = item.title;
            item.fileSize = cursor.getInt(1);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Lists book files whose title starts with the chosen letter (or all books when firstLetter is
     * 0), with search levels 0..2 on titleupper or addonupper. Items are file-type entries (type
     * 2).
     */
    public boolean getLevel2TitleFiles(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        String searchSubStr = null;
        boolean isAll = stateOld.firstLetter == 0;
        int l = setLevelParamCnt(stateOld, lang) + (isAll ? 0 : 1);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        l = 0;
        if (!isAll) lArgs[l++] = Long.toString(stateOld.firstLetter);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        if (lang != null) {
            lArgs[l++] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        setLevelParam(lArgs, stateOld, l);

        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[2] != null)
            if (searchSubStr == null) searchSubStr = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        // GROUP BY fileid returns one row per file, even when several rows share that fileid.
        query.append("SELECT filename, title, filesz, filedt, 0, ganresform, lang, fileid FROM books  WHERE (act != 0) ");
        if (!isAll) query.append(" AND (titlefirst = ?) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        if (searchSubStr != null) query.append(searchSubStr);
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("GROUP BY fileid ORDER BY titlesort, titleupper, filedt;");
        else query.append("GROUP BY fileid ORDER BY titlesort & " + sortMask + ", titleupper, filedt;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);
            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Lists the files of the author or series selected at level 2 (arrSelectStr[2]), matched
     * exactly on the upper-case name column for the mode. It also applies the first-letter filter,
     * search levels 0..2 on the name and level 3 on the title.
     */
    public boolean getLevel3AuthorOrSeriesFiles(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        String SFirst = null;
        String OrderQ = null;
        String SFirstUpper = null;

        boolean isAll = stateOld.firstLetter == 0;
        // Two extra slots when a letter is chosen (letter and name), and one when all letters are
        // shown (name only).
        int l = setLevelParamCnt(stateOld, lang) + (isAll ? 1 : 2);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        l = 0;
        if (!isAll) lArgs[l++] = Long.toString(stateOld.firstLetter);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        if (lang != null) {
            lArgs[l++] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        // The selected name is placed after the language slot and before the search pairs. This
        // matches the SQL, where nameQ follows the literal genre clause and comes before the LIKE
        // clauses.
        lArgs[l++] = stateOld.arrSelectStr[2];
        setLevelParam(lArgs, stateOld, l);

        switch (stateOld.mode) {
            case authors:
                if (mainApp.prefs.options.libraryCyrillicFirst) OrderQ = "titlesort, titleupper, filedt";
                else OrderQ = "titlesort & " + sortMask + ", titleupper, filedt";
                SFirst = "authorfirst";
                SFirstUpper = "authorupper";
                break;
            case series:
                // In series mode the books are ordered by their number in the series first, and
                // then by title.
                if (mainApp.prefs.options.libraryCyrillicFirst) OrderQ = "seriesnum, titlesort, titleupper, filedt";
                else OrderQ = "seriesnum, titlesort & " + sortMask + ", titleupper, filedt";
                SFirst = "seriesfirst";
                SFirstUpper = "seriesupper";
                break;
            default:
                break;
        }

        String nameQ = " AND (" + SFirstUpper + " = ? ) ";

        String searchSubStr = null;
        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[2] != null)
            if (searchSubStr == null) searchSubStr = " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((" + SFirstUpper + " LIKE ? ) OR (addonupper LIKE ?)) ";

        // Level 3 searches book titles, not the author or series name.
        if (stateOld.arrSearchStr[3] != null)
            if (searchSubStr == null) searchSubStr = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        query.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books  WHERE (act != 0) ");
        if (!isAll) query.append("AND (" + SFirst + " = ?) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        query.append(nameQ);
        if (searchSubStr != null) query.append(searchSubStr);
        query.append("GROUP BY fileid ORDER BY " + OrderQ + ";");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);

            float num = cursor.getFloat(4);
            // Example: series number 3 gives "#3.0", and a negative number gives "#- ".
            if (num >= 0) item.seriesNum = "#" + String.format(Locale.US, "%.1f", num);
            else item.seriesNum = "#- ";

            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Lists the series of the author selected at level 2 as folder-type entries, each with its
     * count of distinct files. Search levels 0..2 apply to the author and levels 3..4 to the
     * series. When isSeries is false, rows with seriesfirst 42 are left out.
     */
    public boolean getLevel4AuthorDirs(LibraryStateOld stateOld, ArrayList<FileListItem> cList, boolean isSeries
            , String lang, long gIn, long gOut, long scanDate) {
        boolean isAll = stateOld.firstLetter == 0;
        int l = setLevelParamCnt(stateOld, lang) + (isAll ? 1 : 2);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        l = 0;
        // Values are stored in the order their placeholders appear: first letter, language, then
        // author name, then search pairs.
        if (!isAll) lArgs[l++] = Long.toString(stateOld.firstLetter);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        if (lang != null) {
            lArgs[l++] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        lArgs[l++] = stateOld.arrSelectStr[2];
        setLevelParam(lArgs, stateOld, l);

        String searchSubStr = null;
        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[2] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[3] != null)
            if (searchSubStr == null) searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[4] != null)
            if (searchSubStr == null) searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        query.append("SELECT seriesupper, count(distinct(filename)), series FROM books  WHERE (act != 0) ");
        if (!isSeries) query.append(" AND (seriesfirst != 42) ");
        if (!isAll) query.append(" AND (authorfirst = ?) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        // The author selected at level 2 is matched exactly; this clause uses the arrSelectStr[2]
        // slot filled above.
        query.append(" AND (authorupper = ? ) ");
        if (searchSubStr != null) query.append(searchSubStr);
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
        else query.append("GROUP BY seriesupper ORDER BY seriessort & " + sortMask + ", seriesupper;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(2);
            item.titleLow = item.title;
            item.fileSize = cursor.getInt(1);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Lists the files of one author (arrSelectStr[2]) within one of that author's series
     * (arrSelectStr[4]), ordered by series number and then title. Search levels 0..2 apply to the
     * author, 3..4 to the series and 5 to the title.
     */
    public boolean getLevel5AuthorFilesBySeries(LibraryStateOld stateOld, ArrayList<FileListItem> cList, String lang, long gIn, long gOut, long scanDate) {
        boolean isAll = stateOld.firstLetter == 0;
        // Two fixed slots hold the author and series names, plus one more when a first letter is
        // chosen.
        int l = setLevelParamCnt(stateOld, lang) + (isAll ? 2 : 3);
        String[] lArgs = null;
        if (l != 0) lArgs = new String[l];

        l = 0;
        if (!isAll) lArgs[l++] = Long.toString(stateOld.firstLetter);

        String dateQ = null;
        if (scanDate != 0) dateQ = " AND (scandt = " + scanDate + ") ";

        String langQ = null;
        if (lang != null) {
            lArgs[l++] = lang;
            langQ = " AND (lang = ?) ";
        }

        String ganreQ = getFilterQuery(gIn, gOut);
        lArgs[l++] = stateOld.arrSelectStr[2];
        // The series name follows the author name because "authorupper = ?" comes before
        // "seriesupper = ?" in the SQL.
        lArgs[l++] = stateOld.arrSelectStr[4];
        setLevelParam(lArgs, stateOld, l);

        String searchSubStr = null;
        if (stateOld.arrSearchStr[0] != null)
            searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[1] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[2] != null)
            if (searchSubStr == null) searchSubStr = " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((authorupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[3] != null)
            if (searchSubStr == null) searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[4] != null)
            if (searchSubStr == null) searchSubStr = " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((seriesupper LIKE ? ) OR (addonupper LIKE ?)) ";

        if (stateOld.arrSearchStr[5] != null)
            if (searchSubStr == null) searchSubStr = " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
            else searchSubStr = searchSubStr + " AND ((titleupper LIKE ? ) OR (addonupper LIKE ?)) ";

        query.setLength(0);
        query.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books  WHERE (act != 0) ");
        if (!isAll) query.append("AND (authorfirst = ?) ");
        if (dateQ != null) query.append(dateQ);
        if (langQ != null) query.append(langQ);
        if (ganreQ != null) query.append(ganreQ);
        query.append(" AND (authorupper = ?) AND (seriesupper = ?) ");
        if (searchSubStr != null) query.append(searchSubStr);
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append("GROUP BY fileid ORDER BY seriesnum, titlesort, titleupper, filedt;");
        else query.append("GROUP BY fileid ORDER BY seriesnum, titlesort & " + sortMask + ", titleupper, filedt;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);

            float num = cursor.getFloat(4);
            if (num >= 0) item.seriesNum = "#" + String.format(Locale.US, "%.1f", num);
            else item.seriesNum = "#- ";

            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Lists the distinct series of one file, identified by the fileid stored in arrSelectStr[level
     * - 1]; stateOld.level must be at least 1. Rows whose seriesfirst is 42 are left out.
     */
    public boolean getSeriesForGoto(LibraryStateOld stateOld, ArrayList<FileListItem> cList) {
        // The fileid is bound as text and compared with the fileid column.
        String[] lArgs = {stateOld.arrSelectStr[stateOld.level - 1]};

        query.setLength(0);
        query.append("SELECT seriesupper, series FROM books WHERE (act != 0) AND (seriesfirst != 42) AND (fileid = ?) ");
        if (mainApp.prefs.options.libraryCyrillicFirst) query.append(" GROUP BY seriesupper ORDER BY seriessort, seriesupper;");
        else query.append(" GROUP BY seriesupper ORDER BY seriessort & " + sortMask + ", seriesupper;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), lArgs);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            // Every entry gets fileSize 2, where getAuthorsForGoto sets 1.
            item.fileSize = 2;

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Opens the helper on the database file name resolved by finit.getRealDatabaseName for
     * "locallibraryx1.db" and logs the resulting name. Any exception during construction is
     * printed and the method returns false, with libBase left null.
     */
    public boolean open(Context ctx, boolean isReload) {
        boolean ret = false;
        try {
            libBase = new WorkLibBase(ctx, finit.getRealDatabaseName(ctx, "locallibraryx1.db"));
            logInfo("DB name is " + libBase.getDatabaseName());
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public ArrayList<String> getAllBookPaths() {
        return new ArrayList<>();
    }

    /**
     * Lists the files of the author or series named in arrSelectStr[level - 1]: the mode
     * viewgoto_author matches authorupper, and any other mode matches seriesupper. An optional
     * search term at the current level filters on title or addon.
     */
    public boolean getAuthorSeriesFilesForGoto(LibraryStateOld stateOld, ArrayList<FileListItem> cList) {
        String[] Args;

        int l = 1;
        // One slot holds the name, plus two for the search pair when the current level has a term.
        if (stateOld.arrSearchStr[stateOld.level] != null) l = l + 2;
        Args = new String[l];
        Args[0] = stateOld.arrSelectStr[stateOld.level - 1];

        l = 1;

        if (stateOld.arrSearchStr[stateOld.level] != null) {
            Args[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[stateOld.level]) + "%";
            Args[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[stateOld.level]) + "%";
        }

        query.setLength(0);
        query.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books WHERE (act != 0) ");

        if (stateOld.mode == LibraryStateOld.LibraryMode.viewgoto_author) query.append(" AND (authorupper = ?) ");
        else query.append(" AND (seriesupper = ?) ");

        if (stateOld.arrSearchStr[stateOld.level] != null) query.append(" AND ((titleupper LIKE ?) OR (addonupper LIKE ?)) ");
        // Author results are sorted by title only; series results put seriesnum first.
        if (stateOld.mode == LibraryStateOld.LibraryMode.viewgoto_author) {
            if (mainApp.prefs.options.libraryCyrillicFirst) query.append(" GROUP BY fileid ORDER BY titlesort, titleupper;");
            else query.append(" GROUP BY fileid ORDER BY titlesort & " + sortMask + ", titleupper;");
        } else {
            if (mainApp.prefs.options.libraryCyrillicFirst) query.append(" GROUP BY fileid ORDER BY seriesnum, titlesort, titleupper; ");
            else query.append(" GROUP BY fileid ORDER BY seriesnum, titlesort & " + sortMask + ", titleupper; ");
        }

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), Args);

        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);

            float num = cursor.getFloat(4);
            if (num >= 0) item.seriesNum = "#" + String.format(Locale.US, "%.1f", num);
            else item.seriesNum = "#- ";

            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Lists the distinct authors of one file whose fileid is taken from arrSelectStr[level - 1],
     * leaving out rows with authorfirst 42. Each entry gets fileSize 1.
     */
    public boolean getAuthorsForGoto(LibraryStateOld stateOld, ArrayList<FileListItem> cList) {
        String[] Args = {stateOld.arrSelectStr[stateOld.level - 1]};

        query.setLength(0);
        query.append("SELECT authorupper, author FROM books WHERE (act != 0) AND (authorfirst != 42) AND (fileid = ?) ");

        if (mainApp.prefs.options.libraryCyrillicFirst) query.append(" GROUP BY authorupper ORDER BY authorsort, authorupper;");
        else query.append(" GROUP BY authorupper ORDER BY authorsort & " + sortMask + ", authorupper;");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), Args);
        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 0;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = 1;

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Searches books by the external term in arrSearchStr[10]. With isSeries, a series name must
     * equal the term exactly. Otherwise the author must contain either of two variants of the
     * term. An optional search term at the current level adds a four-column LIKE filter.
     */
    public boolean getExternalSearch(HashMap<String, String> map, LibraryStateOld stateOld, ArrayList<FileListItem> cList,
                                     boolean isSeries) {
        String[] Args;
        String searchSubStr1 = null;

        // The slot count is 1 for the exact series match or 2 for the two author patterns, plus 4
        // for a level search term.
        int l = isSeries? 1 : 2;
        if (stateOld.arrSearchStr[stateOld.level] != null) l = l + 4;

        if (l != 0) Args = new String[l];
        else Args = null;

        l = 0;

        String searchSubStr = " AND ((authorupper LIKE ?) OR (authorupper LIKE ?)) ";
        if (isSeries) {
            searchSubStr = " AND (seriesupper = ? ) ";
            // The series value is the uppercased term with removePrefix applied, and it is
            // compared with = rather than LIKE.
            Args[l++] = WorkWriteLib.removePrefix(AlUnicode.toUpper(stateOld.arrSearchStr[10]));
        } else {
            Args[l++] = "%" + WorkWriteLib.removePrefix(AlUnicode.toUpper(stateOld.arrSearchStr[10])) + "%";
            // The second variant goes through normalizeUpper, so punctuation runs become single
            // spaces and Ё becomes Е. Example: "Ёлкин, И." gives "ЕЛКИН И" before removePrefix.
            String s = WorkWriteLib.removePrefix(normalizeUpper(stateOld.arrSearchStr[10])).replace('Ё', 'Е');
            String outS = map == null? null : map.get(s);
            // When map holds a replacement for the normalized term, that replacement is searched
            // instead of the term. With a null map or no entry, the normalized term itself is
            // used.
            if (outS != null) Args[l++] = "%" + outS + "%"; else Args[l++] = "%" + s + "%";
        }

        // Four copies fill the author, series, title and addon placeholders of the extra clause,
        // in that order.
        if (stateOld.arrSearchStr[stateOld.level] != null) {
            Args[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[stateOld.level]) + "%";
            Args[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[stateOld.level]) + "%";
            Args[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[stateOld.level]) + "%";
            Args[l++] = "%" + AlUnicode.toUpper(stateOld.arrSearchStr[stateOld.level]) + "%";
            searchSubStr1 = " AND ((authorupper LIKE ? ) OR (seriesupper LIKE ? ) OR (titleupper LIKE ? ) OR (addonupper LIKE ?)) ";
        }

        query.setLength(0);
        query.append("SELECT filename, title, filesz, filedt, seriesnum, ganresform, lang, fileid FROM books  WHERE (act != 0) ");
        query.append(searchSubStr);
        if (searchSubStr1 != null) query.append(searchSubStr1);
        query.append("GROUP BY fileid ORDER BY ");

        if (isSeries) {
            if (mainApp.prefs.options.libraryCyrillicFirst) query.append("seriesnum, titlesort, titleupper, filedt ");
            else query.append("seriesnum, titlesort & " + sortMask + ", titleupper, filedt ");
        } else {
            if (mainApp.prefs.options.libraryCyrillicFirst) query.append("titlesort, titleupper, filedt ");
            else query.append("titlesort & " + sortMask + ", titleupper, filedt ");
        }
        query.append(";");

        Cursor cursor = libBase.getRDB().rawQuery(query.toString(), Args);

        while (cursor.moveToNext()) {
            FileListItem item = new FileListItem();

            item.type = 2;
            item.fullPath = cursor.getString(0);
            item.title = cursor.getString(1);
            item.titleLow = item.title;
            item.fileSize = cursor.getLong(2);
            item.fileTime = cursor.getLong(3);

            float num = cursor.getFloat(4);
            if (num >= 0) item.seriesNum = "#" + String.format(Locale.US, "%.1f", num);
            else item.seriesNum = "#- ";

            item.ganres = cursor.getLong(5);
            item.lang = cursor.getString(6);
            item.fileId = cursor.getLong(7);

            cList.add(item);
        }
        cursor.close();

        return true;
    }

    /**
     * Logs msg as an informational message (error flag false).
     */
    private void logInfo(String msg) {
        logMessage(msg, false);
    }

    /**
     * Forwards msg to MainLog under the tag "readscanbase", with the error flag passed through.
     */
    private void logMessage(String msg, boolean error) {
        MainLog.logMessage("readscanbase", msg, error);
    }
}
