/*
 * Runs the local-library dialog. An AdapterStorage fills the grid, and the level in the adapter
 * state's opdsState picks the screen: -1 lists storages, -2 lists downloaded files, and 0 or above
 * shows the entries of a storage feed. The header text, the label, the column width and the
 * context and options menus all branch on that level, so one menu index can mean different actions
 * on different levels. Deletes, reloads and shares go through a yes/no popup, whose
 * IPopupDialogAction field does the work. enableAllControls registers this dialog with
 * DownloadService unless it closes to open a book, and close clears the registration.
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
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSUtils;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneLink;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupRelatedLink;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.dialogs.popups.PopupDialogHelper;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

/**
 * Implements the popup and download callbacks itself, so menus, option lists, favorites edits and
 * the download service all call back into this one instance and read the current level from the
 * adapter state.
 */
public class UnitOpenStorage extends UnitOpenBase implements
        IPopupContextMenu,
        IPopupOptionsMenu,
        IPopupRelatedLink,
        DownloadListener,
        IPopupFavorChange {

    /**
     * Time in milliseconds of the last tap on the label, and how many taps came less than a second
     * apart; used only by the label click listener set up in onCreateDialogCustomize.
     */
    private long timeTapInfo = 0;
    private int countTapInfo = 0;


    @Override
    public String getTagDialog() {
        // Also serves as the log tag in onCreateDialogCustomize.
        return "storageopen";
    }

    @Override
    public void close() {

        // The listener is cleared before the base close, so later downloadedOk1 and updateStatus
        // calls no longer reach this dialog's label or adapter.
        DownloadService.setListener(null);
        super.close();
    }

    @Override
    protected void closeFileBaseDialog() {
        // Routed through close so the DownloadService listener is cleared on this path too.
        close();
    }

    /**
     * Context item ids for the storage list (level -1). The three groups below reuse the same
     * numbers, so every handler must check the level before switching on menuId.
     */
    private final static int CONTEXT_MENU_START_EDIT = 0;
        private final static int CONTEXT_MENU_START_DELETE = 1;

    /**
     * Context item ids for rows inside a storage feed (level 0 and up).
     */
    private final static int CONTEXT_MENU_BOOK_READ = 0;
        private final static int CONTEXT_MENU_BOOK_PROPERTIES = 1;
        private final static int CONTEXT_MENU_BOOK_DOWNLOAD = 2;
        private final static int CONTEXT_MENU_BMK_DELETE = 4;
        private final static int CONTEXT_MENU_BOOK_COPYLINK1 = 5;

    /**
     * Context item ids for the downloaded-files list (level -2).
     */
    private final static int CONTEXT_MENU_DOWNLOAD_READ = 0;
    private final static int CONTEXT_MENU_DOWNLOAD_PROPERTIES = 1;
    private final static int CONTEXT_MENU_DOWNLOAD_RELOAD = 2;
    private final static int CONTEXT_MENU_DOWNLOAD_UNSUPPORTED = 3;
    private final static int CONTEXT_MENU_DOWNLOAD_DELETE = 4;
    private final static int CONTEXT_MENU_DOWNLOAD_FAVORITES = 5;
    private final static int CONTEXT_MENU_DOWNLOAD_COPYLINK = 6;


    /**
     * Options ids used while the level is below 0; the OPTIONS2 ids are used at level 0 and up.
     * The two groups overlap in value, so the level decides which group an index belongs to.
     */
    private final static int OPTIONS1_MENU_REMOVE_DELETED = 0;
    private final static int OPTIONS1_MENU_VIEW_METADATA = 2;
        private final static int OPTIONS1_MENU_VIEW_TILE = 3;
        private final static int OPTIONS1_MENU_VIEW_BOOKSHELF = 4;

    private final static int OPTIONS2_MENU_SORT_NAME = 0;
        private final static int OPTIONS2_MENU_SORT_SIZE = 1;
        private final static int OPTIONS2_MENU_SORT_DATE = 2;
        private final static int OPTIONS2_MENU_SORT_EXT = 3;
        private final static int OPTIONS2_MENU_SORT_REVERSE = 4;

    private final static int OPTIONS2_MENU_VIEW_METADATA = 5;
        private final static int OPTIONS2_MENU_VIEW_TILE = 6;
        private final static int OPTIONS2_MENU_VIEW_BOOKSHELF = 7;


    /**
     * Builds the active storage path, a slash, and the href of the link at idx, then copies the
     * result to the clipboard. For example, path "/sdcard/Books" and href "a.fb2" give
     * "/sdcard/Books/a.fb2". Nothing is copied when the entry has no download links or idx is not
     * below their count.
     */
    protected void copyLinkToClip(OneEntry entry, int idx) {
        OneLink ll[] = entry.getDownloadLinks();

        if (ll != null && idx < ll.length) {
            String newS = getAdapter().getState().opdsState.activeOPDS.path + "/" +
                    ll[idx].href;
            if (newS != null && newS.length() > 0)
                mainApp.customDevice.copyTextToClipboard(newS);
        }
    }

    /**
     * Confirmed from the remove-deleted option: obj is the list of fileIds that
     * onOptionsMenuItemSelected found with bit 1 of ganres set and the file missing.
     */
    protected IPopupDialogAction actionRemoveDeleted = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            // Each popup action hands its dismiss to PopupDialogHelper, and its "no" answer
            // together with its data, so the helper can finish the popup.
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            ArrayList<Long> arr = (ArrayList) obj;
            if (mainApp.baseEngine.removeDeletedDownloadList(arr, 10))
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_ok);
            else
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_error);
            // Reloads after success and after failure alike, so the grid shows whatever the engine
            // actually removed.
            reload();
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };

    /**
     * Used by the load-error popup in enableAllControls: "yes" retries by reloading the same
     * level, and "no" goes back to the root through levelRoot.
     */
    protected IPopupDialogAction actionBackPrevLevel = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            reload();
        }

        @Override
        public void onNoAction(Object obj) {
            levelRoot();
        }
    };

    /**
     * Deletes the bookmark of the storage picked on the storage list, keyed by its fileId. The
     * list is reloaded only on success, before the toast.
     */
    protected IPopupDialogAction actionDeleteStorage = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            FileListItem dd = (FileListItem) obj;
            if (mainApp.baseEngine.deleteOneFileBookmark(false, dd.fileId)) {
                reload();
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_storage_deletestorage_ok);
            } else
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_storage_deletestorage_error);
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };


    /**
     * Time of the last status text shown; updateStatus uses it to show at most one status per
     * second.
     */
    private long lastUpdateTime = 0;
    /**
     * Static and bound to the main looper, so posted label and adapter updates run on the UI
     * thread whichever thread the download service calls from.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());


    @Override
    public void downloadedOk1(String file) {
        // Acts only while the downloads list (level -2) is shown. After 500 ms it rebuilds the
        // favorites map and reloads, so the finished file shows up with its state.
        if (adapter.getState().opdsState.getLevel() == -2) {
            Runnable command = () -> {
                adapter.updateFavorMap();
                reload();
            };
            uiHandler.postDelayed(command, 500);
        }
    }

    @Override
    public void updateStatus(String status) {
        // A status that comes within one second of the last shown one is dropped, not queued. For
        // example, calls at 0, 400 and 1200 ms show the first and the third only, so the label can
        // lag behind the newest status.
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime > 1000) {
            Runnable command = () -> label.setText(status);
            uiHandler.post(command);
            lastUpdateTime = now;
        }
    }


    /**
     * Restarts a download from the downloads list. Here lastReadId holds the catalog id, seriesNum
     * the source link, fullPath the local target, and bit 2 of ganres the flag that the context
     * menu treats as "supported".
     */
    protected IPopupDialogAction actionReloadFile = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            FileListItem dd = (FileListItem) obj;

            AdapterStorage ad = (AdapterStorage) getAdapter();
            OPDSCatalogData ocd = ad.getCatalog(dd.lastReadId);

            // A catalog that can't be found shows the error toast without calling reloadStorage,
            // because the null check short-circuits.
            if (ocd == null || !OneEntry.reloadStorage(ocd, dd.seriesNum, dd.fullPath, (dd.ganres & 2) != 0))
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_downloadbook_error);
            else
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_downloadbook_start);
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };

    /**
     * Asks the user before reloading; "yes" runs actionReloadFile with the same row.
     */
    public void needReload(FileListItem dd) {
        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                true, true, R.string.dialog_opds_confirm_reload,
                actionReloadFile, dd);
    }

    /**
     * Deletes a downloaded file and its bookmark. File existence is checked again here, because
     * the file may have vanished since the menu was opened.
     */
    protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            FileListItem dd = (FileListItem) obj;

            ((AdapterStorage)getAdapter()).verifyFileExists(dd);

            // The file is already gone, so only the bookmark is removed; the toast reports success
            // either way.
            if (!dd.fileExists) {

                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                mainApp.baseEngine.deleteOneFileBookmark(false, dd.fileId);
                reload();
            } else {
                // The bookmark is removed only when the file delete succeeded, so a failed delete
                // leaves the row in the list.
                if (mainApp.customDevice.deleteFile(dd.fullPath)) {
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                    mainApp.baseEngine.deleteOneFileBookmark(false, dd.fileId);
                    reload();
                } else
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
            }
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };

    /**
     * Deletes a file inside the active storage; false tells deleteStorageFileOrFolder that the
     * target is a file. The list is reloaded only on success.
     */
    protected IPopupDialogAction actionDeleteFileFromStorage = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            FileListItem dd = (FileListItem) obj;

            if (OPDSUtils.deleteStorageFileOrFolder(getAdapter().getState().opdsState.activeOPDS, dd.fullPath, false)) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                reload();
            }
            else
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };

    /**
     * Same as the file delete above, but with true to remove a folder of the active storage.
     */
    protected IPopupDialogAction actionDeleteDirFromStorage = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            FileListItem dd = (FileListItem) obj;

            if (OPDSUtils.deleteStorageFileOrFolder(getAdapter().getState().opdsState.activeOPDS, dd.fullPath, true)) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                reload();
            }
            else
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };

    /**
     * Offered for files the reader marks unsupported. It closes the dialog first, then hands the
     * file to another app as a send, with the MIME type worked out from the file name.
     */
    protected IPopupDialogAction actionShareFile = new IPopupDialogAction() {
        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onAction(Object obj) {
            FileListItem dd = (FileListItem) obj;

            close();
            String mime = OneLink.getMimeByFileName(dd.fullPath);
            mainApp.customDevice.openExternal(dd.fullPath, TCustomDevice.SHARE_OBJECT.filesend, mime);
        }

        @Override
        public void onNoAction(Object obj) {
            PopupDialogHelper.onDialogActionWithData(this, obj);
        }
    };

    /**
     * Asks whether to pass an unsupported download to another app; "yes" runs actionShareFile.
     */
    public void unsupportedFile(FileListItem filelistItem) {
        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                true, true, R.string.dialog_opds_confirm_unsopprtedfile,
                actionShareFile, filelistItem);
    }

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, StateAdapter stateAdapter) {
        Log.e(getTagDialog(), "onCreateDialogCustomize: ");
        // five quick taps on the label toggle reading of all storage files
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps more than a second apart restart the count. For example, taps at 0, 300,
                // 600, 900 and 1200 ms reach 5 and flip the setting once. More quick taps go past
                // 5 without flipping again, so a second flip needs a pause of over a second first.
                if (System.currentTimeMillis() - timeTapInfo > 1000)
                    countTapInfo = 0;
                timeTapInfo = System.currentTimeMillis();
                countTapInfo++;

                if (countTapInfo == 5) {
                    mainApp.prefs.intopt.storageReadAllFiles = !mainApp.prefs.intopt.storageReadAllFiles;

                    // Rebuilds the list so the changed setting takes effect; enableAllControls
                    // then shows " * " instead of " / " in the label.
                    getAdapter().init(true);
                }
            }

        });

        adapter = new AdapterStorage(mainApp.appContext, mGrid, this, lastOpenFile, stateAdapter);

        // The state may come back from a saved dialog already holding an OPDSState. A new one is
        // made only when it is missing, so a kept level survives, and the many getLevel calls in
        // this class never see null.
        if (adapter.getState().opdsState == null)
            adapter.getState().opdsState = new OPDSState();

        headerIcon.setText(R.string.font_icon_library_books);
        headerText.setText(R.string.command_local_library);

        adapter.init(true);
    }

    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.storageopen;
    }

    @Override
    protected void updateColumnWidth() {
        // The storage list and the feed levels (-1 and up) use a fixed column width from
        // resources; the downloads list keeps the base class layout.
        if (adapter.getState().opdsState.getLevel() >= -1) {
            int gw = (int) mainApp.resources.getDimension(R.dimen.fileopen_column_width);
            mGrid.setColumnWidth(gw);
            setGridDevider();
        } else {
            super.updateColumnWidth();
        }
    }

    @Override
    protected void showOptionsDialog() {
        // Storage feeds (level 0 and up) get the file-style settings layout with sorting; the
        // storage and downloads lists get the other layout.
        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions,
                getAdapter().getState().opdsState.getLevel() >= 0 ? R.layout.openfile_settings : R.layout.opds_settings,
                this);
    }

    /**
     * Takes a snapshot of the three view preferences first, so that after the switch a change in
     * any of them triggers one column-width update and rebuild, whichever level handled the index.
     */
    @Override
    public void onOptionsMenuItemSelected(int index, boolean value) {
        TPref prefs = mainApp.prefs;
        boolean readAllFolderIconBack = prefs.getOpenDialogMetadata(getTypeDialog());
        boolean readAllBookIconBack = prefs.getOpenDialogTile(getTypeDialog());
        boolean readAllViewBookShelfBack = prefs.getOpenDialogBookShelf(getTypeDialog());

        if (getAdapter().getState().opdsState.getLevel() >= 0) {
            // Sort codes stored in sortNetwork are name 0, date 2, size 3 and extension 4.
            // isOptionsMenuCheckedItem compares against the same codes, so both places must change
            // together. The list is rebuilt only when the code or the reverse flag actually
            // changed.
            int oldS = prefs.intopt.sortNetwork;
            boolean oldR = prefs.intopt.sortNetworkReverse;
            switch (index) {
                case OPTIONS2_MENU_VIEW_TILE:
                    prefs.setOpenDialogTile(getTypeDialog(), value);
                    break;
                case OPTIONS2_MENU_VIEW_METADATA:
                    prefs.setOpenDialogMetadata(getTypeDialog(), value);
                    break;
                case OPTIONS2_MENU_SORT_NAME:
                    prefs.intopt.sortNetwork = 0;
                    break;
                case OPTIONS2_MENU_SORT_SIZE:
                    prefs.intopt.sortNetwork = 3;
                    break;
                case OPTIONS2_MENU_SORT_DATE:
                    prefs.intopt.sortNetwork = 2;
                    break;
                case OPTIONS2_MENU_SORT_EXT:
                    prefs.intopt.sortNetwork = 4;
                    break;
                case OPTIONS2_MENU_SORT_REVERSE:
                    prefs.intopt.sortNetworkReverse = value;
                    break;
                case OPTIONS2_MENU_VIEW_BOOKSHELF:
                    prefs.setOpenDialogBookshelf(getTypeDialog(), value);
                    break;
            }

            if (oldS != prefs.intopt.sortNetwork || oldR != prefs.intopt.sortNetworkReverse)
                adapter.init(false);
        } else {
            switch (index) {
                case OPTIONS1_MENU_VIEW_METADATA:
                    prefs.setOpenDialogMetadata(getTypeDialog(), value);
                    break;
                case OPTIONS1_MENU_VIEW_TILE:
                    prefs.setOpenDialogTile(getTypeDialog(), value);
                    break;
                case OPTIONS1_MENU_VIEW_BOOKSHELF:
                    prefs.setOpenDialogBookshelf(getTypeDialog(), value);
                    break;
                // Checks every row on disk and collects the fileIds of rows with bit 1 of ganres
                // set whose file is missing. An empty result only shows a toast; otherwise the
                // list goes into a confirm popup that runs actionRemoveDeleted.
                case OPTIONS1_MENU_REMOVE_DELETED:
                    ArrayList<Long> arr = new ArrayList<>();
                    for (int ii = 0; ii < adapter.getCount(); ii++) {
                        FileListItem dd = (FileListItem) adapter.getItem(ii);
                        ((AdapterStorage)getAdapter()).verifyFileExists(dd);
                        if ((dd.ganres & 1) != 0 && !dd.fileExists) {
                            arr.add(dd.fileId);
                        }
                    }
                    if (arr.size() < 1)
                        mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_empty);
                    else
                        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                                true, true, R.string.dialog_recent_confirm_remove_deleted,
                                actionRemoveDeleted, arr);
                    break;
            }
        }

        if (readAllFolderIconBack != prefs.getOpenDialogMetadata(getTypeDialog()) ||
                readAllBookIconBack != prefs.getOpenDialogTile(getTypeDialog()) ||
                readAllViewBookShelfBack != prefs.getOpenDialogBookShelf(getTypeDialog())) {
            updateColumnWidth();
            adapter.init(false);
        }
    }

    /**
     * Returns whether an option is ticked. At level 0 and up, tile counts as ticked only when
     * metadata is on too, and bookshelf only on the devAll0 device type. Any index not listed on
     * either level falls through to true.
     */
    @Override
    public boolean isOptionsMenuCheckedItem(int index) {
        if (getAdapter().getState().opdsState.getLevel() >= 0)
            switch (index) {
                case OPTIONS2_MENU_SORT_NAME:
                    return mainApp.prefs.intopt.sortNetwork == 0;
                case OPTIONS2_MENU_SORT_SIZE:
                    return mainApp.prefs.intopt.sortNetwork == 3;
                case OPTIONS2_MENU_SORT_DATE:
                    return mainApp.prefs.intopt.sortNetwork == 2;
                case OPTIONS2_MENU_SORT_EXT:
                    return mainApp.prefs.intopt.sortNetwork == 4;
                case OPTIONS2_MENU_SORT_REVERSE:
                    return mainApp.prefs.intopt.sortNetworkReverse;

                case OPTIONS2_MENU_VIEW_METADATA:
                    return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
                case OPTIONS2_MENU_VIEW_TILE:
                    return mainApp.prefs.getOpenDialogMetadata(getTypeDialog()) &&
                            mainApp.prefs.getOpenDialogTile(getTypeDialog());
                case OPTIONS2_MENU_VIEW_BOOKSHELF:
                    return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 &&
                            mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
            }
        else switch (index) {
            case OPTIONS1_MENU_VIEW_METADATA:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS1_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogTile(getTypeDialog());
            case OPTIONS1_MENU_VIEW_BOOKSHELF:
                return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 &&
                        mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
        }
        return true;
    }

    /**
     * Returns whether an option can be used. At feed levels the view options are disabled and
     * sorting is enabled. Below level 0, tile needs metadata on and bookshelf needs the devAll0
     * device type; indices not listed there give false.
     */
    @Override
    public boolean isOptionsMenuEnabledItem(int index) {
        if (getAdapter().getState().opdsState.getLevel() >= 0)
            switch (index) {
                case OPTIONS2_MENU_VIEW_TILE:
                    return false;
                case OPTIONS2_MENU_SORT_NAME:
                    return true;
                case OPTIONS2_MENU_SORT_SIZE:
                    return true;
                case OPTIONS2_MENU_SORT_DATE:
                    return true;
                case OPTIONS2_MENU_SORT_EXT:
                    return true;
                case OPTIONS2_MENU_SORT_REVERSE:
                    return true;

                case OPTIONS2_MENU_VIEW_METADATA:
                    return false;
                case OPTIONS2_MENU_VIEW_BOOKSHELF:
                    return false;
                default:
                    return true;
            }
        else switch (index) {
            case OPTIONS1_MENU_REMOVE_DELETED:
                return true;
            case OPTIONS1_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS1_MENU_VIEW_METADATA:
                return true;
            case OPTIONS1_MENU_VIEW_BOOKSHELF:
                return (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0);
        }
        return false;
    }

    /**
     * Returns whether a disabled option is hidden instead of greyed out. At feed levels the view
     * options, which are always disabled there, are hidden, and the sort options stay visible.
     * Indices not listed on the lower levels give true.
     */
    @Override
    public boolean isOptionsHideDisabledItem(int index) {
        if (getAdapter().getState().opdsState.getLevel() >= 0)
            switch (index) {
                case OPTIONS2_MENU_VIEW_TILE:
                    return true;
                case OPTIONS2_MENU_SORT_NAME:
                    return false;
                case OPTIONS2_MENU_SORT_SIZE:
                    return false;
                case OPTIONS2_MENU_SORT_DATE:
                    return false;
                case OPTIONS2_MENU_SORT_EXT:
                    return false;
                case OPTIONS2_MENU_SORT_REVERSE:
                    return false;

                case OPTIONS2_MENU_VIEW_METADATA:
                    return true;
                case OPTIONS2_MENU_VIEW_BOOKSHELF:
                    return true;
                default:
                    return false;
            }
        else switch (index) {
            case OPTIONS1_MENU_VIEW_METADATA:
                return true;
            case OPTIONS1_MENU_REMOVE_DELETED:
                return false;
            case OPTIONS1_MENU_VIEW_TILE:
                return false;
            case OPTIONS1_MENU_VIEW_BOOKSHELF:
                return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            // The current feed's entries are emptied before the base class saves state. A missing
            // state, opdsState or feed throws here; that is caught and printed, so saving still
            // goes on.
            adapter.getState().opdsState.feed.entries.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the header, the buttons and the count label to match the level just loaded, then, at
     * feed levels, shows a load error or opens a chosen book.
     */
    @Override
    protected void enableAllControls() {
        setColorForView(btnNext);
        StringBuilder sb = new StringBuilder();

        headerText.setEnabled(true);
        setColorForView(headerText);
        headerIcon.setEnabled(true);
        setColorForView(headerIcon);
        mGrid.setEnabled(true);
        btnOptions.setEnabled(true);
        btnOk.setText(R.string.font_icon_cancel);

        // Downloads list: the header shows the search text in quotes when a search is active, and
        // the label shows the file count.
        if (adapter.getState().opdsState.getLevel() == -2) {
            btnOptions.setEnabled(true);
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
            headerText.setText(R.string.tooltip_menu_openstorage);
            headerIcon.setText(R.string.font_icon_cloud);
            sb.setLength(0);
            label.setText(sb);
            sb.append(adapter.cntDir - 2);
            label.setText(sb);
        } else {
            btnOptions.setEnabled(true);
            // Search is enabled only when the feed offers a simple or an open search link.
            btnSearch.setEnabled(
                    getAdapter().getState().opdsState.searchLinkSipmle != null ||
                            getAdapter().getState().opdsState.searchLinkOpen != null);
            headerText.setText(adapter.getState().opdsState.getHeaderTitle(false));
            headerIcon.setText(R.string.font_icon_arrow_back);
            // Label reads folders, separator, files; for example 3 folders and 12 files give "3 /
            // 12", or "3 * 12" while storageReadAllFiles is on.
            label.setText(Integer.toString(adapter.arrDir.size()) +
                    (mainApp.prefs.intopt.storageReadAllFiles ? " * " : " / ") +
                    adapter.arrFile.size());
        }

        setColorForView(btnSearch);
        setColorForView(btnOptions);
        btnOk.setEnabled(true);
        setColorForView(btnOk);

        updateNextPrevButtonState2();

        if (adapter.getState().opdsState.getLevel() >= 0) {
            // A load error offers retry or a return to the root through actionBackPrevLevel, with
            // the error text in quotes in the message.
            if(adapter.getState().opdsState.lastError != null) {
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                        false, true, getContext().getString(R.string.dialog_opds_error_loading) + " (\"" + adapter.getState().opdsState.lastError + "\")",
                        actionBackPrevLevel, null);
            } else {
                // A book was chosen for reading: the dialog closes and the address at the top of
                // the history is opened. Both paths return early, so the download listener is not
                // registered again after the dialog has closed.
                if (adapter.getState().opdsState.bookForRead != null) {
                    String newName = adapter.getState().opdsState.getHistory().address;

                    close();
                    TBook book = mainApp.book;
                    if (book.bookInfo.opened) {
                        String tmp = book.bookInfo.filePath;
                        // compare only the part before the inner-file separator char
                        tmp = tmp.substring(0, tmp.indexOf(1) != -1 ? tmp.indexOf(1) : tmp.length());

                        // When that file is already the open book, nothing is reopened.
                        if (tmp.contentEquals(newName))
                            return;
                    }

                    book.openBook(newName);
                    return;
                }
            }
        }

        // Reached on every path that keeps the dialog open, so later download progress and
        // finished downloads update this dialog.
        DownloadService.setListener(this);
    }

    @Override
    protected void endLoadingData() {
        // The level can change with each load, so the column width is worked out again after the
        // base class finishes.
        super.endLoadingData();
        updateColumnWidth();
        btnOptions.setText(R.string.font_icon_more_vert);
        APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);
    }

    @Override
    public void onClickReadThisBook(OneEntry book) {
        // Controls are disabled before the adapter starts reading the entry; any exception is only
        // printed.
        try {
            disableAllControls();
            ((AdapterStorage)adapter).readThisBook(book);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns whether a context item is enabled. At feed levels, fileId of a book row (type 2) is
     * an index into the feed entries, which is how the read and download checks find their entry.
     * Any case not matched gives false.
     */
    @Override
    public boolean isContextMenuEnabledItem(Object object, int menuId) {
        FileListItem dd = (FileListItem) object;

        // On the storage list, edit and delete need a folder row (type 0) with a fileId of 0 or
        // more.
        if(adapter.getState().opdsState.getLevel() == -1) {
            if (dd.type == 0) {
                if (menuId == CONTEXT_MENU_START_EDIT || menuId == CONTEXT_MENU_START_DELETE)
                    return dd.fileId >= 0;
            }
        } else if(adapter.getState().opdsState.getLevel() == -2) {
            // Copy link is allowed before the disk check, so it works even for missing files.
            if (menuId == CONTEXT_MENU_DOWNLOAD_COPYLINK)
                return true;

            ((AdapterStorage)getAdapter()).verifyFileExists(dd);

            // Three states: a missing file allows reload, properties and delete; a file present
            // but without bit 2 of ganres allows only the unsupported action and delete; a
            // supported file allows the rest.
            if (!dd.fileExists) {
                if (menuId == CONTEXT_MENU_DOWNLOAD_RELOAD ||
                        menuId == CONTEXT_MENU_DOWNLOAD_PROPERTIES ||
                        menuId == CONTEXT_MENU_DOWNLOAD_DELETE)
                    return true;
            } else if ((dd.ganres & 2) == 0) {
                if (menuId == CONTEXT_MENU_DOWNLOAD_UNSUPPORTED || menuId == CONTEXT_MENU_DOWNLOAD_DELETE)
                    return true;
            } else {
                // Read and properties are mutually exclusive. Read is enabled when openDialogsTap
                // is non-zero, and properties when it is zero, both only for type 2 rows.
                if (menuId == CONTEXT_MENU_DOWNLOAD_READ)
                    return dd.type == 2 && mainApp.prefs.options.openDialogsTap != 0;

                if (menuId == CONTEXT_MENU_DOWNLOAD_PROPERTIES)
                    return dd.type == 2 && mainApp.prefs.options.openDialogsTap == 0;

                if (menuId == CONTEXT_MENU_DOWNLOAD_DELETE || menuId == CONTEXT_MENU_DOWNLOAD_FAVORITES)
                    return true;
            }
        } else {
            // In a feed, folder rows (type 0) can be deleted only while storageReadAllFiles is on,
            // and type 3 rows allow only delete.
            if (dd.type == 0) {
                if (menuId == CONTEXT_MENU_BMK_DELETE)
                    return mainApp.prefs.intopt.storageReadAllFiles;
            } else if (dd.type == 3) {
                return menuId == CONTEXT_MENU_BMK_DELETE;
            } else if (dd.type == 2) {
                if (menuId == CONTEXT_MENU_BOOK_READ)
                    return getAdapter().getState().opdsState.feed.entries.get((int) dd.fileId).getLinkByMask(OneLink.TYPE_SUPPORTEDBOOK, OneLink.TYPE_SUPPORTEDBOOK) != null;

                if (menuId == CONTEXT_MENU_BOOK_PROPERTIES)
                    return true;
                if (menuId == CONTEXT_MENU_BOOK_DOWNLOAD)
                    return getAdapter().getState().opdsState.feed.entries.get((int) dd.fileId).getDownloadLinks() != null;

                if (menuId == CONTEXT_MENU_BMK_DELETE)
                    return true;
            }
        }
        return false;
    }

    /**
     * Carries out the item picked in showContextMenu, branching on the same level and row types as
     * isContextMenuEnabledItem.
     */
    @Override
    public void onContextMenuItemSelected(Object object, int menuId) {
        FileListItem item = (FileListItem) object;

        if(adapter.getState().opdsState.getLevel() == -1) {
            switch (menuId) {
                case CONTEXT_MENU_START_EDIT:
                    // The dialog is closed before the edit-storage command runs, passing the
                    // storage's fileId.
                    close();
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_edit_storage, item.fileId);
                    break;
                case CONTEXT_MENU_START_DELETE:
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true, R.string.dialog_storage_confirm_delete_catalog,
                            actionDeleteStorage, item);
                    break;
            }
        } else if(adapter.getState().opdsState.getLevel() == -2) {
            switch (menuId) {
                case CONTEXT_MENU_DOWNLOAD_READ:
                    adapter.openFileReal(item.fullPath);
                    break;
                case CONTEXT_MENU_DOWNLOAD_PROPERTIES:
                    openProperties(item, item.fullPath);
                    break;
                case CONTEXT_MENU_DOWNLOAD_RELOAD:
                    needReload(item);
                    break;
                case CONTEXT_MENU_DOWNLOAD_UNSUPPORTED:
                    unsupportedFile(item);
                    break;
                case CONTEXT_MENU_DOWNLOAD_DELETE:
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true, R.string.dialog_fileopen_confirm_delete_file,
                            actionDeleteFile, item);
                    break;
                case CONTEXT_MENU_DOWNLOAD_FAVORITES:
                    openFavor(item, true);
                    break;
                case CONTEXT_MENU_DOWNLOAD_COPYLINK:
                    // On the downloads list seriesNum holds the source link, and it is copied only
                    // when it is not empty.
                    if (item.seriesNum != null && item.seriesNum.length() > 0)
                        mainApp.customDevice.copyTextToClipboard(item.seriesNum);
                    break;
            }
        } else {
            if (item.type == 0) {
                if (menuId == CONTEXT_MENU_BMK_DELETE) {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true, R.string.dialog_fileopen_confirm_delete_dir,
                            actionDeleteDirFromStorage, item);
                }

            } else if (item.type == 2) {
                switch (menuId) {
                    case CONTEXT_MENU_BOOK_READ:
                        OneEntry tmp = getAdapter().getState().opdsState.feed.entries.get((int) item.fileId);
                        // numForReadingBook is reset to 0 before the entry is handed to
                        // onClickReadThisBook.
                        tmp.numForReadingBook = 0;
                        onClickReadThisBook(tmp);
                        break;
                    case CONTEXT_MENU_BOOK_PROPERTIES:
                        tmp = getAdapter().getState().opdsState.feed.entries.get((int) item.fileId);
                        // The size text for the properties view is built by the adapter from the
                        // row's fileSize.
                        openStorageBookProperties(
                                getAdapter().getState().opdsState,
                                item, tmp, ((AdapterStorage)getAdapter()).getTextSize(item.fileSize));
                        break;
                    case CONTEXT_MENU_BOOK_DOWNLOAD:
                        // The toast reports whether startDownloadStorage accepted the download.
                        if (getAdapter().getState().opdsState.feed.entries.get((int) item.fileId).startDownloadStorage())
                            mainApp.customDevice.showToast(getContext(), R.string.message_downloadbook_start, false);
                        else
                            mainApp.customDevice.showToast(getContext(), R.string.message_downloadbook_error, false);
                        break;
                    case CONTEXT_MENU_BMK_DELETE:
                        firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                                true, true, R.string.dialog_fileopen_confirm_delete_file,
                                actionDeleteFileFromStorage, item);
                        break;
                    case CONTEXT_MENU_BOOK_COPYLINK1:
                        // Always copies the first download link of the entry.
                        copyLinkToClip(getAdapter().getState().opdsState.feed.entries.get((int) item.fileId), 0);
                        break;
                }
            }
        }
    }

    @Override
    protected void showContextMenu(View view) {
        // Picks the menu layout: the download layout for every row at level -2; for folder rows,
        // the book layout inside a feed and the start layout on the storage list; the book layout
        // for types 2 and 3. Other row types get no menu.
        FileListItem item = (FileListItem) adapter.getItem(contextGridMenuItem);

        if(adapter.getState().opdsState.getLevel() == -2)
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid,
                    view, R.layout.opds_context_download, this, item);
        else  if (item.type == 0)
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid,
                    view, adapter.getState().opdsState.getLevel() >= 0 ? R.layout.opds_context_book : R.layout.opds_context_start, this, item);
        else if (item.type == 2 || item.type == 3)
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid,
                    view, R.layout.opds_context_book, this, item);
    }

    @Override
    public void doFavorChangeAction() {
        // The favorites map is rebuilt before the refresh, so redrawn rows show the edited
        // favorite state.
        adapter.updateFavorMap();
        refresh();
    }

    @Override
    public void openFavor(FileListItem item, boolean animate) {
        // An animated popup (as from the downloads context menu) is kept in firstPopup, and a
        // non-animated one in secondPopup.
        MyPopupWindow p =  PopupDialogCollection.favoritesEdit(getThisDialog(),
                mGrid, this, item.fullPath, true, animate);
        if (animate)
            firstPopup = p;
        else
            secondPopup = p;
    }
}
