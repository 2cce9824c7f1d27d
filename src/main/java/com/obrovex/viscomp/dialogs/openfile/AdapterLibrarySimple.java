/*
 * Drives the library browser of an open-file dialog as a state machine over LibraryStateSimple:
 * mode, level, and per-level arrays for selection keys, search strings and scroll positions. The
 * click and back handlers change that state, then call init. init clears the lists and starts a
 * worker thread. While holding WorkWriteLib.TransactionSyncObj, the worker fills arrDir and
 * arrFile from a WorkReadSimple query chosen by mode and level. It posts endRealLoad to the UI
 * thread, which reattaches the grid and restores the selection. getView picks a row builder by
 * mode, and the filter pickers store their choice in the shared state that later counts and
 * queries read.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.alreadertest.R;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.libservice.AlGenre;
import com.obrovex.libservice.LibraryStateSimple;
import com.obrovex.libservice.WorkReadSimple;
import com.obrovex.libservice.WorkWriteLib;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.readbase.FileBookmark;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.TBaseDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Rows come from arrDir and arrFile, which are inherited from AdapterBase. Type 1 rows are menu
 * entries whose fileId holds a POS_ code. Type 0 rows are groups, cards or folders, type 2 are
 * book files, type 3 are folder bookmarks, and types 6 and 7 are the previous-page and next-page
 * rows of the book list.
 */
public class AdapterLibrarySimple extends AdapterBase {
    /**
     * Reader created anew by getFromBase for each load, then closed and set back to null at the
     * end of a successful load. It is only used on the worker thread.
     */
    private WorkReadSimple base = null;

    /**
     * Codes stored in fileId of menu entries and, as decimal strings, in arrSelectStr. levelUp
     * parses arrSelectStr[0] back into one of the first seven codes to return from the goto
     * overview. getLeftInfo, getViewStart and clickItem switch on the same values, so they must
     * stay distinct.
     */
    private static final int POS_BOOKLIST = 0;
    private static final int POS_AUTHORS = 1;
    private static final int POS_SERIES = 2;
    private static final int POS_TITLES = 3;
    private static final int POS_FOLDERS = 4;
    private static final int POS_LAST100 = 5;
    private static final int POS_RANDOM = 6;
    private static final int POS_LANG = 7;
    private static final int POS_CATEGORY = 8;
    private static final int POS_DATE = 9;
    private static final int POS_SCAN = 10;
    private static final int POS_FORMAT = 11;
    private static final int POS_FILEDATE1 = 12;
    private static final int POS_ADDON = 13;
    private static final int POS_FILTERLIST = 14;

    public AdapterLibrarySimple(Context _context, BaseGridView _grid, UnitOpenBase _unit, String _scanPath, StateAdapter _state) {
        super(_context, _grid, _unit, _scanPath, _state);
    }

    /**
     * Saves the first visible position, measured from the last clicked row, so endRealLoad can
     * scroll back to it. It then clears the click marker so the marker is not applied twice, and
     * reloads the current mode and level. It returns true in every case.
     */
    @Override
    public boolean reload() {
        getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(getState().getLastClicked1);
        getState().getLastClicked1 = -1;
        init(true);
        return true;
    }

    /**
     * Drops the search string of the current level and reactivates the nearest search from a lower
     * level by copying it into the global search preference. It returns true only when the current
     * level had no search string, meaning the caller may really leave the level. False means the
     * back action was used up by clearing a search. Example: level 2 with strings ["ab", null,
     * "cd"] clears "cd", returns false, and makes "ab" the active search again.
     */
    private boolean clearAndrestoreSearchIfNeed() {
        boolean res = false;

        LibraryStateSimple stat = getState().libraryStateSimple;

        getState().isSearch = false;

        // The result must be read before the slot is cleared on the next line, otherwise it would
        // always be true.
        res =  (stat.arrSearchStr[stat.level] == null);
        stat.arrSearchStr[stat.level] = null;

        // Scans downward so the deepest lower-level search wins. If none is found, isSearch stays
        // false from the reset above.
        for (int i = stat.level - 1; i >= 0 ; i--) {
            if (stat.arrSearchStr[i] != null) {
                mainApp.pref.intopt.scanFileSearch1 = getState().libraryStateSimple.arrSearchStr[i];
                getState().isSearch = true;
                break;
            }
        }

        return res;
    }

    /**
     * Handles the back action. It returns true only from the start mode without a search, which
     * tells the caller the library has nothing left to undo. Every other path updates the state,
     * restores the scroll position that arrReturnVisibleItem1 holds for the target level, reloads
     * and returns false. Direction is set to backward so getFromBase can tell a return from a
     * descent when it decides whether to skip the letter level.
     */
    @Override
    public boolean levelUp() {
        LibraryStateSimple state = getState().libraryStateSimple;

        state.direction = LibraryStateSimple.LibraryDirection.none;

        switch (state.mode) {
            // Filter pickers are entered either from the start list (level 0 to 1) or from the
            // filter list (level 1 to 2). Going back from level 2 therefore returns to the filter
            // list at level 1, and from level 1 to the start list at level 0.
            case format:
            case lang:
            case filedate:
            case datescan:
            case ganres:
                state.direction = LibraryStateSimple.LibraryDirection.backward;
                state.arrSearchStr[state.level] = null;
                if (state.level > 1) {
                    state.level = 1;
                    state.mode = LibraryStateSimple.LibraryMode.filterlist;
                } else {
                    state.level = 0;
                    state.mode = LibraryStateSimple.LibraryMode.start;
                }
                // clickItem stored the grid position in this slot when the level was left forward,
                // before it increased level.
                getState().getLastVisible1 = state.arrReturnVisibleItem1[state.level];
                init(true);
                return false;

            // A pending search is removed first. Only when the level had none does back actually
            // leave the filter list, one level at a time.
            case filterlist:
                if (getState().isSearch) {
                    if (!clearAndrestoreSearchIfNeed()) {
                        init(true);
                        return false;
                    }
                }

                state.direction = LibraryStateSimple.LibraryDirection.backward;
                state.arrSearchStr[state.level] = null;
                if (state.level > 1) {
                    state.level--;
                } else {
                    state.level = 0;
                    state.mode = LibraryStateSimple.LibraryMode.start;
                }
                getState().getLastVisible1 = state.arrReturnVisibleItem1[state.level];
                init(true);
                return false;

            // Folder mode tracks its position in actCard and actFolder rather than in level. Back
            // first drops a folder search, then strips the last segment of actFolder, then clears
            // actCard to return to the card list. lastFilePath keeps the name of the segment just
            // left so endRealLoad can select it. Example: card "/sd" with folder "books/new"
            // becomes folder "books" with lastFilePath "new".
            case folders:
                getState().lastFilePath = null;

                // At the card list no card is chosen, so the generic back step after the switch
                // leaves folder mode for the start list.
                if (state.actCard == null) {
                    break;
                }

                if (state.arrSearchStr[1] != null) {
                    state.arrSearchStr[1] = null;

                    // A lower-level search is only restored when the card-level slot is empty as
                    // well.
                    if (state.arrSearchStr[0] == null) {
                        clearAndrestoreSearchIfNeed();
                    }

                } else {
                    if (state.actFolder == null) {
                        state.actCard = null;
                    } else {
                        // A folder without a slash lies directly under the card, so going up
                        // returns to the card root and remembers that folder's name for selection.
                        int pos = state.actFolder.lastIndexOf('/');
                        if (pos == -1) {
                            getState().lastFilePath = state.actFolder;
                            state.actFolder = null;
                        } else {
                            getState().lastFilePath = state.actFolder.substring(pos + 1);
                            state.actFolder = state.actFolder.substring(0, pos);
                        }
                    }
                }
                init(true);
                return false;

            case viewgoto:
                // arrSelectStr[0] holds the POS_ code that clickItem wrote when the start list was
                // left. Codes of filter entries fall to the default branch and keep the goto mode
                // unchanged.
                state.direction = LibraryStateSimple.LibraryDirection.backward;

                // return to the list the goto was started from
                switch (Integer.parseInt(state.arrSelectStr[0])) {
                    case POS_BOOKLIST:
                        state.mode = LibraryStateSimple.LibraryMode.booklist;
                        break;
                    case POS_AUTHORS:
                        state.mode = LibraryStateSimple.LibraryMode.authors;
                        break;
                    case POS_SERIES:
                        state.mode = LibraryStateSimple.LibraryMode.series;
                        break;
                    case POS_TITLES:
                        state.mode = LibraryStateSimple.LibraryMode.title;
                        break;
                    case POS_FOLDERS:
                        state.mode = LibraryStateSimple.LibraryMode.folders;
                        break;
                    case POS_LAST100:
                        state.mode = LibraryStateSimple.LibraryMode.last100;
                        break;
                    case POS_RANDOM:
                        state.mode = LibraryStateSimple.LibraryMode.random;
                        break;
                    default:
                        break;
                }

                // level is kept non-negative because it indexes the per-level arrays.
                if (state.level > 0)
                    state.level--;
                getState().getLastVisible1 = state.arrReturnVisibleItem1[state.level];
                init(true);
                return false;

            case viewgoto_folder:
            // Leaving an author, series or folder result list of a goto returns to the goto
            // overview one level up. A search is handled the same way as in the filter list.
            case viewgoto_author:
            case viewgoto_series:
                if (getState().isSearch) {
                    if (!clearAndrestoreSearchIfNeed()) {
                        init(true);
                        return false;
                    }
                }

                state.direction = LibraryStateSimple.LibraryDirection.backward;
                state.mode = LibraryStateSimple.LibraryMode.viewgoto;
                state.level--;
                getState().getLastVisible1 = state.arrReturnVisibleItem1[state.level];
                init(true);
                return false;

            case start:
                // At the root, the first back clears a root search and reloads. Only a back
                // without a search returns true.
                if (getState().isSearch) {
                    getState().libraryStateSimple.arrSearchStr[0] = null;
                    getState().libraryStateSimple.level = 0;
                    getState().isSearch = false;
                    init(true);
                    return false;
                } else {
                    return true;
                }

            default:
                break;
        }

        // Generic back step for authors, series, titles, random, book list, last 100, and folders
        // at the card list. A search is dropped first; otherwise one level is removed. Example:
        // authors at level 3 goes to level 2, while level 1 becomes the start list at level 0.
        if (getState().isSearch) {
            if (!clearAndrestoreSearchIfNeed()) {
                init(true);
                return false;
            }
        }

        state.direction = LibraryStateSimple.LibraryDirection.backward;
        state.arrSearchStr[state.level] = null;
        if (state.level > 1) {
            state.level--;
        } else {
            state.level = 0;
            state.mode = LibraryStateSimple.LibraryMode.start;
        }
        getState().getLastVisible1 = state.arrReturnVisibleItem1[state.level];
        init(true);
        return false;
    }

    /**
     * Jumps straight to the start list, clearing the search strings of every level up to the
     * current one. When already at an unsearched start list it returns true without reloading;
     * otherwise it reloads and returns false.
     */
    @Override
    public boolean levelRoot() {
        LibraryStateSimple state = getState().libraryStateSimple;

        if (state.mode == LibraryStateSimple.LibraryMode.start && !getState().isSearch) {
            return true;
        }

        getState().isSearch = false;

        for (int i = state.level; i >= 0 ; i--)
            getState().libraryStateSimple.arrSearchStr[i] = null;

        getState().libraryStateSimple.level = 0;

        getState().libraryStateSimple.mode = LibraryStateSimple.LibraryMode.start;

        init(true);
        return false;
    }

    /**
     * Starts an asynchronous load. The grid adapter is detached first so the grid does not read
     * arrDir and arrFile while the worker refills them on another thread; endRealLoad reattaches
     * it. With needReload false, the lists and counters are kept and the worker only posts
     * endRealLoad.
     */
    @Override
    public void init(boolean needReload) {
        log("init start");

        // The last-read map is fetched once and reused by random mode and by the right-hand info
        // of files.
        if (lastReadMap == null)
            lastReadMap = mainApp.base.getLastReadMap();

        // Paired with endLoadingData in endRealLoad. If the worker is interrupted, endRealLoad is
        // not posted and the loading state is not ended by this load.
        dialog.startLoadingData();
        if (needReload) {
            cntDir = 0;
            cntFile = 0;
            arrFile.clear();
            arrDir.clear();
        }

        grid.setAdapter(null);
        notifyDataSetInvalidated();
        notifyDataSetChanged();

        // The worker keeps a flag; needReload decides whether the database is queried at all.
        workThread1 = new Thread(new realLoadAllBooks(needReload));
        workThread1.start();
        log("init end");
    }

    /**
     * Worker body. It queries the database off the UI thread, then hands the result to the UI
     * thread through uiHandlerEnd unless the thread was interrupted in the meantime.
     */
    private class realLoadAllBooks implements Runnable {
        private final boolean needReload;

        public realLoadAllBooks(boolean _needReload) {
            needReload = _needReload;
        }

