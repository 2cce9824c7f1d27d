/*
 * Runs the file-browsing dialog: it builds an AdapterOpenFile over the grid, updates the header
 * after each load, and answers the context-menu, options-menu and favorites callbacks raised by
 * popups. In the context menu, isContextMenuEnabledItem decides which entries appear and
 * onContextMenuItemSelected acts on the chosen one. Deletions first open a yes/no popup, which
 * hands the item back to one of three IPopupDialogAction objects; on success that object calls
 * reload(). Options read and write mainApp.prefs, then either re-initialise the adapter or
 * relayout the grid, depending on what changed. Opened popups are kept in the inherited firstPopup
 * and secondPopup fields.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.view.View;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupBookInfo;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

public class UnitOpenFile extends UnitOpenBase implements IPopupContextMenu, IPopupOptionsMenu,
        IPopupFavorChange {

    /**
     * Ids passed to the options-menu callbacks. The four sort ids are not stored as-is; they map
     * to other sortFile codes, e.g. OPTIONS_MENU_SORT_SIZE (1) stores 3 and SORT_DATE (2) stores
     * 2.
     */
    private static final int OPTIONS_MENU_SORT_NAME = 0;
    private static final int OPTIONS_MENU_SORT_SIZE = 1;
    private static final int OPTIONS_MENU_SORT_DATE = 2;
    private static final int OPTIONS_MENU_SORT_EXT = 3;
    private static final int OPTIONS_MENU_SORT_REVERSE = 4;
    private static final int OPTIONS_MENU_VIEW_METADATA = 5;
    private static final int OPTIONS_MENU_VIEW_TILE = 6;
    private static final int OPTIONS_MENU_VIEW_BOOKSHELF = 7;

    /**
     * Ids passed as the id argument to isContextMenuEnabledItem and onContextMenuItemSelected.
     */
    private static final int CONTEXT_MENU_READ = 0;
    private static final int CONTEXT_MENU_PROPERTIES = 1;
    private static final int CONTEXT_MENU_ADD_BOOKMARK = 2;
    private static final int CONTEXT_MENU_SCAN = 3;
    private static final int CONTEXT_MENU_DELETE = 4;
    private static final int CONTEXT_MENU_FAVORITES = 5;
    private static final int CONTEXT_SETDOWNLOADDIR = 6;
    private static final int CONTEXT_SHARE = 7;

    /**
     * Confirmation callback for deleting a file; data is the FileListItem given to dialogYesNo in
     * onContextMenuItemSelected. On success the list is reloaded so the entry disappears; on
     * failure only an error toast appears and the list stays as it was.
     */
    protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            FileListItem item = (FileListItem) data;

            TCustomDevice customDevice = mainApp.customDevice;
            if (customDevice.deleteFile(item.fullPath)) {
                customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                reload();
            } else {
                customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
            }
        }

        // Dismissing or declining adds nothing beyond the interface defaults.
        @Override
        public void onDismiss() {
            IPopupDialogAction.super.onDismiss();
        }

        @Override
        public void onNoAction(Object data){
            IPopupDialogAction.super.onNoAction(data);
        }
    };

    /**
     * Same flow as file deletion, also through deleteFile, but it reports a directory-specific
     * error message on failure.
     */
    protected IPopupDialogAction actionDeleteDir = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            FileListItem item = (FileListItem) data;

            TCustomDevice customDevice = mainApp.customDevice;
            if (customDevice.deleteFile(item.fullPath)) {
                customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                reload();
            } else {
                customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_dir);
            }
        }

        @Override
        public void onDismiss() {
            IPopupDialogAction.super.onDismiss();
        }

        @Override
        public void onNoAction(Object data){
            IPopupDialogAction.super.onNoAction(data);
        }
    };

    /**
     * Removes the bookmark record identified by lastReadId rather than touching anything at
     * fullPath, then reloads on success.
     */
    protected IPopupDialogAction actionDeleteBmk = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            FileListItem item = (FileListItem) data;

            if (mainApp.baseEngine.deleteOneFileBookmark(false, item.lastReadId)) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                reload();
            } else {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
            }
        }

        @Override
        public void onDismiss() {
            IPopupDialogAction.super.onDismiss();
        }

        @Override
        public void onNoAction(Object data){
            IPopupDialogAction.super.onNoAction(data);
        }
    };

    /**
     * The adapter's favor map is rebuilt before refresh() so the redrawn grid shows the edited
     * favorites.
     */
    @Override
    public void doFavorChangeAction() {
        adapter.updateFavorMap();
        refresh();
    }

    /**
     * Sets header text, icon and search-button state after a load, in one of three modes: search
     * results, inside an archive, or plain folders.
     */
    @Override
    protected void endLoadingData() {
        super.endLoadingData();
        String title;

        // Search mode titles the header with the quoted search text plus "/", e.g. "\"tolstoy\"/".
        if (adapter.getState().isSearch) {
            title = "\"" + mainApp.prefs.intopt.scanFileSearch1 + "\"/";
            headerText.setText(title);
            headerIcon.setText(R.string.font_icon_arrow_back);
            btnSearch.setEnabled(true);
        } else if (adapter.getState().isArchive) {
            // Only the part after the last '/' is shown. "/books/a.zip" with archiveDir "sub/"
            // gives "a.zip:sub/"; a name with no slash, or ending in one such as "dir/", is kept
            // whole.
            int i = adapter.getState().archiveName.lastIndexOf('/');
            if (i == -1 || i == adapter.getState().archiveName.length() - 1) {
                title = adapter.getState().archiveName;
            } else {
                title = adapter.getState().archiveName.substring(i + 1);
            }
            title += ':' + adapter.getState().archiveDir;

            headerText.setText(title);
            headerIcon.setText(R.string.font_icon_arrow_back);
            // Search is turned off while inside an archive and back on in the other two modes.
            btnSearch.setEnabled(false);
        } else {
            // With no last path known, the header shows the generic open-file title and a folder
            // icon instead of a back arrow.
            if (adapter.getState().lastFilePath == null) {
                headerText.setText(R.string.command_open_file);
                headerIcon.setText(R.string.font_icon_folder_open);
            } else {
                headerText.setText(adapter.getState().lastFilePath);
                headerIcon.setText(R.string.font_icon_arrow_back);
            }
            btnSearch.setEnabled(true);
        }
        // Applied after every branch has set btnSearch's enabled state.
        setColorForView(btnSearch);

        // Directory count, then file count, e.g. "3 / 12".
        label.setText(Integer.toString(adapter.cntDir) + " / " + Integer.toString(adapter.cntFile));
    }

    /**
     * The adapter gets the grid, this dialog as its listener, and lastOpenFile; init(true) is the
     * first load, unlike the init(false) used after a sort change.
     */
    @Override
    protected void onCreateDialogCustomize(final Dialog dialog, final StateAdapter state) {
        adapter = new AdapterOpenFile(mainApp.appContext, mGrid, this, lastOpenFile, state);
        adapter.init(true);
    }

    @Override
    public String getTagDialog() {
        return "fileopen";
    }

    /**
     * This type is the key passed to the per-dialog preference getters and setters below.
     */
    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.fileopen;
    }

    /**
     * The item comes from the stored position contextGridMenuItem; the gridItem view only anchors
     * the popup.
     */
    @Override
    protected void showContextMenu(View gridItem) {
        FileListItem item = (FileListItem) adapter.getItem(contextGridMenuItem);

        firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, gridItem, R.layout.openfile_contextmenu, this, item);
    }

    @Override
    protected void showOptionsDialog() {
        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions, R.layout.openfile_settings, this);
    }

    /**
     * The path argument is ignored. Inside an archive, the entry is addressed as archive name,
     * character code 1, then entry path.
     */
    @Override
    public void openProperties(final FileListItem item, final String path) {
        firstPopup = PopupBookInfo.show(this, mGrid,
                adapter.getState().isArchive ? adapter.getState().archiveName + (char) 1 + item.fullPath : item.fullPath, item);
    }

    /**
     * firstLevel picks the slot: a menu opened straight from the grid goes to firstPopup, a nested
     * one to secondPopup.
     */
    @Override
    public void openFavor(final FileListItem item, final boolean firstLevel) {
        MyPopupWindow popupWindow = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this,
                adapter.getState().isArchive ? adapter.getState().archiveName + (char) 1 + item.fullPath : item.fullPath, true, firstLevel);

        if (firstLevel) {
            firstPopup = popupWindow;
        } else {
            secondPopup = popupWindow;
        }
    }

    /**
     * Decides which context entries appear for an item; the card rule and the archive-folder rule
     * are checked before the per-id switch.
     */
    @Override
    public boolean isContextMenuEnabledItem(Object data, int id) {

        FileListItem item = (FileListItem) data;

        // Card entries offer nothing but Scan.
        if (item.type == FileListItem.TYPE_CARD && id != CONTEXT_MENU_SCAN) {
            return false;
        }

        // Folders inside an archive get no entries at all.
        if (item.type == FileListItem.TYPE_DIR && adapter.getState().isArchive) {
            return false;
        }

        switch (id) {
            case CONTEXT_MENU_READ:
                // READ and PROPERTIES exclude each other: when openDialogsTap is 0, files show
                // PROPERTIES; otherwise they show READ.
                return item.type == FileListItem.TYPE_FILE && mainApp.prefs.options.openDialogsTap != 0;
            case CONTEXT_MENU_PROPERTIES:
                return item.type == FileListItem.TYPE_FILE && mainApp.prefs.options.openDialogsTap == 0;
            case CONTEXT_MENU_ADD_BOOKMARK:
                // Only folders outside archives qualify, since the type must be TYPE_DIR.
                return item.type != FileListItem.TYPE_CARD && !adapter.getState().isArchive && (item.type == FileListItem.TYPE_DIR);
            case CONTEXT_MENU_SCAN:
                // Scan needs a plain view (not archive or search), a card, bookmark or folder, and
                // an available scan command.
                return !adapter.getState().isArchive && !adapter.getState().isSearch &&
                        (item.type == FileListItem.TYPE_CARD || item.type == FileListItem.TYPE_BMK || item.type == FileListItem.TYPE_DIR) &&
                        mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_scan_library);
            case CONTEXT_MENU_DELETE:
                // Bookmarks can always be deleted outside archives. Files and folders also need
                // lastOpenFile set and not starting with their path, which protects the open book
                // and its parent folders: with lastOpenFile "/b/x.fb2", the item "/b" is disabled.
                return !adapter.getState().isArchive && (item.type == FileListItem.TYPE_BMK ||
                        ((item.type == FileListItem.TYPE_FILE || item.type == FileListItem.TYPE_DIR) &&
                        lastOpenFile != null && !lastOpenFile.startsWith(item.fullPath) && mainApp.customDevice.canDeleteBook(item.fullPath, false)));
            case CONTEXT_SETDOWNLOADDIR:
                // Only a first-level folder that canDeleteBook accepts can become the download
                // folder.
                return (item.type == FileListItem.TYPE_DIR) && mainApp.customDevice.isFirstLevelRirectory(item.fullPath) && mainApp.customDevice.canDeleteBook(item.fullPath, false);
            case CONTEXT_MENU_FAVORITES:
                return  (item.type == FileListItem.TYPE_FILE);
            case CONTEXT_SHARE:
                return (item.type == FileListItem.TYPE_FILE) && !adapter.getState().isArchive;
        }

        // Ids not in the switch are disabled.
        return false;
    }

    @Override
    public void onContextMenuItemSelected(Object data, int id) {
        FileListItem item = (FileListItem) data;

        switch (id) {
            case CONTEXT_MENU_READ:
                // The same archive-qualified path as in openProperties is built so the adapter can
                // open an entry inside an archive.
                adapter.openFileReal(adapter.getState().isArchive ? adapter.getState().archiveName + (char) 1 + item.fullPath : item.fullPath);
                break;

            case CONTEXT_MENU_PROPERTIES:
                openProperties(item, adapter.getState().isArchive ? adapter.getState().archiveName + (char) 1 + item.fullPath : item.fullPath);
                break;

            case CONTEXT_MENU_ADD_BOOKMARK:
                // The toast reports whether addFileBookmark succeeded.
                if (!mainApp.baseEngine.addFileBookmark(item.fullPath)) {
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_addbookmark_error);
                } else {
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_addbookmark_ok);
                }
                break;

            case CONTEXT_MENU_FAVORITES:
                openFavor(item, true);
                break;

            case CONTEXT_MENU_SCAN:
                // This repeats the enable conditions, so the scan command runs only for a plain
                // folder, bookmark or card outside archive and search views.
                if (!adapter.getState().isArchive && !adapter.getState().isSearch  && (item.type == FileListItem.TYPE_CARD || item.type == FileListItem.TYPE_BMK || item.type == FileListItem.TYPE_DIR)) {
                    if (mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_scan_library)) {
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_scan_library, 0, item.fullPath);
                    }
                }
                break;

            // The item type picks both the confirmation text and the callback; any other type
            // opens no popup.
            case CONTEXT_MENU_DELETE:
                if (item.type == FileListItem.TYPE_BMK) {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true,
                            R.string.dialog_fileopen_confirm_delete_bmk, actionDeleteBmk, item);
                } else if (item.type == FileListItem.TYPE_DIR) {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true,
                            R.string.dialog_fileopen_confirm_delete_dir, actionDeleteDir, item);
                } else if (item.type == FileListItem.TYPE_FILE) {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true,
                            R.string.dialog_fileopen_confirm_delete_file, actionDeleteFile, item);
                }
                break;
            case CONTEXT_SETDOWNLOADDIR:
                // Stores the folder as opdsDownloadPath1 and confirms with a toast.
                mainApp.prefs.options.opdsDownloadPath1 = item.fullPath;
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_downloadpathisset);
                break;
            case CONTEXT_SHARE:
                // The dialog closes before the file is handed to the external share target, with a
                // MIME type taken from its extension.
                close();
                mainApp.customDevice.openExternal(item.fullPath, TCustomDevice.SHARE_OBJECT.filesend, mainApp.book.getMimeFromExtension(item.fullPath));
                break;
        }
    }

    /**
     * Reports check marks from the current prefs, using the same sortFile codes that
     * onOptionsMenuItemSelected writes.
     */
    @Override
    public boolean isOptionsMenuCheckedItem(int id) {
        TPref pref = mainApp.prefs;

        switch (id) {
            case OPTIONS_MENU_SORT_NAME:
                return pref.intopt.sortFile == 0;
            case OPTIONS_MENU_SORT_SIZE:
                return pref.intopt.sortFile == 3;
            case OPTIONS_MENU_SORT_DATE:
                return pref.intopt.sortFile == 2;
            case OPTIONS_MENU_SORT_EXT:
                return pref.intopt.sortFile == 4;
            case OPTIONS_MENU_SORT_REVERSE:
                return pref.intopt.sortFileReverse;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                // The bookshelf entry shows as checked only on devAll0 devices, whatever the
                // stored flag says.
                return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && pref.getOpenDialogBookShelf(getTypeDialog());
            case OPTIONS_MENU_VIEW_METADATA:
                return pref.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS_MENU_VIEW_TILE:
                // Tile shows as checked only while metadata view is also on, matching its enable
                // rule below.
                return pref.getOpenDialogMetadata(getTypeDialog()) && pref.getOpenDialogTile(getTypeDialog());

        }
        // Ids not listed report checked.
        return true;
    }

    @Override
    public boolean isOptionsHideDisabledItem(int id) {
        // Only the bookshelf entry is hidden when disabled; other disabled entries stay visible.
        return id == OPTIONS_MENU_VIEW_BOOKSHELF;
    }

    @Override
    public boolean isOptionsMenuEnabledItem(int id) {
        if (id == OPTIONS_MENU_VIEW_TILE) {
            // Tile can only be toggled while metadata view is on.
            return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        }
        if (id == OPTIONS_MENU_VIEW_BOOKSHELF)
            return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0;
        return true;
    }

    @Override
    public void onOptionsMenuItemSelected(int id, boolean on) {
        // These are snapshots taken before the change so they can be compared afterwards. mTile
        // holds the metadata flag and mArchive the tile flag.
        boolean mTile = mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        boolean mArchive = mainApp.prefs.getOpenDialogTile(getTypeDialog());
        int mSort = mainApp.prefs.intopt.sortFile;
        boolean mReverse = mainApp.prefs.intopt.sortFileReverse;
        boolean mShelf = mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());

        switch (id) {
            case OPTIONS_MENU_SORT_NAME:
                mainApp.prefs.intopt.sortFile = 0;
                break;
            case OPTIONS_MENU_SORT_SIZE:
                mainApp.prefs.intopt.sortFile = 3;
                break;
            case OPTIONS_MENU_SORT_DATE:
                mainApp.prefs.intopt.sortFile = 2;
                break;
            case OPTIONS_MENU_SORT_EXT:
                mainApp.prefs.intopt.sortFile = 4;
                break;
            case OPTIONS_MENU_SORT_REVERSE:
                mainApp.prefs.intopt.sortFileReverse = on;
                break;
            case OPTIONS_MENU_VIEW_METADATA:
                mainApp.prefs.setOpenDialogMetadata(getTypeDialog(), on);
                break;
            case OPTIONS_MENU_VIEW_TILE:
                mainApp.prefs.setOpenDialogTile(getTypeDialog(), on);
                break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                mainApp.prefs.setOpenDialogBookshelf(getTypeDialog(), on);
                break;
        }

        // A sort change re-initialises the adapter. Picking the sort already set, e.g. SORT_NAME
        // while sortFile is 0, changes nothing and skips the reload.
        if ((mSort != mainApp.prefs.intopt.sortFile) || (mReverse != mainApp.prefs.intopt.sortFileReverse)) {
            adapter.init(false);
        }

        // A view-flag change only recomputes column widths and redraws; each id alters one pref,
        // so at most one of these two blocks runs.
        if ((mTile != mainApp.prefs.getOpenDialogMetadata(getTypeDialog()))|| (mArchive != mainApp.prefs.getOpenDialogTile(getTypeDialog())) || (mShelf != mainApp.prefs.getOpenDialogBookShelf(getTypeDialog()))) {

            updateColumnWidth();
             refresh();
        }
    }

}
