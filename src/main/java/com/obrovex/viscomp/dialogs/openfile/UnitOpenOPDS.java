/*
 * Drives the dialog that browses OPDS catalogs across three kinds of level: -1 lists saved
 * catalogs, -2 lists downloaded files, and 0 or above shows pages inside a catalog. Menu
 * visibility, checked and enabled state are worked out from the current level, the item type and
 * bits in the item's ganres field. Selections either act at once or open a yes/no popup whose
 * IPopupDialogAction field does the work through mainApp.baseEngine or mainApp.customDevice and
 * then usually reloads. After each load, enableAllControls sets the header, counters and buttons,
 * handles load errors and pending book opens, and registers the dialog with DownloadService. close
 * removes that registration, and finished downloads trigger a delayed reload on the main thread.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.obrovex.book.TBook;
import com.obrovex.downloadservice.DownloadListener;
import com.obrovex.downloadservice.DownloadService;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneLink;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupRelatedLink;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitOpenOPDS extends UnitOpenBase implements
        IPopupContextMenu,
        IPopupOptionsMenu,
        IPopupRelatedLink,
        DownloadListener,
        IPopupFavorChange {

    /**
     * Confirmed from the remove-deleted option; the object is the list of file ids collected
     * there, which is the only place this action is passed. The ids go to
     * removeDeletedDownloadList along with the constant 7.
     */
    protected IPopupDialogAction actionRemoveDeleted = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            @SuppressWarnings("unchecked")
            ArrayList<Long> list = (ArrayList<Long>) object;

            if (mainApp.baseEngine.removeDeletedDownloadList(list, 7))
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_ok);
            else
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_error);

            // Reloads whether or not the removal succeeded, so the list always matches what the
            // engine now holds.
            reload();
        }
    };

    /**
     * Starts a batch download of every entry in the current feed; the dialog passes null, so the
     * object is ignored.
     */
    protected IPopupDialogAction actionDownloadAll = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            if (OneEntry.startPacketDownloadOPDS(adapter.getState().opdsState.feed.entries)) {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_opds_packetdownload_start_ok);
            } else {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_opds_packetdownload_start_error);
            }
        }
    };

    /**
     * Deletes a bookmark item by its lastReadId with the false flag, and reloads only when the
     * engine reports success.
     */
    protected IPopupDialogAction actionDeleteBmk = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            FileListItem fi = (FileListItem) object;
            if (mainApp.baseEngine.deleteOneFileBookmark(false, fi.lastReadId)) {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_delete_ok);
                reload();
            } else {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_delete_error_file);
            }
        }
    };

    /**
     * Backs the load-error popup in enableAllControls: confirming retries with reload, declining
     * calls levelRoot instead.
     */
    protected IPopupDialogAction actionBackPrevLevel = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            reload();
        }

        @Override
        public void onNoAction(Object object) {
            levelRoot();
        }

    };

    /**
     * Deletes a saved catalog by fileId with the true flag; on success the list is reloaded before
     * the toast is shown.
     */
    protected IPopupDialogAction actionDeleteOPDS = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            FileListItem fi = (FileListItem) object;
            if (!mainApp.baseEngine.deleteOneFileBookmark(true, fi.fileId)) {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_opds_deleteopds_error);
            } else {
                reload();
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_opds_deleteopds_ok);
            }
        }
    };

    /**
     * Re-requests a downloaded file from the values stored on its list item. Bit 2 of ganres is
     * the same bit isContextMenuEnabledItem uses to choose between the unsupported item and the
     * read/properties items.
     */
    protected IPopupDialogAction actionReloadFile = new IPopupDialogAction() {

        @Override

        public void onAction(Object object) {
            FileListItem fi = (FileListItem) object;
            if (OneEntry.reloadOPDS(fi.lastReadId, fi.seriesNum, fi.fullPath, (fi.ganres & 2L) != 0, fi.descriptUp, fi.title)) {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.message_downloadbook_start);
            } else {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.message_downloadbook_error);
            }
        }
    };

    /**
     * Calls verifyFileExists first so fileExists is current. If the file is already gone, only the
     * record is removed. Otherwise the record is removed only after the file itself is deleted. A
     * failed file delete keeps the record and skips the reload.
     */
    protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            FileListItem fi = (FileListItem) object;
            ((AdapterOPDS) getAdapter()).verifyFileExists(fi);
            if (!fi.fileExists) {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_delete_ok);
                mainApp.baseEngine.deleteOneFileBookmark(false, fi.fileId);
                reload();
            } else if (mainApp.customDevice.deleteFile(fi.fullPath)) {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_delete_ok);
                mainApp.baseEngine.deleteOneFileBookmark(false, fi.fileId);
                reload();
            } else {
                mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_delete_error_file);
            }
        }
    };


    /**
     * The dialog is closed before the file is handed to an external app, with a MIME type derived
     * from the file name; reached from the unsupported-file confirmation.
     */
    protected IPopupDialogAction actionShareFile = new IPopupDialogAction() {

        @Override
        public void onAction(Object object) {
            FileListItem fi = (FileListItem) object;
            close();
            String mime = OneLink.getMimeByFileName(fi.fullPath);
            mainApp.customDevice.openExternal(fi.fullPath, TCustomDevice.SHARE_OBJECT.filesend, mime);
        }
    };

    /**
     * Routes through this class's close so the download listener is cleared as well.
     */
    @Override
    protected void closeFileBaseDialog() {
        close();
    }

    /**
     * Options menu positions, compared with num in the isOptions callbacks and in
     * onOptionsMenuItemSelected.
     */
    private static final int OPTIONS_MENU_REMOVE_DELETED = 0;
    private static final int OPTIONS_MENU_ADDBOOKMARK = 1;
    private static final int OPTIONS_MENU_VIEW_METADATA = 2;
    private static final int OPTIONS_MENU_VIEW_TILE = 3;
    private static final int OPTIONS_MENU_VIEW_BOOKSHELF = 4;
    private static final int OPTIONS_MENU_DOWNLOAD_ALL = 5;

    /**
     * Context menu positions for bookmark and book items at levels other than -1 and -2.
     */
    private static final int CONTEXT_MENU_BOOK_READ = 0;
    private static final int CONTEXT_MENU_BOOK_PROPERTIES = 1;
    private static final int CONTEXT_MENU_BOOK_DOWNLOAD = 2;
    private static final int CONTEXT_MENU_BMK_DELETE = 4;
    private static final int CONTEXT_MENU_BOOK_COPYLINK = 5;

    /**
     * Context menu positions for catalog entries at level -1; only EDIT and DELETE are ever
     * reported as enabled.
     */
    private static final int CONTEXT_MENU_START_EDIT = 0;
    private static final int CONTEXT_MENU_START_DELETE = 1;
    private static final int CONTEXT_MENU_START_LIST_UP = 2;
    private static final int CONTEXT_MENU_START_LIST_DOWN = 3;

    /**
     * Context menu positions for downloaded files at level -2.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_READ = 0;
    private static final int CONTEXT_MENU_DOWNLOAD_PROPERTIES = 1;
    private static final int CONTEXT_MENU_DOWNLOAD_RELOAD = 2;
    private static final int CONTEXT_MENU_DOWNLOAD_UNSUPPORTED = 3;
    private static final int CONTEXT_MENU_DOWNLOAD_DELETE = 4;
    private static final int CONTEXT_MENU_DOWNLOAD_FAVORITES = 5;
    private static final int CONTEXT_MENU_DOWNLOAD_COPYLINK = 6;

    /**
     * Static and bound to the main looper, so label updates and delayed reloads run on the UI
     * thread whichever thread calls updateStatus or downloadedOk1.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Tap tracking for the label: countTapInfo restarts from 1 when more than 1000 ms pass since
     * the previous tap.
     */
    private long timeTapInfo = 0;
    private int countTapInfo = 0;
    /**
     * Time of the last accepted status update, used by updateStatus for throttling.
     */
    private long lastUpdateTime = 0;

    /**
     * Level is checked before type, so at -2 every item gets the download menu. At other levels
     * the layout follows the item type, and an unmatched type shows nothing and leaves firstPopup
     * as it was.
     */
    @Override
    protected void showContextMenu(View v) {
        FileListItem fi = (FileListItem) adapter.getItem(contextGridMenuItem);
        if (adapter.getState().opdsState.getLevel() == -2) {
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, R.layout.opds_context_download, this, fi);
        } else if (fi.type == FileListItem.TYPE_BMK) {
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, R.layout.opds_context_book, this, fi);
        } else if (fi.type == FileListItem.TYPE_DIR) {
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, R.layout.opds_context_start, this, fi);
        } else if (fi.type == FileListItem.TYPE_FILE) {
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, R.layout.opds_context_book, this, fi);
        }
    }

    @Override
    protected void showOptionsDialog() {
        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions, R.layout.opds_settings, this);
    }

    /**
     * Shows at most one message per second; messages in between are dropped rather than queued.
     * With calls at t, t+400 and t+1200 ms, the first and third are shown. The last message of a
     * burst may therefore never appear.
     */
    @Override
    public void updateStatus(final String msg) {
        final long now = System.currentTimeMillis();

        if (now - lastUpdateTime > 1000) {
            uiHandler.post(() -> label.setText(msg));
            lastUpdateTime = now;
        }
    }

    /**
     * Returns true for download-all, bookshelf and remove-deleted. It returns true for
     * add-bookmark only at level 0 or below, which are exactly the levels where
     * isOptionsMenuEnabledItem disables it.
     */
    @Override
    public boolean isOptionsHideDisabledItem(int num) {
        switch (num) {
            case OPTIONS_MENU_DOWNLOAD_ALL:
            case OPTIONS_MENU_VIEW_BOOKSHELF:
            case OPTIONS_MENU_REMOVE_DELETED:
                return true;
            case OPTIONS_MENU_ADDBOOKMARK:
                return adapter.getState().opdsState.getLevel() <= 0;
        }

        return false;
    }

    /**
     * Add-bookmark and remove-deleted always report checked, and the view toggles mirror the
     * per-dialog-type preferences. Bookshelf reads as unchecked on any device type other than
     * devAll0, even when the preference is set.
     */
    @Override
    public boolean isOptionsMenuCheckedItem(int num) {
        switch (num) {
            case OPTIONS_MENU_ADDBOOKMARK:
            case OPTIONS_MENU_REMOVE_DELETED:
                return true;
            case OPTIONS_MENU_VIEW_METADATA:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogTile(getTypeDialog());
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                if (finit.DEVICE_TYPE.devAll0 != mainApp.customDevice.deviceType)
                    return false;
                return mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
            default:
                break;
        }
        return true;
    }

    /**
     * Remove-deleted is enabled only on the downloads level. Add-bookmark needs level above 0 and
     * no existing bookmark for the same address, catalog path and catalog id. Tile depends on
     * metadata view being on, and download-all needs level above 0 plus a feed that allows batch
     * download.
     */
    @Override
    public boolean isOptionsMenuEnabledItem(int num) {
        switch (num) {
            case OPTIONS_MENU_REMOVE_DELETED:
                return getAdapter().getState().opdsState.getLevel() == -2;
            case OPTIONS_MENU_ADDBOOKMARK:
                if (adapter.getState().opdsState.getLevel() <= 0)
                    return false;
                return !mainApp.baseEngine.isPresentOPDSBookmark(getAdapter().getState().opdsState.getHistory().address, getAdapter().getState().opdsState.activeOPDS.path, getAdapter().getState().opdsState.activeOPDS.id);
            case OPTIONS_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                return finit.DEVICE_TYPE.devAll0 == mainApp.customDevice.deviceType;
            case OPTIONS_MENU_DOWNLOAD_ALL:
                return adapter.getState().opdsState.getLevel() > 0 && OneEntry.availablePacketDownload(adapter.getState().opdsState.feed.entries);
            default:
                break;
        }
        return true;
    }

    /**
     * The three view preferences are read before the switch so any change made by it can be
     * detected afterwards.
     */
    @Override
    public void onOptionsMenuItemSelected(int num, boolean checked) {
        boolean vm = mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        boolean vt = mainApp.prefs.getOpenDialogTile(getTypeDialog());
        boolean vb = mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());

        switch (num) {
            case OPTIONS_MENU_REMOVE_DELETED:

                // Collects ids of items whose ganres bit 1 is set and whose file no longer exists
                // after a fresh check.
                ArrayList<Long> deletedToDelete = new ArrayList<>();

                for (int ii = 0; ii < adapter.getCount(); ii++) {
                    FileListItem fi = (FileListItem) adapter.getItem(ii);
                    ((AdapterOPDS) getAdapter()).verifyFileExists(fi);

                    if ((fi.ganres & 1L) != 0 && (!fi.fileExists)) {
                        deletedToDelete.add(fi.fileId);
                    }
                }

                // An empty result only shows a toast; the confirmation popup opens only when at
                // least one id was found.
                if (deletedToDelete.size() < 1)
                    mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_empty);
                else {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_recent_confirm_remove_deleted,
                            actionRemoveDeleted, deletedToDelete);
                }

                break;

            // Stores the same address, path and id that isPresentOPDSBookmark checks, so a saved
            // page disables the menu item next time.
            case OPTIONS_MENU_ADDBOOKMARK:
                if (!mainApp.baseEngine.addOPDSBookmark(getAdapter().getState().opdsState.getHistory().address, getAdapter().getState().opdsState.activeOPDS.path, getAdapter().getState().opdsState.getHeaderTitle(true), getAdapter().getState().opdsState.activeOPDS.id))
                    mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_addbookmark_error);
                else
                    mainApp.customDevice.showToast(mainApp.appContext, R.string.dialog_fileopen_addbookmark_ok);
                break;
            case OPTIONS_MENU_VIEW_METADATA:
                mainApp.prefs.setOpenDialogMetadata(getTypeDialog(), checked);
                break;
            case OPTIONS_MENU_VIEW_TILE:
                mainApp.prefs.setOpenDialogTile(getTypeDialog(), checked);
                break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                mainApp.prefs.setOpenDialogBookshelf(getTypeDialog(), checked);
                break;
            case OPTIONS_MENU_DOWNLOAD_ALL:
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_opds_confirm_packetdownload,
                        actionDownloadAll, null);
                break;

        }

        // Only a changed view preference triggers re-layout. For example, turning metadata on
        // changes vm from false to true, which leads to updateColumnWidth and refresh. Adding a
        // bookmark changes no preference and redraws nothing.
        if (vm != mainApp.prefs.getOpenDialogMetadata(getTypeDialog()) || vt != mainApp.prefs.getOpenDialogTile(getTypeDialog()) || vb != mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) {
            updateColumnWidth();
            refresh();
        }
    }

    /**
     * Mirrors the level split in onContextMenuItemSelected. Level -1 allows only edit and delete,
     * and only on directory items. Any level other than -1 or -2 falls into the last branch.
     */
    @Override
    public boolean isContextMenuEnabledItem(Object currentMenu, int num) {
        FileListItem fi = (FileListItem) currentMenu;
        boolean ret = false;

        if (adapter.getState().opdsState.getLevel() == -1) {
            if (fi.type == FileListItem.TYPE_DIR && (num == CONTEXT_MENU_START_EDIT || num == CONTEXT_MENU_START_DELETE)) {
                ret = true;
            }
        } else if (adapter.getState().opdsState.getLevel() == -2) {
            // At the downloads level, copy-link is enabled before the existence check, so it stays
            // available even for missing files.
            if (num == CONTEXT_MENU_DOWNLOAD_COPYLINK) {
                ret = true;
            } else {
                ((AdapterOPDS) getAdapter()).verifyFileExists(fi);
                // A missing file offers properties, reload and delete. An existing file with
                // ganres bit 2 clear offers unsupported and delete. Otherwise delete and favorites
                // are offered, plus read or properties.
                if (!fi.fileExists) {
                    if ((num == CONTEXT_MENU_DOWNLOAD_PROPERTIES) || (num == CONTEXT_MENU_DOWNLOAD_RELOAD) || (num == CONTEXT_MENU_DOWNLOAD_DELETE)) {
                        ret = true;
                    }
                } else if ((fi.ganres & 2L) == 0) {
                    if ((num == CONTEXT_MENU_DOWNLOAD_UNSUPPORTED) || (num == CONTEXT_MENU_DOWNLOAD_DELETE)) {
                        ret = true;
                    }
                } else {
                    if (num == CONTEXT_MENU_DOWNLOAD_READ) {
                        // Read and properties are exclusive for files: openDialogsTap 0 enables
                        // properties, and any other value enables read.
                        ret = (fi.type == FileListItem.TYPE_FILE) && (mainApp.prefs.options.openDialogsTap != 0);
                    } else if (num == CONTEXT_MENU_DOWNLOAD_PROPERTIES) {
                        ret = (fi.type == FileListItem.TYPE_FILE) && (mainApp.prefs.options.openDialogsTap == 0);
                    } else if ((num == CONTEXT_MENU_DOWNLOAD_DELETE) || (num == CONTEXT_MENU_DOWNLOAD_FAVORITES)) {
                        ret = true;
                    }
                }
            }
        } else {
            if (fi.type == FileListItem.TYPE_BMK) {
                if (num == CONTEXT_MENU_BMK_DELETE) {
                    ret = true;
                }
            } else if (fi.type == FileListItem.TYPE_FILE) {
                if (num == CONTEXT_MENU_BOOK_READ) {
                    // At feed levels, fileId is the index of the item's entry in feed.entries.
                    // Read needs a supported-book link, while download and copy-link need a
                    // non-null download link array.
                    ret = getAdapter().getState().opdsState.feed.entries.get((int) fi.fileId).getLinkByMask(OneLink.TYPE_SUPPORTEDBOOK, OneLink.TYPE_SUPPORTEDBOOK) != null;
                } else if (num == CONTEXT_MENU_BOOK_PROPERTIES) {
                    ret = true;
                } else if (num == CONTEXT_MENU_BOOK_DOWNLOAD || num == CONTEXT_MENU_BOOK_COPYLINK) {
                    ret = getAdapter().getState().opdsState.feed.entries.get((int) fi.fileId).getDownloadLinks() != null;
                }
            }
        }

        return ret;
    }

    // add favor
    @Override
    public void openFavor(FileListItem fi, boolean isFirst) {

        // isFirst picks whether the favorites editor is stored in firstPopup or secondPopup, and
        // is passed on to the editor too.
        MyPopupWindow popupWindow = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this, fi.fullPath, true, isFirst);

        if (isFirst)
            firstPopup = popupWindow;
        else
            secondPopup = popupWindow;

    }

    @Override
    public void doFavorChangeAction() {
        // Rebuilds the favorites map before refresh so favorite markers reflect the edit.
        adapter.updateFavorMap();
        refresh();
    }

    @Override
    public void onContextMenuItemSelected(Object currentMenu, int num) {
        // Dispatch uses the same level and type split as isContextMenuEnabledItem, so only actions
        // reported as enabled are expected here.
        FileListItem fi = (FileListItem) currentMenu;

        if (adapter.getState().opdsState.getLevel() == -2) {
            switch (num) {
                case CONTEXT_MENU_DOWNLOAD_READ:
                    // Read opens the downloaded path directly, without a confirmation.
                    adapter.openFileReal(fi.fullPath);
                    break;
                case CONTEXT_MENU_DOWNLOAD_PROPERTIES:
                    openProperties(fi, fi.fullPath);
                    break;
                case CONTEXT_MENU_DOWNLOAD_DELETE:
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_fileopen_confirm_delete_file,
                            actionDeleteFile, fi);
                    break;
                case CONTEXT_MENU_DOWNLOAD_RELOAD:
                    needReload(fi);
                    break;
                case CONTEXT_MENU_DOWNLOAD_UNSUPPORTED:
                    unsupportedFile(fi);
                    break;
                case CONTEXT_MENU_DOWNLOAD_COPYLINK:
                    // Copies the item's seriesNum field to the clipboard, skipping null or empty
                    // values.
                    if (fi.seriesNum != null && fi.seriesNum.length() > 0)
                        mainApp.customDevice.copyTextToClipboard(fi.seriesNum);
                    break;
                case CONTEXT_MENU_DOWNLOAD_FAVORITES:
                    openFavor(fi, true);
                    break;
            }
        } else if (adapter.getState().opdsState.getLevel() == -1) {
            switch (num) {
                case CONTEXT_MENU_START_DELETE:
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_opds_confirm_delete_catalog,
                            actionDeleteOPDS, fi);
                    break;
                case CONTEXT_MENU_START_EDIT:
                    // The dialog is closed before the edit command is issued with the item's
                    // fileId.
                    close();
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_edit_opds, fi.fileId);
                    break;
            }
        } else {
            if (fi.type == FileListItem.TYPE_BMK) {
                switch (num) {
                    case CONTEXT_MENU_BMK_DELETE:
                        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_fileopen_confirm_delete_bmk,
                                actionDeleteBmk, fi);
                        break;
                }

            } else if (fi.type == FileListItem.TYPE_FILE) {
                switch (num) {
                    case CONTEXT_MENU_BOOK_DOWNLOAD: {
                        // Shows a toast whether or not the download could be started.
                        if (getAdapter().getState().opdsState.feed.entries.get((int) fi.fileId).startDownloadOPDS(0)) {
                            mainApp.customDevice.showToast(getContext(), R.string.message_downloadbook_start, false);
                        } else {
                            mainApp.customDevice.showToast(getContext(), R.string.message_downloadbook_error, false);
                        }
                    }
                    break;
                    case CONTEXT_MENU_BOOK_READ: {
                        OneEntry oe = getAdapter().getState().opdsState.feed.entries.get((int) fi.fileId);
                        // numForReadingBook is reset to 0 on the entry before it is handed to
                        // onClickReadThisBook.
                        oe.numForReadingBook = 0;
                        onClickReadThisBook(oe);
                    }
                    break;
                    case CONTEXT_MENU_BOOK_PROPERTIES: {
                        openOPDSBookProperties(getAdapter().getState().opdsState, fi, getAdapter().getState().opdsState.feed.entries.get((int) fi.fileId));
                    }
                    break;
                    case CONTEXT_MENU_BOOK_COPYLINK: {
                        // Index 0 copies the first download link's href.
                        copyLinkToClip(getAdapter().getState().opdsState.feed.entries.get((int) fi.fileId), 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * num must not be negative. The method returns quietly when there are no links, num is past
     * the end, or the href is null or empty.
     */
    protected void copyLinkToClip(OneEntry oe, int num) {
        OneLink[] ol = oe.getDownloadLinks();
        if (ol == null || num >= ol.length)
            return;

        String ff = ol[num].href;

        if (ff != null && ff.length() > 0)
            mainApp.customDevice.copyTextToClipboard(ff);
    }

    @Override
    public void onClickReadThisBook(OneEntry oe) {
        try {
            // Controls are disabled before the adapter starts reading; exceptions are printed and
            // not rethrown.
            disableAllControls();
            ((AdapterOPDS)adapter).readThisBook(oe);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void needReload(FileListItem fi) {
        // The reload runs only after the user confirms, through actionReloadFile.
        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_opds_confirm_reload,
                actionReloadFile, fi);
    }

    public void unsupportedFile(FileListItem fi) {
        // On confirmation, actionShareFile closes the dialog and offers the file to an external
        // app.
        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_opds_confirm_unsopprtedfile,
                actionShareFile, fi);
    }

    @Override
    public void onClickOPDSRelatedLink(String name, String href) {
        try {
            // Uses the same pattern as onClickReadThisBook: disable the controls, then let the
            // adapter follow the link.
            disableAllControls();
            ((AdapterOPDS)adapter).clickRelatedLink(name, href);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void enableAllControls() {
        // Re-enables the controls after a load and sets the header, counter label and buttons for
        // the current level.
        setColorForView(btnNext);
        StringBuilder tempLabelStr = new StringBuilder();

        headerText.setEnabled(true);
        setColorForView(headerText);
        headerIcon.setEnabled(true);
        setColorForView(headerIcon);
        mGrid.setEnabled(true);
        btnOptions.setEnabled(true);

        btnOk.setText(R.string.font_icon_cancel);

        if (adapter.getState().opdsState.getLevel() == -2) {

            btnOptions.setEnabled(true);
            // In search mode the header shows the search text in quotes instead of the downloads
            // title.
            if (getAdapter().getState().isSearch)
                headerText.setText("\"" + mainApp.prefs.intopt.scanFileSearch1 + "\"");
            else
                headerText.setText(R.string.dialog_opds_downloads);
            headerIcon.setText(R.string.font_icon_arrow_back);

            btnSearch.setEnabled(true);

            label.setText(Integer.toString(getAdapter().cntFile));

        } else if (adapter.getState().opdsState.getLevel() == -1) {
            btnOptions.setEnabled(false);
            btnSearch.setEnabled(false);
            headerText.setText(R.string.command_opds);
            headerIcon.setText(R.string.font_icon_public);

            label.setText("");
            tempLabelStr.setLength(0);
            // At the catalog list, the label shows cntDir minus 2.
            label.setText(tempLabelStr.append(adapter.cntDir - 2));
        } else {
            btnOptions.setEnabled(true);
            // Search is enabled only when the current catalog offers a simple or an open search
            // link.
            btnSearch.setEnabled(getAdapter().getState().opdsState.searchLinkSipmle != null ||
                    getAdapter().getState().opdsState.searchLinkOpen != null);
            headerText.setText(adapter.getState().opdsState.getHeaderTitle(false));
            headerIcon.setText(R.string.font_icon_arrow_back);
            // The count leaves out navigation items. Example: 3 dirs and 20 files give 23, and a
            // previous item first plus a next item last give 21, with the result clamped at 0.
            int tempSize = adapter.arrDir.size() + adapter.arrFile.size();
            if (adapter.getCount() > 0) {
                if (((FileListItem) adapter.getItem(0)).type == FileListItem.TYPE_OPDSPREV)
                    --tempSize;
                if (((FileListItem) adapter.getItem(adapter.getCount() - 1)).type == FileListItem.TYPE_OPDSNEXT)
                    --tempSize;
                if (tempSize < 0)
                    tempSize = 0;
            }

            label.setText(Integer.toString(tempSize));
        }

        setColorForView(btnSearch);
        setColorForView(btnOptions);
        btnOk.setEnabled(true);
        setColorForView(btnOk);

        updateNextPrevButtonState2();
        // Only catalog levels check for a load error or a pending book; the error popup offers
        // retry or a return to the root.
        if (adapter.getState().opdsState.getLevel() >= 0) {
            if (adapter.getState().opdsState.lastError != null) {
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, false, true,
                        getContext().getString(R.string.dialog_opds_error_loading) + " (\"" + adapter.getState().opdsState.lastError + "\")",
                        actionBackPrevLevel, null);
            } else {
                if (adapter.getState().opdsState.bookForRead != null) {
                    String fn = adapter.getState().opdsState.getHistory().address;

                    // The dialog is closed before the book is opened, and this close also clears
                    // the download listener.
                    close();

                    TBook book = mainApp.book;
                    if (book.bookInfo.opened) {
                        // compare only the part of the path before the marker character
                        String real = book.bookInfo.filePath;
                        int ps = real.indexOf(1);
                        if (ps != -1)
                            real = real.substring(0, ps);
                        // Returns early when the requested address is the book already open, so it
                        // is not reopened.
                        if (real.contentEquals(fn))
                            return;
                    }

                    book.openBook(fn);
                    // Returning here keeps the listener line below from re-registering this dialog
                    // after close has cleared it.
                    return;
                }
            }
        }

        // Registered after every load; close is the only place shown that clears it.
        DownloadService.setListener(this);
    }

    @Override
    protected void updateColumnWidth() {

        // The catalog list uses a fixed column width from resources, while other levels use the
        // base class sizing.
        if (adapter.getState().opdsState.getLevel() == -1) {
            int column_width = (int) mainApp.resources.getDimension(R.dimen.fileopen_column_width);

            mGrid.setColumnWidth(column_width);
            setGridDevider();
        } else
            super.updateColumnWidth();

    }

    @Override
    public void downloadedOk1(final String name) {
        // Reacts only on the downloads level. The favorites map and the list are refreshed 500 ms
        // later on the main thread.
        if (adapter.getState().opdsState.getLevel() == -2) {
            Runnable r = () -> {
                adapter.updateFavorMap();
                reload();
            };
            uiHandler.postDelayed(r, 500);
        }
    }

    @Override
    public String getTagDialog() {
        // Also used as the log tag in onCreateDialogCustomize.
        return "opdsopen";
    }

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, StateAdapter state) {
        Log.e(getTagDialog(), "onCreateDialogCustomize: ");

        // Each tap within 1000 ms of the previous one raises countTapInfo; a longer gap starts
        // again at 1.
        this.label.setOnClickListener(v -> {
            long now = System.currentTimeMillis();

            if (now - timeTapInfo > 1000)
                countTapInfo = 0;

            timeTapInfo = now;
            countTapInfo++;
        });

        this.adapter = new AdapterOPDS(mainApp.mainActivity, mGrid, this, lastOpenFile, state);

        // A state without OPDS data gets a fresh OPDSState, so the many getLevel calls elsewhere
        // always have an object to read.
        if (this.adapter.getState().opdsState == null) {
            this.adapter.getState().opdsState = new OPDSState();
        }

        // Initial header, set before adapter.init(true) loads data; enableAllControls replaces it
        // once loading ends.
        headerIcon.setText(R.string.font_icon_library_books);
        headerText.setText(R.string.command_local_library);
        this.adapter.init(true);
    }

    @Override
    protected void endLoadingData() {
        // Column width is recomputed after loading because it depends on the level that has just
        // been loaded.
        super.endLoadingData();
        updateColumnWidth();

        btnOptions.setText(R.string.font_icon_more_vert);
        APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);
    }

    @Override
    public void close() {
        // The listener is cleared before the base close, so later download callbacks no longer
        // reach this dialog.
        DownloadService.setListener(null);
        super.close();
    }

    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.opdsopen1;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            // Feed entries are emptied before the base class saves state; any exception, such as a
            // missing feed, is printed and saving still goes ahead.
            this.adapter.getState().opdsState.feed.entries.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds nothing to the base behaviour; the download listener is cleared only in close.
     */
    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Also delegates only; pausing leaves the download listener registered.
     */
    @Override
    public void onPause() {

        super.onPause();
    }
}