        @Override
        public void run() {
            log("thread start");

            if (needReload) {
                // Serializes the whole query with any other block synchronized on
                // WorkWriteLib.TransactionSyncObj. That includes the deleted-file update at the
                // start of getFromBase, which runs inside this lock.
                synchronized (WorkWriteLib.TransactionSyncObj) {
                    try {
                        // Exceptions, including those rethrown by sneakyThrow, are only printed.
                        // Whatever was added to the lists before the failure is still shown.
                        getFromBase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (needReload) {
                // Counters are taken only after filling; endRealLoad's folder selection loop
                // relies on cntDir.
                cntFile = arrFile.size();
                cntDir = arrDir.size();
            }

            log("thread end 0 ");

            // An interrupted worker skips the UI step, so the grid keeps a null adapter until the
            // next init.
            if (!Thread.currentThread().isInterrupted()) {
                log("thread end 1");

                uiHandlerEnd.post(() -> {
                    log("handler start");
                    endRealLoad();
                    log("handler end");
                });
            } else {
                log("thread interruped", true);
            }
        }
    }

    /**
     * Runs on the UI thread after a load. It picks the row to select, reattaches the adapter and
     * ends the loading state. In folder mode the selection is the folder just left, matched by
     * full path against arrDir. Elsewhere it is the saved scroll position; in the format,
     * file-date and language pickers it is replaced by the row of the active filter, or row 0 when
     * that filter is empty.
     */
    @Override
    protected void endRealLoad() {
        int selected = -1;

        log("ui end start");

        if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders) {
            if (getState().lastFilePath != null && getState().libraryStateSimple.actCard != null) {
                // Example: card "/sd", folder "books" and lastFilePath "new" give "/sd/books/new".
                // That matches the fullPath that getAllDirs builds for that subfolder as the
                // directory plus a slash plus the name.
                String path = getState().libraryStateSimple.actCard;

                if (getState().libraryStateSimple.actFolder != null)
                    path += "/" + getState().libraryStateSimple.actFolder;

                path += "/" + getState().lastFilePath;

                for (int i = 0; i < cntDir; i++)
                    if (path.contentEquals(arrDir.get(i).fullPath)) {
                        selected = i;
                        break;
                    }
            }
        } else {
            // -1 means no position was saved. The value is consumed here so a later load does not
            // jump again. A skip marker of -3 coming from levelUp ends up as row 0 through the
            // negative fallback below.
            if (getState().getLastVisible1 != -1) {
                selected = getState().getLastVisible1;
                getState().getLastVisible1 = -1;
                getState().getLastClicked1 = -1;
            }

            if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.format) {
                if (getState().libraryStateSimple.libraryFileExt != null) {
                    // Starts at 1 because row 0 is the no-filter entry, whose fullPath is null for
                    // languages and formats.
                    for (int i = 1; i < arrDir.size(); i++) {
                        if (getState().libraryStateSimple.libraryFileExt.contentEquals(arrDir.get(i).fullPath)) {
                            selected = i;
                            break;
                        }
                    }
                } else
                    selected = 0;
            } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.filedate) {
                if (getState().libraryStateSimple.libraryFileDate != 0) {
                    for (int i = 1; i < arrDir.size(); i++) {
                        // The file-date filter value is the row index itself, as clickItem stores
                        // it. The row chosen is therefore the one whose index equals the value; a
                        // value past the end of the list leaves the saved position.
                        if (getState().libraryStateSimple.libraryFileDate == i) {
                            selected = i;
                            break;
                        }
                    }
                } else
                    selected = 0;
            } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.lang) {
                if (getState().libraryStateSimple.libraryLang != null) {
                    for (int i = 1; i < arrDir.size(); i++)
                        if (getState().libraryStateSimple.libraryLang.contentEquals(arrDir.get(i).fullPath)) {
                            selected = i;
                            break;
                        }
                } else
                    selected = 0;
            }
        }

        grid.setAdapter(AdapterLibrarySimple.this);
        // A negative selection falls back to the first row.
        grid.setSelection((selected >= 0) ? selected : 0);
        notifyDataSetInvalidated();
        notifyDataSetChanged();

        // Clearing the reference marks that no load is running.
        workThread1 = null;

        dialog.endLoadingData();

