/*
 * Recent-files dialog for opening books: it builds an AdapterRecent over the grid and answers
 * context and options menus through item ids that map to enable, check and select callbacks. Each
 * destructive choice (remove vanished entries, clear history, remove one entry, delete file and
 * entry) opens a yes/no popup. Its confirm callback calls the history engine, shows a toast, then
 * reloads the list or closes the dialog. View options write per-dialog preferences, and the grid
 * is laid out again only when one of them actually changed. After each data load the header text,
 * icon and file count are set, with a search header when the adapter state is in search mode.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.view.View;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.dialogs.popups.PopupDialogHelper;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitOpenRecent extends UnitOpenBase implements IPopupContextMenu, IPopupOptionsMenu, IPopupFavorChange {

    /**
     * Confirm callback for removing vanished files. It receives the list of lastReadId values
     * built in onOptionsMenuItemSelected and reloads whether or not the engine succeeded.
     */
    protected IPopupDialogAction actionRemoveDeleted = new IPopupDialogAction() {
        @SuppressWarnings("unchecked")
        @Override
        public void onAction(Object o) {
            ArrayList<Long> array = (ArrayList<Long>)o;

            if (mainApp.baseEngine.removeDeletedRecent(array))
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_ok);
            else
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_error);

            reload();
        }

        @Override
        public void onNoAction(Object o) {
            PopupDialogHelper.onDialogActionWithData(this, o);
        }

        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }
    };

    /**
     * Confirm callback for clearing all history. On success the dialog is closed instead of
     * reloaded; on failure the list is reloaded.
     */
    protected IPopupDialogAction actionClearHistory = new IPopupDialogAction() {
        @Override
        public void onAction(Object o) {
            if (mainApp.baseEngine.clearRecent()) {
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_clearlist_ok);
                close();
            } else {
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_clearlist_error);
                reload();
            }
        }

        @Override
        public void onNoAction(Object o) {
            PopupDialogHelper.onDialogActionWithData(this, o);
        }

        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }
    };

    /**
     * Confirm callback that removes one history entry and, if the file still exists, deletes the
     * file itself.
     */
    protected IPopupDialogAction actionDeleteFileAndHistory = new IPopupDialogAction() {
        @Override
        public void onAction(Object o) {
            FileListItem it = (FileListItem) o;

            ((AdapterRecent)getAdapter()).verifyFileExists(it);

            // keep only the part of the path before the separator with char code 1
            String fn = it.fullPath;
            int sep = fn.indexOf(1);
            if (sep != -1) fn = fn.substring(0, sep);

            // Both steps run independently of each other. A file that was already missing counts
            // as deleted, so in that case only the history result decides the toast, which reports
            // success only when both results are true.
            boolean hok = mainApp.baseEngine.deleteOneRecentItem(it.lastReadId);
            boolean fok = !it.fileExists || mainApp.customDevice.deleteFile(fn);

            if (hok && fok) mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_recent_deleteitem_ok);
            else mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_recent_deleteitem_error);

            reload();
        }

        @Override
        public void onNoAction(Object o) {
            PopupDialogHelper.onDialogActionWithData(this, o);
        }

        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }
    };

    /**
     * Confirm callback that drops a single entry from history without touching the file. The list
     * reloads only when the engine reports success.
     */
    protected IPopupDialogAction actionRemoveFileFromHistory = new IPopupDialogAction() {
        @Override
        public void onAction(Object o) {
            FileListItem it = (FileListItem) o;

            if (mainApp.baseEngine.deleteOneRecentItem(it.lastReadId)) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_recent_deleteitem_ok);
                reload();
            } else {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_recent_deleteitem_error);
            }
        }

        @Override
        public void onNoAction(Object o) {
            PopupDialogHelper.onDialogActionWithData(this, o);
        }

        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }
    };

    /**
     * A disabled bookshelf item is hidden rather than shown greyed; isOptionsMenuEnabledItem
     * disables it on every device type other than devAll0.
     */
    @Override
    public boolean isOptionsHideDisabledItem(int Id) {
        switch (Id) {
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onCreateDialogCustomize(final Dialog dialog, final StateAdapter state) {
        // lastOpenFile is also read later by isContextMenuEnabledItem to protect the open book's
        // entry from removal.
        adapter = new AdapterRecent(mainApp.appContext, mGrid, this, lastOpenFile, state);
        headerText.setText(R.string.command_recent);
        adapter.init(true);
    }

    @Override
    protected void endLoadingData() {
        super.endLoadingData();
        // In search mode the header shows the quoted search pattern followed by a slash, e.g.
        // pattern tolkien gives "tolkien"/, and the icon becomes a back arrow.
        if (adapter.getState().isSearch) {
            String fn = "\"" + mainApp.prefs.intopt.scanFileSearch1 + "\"/";
            headerText.setText(fn);
            headerIcon.setText(R.string.font_icon_arrow_back);
            btnSearch.setEnabled(true);
        } else {
            headerText.setText(R.string.command_recent);
            headerIcon.setText(R.string.font_icon_access_time);
        }
        btnSearch.setEnabled(true);
        setColorForView(btnSearch);

        // The counter label shows adapter.cntFile as plain decimal text.
        label.setText(Integer.toString(adapter.cntFile));
    }

    /**
     * Context menu ids, passed as menuId to isContextMenuEnabledItem and
     * onContextMenuItemSelected.
     */
    private static final int CONTEXT_MENU_READ                          = 0;
    private static final int CONTEXT_MENU_PROPERTIES                    = 1;
    private static final int CONTEXT_MENU_DELETE_HISTORY                = 2;
    private static final int CONTEXT_MENU_DELETE_FILE_AND_HISTORY       = 3;
    private static final int CONTEXT_MENU_FAVORITES                     = 4;

    @Override
    public boolean isContextMenuEnabledItem(Object itemObj, int menuId) {
        FileListItem it = (FileListItem)itemObj;

        ((AdapterRecent)getAdapter()).verifyFileExists(it);

        // Existence is checked again first, so Read reflects the file's current state. Read and
        // Properties exclude each other on openDialogsTap: when it is 0 only Properties is
        // enabled, otherwise only Read, and Read also needs the file to exist.
        switch (menuId) {
            case CONTEXT_MENU_READ:
                return it.fileExists && mainApp.prefs.options.openDialogsTap != 0;
            case CONTEXT_MENU_PROPERTIES:
                return mainApp.prefs.options.openDialogsTap == 0;
            case CONTEXT_MENU_DELETE_HISTORY:
                // While a book is open, entries whose path is a prefix of lastOpenFile are
                // protected, so neither delete choice applies to the open book's own entry.
                if (mainApp.book.bookInfo.opened && lastOpenFile.startsWith(it.fullPath)) return false;
                return true;
            case CONTEXT_MENU_DELETE_FILE_AND_HISTORY:
                if (mainApp.book.bookInfo.opened && lastOpenFile.startsWith(it.fullPath)) return false;
                // Deleting the file also needs the device layer to allow deleting this path.
                return mainApp.customDevice.canDeleteBook(it.fullPath);
            case CONTEXT_MENU_FAVORITES:
                return true;
        }

        return false;
    }

    /**
     * Options menu ids used by the enable, check, hide and select callbacks.
     */
    private static final int OPTIONS_MENU_REMOVE_DELETED = 0;
    private static final int OPTIONS_MENU_REMOVE_ALL = 1;
    private static final int OPTIONS_MENU_VIEW_METADATA = 2;
    private static final int OPTIONS_MENU_VIEW_TILE = 3;
    private static final int OPTIONS_MENU_VIEW_BOOKSHELF = 4;

    @Override
    public boolean isOptionsMenuEnabledItem(int menuId) {
        switch (menuId) {
            case OPTIONS_MENU_VIEW_TILE:
                // Tile view is offered only when metadata view is on. For example, with metadata
                // off the tile item is disabled, and isOptionsMenuCheckedItem also reports it
                // unchecked.
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0;
            default:
                return true;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onOptionsMenuItemSelected(int menuID, boolean val) {
        // The three view preferences are saved first so the relayout below runs only when the
        // chosen item changed one of them. The remove and clear items leave them untouched and
        // never trigger it here.
        boolean isMetadataOld = mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        boolean isTileOld = mainApp.prefs.getOpenDialogTile(getTypeDialog());
        boolean isViewOld = mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());

        switch (menuID) {
            case OPTIONS_MENU_REMOVE_DELETED:
                ArrayList<Long> arrMain = new ArrayList<>();
                // Each adapter item is checked for existence before the ids of missing files are
                // collected. If none are found, only a toast is shown and no confirmation opens.
                for (int i = 0; i < adapter.getCount(); i++) {
                    FileListItem it = (FileListItem) adapter.getItem(i);
                    ((AdapterRecent)getAdapter()).verifyFileExists(it);
                    if (!it.fileExists) arrMain.add(it.lastReadId);
                }
                if (arrMain.size() < 1) {
                    mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_empty);
                } else {
                    // The id list is passed as popup data and arrives as the argument of
                    // actionRemoveDeleted.onAction.
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_recent_confirm_remove_deleted, actionRemoveDeleted, arrMain);
                }
                break;
            case OPTIONS_MENU_REMOVE_ALL:
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_recent_confirm_clear_history, actionClearHistory, null);
                break;
            case OPTIONS_MENU_VIEW_METADATA:
                mainApp.prefs.setOpenDialogMetadata(getTypeDialog(), val);
                break;
            case OPTIONS_MENU_VIEW_TILE:
                mainApp.prefs.setOpenDialogTile(getTypeDialog(), val);
                break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                mainApp.prefs.setOpenDialogBookshelf(getTypeDialog(), val);
                break;
        }

        // Example: switching metadata from true to false differs from the saved value, so column
        // widths are recomputed before refresh. Setting a preference to its current value does
        // nothing.
        if (isMetadataOld != mainApp.prefs.getOpenDialogMetadata(getTypeDialog()) ||
                isTileOld != mainApp.prefs.getOpenDialogTile(getTypeDialog()) ||
                isViewOld != mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) {
            updateColumnWidth();
            refresh();
        }
    }

    @Override
    public boolean isOptionsMenuCheckedItem(int menuID) {
        switch (menuID) {
            case OPTIONS_MENU_VIEW_TILE:
                // Tile shows checked only when metadata is also on, matching the enable rule.
                if (mainApp.prefs.getOpenDialogMetadata(getTypeDialog())) return mainApp.prefs.getOpenDialogTile(getTypeDialog());
                else
                    return false;
            case OPTIONS_MENU_VIEW_METADATA:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                // On other device types bookshelf shows unchecked even when the stored preference
                // is true.
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) return mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
                else
                    return false;
        }

        return false;
    }

    @Override
    protected void showOptionsDialog() {
        // The options popup is kept in firstPopup, the same field used for confirmations and the
        // context menu.
        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions, R.layout.recentlist_settings, this);
    }

    @Override
    public void onContextMenuItemSelected(Object itemObj, int menuID) {
        FileListItem it = (FileListItem)itemObj;
        switch (menuID) {
            case CONTEXT_MENU_READ:
                // Read opens the file directly through the adapter, with no confirmation.
                adapter.openFileReal(it.fullPath);
                break;
            case CONTEXT_MENU_PROPERTIES:
                openProperties(it, it.fullPath);
                break;
            case CONTEXT_MENU_DELETE_HISTORY:
                // Both delete choices pass the item itself as popup data, and the matching action
                // casts it back to FileListItem.
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_recent_confirm_remove_one, actionRemoveFileFromHistory, it);
                break;
            case CONTEXT_MENU_DELETE_FILE_AND_HISTORY:
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_recent_confirm_delete_one_and_remove, actionDeleteFileAndHistory, it);
                break;
            case CONTEXT_MENU_FAVORITES:
                openFavor(it, true);
                break;
        }
    }

    @Override
    protected void showContextMenu(View v) {
        // The item shown in the menu is the one at index contextGridMenuItem in the adapter.
        firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, R.layout.recentlist_contextmenu, this, (FileListItem) adapter.getItem(contextGridMenuItem));
    }

    @Override
    public void openFavor(FileListItem it, boolean first) {
        // The returned window goes to firstPopup when first is true and to secondPopup otherwise;
        // the context menu path passes true.
        MyPopupWindow pt = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this, it.fullPath, true, first);
        if (first) firstPopup = pt;
        else secondPopup = pt;
    }

    @Override
    public void doFavorChangeAction() {
        // The adapter's favorites map is rebuilt before refresh, so the redraw uses the changed
        // favorites.
        adapter.updateFavorMap();
        refresh();
    }

    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        // getTypeDialog also keys every view preference read and written in this class.
        return TBaseDialog.TYPE_DIALOG.recent;
    }

    @Override
    public String getTagDialog() {
        return "recentopen";
    }
}
