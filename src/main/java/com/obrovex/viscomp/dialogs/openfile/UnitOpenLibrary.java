/*
 * Shows a dialog for browsing the local book library and keeps its navigation state between
 * openings. When the dialog is built, it reads a serialized StateAdapter blob from the
 * LibraryIndexer and installs it in the AdapterLibrary. In onStop it writes the state back, but
 * only while the library level is below 10. An external author or series search can be passed in
 * through setParameters (or restored from the saved Bundle), and it is applied to slot 10 at level
 * 11 during customization. The popup callbacks decide which menu items are enabled, hidden or
 * checked from the item type and the current library mode, and endLoadingData builds the header
 * path and the counter label.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.obrovex.libservice.LibraryState;
import com.obrovex.libservice.LibraryGenres;
import com.obrovex.libservice.LibraryIndexer;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Implements the three popup interfaces so it can pass itself to PopupDialogCollection as the
 * listener for the context menu, the options menu and favorites edits.
 */
public class UnitOpenLibrary extends UnitOpenBase
        implements IPopupContextMenu, IPopupOptionsMenu, IPopupFavorChange {
    @Override
    public String getTagDialog() {
        return "libraryopen";
    }
    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {return TBaseDialog.TYPE_DIALOG.libraryopen;}

    /**
     * Reassigned on every load and save; each of those methods opens the index and closes it
     * again, so no connection is kept between calls.
     */
    private LibraryIndexer base = null;

    /**
     * Bundle keys that let the external search parameters survive recreation of the dialog.
     */
    private final static String SAVE_EXT_NAME = "ext_name";
    private final static String SAVE_EXT_SERIES = "ext_series";

    /**
     * Null means no external search was requested; externalSeries1 then picks between series mode
     * and author mode.
     */
    private String externalSearchName1 = null;
    private boolean externalSeries1 = false;

    /**
     * Opens the index, reads the stored blob and deserializes it into a StateAdapter. It returns
     * null when there is no blob, when the array length does not match, or on any exception, so
     * the caller keeps the adapter's initial state.
     */
    private StateAdapter loadAdapterStateFromBase() {
        StateAdapter res = null;

        try {
            base = new LibraryIndexer();
            base.open(mainApp.appContext.getApplicationContext(), false);
            byte[]bf = base.loadStoreBlob();

            // Also reached after saveAdapterStateToBase(false), which stores null.
            if (bf == null) return null;

            ByteArrayInputStream bais = new ByteArrayInputStream(bf);
            ObjectInput in = null;

            try {
                in = new ObjectInputStream(bais);

                // A blob of the wrong class throws ClassCastException, and a null libraryState
                // throws NullPointerException on the next check. Both land in the outer catch and
                // produce null.
                res = (StateAdapter) in.readObject();

                // a stored state with another number of search levels is not usable
                if (res.libraryState.arrSearchStr.length != 14) return null;

            } finally {
                // Close failures are only printed, so a state that was already read is still
                // returned.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        // ignore close exception
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            // ignore base exception
            ex.printStackTrace();
            // Reset so that a partly read object is never handed back.
            res = null;
        } finally {
            // Runs on every path, including the early returns inside the try.
            base.close();
        }

        return res;
    }

    /**
     * Serializes the adapter's whole current state into the index blob, or stores null when
     * saveLearning is false. Exceptions are only printed, so a failed write leaves whatever blob
     * was there before.
     */
    private void saveAdapterStateToBase(boolean saveLearning) {
        try {
            base = new LibraryIndexer();
            base.open(mainApp.appContext.getApplicationContext(), false);

            if (saveLearning) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(baos);

                // The state graph must be Serializable; if it is not, writeObject throws and the
                // catch below swallows the error.
                out.writeObject(adapter.getState());

                base.saveStoreBlob(baos.toByteArray());

                out.close();
                baos.close();
            } else base.saveStoreBlob(null);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            base.close();
        }

    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * The external search fields are restored before the base dialog creation is delegated to, so
     * anything that runs during that call already sees them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            externalSearchName1 = savedInstanceState.getString(SAVE_EXT_NAME);
            externalSeries1 = savedInstanceState.getBoolean(SAVE_EXT_SERIES);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, final StateAdapter state) {

        // five quick taps on the label copy the library database to the first card
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gap of more than 1000 ms restarts the count. For example, taps at 0, 400, 900,
                // 1300 and 1800 ms reach 5 on the last tap, while a 1200 ms pause starts the count
                // again at 1. The copy happens only when the count equals exactly 5, so a sixth
                // quick tap does nothing.
                if (System.currentTimeMillis() - timeTapInfo > 1000) countTapInfo = 0;
                timeTapInfo = System.currentTimeMillis();
                countTapInfo++;
                if (countTapInfo == 5) {

                    TCustomDevice dev = mainApp.customDevice;
                    ArrayList<String> drv = dev.getAllCardNames();
                    // Does nothing when no card is reported; otherwise the copy goes only to the
                    // first card name, as libr.db.
                    if (drv != null && drv.size() > 0) {
                        dev.copyFileToFile(finit.getRealDatabaseName(getContext(),
                                "locallibraryx1.db"),drv.get(0)+"/libr.db");
                        dev.showToast(getContext(),"backup library ok");
                    }
                }
            }
        });


        // The state passed in is used only if nothing was stored; a stored state replaces it
        // entirely, including libraryState.
        adapter = new AdapterLibrary(mainApp.appContext, mGrid, this, lastOpenFile, state);

        StateAdapter loadState = loadAdapterStateFromBase();

        if (loadState != null)
            adapter.setState(loadState);

        // Every other method dereferences libraryState without a check, so it must exist before
        // init.
        if (adapter.getState().libraryState == null)
            adapter.getState().libraryState = new LibraryState();

        // an external author or series search is kept in slot 10
        if (externalSearchName1 != null) {
            // Level 11 keeps the per-level search text at index 11, separate from the name in slot
            // 10; endLoadingData reads both. Because the level is at least 10, onStop also skips
            // saving, and the options menu treats the session as external.
            adapter.getState().libraryState.level = 11;
            // The select slot holds "1" for a series search and "0" for an author search.
            adapter.getState().libraryState.arrSelectStr[10] = Long.toString(externalSeries1 ? 1 : 0);
            adapter.getState().libraryState.arrSearchStr[10] = externalSearchName1;
            adapter.getState().libraryState.mode = externalSeries1 ? LibraryState.LibraryMode.external_series : LibraryState.LibraryMode.external_author;
        }

        headerIcon.setText(R.string.font_icon_library_books);
        headerText.setText(R.string.command_local_library);

        // Called last, after the state (whether loaded, new or external) is final.
        adapter.init(true);
  }

    /**
     * Confirmed action for deleting the library database. It issues the delete command, then
     * clears the search strings from the current level down to 0, returns to start mode at level
     * 0, drops every filter and reloads.
     */
    protected IPopupDialogAction actionRemoveDB = new IPopupDialogAction() {
        @Override
        public void onAction(Object obj) {

            mainApp.commands.commandSystem(finit.ECOMMANDS.command_delete_scan_library);

            // With level 3, indices 3, 2, 1 and 0 are cleared; entries above the current level are
            // left as they are.
            for (int i = adapter.getState().libraryState.level; i >= 0; i--)
                adapter.getState().libraryState.arrSearchStr[i] = null;
            adapter.getState().libraryState.mode = LibraryState.LibraryMode.start;
            adapter.getState().libraryState.level = 0;
            adapter.getState().isSearch = false;

            adapter.getState().libraryState.libraryLang = null;
            adapter.getState().libraryState.libraryGanrePlus = 0;
            adapter.getState().libraryState.libraryGanreMinus = 0;
            adapter.getState().libraryState.libraryDateScan = 0;

            reload();
        }
    };

    /**
     * Asks for confirmation; only the yes answer runs actionNewScan.
     */
    public void requestNewSync() {
        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                true,true,R.string.dialog_librarys_confirm_newscan, actionNewScan, null);
    }

    protected IPopupDialogAction actionNewScan = new IPopupDialogAction() {
        @Override
        public void onAction(Object obj) {
            // The dialog is closed before the scan command is issued.
            close();
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_scan_library);
        }
    };

    /**
     * obj is the FileListItem given as the payload of the confirmation in
     * onContextMenuItemSelected.
     */
    protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {

        @Override
        public void onAction(Object obj) {
            String path = ((FileListItem)obj).fullPath;

            // Keeps only the part of the path before the first character with code 1; a path
            // without one is used unchanged.
            int p = path.indexOf(0x01);
            if (p != -1) path = path.substring(0, p);

            if (mainApp.customDevice.deleteFile(path)) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                // The deleted path is recorded in the state before the reload.
                adapter.getState().libraryState.lastDeletedFile = path;
                reload();
            } else mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
        }
    };

    /**
     * Indices the popup passes back as num or idx; they are not in declaration order, since
     * favorites is 4 and delete is 2.
     */
    private final static int CONTEXT_MENU_READ = 0;
    private final static int CONTEXT_MENU_PROPERTIES = 1;
    private final static int CONTEXT_MENU_FAVORITES = 4;
    private final static int CONTEXT_MENU_DELETE = 2;
    private final static int CONTEXT_MENU_GOTO = 3;

    @Override
    public boolean isContextMenuEnabledItem(Object obj, int num) {
        boolean res = false;
        FileListItem fli = ((FileListItem)obj);

        switch (num) {
            case CONTEXT_MENU_PROPERTIES:
                return fli.type == 2 && mainApp.prefs.options.openDialogsTap == 0;
            case CONTEXT_MENU_GOTO:
                return fli.type == 2;
            case CONTEXT_MENU_FAVORITES:
                return fli.type == 2;
            case CONTEXT_MENU_DELETE:
                // Delete needs an existing file, a non-null lastOpenFile that does not start with
                // the item's path, and the device's permission. For example, with lastOpenFile
                // "/b/x.fb2", the item "/b/x.fb2" or "/b" cannot be deleted.
                return fli.fileExists && lastOpenFile != null && !lastOpenFile.startsWith(fli.fullPath) &&
                        mainApp.customDevice.canDeleteBook(fli.fullPath, true);
            case CONTEXT_MENU_READ:
                return fli.fileExists && fli.type == 2 && mainApp.prefs.options.openDialogsTap != 0;
        }

        return res;
    }

    @Override
    public void onContextMenuItemSelected(Object obj, int idx) {
        FileListItem f = (FileListItem)obj;

        switch (idx) {
            case CONTEXT_MENU_DELETE:
                if (f.type == 2) {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true,true,R.string.dialog_fileopen_confirm_delete_file, actionDeleteFile, obj);
                }
                break;
            case CONTEXT_MENU_PROPERTIES:
                openProperties(f, f.fullPath);
                break;
            case CONTEXT_MENU_READ:
                adapter.openFileReal(f.fullPath);
                break;
            case CONTEXT_MENU_FAVORITES:
                openFavor(f, true);
                break;
            case CONTEXT_MENU_GOTO:
                ((AdapterLibrary)adapter).gotoAuthorsAndSeries(f);
                break;
        }
    }

    @Override
    protected void showContextMenu(View v) {
        // Items of any type other than 2 get no context menu at all.
        FileListItem f = ((FileListItem)adapter.getItem(contextGridMenuItem));
        if (f.type == 2)
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid,
                    v, R.layout.library_contextmenu, this, f);
    }

    @Override
    public void openFavor(FileListItem obj, boolean first) {
        MyPopupWindow wnd = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this, obj.fullPath, true, first);
        if (first) firstPopup = wnd;
        else secondPopup = wnd;
    }

    @Override
    public void doFavorChangeAction() {
        adapter.updateFavorMap();
        refresh();
    }

    private static final int OPTIONS_MENU_CLEARFILTER = 0;
    private static final int OPTIONS_MENU_DELETEDB = 1;

    private static final int OPTIONS_MENU_VIEW_METADATA = 2;
    private static final int OPTIONS_MENU_VIEW_TILE = 3;
    private static final int OPTIONS_MENU_VIEW_BOOKSHELF = 4;

    @Override
    public boolean isOptionsHideDisabledItem(int idx) {

        if (getAdapter().getState().libraryState.level >= 10)
            return true;

        switch (getAdapter().getState().libraryState.mode) {
            case lang:
            case ganres:
            case datescan:
            case viewgoto:
                return true;
            default:
                if (idx == OPTIONS_MENU_VIEW_BOOKSHELF) return true;
                break;
        }

        return false;
    }

    @Override
    public boolean isOptionsMenuEnabledItem(int idx) {
        switch (getAdapter().getState().libraryState.mode) {
            case lang:
            case ganres:
            case datescan:
            case viewgoto:
                return false;
            default:
                switch (idx) {
                    case OPTIONS_MENU_CLEARFILTER:
                    case OPTIONS_MENU_DELETEDB:
                        return adapter.getState().libraryState.level < 10;
                    case OPTIONS_MENU_VIEW_METADATA:
                        return true;
                    case OPTIONS_MENU_VIEW_TILE:
                        return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
                    case OPTIONS_MENU_VIEW_BOOKSHELF:
                        return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0;
                }
        }
        return true;
    }

    @Override
    public boolean isOptionsMenuCheckedItem(int idx) {
        switch (idx) {
            case OPTIONS_MENU_VIEW_METADATA:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogTile(getTypeDialog());
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) return false;
                return mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
        }
        return true;
    }

    @Override
    public void onOptionsMenuItemSelected(int idx, boolean isChecked) {
        boolean oldMetadata = mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        boolean oldTile = mainApp.prefs.getOpenDialogTile(getTypeDialog());
        boolean oldBookshelf = mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());

        switch (idx) {
            case OPTIONS_MENU_CLEARFILTER:
                getAdapter().getState().libraryState.libraryLang = null;
                getAdapter().getState().libraryState.libraryGanrePlus = 0;
                getAdapter().getState().libraryState.libraryGanreMinus = 0;
                getAdapter().getState().libraryState.libraryDateScan = 0;
                reload();
                break;
            case OPTIONS_MENU_VIEW_METADATA:
                mainApp.prefs.setOpenDialogMetadata(getTypeDialog(), isChecked);
                break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                mainApp.prefs.setOpenDialogBookshelf(getTypeDialog(), isChecked);
                break;
            case OPTIONS_MENU_VIEW_TILE:
                mainApp.prefs.setOpenDialogTile(getTypeDialog(), isChecked);
                break;
            case OPTIONS_MENU_DELETEDB:
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true,
                        true, R.string.dialog_librarys_confirm_deletedb, actionRemoveDB, null);
                break;
        }

        if (oldMetadata != mainApp.prefs.getOpenDialogMetadata(getTypeDialog()) ||
                oldTile != mainApp.prefs.getOpenDialogTile(getTypeDialog())
                || oldBookshelf != mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) {
            updateColumnWidth();
            refresh();
        }

    }

    @Override
    protected void showOptionsDialog() {
        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(),
                btnOptions, R.layout.library_settings, this);
    }

    /**
     * Tap timing and count shared with the label's click listener in onCreateDialogCustomize.
     */
    private long timeTapInfo = 0;
    private int countTapInfo = 0;

    @Override
    protected void enableAllControls() {
        setColorForView(btnNext);

        headerText.setEnabled(true);
        setColorForView(headerText);

        headerIcon.setEnabled(true);
        setColorForView(headerIcon);

        mGrid.setEnabled(true);
        btnOptions.setEnabled(true);

        switch (adapter.getState().libraryState.mode) {
            case lang:
            case ganres:
            case datescan:
                btnOptions.setEnabled(false);
                btnOk.setText(R.string.font_icon_done);
                btnSearch.setEnabled(false);
                break;
            case last100:
            case random:
                btnOk.setText(R.string.font_icon_cancel);
                btnSearch.setEnabled(false);
                break;
            case viewgoto:
                btnOptions.setEnabled(false);
                btnOk.setText(R.string.font_icon_cancel);
                btnSearch.setEnabled(false);
                break;
            default:
                btnOk.setText(R.string.font_icon_cancel);
                btnSearch.setEnabled(true);
                break;
        }

        setColorForView(btnSearch);
        setColorForView(btnOptions);

        btnOk.setEnabled(true);
        setColorForView(btnOk);

        updateNextPrevButtonState2();
    }

    @Override
    protected void closeFileBaseDialog() {
        switch (adapter.getState().libraryState.mode) {
            case datescan:
            case ganres:
            case lang:
                levelUp();
                break;
            default:
                close();
                break;
        }
    }

    @Override
    protected void endLoadingData() {
        super.endLoadingData();

        updateColumnWidth();

        StringBuilder strHeader = new StringBuilder();
        LibraryState state = adapter.getState().libraryState;

        // In random mode the options button becomes the "one more random" button; every other mode
        // restores the normal options icon and tooltip.
        if (state.mode == LibraryState.LibraryMode.random) {
            btnOptions.setText(R.string.font_icon_casino);
            APIWrap.setTooltipTextForButton(btnOptions, R.string.dialog_library_onemorerandom);
        } else {
            btnOptions.setText(R.string.font_icon_more_vert);
            APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);
        }

        // External modes show the name from slot 10, then the search text at the current level
        // (index 11 when set by onCreateDialogCustomize), if there is one.
        if (state.mode == LibraryState.LibraryMode.external_author) {
            strHeader.append(getString(R.string.dialog_library_oneauthor));
            strHeader.append('/');
            strHeader.append(state.arrSearchStr[10]);
            if (state.arrSearchStr[state.level] != null) {
                strHeader.append('/');
                strHeader.append('"');
                strHeader.append(state.arrSearchStr[state.level]);
                strHeader.append('"');
                strHeader.append(' ');
            }
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.external_series) {
            strHeader.append(getString(R.string.dialog_library_oneseries));
            strHeader.append('/');
            strHeader.append(state.arrSearchStr[10]);
            if (state.arrSearchStr[state.level] != null) {
                strHeader.append('/');
                strHeader.append('"');
                strHeader.append(state.arrSearchStr[state.level]);
                strHeader.append('"');
                strHeader.append(' ');
            }
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.viewgoto) {
            strHeader.append(getString(R.string.dialog_library_goto));
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.viewgoto_author) {
            strHeader.append(getString(R.string.dialog_library_oneauthor));
            strHeader.append('/');
            // Shows the selection made on the previous level, so this branch expects a level of at
            // least 1.
            strHeader.append(state.arrSelectStr[state.level - 1]);
            if (state.arrSearchStr[state.level] != null) {
                strHeader.append('/');
                strHeader.append('"');
                strHeader.append(state.arrSearchStr[state.level]);
                strHeader.append('"');
                strHeader.append(' ');
            }
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.viewgoto_series) {
            strHeader.append(getString(R.string.dialog_library_oneseries));
            strHeader.append('/');
            strHeader.append(state.arrSelectStr[state.level - 1]);
            if (state.arrSearchStr[state.level] != null) {
                strHeader.append('/');
                strHeader.append('"');
                strHeader.append(state.arrSearchStr[state.level]);
                strHeader.append('"');
                strHeader.append(' ');
            }
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.datescan) {
            strHeader.append(getString(R.string.dialog_library_scandate));
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.random) {
            // Random mode prefixes the root search text from index 0, if one is set.
            if (adapter.getState().libraryState.arrSearchStr[0] != null) {
                strHeader.append('"');
                strHeader.append(adapter.getState().libraryState.arrSearchStr[0]);
                strHeader.append('"');
                strHeader.append('/');
                strHeader.append(' ');
            }
            strHeader.append(getString(R.string.dialog_library_random));
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.last100) {
            strHeader.append(getString(R.string.dialog_library_last100));
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.lang) {
            strHeader.append(getString(R.string.dialog_library_lang));
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode == LibraryState.LibraryMode.ganres) {
            strHeader.append(getString(R.string.dialog_library_ganres));
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else
        if (state.mode != LibraryState.LibraryMode.start) {
            headerIcon.setText(R.string.font_icon_arrow_back);

            if (state.arrSearchStr[0] != null) {
                strHeader.append('"');
                strHeader.append(state.arrSearchStr[0]);
                strHeader.append('"');
                strHeader.append('/');
                strHeader.append(' ');
            }

            switch (state.mode) {
                case authors:
                    strHeader.append(getString(R.string.dialog_library_authors));
                    break;
                case series:
                    strHeader.append(getString(R.string.dialog_library_series));
                    break;
                case title:
                    strHeader.append(getString(R.string.dialog_library_titles));
                    break;
                case lang:
                    strHeader.append(getString(R.string.dialog_library_lang));
                    break;
                case ganres:
                    strHeader.append(getString(R.string.dialog_library_ganres));
                    break;
                case booklist:
                    strHeader.append(getString(R.string.dialog_library_booklist));
                    strHeader.append(" #");
                    // bookListPage is zero-based, so page 0 is shown as #1.
                    strHeader.append(state.bookListPage + 1);
                    break;
                default:
                    break;
            }

            for (int i = 1; i < state.level; i++) {
                if (state.arrSearchStr[i] != null) {
                    strHeader.append('/');
                    strHeader.append('"');
                    strHeader.append(state.arrSearchStr[i]);
                    strHeader.append('"');
                    strHeader.append(' ');
                }
                if (i == 1) {
                    if (state.firstLetter != '\0') {
                        strHeader.append('/');
                        strHeader.append(' ');
                        strHeader.append(state.firstLetter);
                    }
                } else {
                    strHeader.append('/');
                    strHeader.append(' ');
                    strHeader.append(state.arrSelectStr[i]);
                }
            }
            if (state.arrSearchStr[state.level] != null) {
                strHeader.append('/');
                strHeader.append('"');
                strHeader.append(state.arrSearchStr[state.level]);
                strHeader.append('"');
                strHeader.append(' ');
            }

        } else if (adapter.getState().isSearch) {
            strHeader.append('"');
            strHeader.append(mainApp.prefs.intopt.scanFileSearch1);
            strHeader.append('"');
            strHeader.append('/');
            strHeader.append(' ');
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else {
            strHeader.append(getString(R.string.command_local_library));
            headerIcon.setText(R.string.font_icon_library_books);
        }

        headerText.setText(strHeader.toString());

        // The builder is cleared and reused for the label text.
        strHeader.setLength(0);

        // Level 0 shows the total book count; level 1 shows counts that depend on the mode; deeper
        // levels show folders / files.
        if (state.level == 0) {
            strHeader.append(adapter.getState().libraryState.cntBooks);
        } else if (state.level == 1) {
            switch (state.mode) {
                case last100:
                case random:
                    strHeader.append(adapter.cntFile);
                    break;
                case authors:
                case title:
                case series:
                    strHeader.append(adapter.getState().libraryState.cntBooks);
                    strHeader.append(' ');
                    strHeader.append(adapter.cntDir);
                    strHeader.append(" / ");
                    strHeader.append(adapter.cntFile);
                    break;
                case booklist:
                    // A last item that is not of type 2 is not counted. For example, page 2 with a
                    // limit of 50 and cntFile 51 whose last item is of another type gives c = 50
                    // and the label "101-150".
                    int c = adapter.cntFile;
                    if (adapter.arrFile.size() > 0 && adapter.arrFile.get(adapter.arrFile.size()-1).type != 2) c--;
                    strHeader.append(adapter.getState().libraryState.bookListPage * mainApp.prefs.options.libraryBookListPageLimit + 1);
                    strHeader.append('-');
                    strHeader.append(adapter.getState().libraryState.bookListPage * mainApp.prefs.options.libraryBookListPageLimit + c);
                    break;
                default:
                    strHeader.append(adapter.cntDir);
                    strHeader.append(" / ");
                    strHeader.append(adapter.cntFile);
                    break;
            }
        } else {
            strHeader.append(adapter.cntDir);
            strHeader.append(" / ");
            strHeader.append(adapter.cntFile);
        }

        // Active filters are appended, except in last100 and the external modes. Each filter is
        // left out while its own picker mode is showing.
        if (state.mode != LibraryState.LibraryMode.last100 &&
                state.mode != LibraryState.LibraryMode.external_author &&
                state.mode != LibraryState.LibraryMode.external_series) {
            if (state.libraryDateScan != 0) {
                if (state.mode != LibraryState.LibraryMode.datescan) {
                    strHeader.append(", ");
                    strHeader.append(mainApp.customDevice.getYYMMDDByLong(state.libraryDateScan));
                }
            }
            if (state.libraryLang != null) {
                if (state.mode != LibraryState.LibraryMode.lang) {
                    strHeader.append(", ");
                    strHeader.append(state.libraryLang);
                }

            }
            if (state.libraryGanrePlus != 0) {
                if (state.mode != LibraryState.LibraryMode.ganres) {
                    strHeader.append(", ");
                    // The flag separates the included genre set (true) from the excluded one
                    // (false).
                    strHeader.append(LibraryGenres.describeCategoryList(state.libraryGanrePlus, true));
                }
            }
            if (state.libraryGanreMinus != 0) {
                if (state.mode != LibraryState.LibraryMode.ganres) {
                    strHeader.append(", ");
                    strHeader.append(LibraryGenres.describeCategoryList(state.libraryGanreMinus, false));
                }
            }
        }
        label.setText(strHeader);
    }

    /**
     * Must be called before the dialog is created, because onCreateDialogCustomize reads the
     * fields. flg 1 selects series, and any other value selects author.
     */
    public void setParameters(String name, int flg) {
        externalSearchName1 = name;
        externalSeries1 = flg == 1;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVE_EXT_NAME, externalSearchName1);
        outState.putBoolean(SAVE_EXT_SERIES, externalSeries1);
    }

    @Override
    public void onStop() {
        if (adapter != null && adapter.getState() != null && adapter.getState().libraryState != null &&
                adapter.getState().libraryState.level < 10)
            saveAdapterStateToBase(true);

        super.onStop();
    }

    @Override
    protected void updateColumnWidth() {

        switch (adapter.getState().libraryState.mode) {
            case lang:
                int libwidth = (int)mainApp.resources.
                        getDimension(R.dimen.fileopen_column_width);
                mGrid.setColumnWidth(libwidth >> 1);
                setGridDevider();
                return;
            case ganres:
            case datescan:
            case viewgoto:
                libwidth = (int)mainApp.resources.
                        getDimension(R.dimen.fileopen_column_width);
                mGrid.setColumnWidth(libwidth);
                setGridDevider();
                return;
            case series:
            case title:
            case authors:
                if (adapter.getState().libraryState.level != 1) break;
                libwidth = (int)mainApp.resources.
                        getDimension(R.dimen.cover_tile_width);
                if (mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) libwidth += bookshelfHorizontalPadding1;
                int minwidth = (int)mainApp.resources.
                        getDimension(R.dimen.column_tile_width);
                mGrid.setColumnWidth(Math.max(minwidth, libwidth));
                setGridDevider();
                return;
            default:
                break;
        }

        super.updateColumnWidth();
    }
}