        log("ui end end");
    }

    /**
     * Stores the lower-cased query both as the global search preference and in the search slot of
     * the current level, so levelUp can later remove searches level by level. The book list
     * restarts at page 0 because the result set changes.
     */
    @Override
    protected void enterSearchMode1(String str) {
        getState().isSearch = true;
        mainApp.pref.intopt.scanFileSearch1 = str.toLowerCase();
        getState().libraryStateSimple.arrSearchStr[getState().libraryStateSimple.level] = mainApp.pref.intopt.scanFileSearch1;

        getState().libraryStateSimple.bookListPage = 0;
        init(true);
    }

    /**
     * Fills arrDir (groups, folders, menu entries) and arrFile (books) for the current mode and
     * level. A pending deleted file is first cleared through a separate WorkWriteLib connection.
     * If the read database cannot be opened, the state falls back to start mode with only the scan
     * entry. Any Throwable is rethrown unchecked through sneakyThrow and ends in the worker's
     * catch.
     */
    private void getFromBase() {
        try {
            if (favorMap == null)
                favorMap = mainApp.base.getFavorMap();

            // The deleted path is consumed once here and reset even when the database update
            // fails.
            if (getState().libraryStateSimple.lastDeletedFile != null) {

                WorkWriteLib wwl = null;
                try {
                    wwl = new WorkWriteLib();
                    wwl.open(mainApp.main_context.getApplicationContext(), false);

                    // Marks the deleted path inactive and recounts active books. This happens
                    // before the read connection below is opened.
                    wwl.clearFileActiveByPath(getState().libraryStateSimple.lastDeletedFile);
                    wwl.updateAllActiveBooks();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    wwl.close();
                }

                getState().libraryStateSimple.lastDeletedFile = null;
            }

            base = new WorkReadSimple();

            // A successful open always ends at the close below and returns, so the fallback
            // entries after this block are built only when opening fails.
            if (base.open(mainApp.main_context.getApplicationContext(), false, true)) {
                // the loop is repeated when the first-letter level is skipped or returned to
                while (true) {
                    // The goto overview collects authors, series and, when allowed, the folder of
                    // the chosen book into arrDir. clickItem and getViewGoto read fileSize 1, 2 or
                    // 3 of these rows as author, series or folder.
                    if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto) {
                        base.getAuthorsForGoto(getState().libraryStateSimple, arrDir);
                        base.getSeriesForGoto(getState().libraryStateSimple, arrDir);
                        if (getState().libraryStateSimple.gotoFolderAvailable)
                            base.getFolderForGoto(getState().libraryStateSimple, arrDir);
                    } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_author
                            || getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_series) {
                        // Result lists of a goto entry fill arrFile with the books of the chosen
                        // author, series or folder.
                        base.getAuthorSeriesFilesForGoto(getState().libraryStateSimple, arrFile);
                    } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_folder) {
                        base.getGotoFolderList(getState().libraryStateSimple, arrFile);
                        // тут заполним сразу и подсчитаем для сортировки только по имени !!!
                        if (arrFile.size() > 0 && getState().libraryStateSimple.foldersSort == 0) {
                            for (int i = 0; i < arrFile.size(); i++) {
                                arrFile.get(i).sortedValue = getFileName(arrFile.get(i).fullPath);
                                arrFile.get(i).titleLow = AlUnicode.getStringForAlphabeticSort1(AlUnicode.toLower(arrFile.get(i).sortedValue));
                            }
                            sortByTypes1(arrDir, arrFile, 0, getState().libraryStateSimple.foldersSortRev);
                        }
                    } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.filterlist) {
                        // The filter list holds five picker entries like those of the start list,
                        // with titles shortened by getFilterListTitle. fileSize 1 makes clickItem
                        // accept them, because it ignores picker entries whose fileSize is 0.
                        FileListItem ni = new FileListItem();
                        ni.type = 1;
                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                        ni.title = getFilterListTitle(R.string.dialog_library_lang);
                        ni.fileId = POS_LANG;
                        ni.fileSize = 1;
                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                        arrDir.add(ni);

                        ni = new FileListItem();
                        ni.type = 1;
                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                        ni.title = getFilterListTitle(R.string.dialog_library_ganres);
                        ni.fileId = POS_CATEGORY;
                        ni.fileSize = 1;
                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                        arrDir.add(ni);

                        ni = new FileListItem();
                        ni.type = 1;
                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                        ni.title = getFilterListTitle(R.string.dialog_library_scandate);
                        ni.fileId = POS_DATE;
                        ni.fileSize = 1;
                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                        arrDir.add(ni);

                        ni = new FileListItem();
                        ni.type = 1;
                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                        ni.title = getFilterListTitle(R.string.dialog_library_filedate);
                        ni.fileId = POS_FILEDATE1;
                        ni.fileSize = 1;
                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                        arrDir.add(ni);

                        ni = new FileListItem();
                        ni.type = 1;
                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                        ni.title = getFilterListTitle(R.string.dialog_library_addon);
                        ni.fileId = POS_ADDON;
                        ni.fileSize = 1;
                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                        arrDir.add(ni);
                    } else {
                        switch (getState().libraryStateSimple.mode) {
                            case start:
                                // Menu entries are offered only when the database reports a
                                // correct open; the scan entry after this block is added in both
                                // cases.
                                if (base.isBaseCorrectOpen()) {
                                    FileListItem ni = new FileListItem();
                                    ni.type = 1;
                                    ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                    ni.title = dialog.getThisDialog().getString(R.string.dialog_library_booklist);
                                    ni.fileId = POS_BOOKLIST;
                                    ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                    arrDir.add(ni);

                                    ni = new FileListItem();
                                    ni.type = 1;
                                    ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                    ni.title = dialog.getThisDialog().getString(R.string.dialog_library_authors);
                                    ni.fileId = POS_AUTHORS;
                                    ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                    arrDir.add(ni);

                                    ni = new FileListItem();
                                    ni.type = 1;
                                    ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                    ni.title = dialog.getThisDialog().getString(R.string.dialog_library_series);
                                    ni.fileId = POS_SERIES;
                                    ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                    arrDir.add(ni);

                                    ni = new FileListItem();
                                    ni.type = 1;
                                    ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                    ni.title = dialog.getThisDialog().getString(R.string.dialog_library_titles);
                                    ni.fileId = POS_TITLES;
                                    ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                    arrDir.add(ni);

                                    // The folders entry appears only when the database reports
                                    // folders. Later entries therefore shift by one, but their
                                    // fileId keeps the POS_ code.
                                    if (base.isFoldersAvailable()) {
                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_folders);
                                        ni.fileId = POS_FOLDERS;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);
                                    }

                                    ni = new FileListItem();
                                    ni.type = 1;
                                    ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                    ni.title = dialog.getThisDialog().getString(R.string.dialog_library_random);
                                    ni.fileId = POS_RANDOM;
                                    ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                    arrDir.add(ni);

                                    // The preference chooses between one combined filter entry and
                                    // the five separate filter entries.
                                    if (mainApp.pref.options.libraryUseFilterList) {
                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_filterall);
                                        ni.fileId = POS_FILTERLIST;
                                        ni.fileSize = 1;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);
                                    } else {
                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_lang);
                                        ni.fileId = POS_LANG;
                                        ni.fileSize = 1;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);

                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_ganres);
                                        ni.fileId = POS_CATEGORY;
                                        ni.fileSize = 1;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);

                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_scandate);
                                        ni.fileId = POS_DATE;
                                        ni.fileSize = 1;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);

                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_filedate);
                                        ni.fileId = POS_FILEDATE1;
                                        ni.fileSize = 1;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);

                                        ni = new FileListItem();
                                        ni.type = 1;
                                        ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                        ni.title = dialog.getThisDialog().getString(R.string.dialog_library_addon);
                                        ni.fileId = POS_ADDON;
                                        ni.fileSize = 1;
                                        ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                        arrDir.add(ni);
                                    }

                                    // getLevel0Counters stores counts in fileSize of the entries.
                                    // Book list and folders are then forced to 1 so clickItem
                                    // accepts them, and random takes the titles count.
                                    // arrDir.get(POS_TITLES) works because entries 0 to 3 are
                                    // always added first, in POS_ order.
                                    base.getLevel0Counters(getState().libraryStateSimple, arrDir);
                                    for (int i = 0; i < arrDir.size(); i++) {
                                        ni = arrDir.get(i);
                                        if (ni.fileId == POS_FOLDERS || ni.fileId == POS_BOOKLIST) ni.fileSize = 1;
                                        if (ni.fileId == POS_RANDOM) ni.fileSize = arrDir.get(POS_TITLES).fileSize;
                                    }

                                }

                                // In start mode the scan entry is added even when the database did
                                // not open correctly, so a new scan can still be requested.
                                FileListItem ni = new FileListItem();
                                ni.type = 1;
                                ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
                                ni.title = dialog.getThisDialog().getString(R.string.dialog_library_scanall);
                                ni.fileId = POS_SCAN;
                                ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                                arrDir.add(ni);

                                break;

                            case lang:
                                // Row 0, with a null fullPath, is the no-filter choice. Its count
                                // uses every active filter except language, so it shows how many
                                // books remain if the language filter is cleared. The scan-date
                                // and format pickers below follow the same pattern, each leaving
                                // out its own filter.
                                ni = new FileListItem();
                                ni.type = 0;
                                ni.fullPath = null;
                                ni.title = dialog.getThisDialog().getString(R.string.dialog_library_no_filter);
                                ni.titleLow = ni.title;
                                getState().libraryStateSimple.cntBooks = (int) base.getAllBooksCount(null, getState().libraryStateSimple.libraryGanrePlus, getState().libraryStateSimple.libraryGanreMinus, getState().libraryStateSimple.libraryDateScan, getState().libraryStateSimple.libraryFileDate, getState().libraryStateSimple.libraryFileExt, getState().libraryStateSimple.libraryAddon);
                                ni.fileSize = getState().libraryStateSimple.cntBooks;
                                arrDir.add(ni);

                                base.Level1Lang(getState().libraryStateSimple, arrDir);
                                break;

                            case datescan:
                                // This no-filter row uses "0" because clickItem parses fullPath as
                                // a long, and 0 means no scan-date filter.
                                ni = new FileListItem();
                                ni.type = 0;
                                ni.fullPath = "0";
                                ni.title = dialog.getThisDialog().getString(R.string.dialog_library_no_filter);
                                ni.titleLow = ni.title;
                                getState().libraryStateSimple.cntBooks = (int) base.getAllBooksCount(getState().libraryStateSimple.libraryLang, getState().libraryStateSimple.libraryGanrePlus, getState().libraryStateSimple.libraryGanreMinus, 0, getState().libraryStateSimple.libraryFileDate, getState().libraryStateSimple.libraryFileExt, getState().libraryStateSimple.libraryAddon);
                                ni.fileSize = getState().libraryStateSimple.cntBooks;
                                arrDir.add(ni);

                                base.Level1ScanDate(getState().libraryStateSimple, arrDir);
                                break;

                            case filedate:
                                // Rows 1 to n carry their index as fullPath, matching the value
                                // clickItem stores (the row position). The whole list, including
                                // row 0, is then passed to getFileDateBooksCount together with the
                                // other filters.
                                ni = new FileListItem();
                                ni.type = 0;
                                ni.fullPath = "0";
                                ni.title = dialog.getThisDialog().getString(R.string.dialog_library_no_filter);
                                ni.titleLow = ni.title;
                                arrDir.add(ni);

                                Resources resources = dialog.getThisDialog().getResources();
                                // Array entry i becomes filter value i+1; getViewStart reads entry
                                // value-1 back for its summary.
                                String[] items = resources.getStringArray(R.array.settings_library_fileage);

                                for (int i = 0; i < items.length; i++) {
                                    ni = new FileListItem();
                                    ni.type = 0;
                                    ni.fullPath = Integer.toString(i + 1);
                                    ni.title = items[i];
                                    ni.titleLow = items[i];
                                    arrDir.add(ni);
                                }

                                base.getFileDateBooksCount(arrDir, getState().libraryStateSimple.libraryLang, getState().libraryStateSimple.libraryGanrePlus, getState().libraryStateSimple.libraryGanreMinus, getState().libraryStateSimple.libraryDateScan, getState().libraryStateSimple.libraryFileExt, getState().libraryStateSimple.libraryAddon);
                                break;

                            case format:
                                ni = new FileListItem();
                                ni.type = 0;
                                ni.fullPath = null;
                                ni.title = dialog.getThisDialog().getString(R.string.dialog_library_no_filter);
                                ni.titleLow = ni.title;
                                getState().libraryStateSimple.cntBooks = (int) base.getAllBooksCount(getState().libraryStateSimple.libraryLang, getState().libraryStateSimple.libraryGanrePlus, getState().libraryStateSimple.libraryGanreMinus, getState().libraryStateSimple.libraryDateScan, getState().libraryStateSimple.libraryFileDate, null, getState().libraryStateSimple.libraryAddon);
                                ni.fileSize = getState().libraryStateSimple.cntBooks;
                                arrDir.add(ni);

                                base.Level1Format(getState().libraryStateSimple, arrDir);
                                break;

                            case ganres:
                                // One row is built per genre, with its bit mask as a decimal
                                // fullPath (lastReadTime also holds the mask), and every count
                                // starts at 0.
                                for (int i = 0; i < AlGenre.ganreList.size(); i++) {
                                    ni = new FileListItem();
                                    ni.type = 0;
                                    ni.fullPath = Long.toString(AlGenre.ganreList.get(i).value);
                                    ni.title = dialog.getThisDialog().getString(AlGenre.ganreList.get(i).name);
                                    ni.titleLow = ni.title;
                                    ni.fileSize = 0;
                                    ni.lastReadTime = AlGenre.ganreList.get(i).value;

                                    arrDir.add(ni);
                                }

                                // Gives row 0 a one-character control key as its sort title. The
                                // steps after the sort, and getViewGanre, treat index 0 as the
                                // all-genres row.
                                arrDir.get(0).titleLow = "\1";
                                try {
                                    // If sorting fails, the error is printed and the list keeps
                                    // its unsorted order.
                                    sortByTypes1(arrDir, arrFile, 0, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ni = arrDir.get(0);
                                // Passing 0 for both genre masks gives the count without any genre
                                // filter, which is shown on row 0.
                                getState().libraryStateSimple.cntBooks = (int) base.getAllBooksCount(getState().libraryStateSimple.libraryLang, 0, 0, getState().libraryStateSimple.libraryDateScan, getState().libraryStateSimple.libraryFileDate, getState().libraryStateSimple.libraryFileExt, getState().libraryStateSimple.libraryAddon);
                                ni.fileSize = getState().libraryStateSimple.cntBooks;

                                // getLevel1Ganre receives the whole list. Afterwards, rows with no
                                // books are removed unless their genre is currently included or
                                // excluded, so an active choice can still be toggled off. The loop
                                // runs backward so that removals do not shift rows it has not
                                // visited yet, and it stops before row 0.
                                base.getLevel1Ganre(getState().libraryStateSimple, arrDir);
                                // удалить невыбранные если нет книг !
                                for (int i = arrDir.size() - 1; i > 0; i--) {
                                    ni = arrDir.get(i);
                                    long mask = Long.parseLong(ni.fullPath);
                                    if (ni.fileSize == 0 && (getState().libraryStateSimple.libraryGanrePlus & mask) == 0
                                            && (mask & getState().libraryStateSimple.libraryGanreMinus) == 0) {
                                        arrDir.remove(i);
                                    }
                                }

                                break;

                            default:
                                // The browsing modes (authors, series, titles, random, book list,
                                // last 100, folders) are handled by level. Level 1 is the letter
                                // or root list; levels 2 to 5 are deeper group and file lists.
                                switch (getState().libraryStateSimple.level) {
                                    case 1: //уровень выбора букв
                                        switch (getState().libraryStateSimple.mode) {
                                            // Picks a random book up to ten times, retrying while
                                            // the pick already has a last-read entry. The loop
                                            // also stops when the query does not return exactly
                                            // one file. After the tenth already-read pick, that
                                            // pick is kept; with an empty library the loop does
                                            // not run.
                                            case random:
                                                getState().libraryStateSimple.cntBooks = base.getLevel0Items(getState().libraryStateSimple);

                                                int cntR = 0;
                                                while (getState().libraryStateSimple.cntBooks > 0) {
                                                    // Example: cntBooks 5 gives pos 0 to 4. The check
                                                    // below clamps the upper edge to the last index.
                                                    int pos = (int) (Math.random() * getState().libraryStateSimple.cntBooks);
                                                    if (pos == getState().libraryStateSimple.cntBooks) {
                                                        pos = getState().libraryStateSimple.cntBooks - 1;
                                                    }
                                                    // Level1Random adds the book at index pos to
                                                    // arrFile.
                                                    base.Level1Random(getState().libraryStateSimple, arrFile, pos);
                                                    if (arrFile.size() != 1) {
                                                        break;
                                                    }

                                                    FileLastReadItem t = lastReadMap.get(arrFile.get(0).fullPath);
                                                    if (t == null)
                                                        break;
                                                    cntR++;

                                                    if (cntR >= 10)
                                                        break;

                                                    // Cleared before the next try so that only one pick
                                                    // is checked at a time.
                                                    arrFile.clear();
                                                }
                                                break;

                                            // Builds one page: a previous-page row (type 6) when
                                            // past page 0, then the files, then a next-page row
                                            // (type 7) when getBookList returns true. A page after
                                            // page 0 with no files makes the loop restart at page
                                            // 0. Page 0 is always accepted, so the loop ends on
                                            // the second pass at the latest.
                                            case booklist:
                                                while (true) {
                                                    if (getState().libraryStateSimple.bookListPage > 0) {
                                                        FileListItem ml = new FileListItem();
                                                        ml.type = 6;
                                                        ml.fullPath = null;
                                                        ml.title = dialog.getThisDialog().getString(R.string.dialog_opds_prev_page);
                                                        ml.titleLow = AlUnicode.getStringForAlphabeticSort1(ml.title.toLowerCase());
                                                        ml.leftInfo = dialog.getThisDialog().getString(R.string.dialog_opds_prev_page_hint);

                                                        arrDir.add(ml);
                                                    }

                                                    boolean pageFound;
                                                    if (base.getBookList(getState().libraryStateSimple, arrFile)) {
                                                        // pageFound is computed before the next-page row is
                                                        // added; otherwise that row would count as a file.
                                                        pageFound = getState().libraryStateSimple.bookListPage == 0 || arrFile.size() > 0;

                                                        FileListItem ml = new FileListItem();
                                                        ml.type = 7;
                                                        ml.fullPath = null;
                                                        ml.title = dialog.getThisDialog().getString(R.string.dialog_opds_next_page);
                                                        ml.titleLow = AlUnicode.getStringForAlphabeticSort1(ml.title.toLowerCase());
                                                        ml.leftInfo = dialog.getThisDialog().getString(R.string.dialog_opds_next_page_hint);

                                                        arrFile.add(ml);
                                                    } else {
                                                        pageFound = getState().libraryStateSimple.bookListPage == 0 || arrFile.size() > 0;
                                                    }

                                                    if (pageFound)
                                                        break;

                                                    // empty page beyond the first: restart from the first page
                                                    getState().libraryStateSimple.bookListPage = 0;
                                                    arrDir.clear();
                                                }
                                                break;

                                            case last100:
                                                getState().libraryStateSimple.cntBooks = base.Level1Last100(arrFile);
                                                break;

                                            // During a folder search the subfolders are not
                                            // listed, only the files that getFolderList returns.
                                            // Folder rows are re-sorted only when a card is open
                                            // and a sort other than by name is set.
                                            case folders:
                                                if (!getState().isSearch) {
                                                    getAllDirs(getState().libraryStateSimple, arrDir);
                                                    if (getState().libraryStateSimple.actCard != null && getState().libraryStateSimple.foldersSort != 0) {
                                                        sortByTypes1(arrDir, null, 0, getState().libraryStateSimple.foldersSortRev);
                                                    }
                                                }

                                                base.getFolderList(getState().libraryStateSimple, arrFile);
                                                // тут заполним сразу и подсчитаем для сортировки только по имени !!!
                                                if (arrFile.size() > 0 && getState().libraryStateSimple.foldersSort == 0) {
                                                    for (int i = 0; i < arrFile.size(); i++) {
                                                        arrFile.get(i).sortedValue = getFileName(arrFile.get(i).fullPath);
                                                        arrFile.get(i).titleLow = AlUnicode.getStringForAlphabeticSort1(AlUnicode.toLower(arrFile.get(i).sortedValue));
                                                    }
                                                    sortByTypes1(null, arrFile, 0, getState().libraryStateSimple.foldersSortRev);
                                                }

                                                break;

                                            default:
                                                // This handles the return path of a skipped letter
                                                // level. Coming back to a level marked -3 (set below
                                                // when it was skipped) leaves that level again at
                                                // once, and the loop reruns as the start list at
                                                // level 0.
                                                if (getState().libraryStateSimple.direction == LibraryStateSimple.LibraryDirection.backward && getState().libraryStateSimple.arrReturnVisibleItem1[getState().libraryStateSimple.level] == -3) {
                                                    getState().libraryStateSimple.mode = LibraryStateSimple.LibraryMode.start;
                                                    getState().libraryStateSimple.arrSearchStr[getState().libraryStateSimple.level] = null;
                                                    getState().libraryStateSimple.level--;

                                                    continue;
                                                }

                                                // cntBooks becomes the number of items below the
                                                // letter list. For authors this includes the group
                                                // of books without an author.
                                                getState().libraryStateSimple.cntBooks = 0;

                                                if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors) {
                                                    getState().libraryStateSimple.cntBooks += base.getLevel1WithotAuthor(getState().libraryStateSimple, arrDir);
                                                }

                                                getState().libraryStateSimple.cntBooks += base.getLevel1AllDir(getState().libraryStateSimple, arrDir);

                                                int cnt1 = -1;
                                                // The preference picks a threshold. Value 0 or any
                                                // unlisted value leaves -1, so no non-negative count
                                                // skips the letter list. Example: with option 1, 300
                                                // items skip the letters and 600 items show them.
                                                switch(mainApp.pref.options.libraryUseFirstLetter)
                                                {
                                                    case 1:
                                                        cnt1 = 512;
                                                        break;
                                                    case 2:
                                                        cnt1 = 2048;
                                                        break;
                                                    case 3:
                                                        cnt1 = 16384;
                                                        break;
                                                }

                                                // few items: skip the first-letter level
                                                if (getState().libraryStateSimple.direction == LibraryStateSimple.LibraryDirection.forward
                                                        && getState().libraryStateSimple.cntBooks < cnt1) {
                                                    arrDir.clear();
                                                    getState().libraryStateSimple.firstLetter = 0;
                                                    getState().libraryStateSimple.arrReturnVisibleItem1[getState().libraryStateSimple.level] = -3;
                                                    getState().libraryStateSimple.level++;
                                                    getState().libraryStateSimple.arrSearchStr[getState().libraryStateSimple.level] = null;
                                                    continue;
                                                }
                                                break;
                                        }
                                        break;
                                    // Level 2 lists the titles of the chosen letter as files, or
                                    // the authors or series of that letter as groups.
                                    case 2:
                                        if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.title) {
                                            base.getLevel2TitleFiles(getState().libraryStateSimple, arrFile);
                                        } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors) {
                                            base.getLevel2AuthorDir(getState().libraryStateSimple, arrDir);
                                        } else if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.series)
                                            base.getLevel2SeriesDir(getState().libraryStateSimple, arrDir);

                                        break;

                                    case 3:
                                        switch (getState().libraryStateSimple.mode) {
                                            // For authors, level 3 first asks for the author's
                                            // series. If there are any, they are collapsed into a
                                            // single expand row whose fileSize is the series
                                            // count, shown above the author's files. Tapping that
                                            // row (type 0) goes to level 4, where the series
                                            // themselves are listed.
                                            case authors:
                                                base.getLevel4AuthorDirs(getState().libraryStateSimple, arrDir, false);
                                                // The count is taken before the series rows are
                                                // cleared.
                                                int cnt = arrDir.size();

                                                if (cnt > 0) {
                                                    arrDir.clear();

                                                    ni = new FileListItem();
                                                    ni.type = 0;
                                                    ni.title = dialog.getString(R.string.dialog_librarys_expandseries);
                                                    ni.fullPath = ni.title;
                                                    ni.titleLow = ni.title;
                                                    ni.fileSize = cnt;
                                                    arrDir.add(ni);
                                                }

                                                base.getLevel3AuthorOrSeriesFiles(getState().libraryStateSimple, arrFile);

                                                break;

                                            case series:
                                                base.getLevel3AuthorOrSeriesFiles(getState().libraryStateSimple, arrFile);
                                                break;

                                            default:
                                                break;
                                        }
                                        break;

                                    case 4:
                                        // Level 4 lists an author's series, where a "*" title is
                                        // shown as the without-series label. Level 5 lists the
                                        // files of the chosen series.
                                        base.getLevel4AuthorDirs(getState().libraryStateSimple, arrDir, true);
                                        break;

                                    case 5:
                                        base.getLevel5AuthorFilesBySeries(getState().libraryStateSimple, arrFile);
                                        break;
                                }

                                break;
                        }
                    }
                    // The outer loop repeats only through continue; every other path leaves it
                    // here.
                    break;
                }

                // The reader is closed and set to null so the next load opens a fresh one.
                base.close();
                base = null;
                return;
            }

            // Reached only when the database did not open. The view falls back to the start list,
            // offering just the scan entry.
            getState().libraryStateSimple.mode = LibraryStateSimple.LibraryMode.start;

            FileListItem ni = new FileListItem();
            ni.type = 1;
            ni.fullPath = dialog.getThisDialog().getString(R.string.command_recent);
            ni.title = dialog.getThisDialog().getString(R.string.dialog_library_scanall);
            ni.fileId = POS_SCAN;
            ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
            arrDir.add(ni);
        } catch (Throwable t) {
            // Rethrows the original Throwable without wrapping it; the worker's catch prints it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets the addon filter: null or blank input clears it, otherwise the trimmed text is stored,
     * and the current level is reloaded. Example: "  tag " is stored as "tag", while "   " clears
     * the filter.
     */
    void acceptAddon(String addon) {
        if (addon != null && !addon.trim().isEmpty()) {
            getState().libraryStateSimple.libraryAddon = addon.trim();
        } else {
            getState().libraryStateSimple.libraryAddon = null;
        }

        reload();
    }

    /**
     * Opens the goto overview (the author, series and folder of a book) for the given item. The
     * item's fileId is stored in arrSelectStr at the goto base level, the two slots above it are
     * reset, and the view moves to level toLevel+1 in viewgoto mode. From inside a goto result
     * list the base is two levels down, so repeated gotos reuse the same slots instead of
     * stacking.
     */
    public void gotoAuthorsAndSeries(FileListItem item) {
        LibraryStateSimple state = getState().libraryStateSimple;
        int toLevel = state.level;

        state.direction = LibraryStateSimple.LibraryDirection.forward;
        state.gotoFolderAvailable = true;

        // The scroll position is saved only when coming from a normal list. Goto result lists keep
        // the position saved when the first goto began.
        switch (state.mode) {
            case title:
            case random:
            case last100:
            case booklist:
            case authors:
            case series:
                state.arrReturnVisibleItem1[toLevel] = grid.getSpecialFirstVisiblePosition(-1);
                break;

            case folders:
                // From folder mode, the folder entry is offered unless folders were the list
                // entered from the start list; with an active search it is offered in any case.
                state.gotoFolderAvailable = !getState().libraryStateSimple.arrSelectStr[0].contentEquals(Integer.toString(POS_FOLDERS)) ||
                        (getState().isSearch && getState().libraryStateSimple.arrSelectStr[0].contentEquals(Integer.toString(POS_FOLDERS)));

                state.arrReturnVisibleItem1[toLevel] = grid.getSpecialFirstVisiblePosition(-1);
                break;

            case viewgoto:
                // Already in the goto overview, so nothing changes and nothing reloads.
                return;

            case viewgoto_folder:
                state.gotoFolderAvailable = false;
                toLevel = state.level - 2;
                break;

            case viewgoto_author:
            case viewgoto_series:
                toLevel = state.level - 2;
                break;

            default:
                break;
        }

        // The per-level arrays must have room for index toLevel+2.
        state.arrSelectStr[toLevel] = Long.toString(item.fileId);
        state.arrReturnVisibleItem1[toLevel + 2] = 0;
        state.arrReturnVisibleItem1[toLevel + 1] = 0;
        state.arrSearchStr[toLevel + 2] = null;
        state.arrSearchStr[toLevel + 1] = null;

        state.level = toLevel + 1;
        state.mode = LibraryStateSimple.LibraryMode.viewgoto;

        init(true);
    }

    /**
     * Handles a tap on a row. Filter pickers only change the filter and redraw, returning false.
     * Book-list paging and menu entries change mode or level and reload, returning true. Type 0
     * rows descend into a group or folder, type 3 opens a bookmarked folder, and any other type is
     * opened as a file. False is also returned for entries ignored because their count is 0.
     */
    @Override
    public boolean clickItem(int position) {
        LibraryStateSimple state = getState().libraryStateSimple;

        FileListItem ni = (FileListItem) getItem(position);

        state.direction = LibraryStateSimple.LibraryDirection.none;

        if (state.mode == LibraryStateSimple.LibraryMode.ganres) {
            // fullPath holds the genre mask as a decimal string. Example: with plus 4 and minus 0,
            // tapping mask 4 gives plus 0 and minus 4; tapping it again gives both 0.
            long mask = Long.parseLong(ni.fullPath);

            // cycle: none -> plus -> minus -> none
            if (mask == 0) {
                getState().libraryStateSimple.libraryGanrePlus = 0;
                getState().libraryStateSimple.libraryGanreMinus = 0;
            } else if ((getState().libraryStateSimple.libraryGanrePlus & mask) == 0 && (getState().libraryStateSimple.libraryGanreMinus & mask) == 0) {
                getState().libraryStateSimple.libraryGanrePlus |= mask;
                getState().libraryStateSimple.libraryGanreMinus &= ~mask;
            } else if ((getState().libraryStateSimple.libraryGanrePlus & mask) != 0) {
                getState().libraryStateSimple.libraryGanreMinus |= mask;
                getState().libraryStateSimple.libraryGanrePlus &= ~mask;
            } else if ((getState().libraryStateSimple.libraryGanreMinus & mask) != 0) {
                getState().libraryStateSimple.libraryGanrePlus &= ~mask;
                getState().libraryStateSimple.libraryGanreMinus &= ~mask;
            }

            // Only the rows are redrawn. Counts refresh when the picker is left and the filter or
            // start list reloads.
            notifyDataSetInvalidated();
            notifyDataSetChanged();

            return false;
        }

        // The next page is queried on reload; if that page is empty, getFromBase falls back to
        // page 0.
        if (state.mode == LibraryStateSimple.LibraryMode.booklist && ni.type == 7) {
            getState().libraryStateSimple.bookListPage++;
            init(true);
            return true;
        }

        if (state.mode == LibraryStateSimple.LibraryMode.booklist && ni.type == 6) {
            // After the reload, endRealLoad selects row libraryBookListPageLimit of the previous
            // page instead of the top.
            getState().getLastVisible1 = mainApp.pref.options.libraryBookListPageLimit;
            getState().getLastClicked1 = -1;
            getState().libraryStateSimple.bookListPage--;
            // Clamped so that a previous-page tap at page 0 cannot make the page negative.
            if (getState().libraryStateSimple.bookListPage < 0)
                getState().libraryStateSimple.bookListPage = 0;
            init(true);
            return true;
        }

        if (state.mode == LibraryStateSimple.LibraryMode.filedate) {
            // The row position is the filter value: 0 means no filter, and n selects array entry
            // n-1. This matches the fullPath numbers built in getFromBase and read by
            // getViewFileDate.
            getState().libraryStateSimple.libraryFileDate = (long) position;
            notifyDataSetInvalidated();
            notifyDataSetChanged();

            return false;
        }

        if (state.mode == LibraryStateSimple.LibraryMode.lang) {
            // Row 0 has a null fullPath, so tapping it clears the language filter. The format
            // picker below works the same way.
            getState().libraryStateSimple.libraryLang = ni.fullPath;
            notifyDataSetInvalidated();
            notifyDataSetChanged();

            return false;
        }

        if (state.mode == LibraryStateSimple.LibraryMode.format) {
            getState().libraryStateSimple.libraryFileExt = ni.fullPath;
            notifyDataSetInvalidated();
            notifyDataSetChanged();

            return false;
        }

        if (state.mode == LibraryStateSimple.LibraryMode.datescan) {
            // Row 0 carries "0", which clears the scan-date filter.
            getState().libraryStateSimple.libraryDateScan = Long.parseLong(ni.fullPath);
            notifyDataSetInvalidated();
            notifyDataSetChanged();

            return false;
        }

        if (ni.type == 1) {
            // For a menu entry, the scroll position and the entry's POS_ code are remembered for
            // this level before switching, so levelUp and the goto return can restore them.
            state.direction = LibraryStateSimple.LibraryDirection.forward;

            state.arrReturnVisibleItem1[state.level] = grid.getSpecialFirstVisiblePosition(position);

            state.arrSelectStr[state.level] = Long.toString(ni.fileId);

            // Main lists reset level to 1, while filter pickers increase it. This gives level 1
            // when coming from the start list and level 2 when coming from the filter list, the
            // two cases levelUp tells apart.
            switch ((int) ni.fileId) {
                case POS_RANDOM:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.random;
                    state.level = 1;
                    init(true);
                    return true;

                case POS_BOOKLIST:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.booklist;
                    state.level = 1;
                    getState().libraryStateSimple.bookListPage = 0;
                    init(true);
                    return true;

                case POS_FOLDERS:
                    if (ni.fileSize == 0)
                        return false;

                    state.actFolder = null;
                    state.actCard = null;

                    state.mode = LibraryStateSimple.LibraryMode.folders;
                    state.level = 1;
                    init(true);
                    return true;

                case POS_AUTHORS:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.authors;
                    state.level = 1;
                    init(true);
                    return true;

                case POS_SERIES:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.series;
                    state.level = 1;
                    init(true);
                    return true;

                case POS_TITLES:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.title;
                    state.level = 1;
                    init(true);
                    return true;

                case POS_LAST100:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.last100;
                    state.level = 1;
                    init(true);
                    return true;

                case POS_LANG:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.lang;
                    state.level++;
                    init(true);
                    return true;

                case POS_FILEDATE1:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.filedate;
                    state.level++;
                    init(true);
                    return true;

                case POS_DATE:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.datescan;
                    state.level++;
                    init(true);
                    return true;

                case POS_FORMAT:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.format;
                    state.level++;
                    init(true);
                    return true;

                case POS_CATEGORY:
                    if (ni.fileSize == 0)
                        return false;

                    state.mode = LibraryStateSimple.LibraryMode.ganres;
                    state.level++;
                    init(true);
                    return true;

                case POS_SCAN:
                    ((UnitLibrarySimple)dialog).requestNewSync();
                    return false;

                case POS_ADDON:
                    state.arrReturnVisibleItem1[state.level] = grid.getSpecialFirstVisiblePosition(position);
                    ((UnitLibrarySimple)dialog).showAddonFilterDialog();
                    return false;

                case POS_FILTERLIST:
                    if (ni.fileSize == 0)
                        return false;
                    state.mode = LibraryStateSimple.LibraryMode.filterlist;
                    state.level = 1;
                    init(true);
                    return true;

                default:
                    // Unknown codes clear the level-1 search and do nothing else.
                    state.arrSearchStr[1] = null;
                    return false;
            }

        } else if (ni.type == 3) {
            // A bookmark row carries its card in sortedValue and the path relative to the card in
            // fullPath (see getAllDirs), so both parts of the folder position are set together.
            if (state.mode == LibraryStateSimple.LibraryMode.folders) {
                state.actCard = ni.sortedValue;
                state.actFolder = ni.fullPath;
                init(true);
                return true;
            }

            return false;
        } else if (ni.type == 0) {
            if (state.mode == LibraryStateSimple.LibraryMode.folders) {
                // The first tap chooses a card, whose fullPath is the card path; later taps append
                // the folder title to actFolder. Example: card "/sd", then "books", then "new"
                // give actFolder "books/new".
                if (state.actCard == null) {
                    state.actCard = ni.fullPath;
                    state.actFolder = null;
                } else if (state.actFolder == null) {
                    state.actFolder = ni.title;
                } else {
                    state.actFolder += "/" + ni.title;
                }
            } else {
                // The next level's scroll slot and search slot are reset before descending, so
                // values from an earlier visit do not carry over.
                state.direction = LibraryStateSimple.LibraryDirection.forward;

                state.arrReturnVisibleItem1[state.level] = grid.getSpecialFirstVisiblePosition(position);

                state.arrReturnVisibleItem1[state.level + 1] = 0;
                state.arrSearchStr[state.level + 1] = null;

                if (ni.fileSize == 0)
                    return false;

                // At level 1 the row is a letter, stored as firstLetter. Deeper rows store their
                // key in arrSelectStr for the queries of the next level.
                if (state.level == 1)
                    state.firstLetter = ni.fullPath.charAt(0);
                else
                    state.arrSelectStr[state.level] = ni.fullPath;

                state.level++;

                // In the goto overview, the row kind held in fileSize selects the result-list
                // mode; a folder row also records its path in gotoFolder.
                if (state.mode == LibraryStateSimple.LibraryMode.viewgoto) {
                    if (ni.fileSize == 1) {
                        state.mode = LibraryStateSimple.LibraryMode.viewgoto_author;
                    } else if (ni.fileSize == 2) {
                        state.mode = LibraryStateSimple.LibraryMode.viewgoto_series;
                    } else if (ni.fileSize == 3) {
                        state.mode = LibraryStateSimple.LibraryMode.viewgoto_folder;
                        state.gotoFolder = ni.fullPath;
                    }
                }
            }
        } else {
            // Files are opened directly, without reloading the list.
            openFileVariant(ni, ni.fullPath);
            return true;
        }

        init(true);
        return true;
    }

    /**
     * Fills arrDir with the rows for folder mode. Without a card, it lists the storage cards plus
     * folder bookmarks that still exist and are readable (type 3). With a card, it lists the
     * readable, non-hidden subfolders of the card plus actFolder. A card path that no longer
     * exists, cannot be read or is not a directory resets the position to the card list.
     */
    private void getAllDirs(LibraryStateSimple _state, ArrayList<FileListItem> dst) {
        String path;

        if (_state.actCard != null) {
            path = _state.actCard;
            if (_state.actFolder != null) {
                path += "/" + _state.actFolder;
            }

            File file = new File(path);

            if (!file.exists() || !file.canRead() || !file.isDirectory()) {
                _state.actFolder = null;
                _state.actCard = null;
            }
        } else {
            _state.actFolder = null;
        }

        if (_state.actFolder == null && _state.actCard == null) {
            // The card list is fetched again on each visit and kept in cardDirsPrivatePath.
            cardDirsPrivatePath = mainApp.device.getAllCardNames();

            for (int i = 0; i < cardDirsPrivatePath.size(); i++) {
                FileListItem ni = new FileListItem();
                ni.type = 0;
                ni.fileSize = 1;
                ni.fileTime = 0;
                ni.title = cardDirsPrivatePath.get(i);
                ni.titleLow = AlUnicode.getStringForAlphabeticSort1(ni.title.toLowerCase());
                ni.fullPath = cardDirsPrivatePath.get(i);
                arrDir.add(ni);
            }

            ArrayList<FileBookmark> arr = mainApp.base.getAllFolderBookmarks();
            if (arr != null) {
                for (int i = 0; i < arr.size(); i++) {
                    FileBookmark v = arr.get(i);
                    // A bookmark must lie strictly below its card, and fullPath keeps the part
                    // after the card and its slash. Example: card "/sd" with path "/sd/books"
                    // gives "books".
                    if (v.card != null && v.path != null && v.card.length() < v.path.length()) {
                        File file = new File(v.path);
                        if (file.exists() && file.isDirectory() && file.canRead()) {
                            FileListItem fbd = new FileListItem();

                            fbd.type = 3;
                            fbd.fullPath = v.path.substring(v.card.length() + 1);
                            fbd.title = v.title;
                            fbd.fileExt = v.title;
                            fbd.lastReadId = v.id;
                            fbd.titleLow = AlUnicode.getStringForAlphabeticSort1(fbd.title.toLowerCase());
                            fbd.fileTime = v.date;
                            fbd.fileExists = true;
                            fbd.sortedValue = v.card;

                            arrDir.add(fbd);
                        }
                    }
                }
            }
            return;
        }

        // Names starting with a dot are skipped. Each readable subdirectory becomes a type 0 row
        // holding its full path and modification time, which getLeftInfo shows as the access mode
        // and date.
        try {
            path = _state.actCard;
            if (_state.actFolder != null) {
                path += "/" + _state.actFolder;
            }
            File dir = new File(path);
            // the filter collects the subdirectories itself and accepts nothing
            dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, String filename) {
                    if (filename.startsWith(".")) return false;
                    String name = dir + "/" + filename;

                    File file = new File(name);

                    if (!file.canRead()) {
                        return false;
                    }
                    if (file.isDirectory()) {
                        String lowName = filename.toLowerCase();

                        FileListItem fbd = new FileListItem();

                        fbd.type = 0;
                        fbd.title = filename;
                        fbd.titleLow = AlUnicode.getStringForAlphabeticSort1(lowName);
                        fbd.fileTime = file.lastModified();
                        fbd.fullPath = name;
                        fbd.lastReadId = -1;
                        fbd.lastReadPercent = -1;
                        arrDir.add(fbd);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last path segment of a file path, ignoring everything from the first character
     * with code 1 onward. Example: "/sd/a/b.fb2" gives "b.fb2". Null is returned as it is.
     */
    public String getFileName(String filename) {
        if (filename != null) {
            int pos = filename.indexOf(1);
            String path;
            if (pos != -1)
                path = filename.substring(0, pos);
            else
                path = filename;
            pos = path.lastIndexOf('/');
            if (pos != -1)
                filename = path.substring(pos + 1);
            else
                filename = path;
        }
        return filename;
    }

    /**
     * Dispatches by mode to a specialised row builder. Authors and series use the letter and group
     * layout below level 3, and titles below level 2. File lists (book list, last 100, random and
     * deeper levels) fall through to the generic file row built after the switch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getState().libraryStateSimple.mode) {
            case start:
            case filterlist:
                convertView = getViewStart(position, convertView, parent);
                return convertView;

            case authors:
            case series:
                if (getState().libraryStateSimple.level < 3) {
                    convertView = getViewFirstLetter(position, convertView, parent);
                    return convertView;
                }
                break;

            case folders:
            case viewgoto_folder:
                convertView = getViewFolders(position, convertView, parent);
                return convertView;

            case lang:
                convertView = getViewLang(position, convertView, parent);
                return convertView;

            case format:
                convertView = getViewFormat(position, convertView, parent);
                return convertView;

            case ganres:
                convertView = getViewGanre(position, convertView, parent);
                return convertView;

            case filedate:
                convertView = getViewFileDate(position, convertView, parent);
                return convertView;

            case datescan:
                convertView = getViewDate(position, convertView, parent);
                return convertView;

            case booklist:
            case last100:
            case random:
                break;

            case viewgoto:
                convertView = getViewGoto(position, convertView, parent);
                return convertView;

            default:
                if (getState().libraryStateSimple.level < 2) {
                    convertView = getViewFirstLetter(position, convertView, parent);
                    return convertView;
                }
                break;
        }

        // The layout depends on the metadata and tile preferences; the tile layout applies only
        // when metadata is on.
        int layoutType = R.layout.listview_item_file;
        TPref pref = mainApp.pref;

        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            layoutType = R.layout.listview_item_file_metadata;
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                layoutType = R.layout.listview_item_file_tile2;
            }
        }

        // A recycled view is reused only if it was built for the same layout and bookshelf
        // setting. The layout id is kept as the title view's tag for this check.
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();
            if ((int) holder.title.getTag() != layoutType || holder.useBookshelf != pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                convertView = null;
            }
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();

            convertView = mInflater.inflate(layoutType, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.btnOptions = convertView.findViewById(R.id.button2);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
            holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            holder.rightInfo = convertView.findViewById(R.id.textRight);

            if (holder.descriptUp != null)
                holder.descriptUp.setText(null);
            if (holder.descriptDown != null)
                holder.descriptDown.setText(null);
            if (holder.leftInfo != null)
                holder.leftInfo.setText(null);
            if (holder.rightInfo != null)
                holder.rightInfo.setText(null);

            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        // Resets the holder's cover tag. Existing files set it to their path below before a cover
        // is requested.
        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(layoutType);
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(false));

        // холдер всегда остается и заполняется данными
        final FileViewHolder finalHolder = holder;

        final FileListItem ni = (FileListItem) getItem(position);

        // At authors level 4, the "*" group stands for the author's books without a series.
        if (ni.type == 0) {
            if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors && getState().libraryStateSimple.level == 4 && ni.title.contentEquals("*"))
                holder.title.setText(R.string.dialog_library_withoutseries);
            else
                holder.title.setText(ni.title);
        } else
            holder.title.setText(ni.title);

        holder.title.setTextColor(dialog.menuTextColor);

        // Icon choice: arrows for paging rows, a card or folder icon for groups, and a book or
        // cancel mark for files depending on whether the file exists.
        if (ni.type == 7 || ni.type == 6) {
            holder.imageView.setTextColor(dialog.menuAccentColor);
            holder.imageView.setCoverOrText(null, (ni.type == 6) ? R.string.font_icon_arrow_upward : R.string.font_icon_arrow_downward, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        } else if (ni.type == 0) {
            // The card icon appears only at the card list of folder mode.
            holder.imageView.setCoverOrText(null, ((getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders && getState().libraryStateSimple.actCard == null) ? R.string.font_icon_sd_card : R.string.font_icon_folder), false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        } else if (ni.type == 2) {
            // verifyFileExists runs once per item and also sets the fileExt used by getLeftInfo.
            if (!ni.fileActual) verifyFileExists(ni);

            if (ni.fileExists) {
                holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

                if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                    CoverManager.INSTANCE.setUniqueTagForView(finalHolder, ni.fullPath);
                    CoverManager.INSTANCE.loadBitmap(ni.fullPath, ni.fileSize, finalHolder, CoverManager.UPDATE_DESCRIPTION.cover_author, false);
                }
            } else {
                holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, true, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            }
        }

        if (holder.descriptUp != null) {
            if (ni.type == 2 && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                // On tile layouts, text drawn over the cover uses a fixed light color with a
                // shadow; devices of type devAll0 get a different fixed color.
                holder.descriptUp.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                holder.descriptUp.setShadowLayer(mainApp.device.getAvailableShadowRadius(7), 0.0f, 0f, Color.BLACK);
            } else {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            }

            holder.descriptUp.setText(null);
        }

        if (holder.descriptDown != null) {
            if (ni.type == 2 && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptDown.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                holder.descriptDown.setShadowLayer(mainApp.device.getAvailableShadowRadius(7), 0.0f, 0f, Color.BLACK);
            } else {
                holder.descriptDown.setTextColor(dialog.menuTextColorLight);
                holder.descriptDown.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            }

            if (ni.type == 7 || ni.type == 6) {
                holder.descriptDown.setText(null);
            } else {
                if (ni.type == 0) {
                    holder.descriptDown.setText(getLeftInfo(ni, position, 0));
                } else if (ni.type == 2) {
                    // The lower line depends on the sort mode. Mode 0 shows the file name, and
                    // modes 3, 5 and 6 show sortedValue when it is set. Any other mode shows
                    // language ("*" when unknown) and genres, preceded by the series number in
                    // series lists.
                    int sortMode = getState().libraryStateSimple.getCurrentSort();
                    if (sortMode == 0) {
                        holder.descriptDown.setText(getFileName(ni.fullPath));
                    } else if (ni.sortedValue != null && (sortMode == 3 || sortMode == 5 || sortMode == 6 || sortMode == 0)) {
                        holder.descriptDown.setText(ni.sortedValue);
                    } else {
                        if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.series
                                || (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors && getState().libraryStateSimple.level == 5)
                                || getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_series) {
                            holder.descriptDown.setText(ni.seriesNum + ", " + ((ni.lang == null || ni.lang.contentEquals("*")) ? "*, " : ni.lang + ", ") + AlGenre.getAllBookGanre(ni.ganres));
                        } else {
                            holder.descriptDown.setText(((ni.lang == null || ni.lang.contentEquals("*")) ? "*, " : ni.lang + ", ") + AlGenre.getAllBookGanre(ni.ganres));
                        }
                    }
                }
            }
        }

        // Left info holds format and size for files (extension only on tiles), access and date or
        // a count for groups, and the card for bookmarks when neither metadata nor tile layout is
        // used.
        if (holder.leftInfo != null) {
            if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.leftInfo.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
            } else {
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            }

            if (ni.type == 7 || ni.type == 6) {
                holder.leftInfo.setText(null);
            } else if (ni.type == 3) {
                if (pref.getOpenDialogTile(dialog.getTypeDialog()) || pref.getOpenDialogMetadata(dialog.getTypeDialog()))
                    holder.leftInfo.setText(null);
                else {
                    holder.leftInfo.setText(ni.sortedValue);
                }
            } else if (ni.type == 0) {
                if (pref.getOpenDialogTile(dialog.getTypeDialog()) || pref.getOpenDialogMetadata(dialog.getTypeDialog()))
                    holder.leftInfo.setText(null);
                else {
                    holder.leftInfo.setText(getLeftInfo(ni, position, 0));
                }
            } else if (ni.type == 2) {
                if (!pref.getOpenDialogTile(dialog.getTypeDialog()) && !pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                    if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.series
                            || (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors && getState().libraryStateSimple.level == 5)
                            || getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_series) {
                        holder.leftInfo.setText(ni.seriesNum + ", " + getLeftInfo(ni, position, 0));
                    } else {
                        if (ni.sortedValue != null) {
                            holder.leftInfo.setText(ni.sortedValue);
                        } else {
                            holder.leftInfo.setText(getLeftInfo(ni, position, 0));
                        }
                    }
                } else {
                    if (!pref.getOpenDialogTile(dialog.getTypeDialog())) {
                        holder.leftInfo.setText(getLeftInfo(ni, position, 0));
                    } else {
                        holder.leftInfo.setText(getLeftInfo(ni, position, INFO_SHORT_SIGN | pref.intopt.sortFile));
                    }
                }
            }

        } else {
            if (ni.type == 2) {
                // Without a left field, the call still runs for files to fill the item's cached
                // leftInfo.
                getLeftInfo(ni, position, INFO_SHORT_SIGN | pref.intopt.sortFile);
            }
        }

        // Right info is shown only for files: last-read date and percent, or just the percent on
        // tiles.
        if (holder.rightInfo != null) {
            if (ni.type != 2) {
                holder.rightInfo.setVisibility(View.GONE);
            } else {
                holder.rightInfo.setVisibility(View.VISIBLE);
                if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.rightInfo.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                } else {
                    holder.rightInfo.setTextColor(dialog.menuTextColorLight);
                }

                if (!pref.getOpenDialogTile(dialog.getTypeDialog()))
                    holder.rightInfo.setText(getRightInfo(ni, position, 0));
                else
                    holder.rightInfo.setText(getRightInfo(ni, position, INFO_SHORT_SIGN));
            }
        }

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

        // The options button shows the favourite icon when the file is in favorMap, otherwise the
        // more icon. Tapping it records the position and opens the context menu anchored at this
        // row.
        if (holder.btnOptions != null) {
            if (ni.type == 2) {
                Integer t = favorMap.get(ni.fullPath);
                if (favorMap != null && t != null) {
                    holder.btnOptions.setText(getFavorIcon2(t));
                } else {
                    holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
                }

                holder.btnOptions.setVisibility(View.VISIBLE);
                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);
                        dialog.showContextMenu(finalHolder.layoutBack);
                    }
                });
            } else {
                holder.btnOptions.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Builds and caches the left text in the item, rebuilding it only when it was never built or a
     * different format is requested. Menu entries show a hint or their count, where a negative
     * count means more than its absolute value. Folder rows in folder mode show access and date,
     * other groups their count, and files the upper-case extension and size.
     */
    private String getLeftInfo(FileListItem ni, int position, int format) {
        if (!ni.leftActual || ni.leftFormat != format) {
            String res = null;

            if (ni.type == 1) {
                if (ni.fileId == POS_LANG)
                    res = dialog.getString(R.string.dialog_library_lang_hint);
                else if (ni.fileId == POS_CATEGORY)
                    res = dialog.getString(R.string.dialog_library_ganres_hint);
                else if (ni.fileId == POS_DATE)
                    res = dialog.getString(R.string.dialog_library_scandate_hint);
                else if (ni.fileId == POS_FILEDATE1)
                    res = dialog.getString(R.string.dialog_library_filedate_hint);
                else if (ni.fileId == POS_FORMAT)
                    res = dialog.getString(R.string.dialog_library_format_hint);
                else if (ni.fileId == POS_RANDOM)
                    res = dialog.getString(R.string.dialog_library_random_hint);
                else if (position == 0)
                    res = dialog.getString(R.string.dialog_library_booklist_hint);
                else if (ni.fileId == POS_FOLDERS)
                    res = dialog.getString(R.string.dialog_library_folders_hint);
                else if (position == POS_LAST100)
                    res = dialog.getString(R.string.dialog_library_last100_hint);
                else if (ni.fileId == POS_SCAN)
                    res = dialog.getString(R.string.dialog_library_scanall_hint);
                else
                    if (ni.fileSize < 0) res = "> " + Integer.toString((int) ni.fileSize * -1);
                    else res = Integer.toString((int) ni.fileSize);
            } else if (ni.type == 0) {
                // This also records whether the folder still exists and is readable.
                if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders) {
                    File file = new File(ni.fullPath);

                    if (file.exists() && file.canRead()) {
                        String access;
                        if (file.canWrite()) {
                            access = mainApp.globalRes.getString(R.string.dialog_fileopen_access_full);
                        } else {
                            access = mainApp.globalRes.getString(R.string.dialog_fileopen_access_readonly);
                        }
                        ni.fileExists = true;
                        myTime.set(ni.fileTime);
                        // The month of the time object is zero-based, so 1 is added.
                        res = String.format("%s %04d-%02d-%02d", access, myTime.year, 1 + myTime.month, myTime.monthDay);
                    } else {
                        res = mainApp.globalRes.getString(R.string.dialog_fileopen_access_error);
                        ni.fileExists = false;
                    }
                } else {
                    res = Integer.toString((int) ni.fileSize);
                }
            } else if (ni.type == 2) {
                myTime.set(ni.fileTime);

                // size unit: ' ', 'K', 'M', 'G'
                int mult = 32;
                // Each step shifts right by 10 bits (divides by 1024) while the value exceeds
                // 2048. Example: 5,000,000 bytes becomes 4882, then 4, shown as 4M.
                long size = ni.fileSize;
                if (size > 2048) {
                    size = size >> 10;
                    mult = 75;
                }
                if (size > 2048) {
                    size = size >> 10;
                    mult = 77;
                }
                if (size > 2048) {
                    size = size >> 10;
                    mult = 71;
                }

                if ((format & INFO_SHORT_SIGN) != 0) {
                    // With INFO_SHORT_SIGN only the extension is shown; "XX" is used when fileExt
                    // is null.
                    res = String.format("%s", (ni.fileExt != null) ? ni.fileExt.toUpperCase() : "XX");
                } else
                    res = String.format("%s %d%c", (ni.fileExt != null) ? ni.fileExt.toUpperCase() : "XX", size, (char) mult);
            }

            ni.leftInfo = res;
            ni.leftActual = true;
            ni.leftFormat = format;
        }

        return ni.leftInfo;
    }

    /**
     * Builds and caches the right text in the same way as getLeftInfo. For files it reads the
     * last-read entry and shows date and percent, replacing today's or yesterday's date with the
     * localized word plus the time. A non-zero format shows only the rounded percent, and files
     * never read get null.
     */
    private String getRightInfo(FileListItem ni, int position, int format) {
        if (!ni.rightActual || format != ni.rightFormat) {
            if (ni.type == 2) {
                FileLastReadItem item = lastReadMap.get(ni.fullPath);
                if (item != null) {
                    String res;
                    ni.lastReadTime = item.date;
                    ni.lastReadPercent = item.percent;

                    myTime.set(ni.lastReadTime);
                    if (format != 0) {
                        // Example: 42.6 is shown as "43%".
                        res = String.format("%d%%", (int) (ni.lastReadPercent + 0.5f));
                    } else {
                        res = String.format("%04d-%02d-%02d %5.02f%%", myTime.year, 1 + myTime.month, myTime.monthDay, ni.lastReadPercent);
                        if (res != null) {
                            // strToday and strYesterday are compared as prefixes of the same
                            // year-month-day text, so a match swaps the date for the word and the
                            // time.
                            if (res.startsWith(strToday)) {
                                res = mainApp.globalRes.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + res.substring(strToday.length());
                            } else if (res.startsWith(strYesterday)) {
                                res = mainApp.globalRes.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + res.substring(strYesterday.length());
                            }
                        }
                    }
                    ni.rightInfo = res;
                } else {
                    ni.rightInfo = null;
                }
            } else if (ni.type == 3) {
                myTime.set(ni.fileTime);

                if (format != 0) {
                    if (format != 0) {
                        ni.rightInfo = null;
                    } else {
                        String res = String.format("%04d-%02d-%02d", myTime.year, 1 + myTime.month, myTime.monthDay);
                        if (res != null) {
                            if (res.startsWith(strToday)) {
                                res = mainApp.globalRes.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + res.substring(strToday.length());
                            } else if (res.startsWith(strYesterday)) {
                                res = mainApp.globalRes.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + res.substring(strYesterday.length());
                            }
                            ni.rightInfo = res;
                        }
                    }
                }
            }

            // Marked as built for every type, so other types keep whatever rightInfo they already
            // had.
            ni.rightActual = true;
            ni.rightFormat = format;
        }

        return ni.rightInfo;
    }

    /**
     * Checks once whether the path before any code-1 character is a readable regular file, and
     * takes the extension from the text after the last dot of the full path. fileExists is only
     * ever set to true here.
     */
    private void verifyFileExists(FileListItem fli) {
        if (!fli.fileActual) {
            int p = fli.fullPath.indexOf((char) 1);
            File file = new File((p == -1) ? fli.fullPath : fli.fullPath.substring(0, p));

            if (file.exists() && file.canRead() && file.isFile()) {
                fli.fileExists = true;
            }
            fli.fileActual = true;

            p = fli.fullPath.lastIndexOf('.');
            if (p != -1) {
                fli.fileExt = fli.fullPath.substring(p + 1);
            }
        }
    }

    /**
     * Row builder for the start list and the filter list. Each menu entry gets an icon and a left
     * text that is either a count or the current value of its filter, with a hint when the filter
     * is empty.
     */
    private View getViewStart(int position, View convertView, ViewGroup parent) {
        int layoutType;
        TPref pref = mainApp.pref;

        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            layoutType = R.layout.listview_item_bookroot_metadata;
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                layoutType = R.layout.listview_item_bookroot_tile2;
            }
        } else {
            layoutType = R.layout.listview_item_bookroot;
        }

        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != layoutType || holder.useBookshelf != pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                convertView = null;
            }
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();

            convertView = mInflater.inflate(layoutType, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(layoutType);
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(false));

        FileListItem ni = (FileListItem) getItem(position);

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        switch ((int) ni.fileId) {
            case POS_BOOKLIST:
                holder.leftInfo.setText(R.string.dialog_library_booklist_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_AUTHORS:
                // Negative counts mean more than their absolute value and are shown with ">".
                if (ni.fileSize < 0) holder.leftInfo.setText(" >" + Integer.toString((int) ni.fileSize * -1));
                else holder.leftInfo.setText(Integer.toString((int) ni.fileSize));
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_TITLES:
                if (ni.fileSize < 0) holder.leftInfo.setText(" >" + Integer.toString((int) ni.fileSize * -1));
                else holder.leftInfo.setText(Integer.toString((int) ni.fileSize));
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_SERIES:
                if (ni.fileSize < 0) holder.leftInfo.setText(" >" + Integer.toString((int) ni.fileSize * -1));
                else holder.leftInfo.setText(Integer.toString((int) ni.fileSize));
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_LAST100:
                holder.leftInfo.setText(R.string.dialog_library_last100_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_RANDOM:
                holder.leftInfo.setText(R.string.dialog_library_random_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_casino, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_FOLDERS:
                holder.leftInfo.setText(R.string.dialog_library_folders_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_LANG:
                if (getState().libraryStateSimple.libraryLang != null)
                    holder.leftInfo.setText(getState().libraryStateSimple.libraryLang);
                else
                    holder.leftInfo.setText(R.string.dialog_library_lang_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_CATEGORY:
                // Included genres are listed before excluded ones, joined by a comma when both are
                // present.
                if (getState().libraryStateSimple.libraryGanrePlus != 0 || getState().libraryStateSimple.libraryGanreMinus != 0) {
                    String plus = AlGenre.getAllBookGanre(getState().libraryStateSimple.libraryGanrePlus, true);
                    String minus = AlGenre.getAllBookGanre(getState().libraryStateSimple.libraryGanreMinus, false);

                    if (plus != null && minus != null && plus.length() > 0 && minus.length() > 0) {
                        holder.leftInfo.setText(plus + ", " + minus);
                    } else {
                        if (plus != null && plus.length() > 0) {
                            holder.leftInfo.setText(plus);
                        } else {
                            if (minus != null && minus.length() > 0) {
                                holder.leftInfo.setText(minus);
                            }
                        }
                    }
                } else
                    holder.leftInfo.setText(R.string.dialog_library_ganres_hint);

                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_DATE:
                if (getState().libraryStateSimple.libraryDateScan != 0)
                    holder.leftInfo.setText(mainApp.device.getYYYYMMDDHHMMSSByLong(getState().libraryStateSimple.libraryDateScan));
                else
                    holder.leftInfo.setText(R.string.dialog_library_scandate_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_FILEDATE1:
                // Filter value n is array entry n-1, as built in getFromBase.
                if (getState().libraryStateSimple.libraryFileDate > 0) {
                    Resources resources = dialog.getThisDialog().getResources();
                    String[] items = resources.getStringArray(R.array.settings_library_fileage);
                    holder.leftInfo.setText(items[(int) getState().libraryStateSimple.libraryFileDate - 1]);
                } else
                    holder.leftInfo.setText(R.string.dialog_library_filedate_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_ADDON:
                if (getState().libraryStateSimple.libraryAddon != null)
                    holder.leftInfo.setText(getState().libraryStateSimple.libraryAddon);
                else
                    holder.leftInfo.setText(R.string.dialog_library_addon_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_FILTERLIST:
                // Summarises every active filter, joined by commas in the order language, format,
                // genres, file age, scan date, addon.
                StringBuilder sb = new StringBuilder();
                sb.setLength(0);
                if (getState().libraryStateSimple.libraryLang != null)
                    sb.append(getState().libraryStateSimple.libraryLang);
                if (getState().libraryStateSimple.libraryFileExt != null) {
                    if (sb.length() != 0)
                        sb.append(", ");
                    sb.append(getState().libraryStateSimple.libraryFileExt);
                }
                if (getState().libraryStateSimple.libraryGanrePlus != 0 || getState().libraryStateSimple.libraryGanreMinus != 0) {
                    if (sb.length() != 0)
                        sb.append(", ");
                    {
                        String plus = AlGenre.getAllBookGanre(getState().libraryStateSimple.libraryGanrePlus, true);
                        String minus = AlGenre.getAllBookGanre(getState().libraryStateSimple.libraryGanreMinus, false);

                        if (plus != null && minus != null && plus.length() > 0 && minus.length() > 0) {
                            sb.append(plus + ", " + minus);
                        } else {
                            if (plus != null && plus.length() > 0) {
                                sb.append(plus);
                            } else {
                                if (minus != null && minus.length() > 0) {
                                    sb.append(minus);
                                }
                            }
                        }
                    }
                }

                if (getState().libraryStateSimple.libraryFileDate > 0) {
                    if (sb.length() != 0)
                        sb.append(", ");
                    Resources resources = dialog.getThisDialog().getResources();
                    String[] items = resources.getStringArray(R.array.settings_library_fileage);
                    sb.append(items[(int) getState().libraryStateSimple.libraryFileDate - 1]);
                }

                if (getState().libraryStateSimple.libraryDateScan != 0) {
                    if (sb.length() != 0)
                        sb.append(", ");
                    sb.append(mainApp.device.getYYYYMMDDHHMMSSByLong(getState().libraryStateSimple.libraryDateScan));
                }

                if (getState().libraryStateSimple.libraryAddon != null) {
                    if (sb.length() != 0)
                        sb.append(", ");
                    sb.append(getState().libraryStateSimple.libraryAddon);
                }

                if (sb.length() != 0)
                    holder.leftInfo.setText(sb.toString());
                else
                    holder.leftInfo.setText(R.string.dialog_library_filterall_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_FORMAT:
                if (getState().libraryStateSimple.libraryFileExt != null)
                    holder.leftInfo.setText(getState().libraryStateSimple.libraryFileExt);
                else
                    holder.leftInfo.setText(R.string.dialog_library_format_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_tune, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            case POS_SCAN:
                holder.leftInfo.setText(R.string.dialog_library_scanall_hint);
                holder.imageView.setCoverOrText(null, R.string.font_icon_restore_page, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                break;

            default:
                if (ni.fileSize < 0) holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " >" + Integer.toString((int) ni.fileSize * -1));
                else
                    holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));
                break;
        }

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);

        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        return convertView;
    }

    /**
     * Drops everything up to and including the first ": " in a resource string, so labels inside
     * the filter list lose their heading. Example: "Filter: Language" becomes "Language".
     */
    private String getFilterListTitle(int r) {
        String s = dialog.getThisDialog().getString(r);
        int p = s.indexOf(": ");
        return (p == -1) ? s : s.substring(p + 2);
    }

    /**
     * Row builder for letter and group lists of authors, series and titles. A "*" title below
     * level 1 becomes the without-author or without-series label, and the left text is the count.
     */
    private View getViewFirstLetter(int position, View convertView, ViewGroup parent) {
        int layoutType;
        TPref pref = mainApp.pref;
        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            layoutType = R.layout.listview_item_bookroot_metadata_firstletter;
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                layoutType = R.layout.listview_item_bookroot_tile2;
            }
        } else {
            layoutType = R.layout.listview_item_bookroot;
        }

        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != layoutType || holder.useBookshelf != pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                convertView = null;
            }
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();

            convertView = mInflater.inflate(layoutType, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(layoutType);
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(false));

        FileListItem ni = (FileListItem) getItem(position);

        holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);
        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setTextColor(dialog.menuTextColor);
        if (getState().libraryStateSimple.level > 1 && ni.title.contentEquals("*")) {
            holder.title.setText(getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors ? R.string.dialog_library_withoutauthor : R.string.dialog_library_withoutseries);
        } else {
            holder.title.setText(ni.title);
        }

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        switch (getState().libraryStateSimple.mode) {
            case title:
                holder.leftInfo.setText(Integer.toString((int) ni.fileSize));
                break;
            case authors:
                holder.leftInfo.setText(Integer.toString((int) ni.fileSize));
                break;
            case series:
                holder.leftInfo.setText(Integer.toString((int) ni.fileSize));
                break;
            default:
                holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));
                break;
        }

        return convertView;
    }

    /**
     * Genre picker row: the icon shows whether the genre is included, excluded or neutral. Row 0
     * is marked when no genre filter is set.
     */
    private View getViewGanre(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != R.layout.listview_item_library_settings)
                convertView = null;
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(R.layout.listview_item_library_settings);
        TPref pref = mainApp.pref;
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(true));

        FileListItem ni = (FileListItem) getItem(position);

        // parseLong needs every genre row to carry its mask as fullPath, as getFromBase builds it.
        long mask = Long.parseLong(ni.fullPath);

        if (position == 0) {
            if (getState().libraryStateSimple.libraryGanrePlus == 0 && getState().libraryStateSimple.libraryGanreMinus == 0)
                holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            else
                holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        } else {
            if ((getState().libraryStateSimple.libraryGanrePlus & mask) != 0)
                holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            else
            if ((mask & getState().libraryStateSimple.libraryGanreMinus) != 0)
                holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            else
                holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        }

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);

        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));

        return convertView;
    }

    /**
     * Language picker row: the row whose fullPath equals the active language is marked, or row 0
     * when no language filter is set. getViewDate, getViewFileDate and getViewFormat follow the
     * same pattern for their filters.
     */
    private View getViewLang(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != R.layout.listview_item_library_settings)
                convertView = null;
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(R.layout.listview_item_library_settings);
        TPref pref = mainApp.pref;
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(true));

        FileListItem ni = (FileListItem) getItem(position);

        if (getState().libraryStateSimple.libraryLang == null)
            holder.imageView.setCoverOrText(null, (position == 0 ) ? R.string.font_icon_adjust : R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else if (ni.fullPath != null && getState().libraryStateSimple.libraryLang.contentEquals(ni.fullPath))
            holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else
            holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);

        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));

        return convertView;
    }

    private View getViewDate(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != R.layout.listview_item_library_settings)
                convertView = null;
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(R.layout.listview_item_library_settings);
        TPref pref = mainApp.pref;
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(true));

        FileListItem ni = (FileListItem) getItem(position);

        if (getState().libraryStateSimple.libraryDateScan == 0)
            holder.imageView.setCoverOrText(null, (position == 0 ) ? R.string.font_icon_adjust : R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else if (ni.fullPath != null && Long.toString(getState().libraryStateSimple.libraryDateScan).contentEquals(ni.fullPath))
            holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else
            holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);

        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setTextColor(dialog.menuTextColor);

        // Row 0 shows its no-filter title; other rows show the scan time decoded from fullPath.
        if (position == 0)
            holder.title.setText(ni.title);
        else
            holder.title.setText(mainApp.device.getYYYYMMDDHHMMSSByLong(Long.parseLong(ni.fullPath)));

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));

        return convertView;
    }

    private View getViewFileDate(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != R.layout.listview_item_library_settings)
                convertView = null;
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(R.layout.listview_item_library_settings);
        TPref pref = mainApp.pref;
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(true));

        FileListItem ni = (FileListItem) getItem(position);

        // libraryFileDate equals a row index, and rows 1 to n carry that index as fullPath, so the
        // string comparison marks the chosen row.
        if (getState().libraryStateSimple.libraryFileDate == 0)
            holder.imageView.setCoverOrText(null, (position == 0 ) ?R.string.font_icon_adjust : R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else if (ni.fullPath != null && Long.toString(getState().libraryStateSimple.libraryFileDate).contentEquals(ni.fullPath))
            holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else
            holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);

        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));

        return convertView;
    }

    private View getViewFormat(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != R.layout.listview_item_library_settings)
                convertView = null;
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_library_settings, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(R.layout.listview_item_library_settings);
        TPref pref = mainApp.pref;
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(true));

        FileListItem ni = (FileListItem) getItem(position);

        if (getState().libraryStateSimple.libraryFileExt == null)
            holder.imageView.setCoverOrText(null, (position == 0 ) ? R.string.font_icon_adjust : R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else if (ni.fullPath != null && getState().libraryStateSimple.libraryFileExt.contentEquals(ni.fullPath))
            holder.imageView.setCoverOrText(null, R.string.font_icon_adjust, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
        else
            holder.imageView.setCoverOrText(null, R.string.font_icon_panorama_fish_eye, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);

        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);

        holder.leftInfo.setText(dialog.getString(R.string.dialog_library_forcounters) + " " + Integer.toString((int) ni.fileSize));

        return convertView;
    }

    /**
     * File row for the book list, with a series-number line (descriptUp2) and alternative metadata
     * or tile layouts chosen by libraryBookListMode1.
     */
    public View getViewBookList(final int position, View convertView, ViewGroup parent) {
        final FileListItem ni = (FileListItem) getItem(position);

        int layoutType;
        TPref pref = mainApp.pref;
        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            layoutType = R.layout.listview_item_file_metadata;
            if (pref.options.libraryBookListMode1 != 0) {
                layoutType = R.layout.listview_item_file_metadata3;
            }
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                layoutType = R.layout.listview_item_file_tile2;
                if (pref.options.libraryBookListMode1 != 0) {
                    layoutType = R.layout.listview_item_file_tile3;
                }
            }
        } else {
            layoutType = R.layout.listview_item_file;
        }

        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != layoutType || holder.useBookshelf != pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                convertView = null;
            }
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();

            convertView = mInflater.inflate(layoutType, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.btnOptions = convertView.findViewById(R.id.button2);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
            holder.descriptUp2 = convertView.findViewById(R.id.textDescriptUp2);
            holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            holder.rightInfo = convertView.findViewById(R.id.textRight);

            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        final FileViewHolder finalHolder = holder;

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(layoutType);
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(false));

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        // Paging rows get only a title and an arrow icon; every other field is cleared and the
        // options button is hidden.
        if (ni.type == 7 || ni.type == 6) {
            dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
            dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

            holder.title.setText(ni.title);
            holder.title.setTextColor(dialog.menuTextColor);

            holder.imageView.setTextColor(dialog.menuAccentColor);
            holder.imageView.setCoverOrText(null, (ni.type == 6) ? R.string.font_icon_arrow_upward : R.string.font_icon_arrow_downward, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

            holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            holder.leftInfo.setText(null);
            holder.rightInfo.setText(null);
            if (holder.descriptDown != null)
                holder.descriptDown.setText(null);
            if (holder.descriptUp != null)
                holder.descriptUp.setText(null);
            if (holder.descriptUp2 != null)
                holder.descriptUp2.setText(null);
            holder.btnOptions.setVisibility(View.GONE);
        } else {
            if (!ni.fileActual) verifyFileExists(ni);

            if (ni.fileExists) {
                holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true,
                        pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

                if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                    CoverManager.INSTANCE.setUniqueTagForView(finalHolder, ni.fullPath);
                    CoverManager.INSTANCE.loadBitmap(ni.fullPath, ni.fileSize, finalHolder, CoverManager.UPDATE_DESCRIPTION.cover, false);
                }
            } else {
                holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, true,
                        pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            }

            if (holder.descriptUp != null) {
                if (ni.type == 2 && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.descriptUp.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                    holder.descriptUp.setShadowLayer(mainApp.device.getAvailableShadowRadius(7), 0.0f, 0f, Color.BLACK);
                } else {
                    holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                    holder.descriptUp.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                }

                holder.descriptUp.setText(ni.descriptUp);
            }

            if (holder.descriptUp2 != null) {
                holder.descriptUp2.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp2.setText(ni.seriesNum);
            }

            if (holder.descriptDown != null) {
                if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.descriptDown.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                    holder.descriptDown.setShadowLayer(mainApp.device.getAvailableShadowRadius(7), 0.0f, 0f, Color.BLACK);
                } else {
                    holder.descriptDown.setTextColor(dialog.menuTextColorLight);
                    holder.descriptDown.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                }

                // The language falls back to "*" when it is null or already "*", followed by the
                // genres of the book.
                holder.descriptDown.setText(((ni.lang == null || ni.lang.contentEquals("*")) ? "*, " : ni.lang + ", ") + AlGenre.getAllBookGanre(ni.ganres));
            }

            if (holder.leftInfo != null) {
                if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.leftInfo.setTextColor(mainApp.device.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xcaffffff : Color.WHITE);
                } else {
                    holder.leftInfo.setTextColor(dialog.menuTextColorLight);
                }

                if (!pref.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.leftInfo.setText(getLeftInfo(ni, position, 0));
                } else {
                    holder.leftInfo.setText(getLeftInfo(ni, position, INFO_SHORT_SIGN | pref.intopt.sortFile));
                }
            } else {
                getLeftInfo(ni, position, INFO_SHORT_SIGN | pref.intopt.sortFile);
            }

            if (holder.rightInfo != null) {
                holder.rightInfo.setVisibility(View.GONE);
            }

            holder.imageView.setTextColor(dialog.menuAccentColor);

            dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
            dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
            dialog.setTextFieldProperty(holder.descriptUp2, TBaseDialog.TextViewType.medium);
            dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
            dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
            dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

            if (holder.btnOptions != null) {
                Integer t = favorMap.get(ni.fullPath);
                if (favorMap != null && t != null) {
                    holder.btnOptions.setText(getFavorIcon2(t));
                } else {
                    holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
                }

                holder.btnOptions.setVisibility(View.VISIBLE);
                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);
                        dialog.showContextMenu(finalHolder.layoutBack);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Row builder for folder mode and goto folder lists: cards and folders (type 0), folder
     * bookmarks (type 3), paging rows and files. When metadata is on, folders and bookmarks ask
     * CoverManager for base info of their path.
     */
    public View getViewFolders(final int position, View convertView, ViewGroup parent) {
        int layoutType;
        TPref pref = mainApp.pref;
        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            layoutType = R.layout.listview_item_file_metadata;
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                layoutType = R.layout.listview_item_file_tile2;
            }
        } else {
            layoutType = R.layout.listview_item_file;
        }

        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != layoutType || holder.useBookshelf != pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                convertView = null;
            }
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();

            convertView = mInflater.inflate(layoutType, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.btnOptions = convertView.findViewById(R.id.button2);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);

            holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
            holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            holder.rightInfo = convertView.findViewById(R.id.textRight);

            if (holder.descriptUp != null)
                holder.descriptUp.setText(null);
            if (holder.descriptDown != null)
                holder.descriptDown.setText(null);
            if (holder.leftInfo != null)
                holder.leftInfo.setText(null);
            if (holder.rightInfo != null)
                holder.rightInfo.setText(null);

            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        final FileViewHolder finalHolder = holder;

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(layoutType);
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(false));

        final FileListItem ni = (FileListItem) getItem(position);

        if (ni.type == 0) {
            if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors && getState().libraryStateSimple.level == 4 && ni.title.contentEquals("*"))
                holder.title.setText(R.string.dialog_library_withoutseries);
            else
                holder.title.setText(ni.title);
        } else
            holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        if (ni.type == 7 || ni.type == 6) {
            dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
            dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

            holder.title.setText(ni.title);
            holder.title.setTextColor(dialog.menuTextColor);

            holder.imageView.setTextColor(dialog.menuAccentColor);
            holder.imageView.setCoverOrText(null, (ni.type == 6) ? R.string.font_icon_arrow_upward : R.string.font_icon_arrow_downward, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

            holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            holder.leftInfo.setText(null);
            holder.rightInfo.setText(null);
            if (holder.descriptDown != null)
                holder.descriptDown.setText(null);
            if (holder.descriptUp != null)
                holder.descriptUp.setText(null);
            if (holder.descriptUp2 != null)
                holder.descriptUp2.setText(null);
            holder.btnOptions.setVisibility(View.GONE);

            // Paging rows return early because none of the file or folder fields below apply to
            // them.
            return convertView;
        }

        if (ni.type == 3) {
            // getAllDirs adds only bookmarks whose folder existed and was readable, so those rows
            // get the bookmark icon.
            if (ni.fileExists) {
                holder.imageView.setCoverOrText(null, R.string.font_icon_bookmark_border, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            }
            if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                // The bookmark's absolute path is rebuilt from the card (sortedValue) and the
                // relative path (fullPath).
                String prePath = ni.sortedValue + "/" + ni.fullPath;
                CoverManager.INSTANCE.setUniqueTagForView(finalHolder, prePath);

                if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                    CoverManager.INSTANCE.loadBaseInfo(getState().libraryStateSimple, prePath, finalHolder, ni);
                }
            }
        } else if (ni.type == 0) {
            holder.imageView.setCoverOrText(null, ((getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders && getState().libraryStateSimple.actCard == null) ? R.string.font_icon_sd_card : R.string.font_icon_folder), false,
                    pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                CoverManager.INSTANCE.setUniqueTagForView(finalHolder, ni.fullPath);
                CoverManager.INSTANCE.loadBaseInfo(getState().libraryStateSimple, ni.fullPath, finalHolder, ni);
            }
        } else if (ni.type == 2) {
            if (!ni.fileActual) verifyFileExists(ni);

            if (ni.fileExists) {
                holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true,
                        pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

                if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                    CoverManager.INSTANCE.setUniqueTagForView(finalHolder, ni.fullPath);
                    CoverManager.INSTANCE.loadBitmap(ni.fullPath, ni.fileSize, finalHolder, CoverManager.UPDATE_DESCRIPTION.cover_author, false);
                }
            } else {
                holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, true,
                        pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
            }
        }

        if (holder.descriptUp != null) {
            if (ni.type == 2 && pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                holder.descriptUp.setText(null);
            } else {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            }
        }

        if (holder.descriptDown != null) {
            if (ni.type == 2 && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptDown.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                holder.descriptDown.setShadowLayer(mainApp.device.getAvailableShadowRadius(7), 0.0f, 0f, Color.BLACK);
            } else {
                holder.descriptDown.setTextColor(dialog.menuTextColorLight);
                holder.descriptDown.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            }

            if (ni.type == 2) {
                int sortMode = getState().libraryStateSimple.getCurrentSort();
                if (sortMode == 0) {
                    holder.descriptDown.setText(getFileName(ni.fullPath));
                } else if (ni.sortedValue != null && (sortMode == 3 || sortMode == 5 || sortMode == 6 || sortMode == 0)) {
                    holder.descriptDown.setText(ni.sortedValue);
                } else {
                    if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.series
                            || (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors && getState().libraryStateSimple.level == 5)
                            || getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_series) {
                        holder.descriptDown.setText(ni.seriesNum + ", " + ((ni.lang == null || ni.lang.contentEquals("*")) ? "*, " : ni.lang + ", ") + AlGenre.getAllBookGanre(ni.ganres));
                    } else {
                        holder.descriptDown.setText(((ni.lang == null || ni.lang.contentEquals("*")) ? "*, " : ni.lang + ", ") + AlGenre.getAllBookGanre(ni.ganres));
                    }
                }
            }
        }

        if (holder.leftInfo != null) {
            if (ni.type != 2) {
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            } else if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.leftInfo.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
            } else {
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            }

            if (ni.type == 3) {
                holder.leftInfo.setText(ni.sortedValue);
            } else if (ni.type == 0) {
                holder.leftInfo.setText(getLeftInfo(ni, position, 0));
            } else if (ni.type == 2) {
                if (!pref.getOpenDialogTile(dialog.getTypeDialog()) && !pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
                    if (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.series
                            || (getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.authors && getState().libraryStateSimple.level == 5)
                            || getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.viewgoto_series) {
                        holder.leftInfo.setText(ni.seriesNum + ", " + getLeftInfo(ni, position, 0));
                    } else {
                        if (ni.sortedValue != null) {
                            holder.leftInfo.setText(ni.sortedValue);
                        } else {
                            holder.leftInfo.setText(getLeftInfo(ni, position, 0));
                        }
                    }
                } else {
                    if (!pref.getOpenDialogTile(dialog.getTypeDialog())) {
                        holder.leftInfo.setText(getLeftInfo(ni, position, 0));
                    } else {
                        holder.leftInfo.setText(getLeftInfo(ni, position, INFO_SHORT_SIGN | pref.intopt.sortFile));
                    }
                }
            }
        } else {
            if (ni.type == 2) {
                getLeftInfo(ni, position, INFO_SHORT_SIGN | pref.intopt.sortFile);
            }
        }

        if (holder.rightInfo != null) {
            if (ni.type != 2) {
                holder.rightInfo.setVisibility(View.GONE);
            } else {
                holder.rightInfo.setVisibility(View.VISIBLE);
                if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.rightInfo.setTextColor(mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0 ? Color.WHITE : 0xcaffffff);
                } else {
                    holder.rightInfo.setTextColor(dialog.menuTextColorLight);
                }

                if (!pref.getOpenDialogTile(dialog.getTypeDialog()))
                    holder.rightInfo.setText(getRightInfo(ni, position, 0));
                else
                    holder.rightInfo.setText(getRightInfo(ni, position, INFO_SHORT_SIGN));
            }
        }

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

        // The options button appears on bookmarks only at the card list, and on every folder and
        // file row.
        if (holder.btnOptions != null) {
            if (ni.type == 3 && getState().libraryStateSimple.actCard == null) {
                holder.btnOptions.setVisibility(View.VISIBLE);
                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);
                        dialog.showContextMenu(finalHolder.layoutBack);
                    }
                });
            } else if (ni.type == 0) {
                holder.btnOptions.setVisibility(View.VISIBLE);
                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);
                        dialog.showContextMenu(finalHolder.layoutBack);
                    }
                });
            } else if (ni.type == 2) {
                Integer t = favorMap.get(ni.fullPath);
                if (favorMap != null && t != null) {
                    holder.btnOptions.setText(getFavorIcon2(t));
                } else {
                    holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
                }

                holder.btnOptions.setVisibility(View.VISIBLE);
                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);
                        dialog.showContextMenu(finalHolder.layoutBack);
                    }
                });
            } else {
                holder.btnOptions.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Goto overview row. The left text names the row kind from fileSize (1 author, 2 series,
     * otherwise folder), matching the modes clickItem switches to.
     */
    private View getViewGoto(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            if ((int) holder.title.getTag() != R.layout.listview_item_bookroot || holder.useBookshelf != mainApp.pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                convertView = null;
            }
        }

        final FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();

            convertView = mInflater.inflate(R.layout.listview_item_bookroot, null, true);

            holder.layoutBack = convertView.findViewById(R.id.layout1);
            holder.imageView = convertView.findViewById(R.id.imageCover);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.leftInfo = convertView.findViewById(R.id.textLeft);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(R.layout.listview_item_bookroot);
        TPref pref = mainApp.pref;
        holder.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        holder.layoutBack.setBackground(getBookShelf(true));

        FileListItem ni = (FileListItem) getItem(position);

        holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

        if (holder.descriptUp != null)
            holder.descriptUp.setText(null);
        if (holder.descriptDown != null)
            holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setText(ni.title);
        holder.title.setTextColor(dialog.menuTextColor);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);
        if (ni.fileSize == 1)
            holder.leftInfo.setText(dialog.getString(R.string.dialog_library_oneauthor));
        else if (ni.fileSize == 2)
            holder.leftInfo.setText(dialog.getString(R.string.dialog_library_oneseries));
        else
            holder.leftInfo.setText(dialog.getString(R.string.dialog_library_onefolder));

        return convertView;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at compile time, so no check happens at run time and checked
        // exceptions pass through getFromBase without a throws clause.
        throw (T) thrown;
    }
}
