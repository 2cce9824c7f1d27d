/*
 * Drives the bookmarks variant of the open-file dialog: an AdapterBookmark lists books that have
 * bookmarks, and this class supplies its options menu, per-item context menu, favourites editing,
 * header text and confirmed delete actions. Menus open as popups kept in firstPopup or
 * secondPopup, and the user's choices come back through the IPopup interfaces implemented here and
 * the IPopupDialogAction fields. Choosing the bookmark view of one book switches the shared
 * adapter state into its isArchive mode, reusing lastFilePath, selectFilePath and archiveSize to
 * describe that book. showOptionsDialog, showContextMenu and endLoadingData all branch on that
 * flag, so the same buttons behave differently in the per-book view.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.view.View;

import com.obrovex.mainApp;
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
import com.obrovex.viscomp.dialogs.popups.PopupDialogHelper;
import com.vallezo.neverland.alreaderpro.R;

public class UnitOpenBookmark extends UnitOpenBase implements IPopupContextMenu, IPopupOptionsMenu, IPopupFavorChange {

    @Override
    public String getTagDialog() {
        return "bookbookmark";
    }

    @Override
    protected void showOptionsDialog() {
        // In the per-book bookmark view the options button acts as a read button: it opens the
        // book held in lastFilePath, but only when archiveSize is nonzero, which the
        // view-bookmarks context action sets to 1 when the file exists and 0 otherwise.
        if (adapter.getState().isArchive) {
            if (adapter.getState().archiveSize != 0) {
                adapter.openFileReal(adapter.getState().lastFilePath);
            }
        } else {
            firstPopup = PopupDialogCollection.optionsMenu(this.getThisDialog(), btnOptions,
                                                           R.layout.bookbookmarks_settings, this);
        }
    }

    /**
     * Only the bookshelf entry is marked to hide when disabled; isOptionsMenuEnabledItem disables
     * it on every device type other than devAll0.
     */
    @Override
    public boolean isOptionsHideDisabledItem(int position) {
        return position == OPTIONS_MENU_VIEW_BOOKSHELF;
    }

    @Override
    public boolean isOptionsMenuEnabledItem(int position) {
        // Tile view can be toggled only while metadata display is on; the bookshelf entry needs
        // the devAll0 device type, and every other position, including bookmark sync, is always
        // enabled.
        if (position == OPTIONS_MENU_VIEW_TILE) {
            return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        }
        return (position != OPTIONS_MENU_VIEW_BOOKSHELF) ||
               (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0);
    }

    /**
     * Positions of the entries in the bookbookmarks_settings menu, compared with the position the
     * menu reports to the callbacks.
     */
    private static final int OPTIONS_MENU_VIEW_METADATA     = 0;
    private static final int OPTIONS_MENU_VIEW_TILE         = 1;
    private static final int OPTIONS_MENU_VIEW_BOOKSHELF    = 2;
    private static final int OPTIONS_MENU_VIEW_BMKSYNC      = 3;

    @Override
    public boolean isOptionsMenuCheckedItem(int position) {
        switch (position){
            case OPTIONS_MENU_VIEW_METADATA:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            // Tile shows as checked only when metadata is also on, so with metadata false and tile
            // true the item reads unchecked although the tile preference stays stored.
            case OPTIONS_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog())
                        && mainApp.prefs.getOpenDialogTile(getTypeDialog());
            // The bookshelf check also requires devAll0, so on other devices a stored true value
            // still shows unchecked.
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 &&
                        mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
        }
        // Bookmark sync is a plain action and is never checked, like any unknown position.
        return false;
    }

    @Override
    public void onOptionsMenuItemSelected(int position, boolean isChecked) {
        // The three layout preferences are snapshotted before the choice is applied so that the
        // comparison after the switch relayouts only when one of them really changed; bookmark
        // sync changes none of them and so triggers no refresh.
        boolean isMeta=mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        boolean isTile=mainApp.prefs.getOpenDialogTile(getTypeDialog());
        boolean isShelf=mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());

        switch (position){
            case OPTIONS_MENU_VIEW_METADATA:
                mainApp.prefs.setOpenDialogMetadata(getTypeDialog(), isChecked);
            break;
            case OPTIONS_MENU_VIEW_TILE:
                mainApp.prefs.setOpenDialogTile(getTypeDialog(), isChecked);
            break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                mainApp.prefs.setOpenDialogBookshelf(getTypeDialog(), isChecked);
                break;
            case OPTIONS_MENU_VIEW_BMKSYNC:
                // The dialog is closed before the sync command is issued.
                close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_bookmarksync);
            break;
        }

        if (isMeta != mainApp.prefs.getOpenDialogMetadata(getTypeDialog()) ||
            isTile != mainApp.prefs.getOpenDialogTile(getTypeDialog()) ||
            isShelf != mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) {
            // Column width is recomputed before the refresh so the redrawn grid uses widths for
            // the new view mode.
            updateColumnWidth();
            refresh();
        }
    }

    /**
     * Positions in the bookbookmark_contextmenu layout, as passed to the two context-menu
     * callbacks below.
     */
    private static final int CONTEXT_MENU_READ                  = 0;
    private static final int CONTEXT_MENU_PROPERTIES            = 1;
    private static final int CONTEXT_MENU_DELETE_BOOKMARKS      = 2;
    private static final int CONTEXT_MENU_DELETE_FILE_AND_BOOKMARKS = 3;
    private static final int CONTEXT_MENU_FAVORITES             = 4;
    private static final int CONTEXT_MENU_VIEWBMOOKMARK         = 5;
    private static final int CONTEXT_SHARE                      = 7;

    @Override
    public boolean isContextMenuEnabledItem(Object data, int position) {
        FileListItem item = (FileListItem) data;
        switch (position){
            case CONTEXT_MENU_READ:
                // Read and Properties are mutually exclusive on openDialogsTap: when it is 0 only
                // Properties is offered, otherwise only Read, and Read also needs the book file to
                // exist.
                return item.fileExists && (mainApp.prefs.options.openDialogsTap != 0);
            case CONTEXT_MENU_PROPERTIES:
                return mainApp.prefs.options.openDialogsTap == 0;
            case CONTEXT_MENU_DELETE_BOOKMARKS:
                return true;
            case CONTEXT_MENU_FAVORITES:
            case CONTEXT_MENU_VIEWBMOOKMARK:
                return true;
            case CONTEXT_SHARE:
                // A book inside an archive is no file of its own to send.
                return item.fileExists && item.fullPath.indexOf(1) == -1;
            case CONTEXT_MENU_DELETE_FILE_AND_BOOKMARKS:
                // the currently opened book cannot be deleted
                if ((mainApp.book.bookInfo.opened) && (lastOpenFile.startsWith(item.fullPath))) {
                    return false;
                }
                // Otherwise the file must exist and the device must allow deleting that path.
                return item.fileExists && mainApp.customDevice.canDeleteBook(item.fullPath);
        }
        return false;
    }

    @Override
    public void onContextMenuItemSelected(Object data, int position) {
        FileListItem item = (FileListItem) data;
        switch (position){
            case CONTEXT_MENU_READ:
                adapter.openFileReal(item.fullPath);
                break;
            case CONTEXT_MENU_PROPERTIES:
                firstPopup = PopupBookInfo.show(this, mGrid, item.fullPath, item);
                break;
            case CONTEXT_MENU_DELETE_BOOKMARKS:
                // Both deletions go through a yes/no popup; the chosen item is passed along and
                // returns as the data argument of the matching action's onAction.
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true, R.string.dialog_openbmkview_confirm_remove_all,
                                                                actionDeleteBookmarksFromBook, item);
                break;
            case CONTEXT_MENU_DELETE_FILE_AND_BOOKMARKS:
                     firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true, R.string.dialog_openbmkview_confirm_delete_and_remove,
                                                        actionDeleteFileAndBookmarks, item);
                break;
            case CONTEXT_MENU_FAVORITES:
                openFavor(item, true);
                break;
            case CONTEXT_MENU_VIEWBMOOKMARK:
                // Switches the shared adapter state into the per-book bookmark view: lastFilePath
                // holds the book path, selectFilePath its lang value, archiveSize is 1 or 0
                // depending on whether the file exists, and getLastVisible1 receives
                // contextGridMenuItem; init(true) then reloads the adapter with this state.
                adapter.getState().isArchive = true;
                adapter.getState().lastFilePath = item.fullPath;
                adapter.getState().selectFilePath = item.lang;
                adapter.getState().archiveSize = item.fileExists ? 1 : 0;
                adapter.getState().getLastVisible1 = contextGridMenuItem;
                adapter.init(true);
                break;
            case CONTEXT_SHARE:
                // The dialog closes before the file is handed to an external share target, with
                // the MIME type taken from the path's extension.
                close();
                mainApp.customDevice.openExternal(item.fullPath, TCustomDevice.SHARE_OBJECT.filesend,
                        mainApp.book.getMimeFromExtension(item.fullPath));
                break;
        }
    }

    @Override
    protected void showContextMenu(View anchorView) {
        // No context menu is offered inside the per-book bookmark view; in the list view the item
        // at contextGridMenuItem is passed to the popup and comes back as data in the callbacks
        // above.
        if (!adapter.getState().isArchive) {
            FileListItem item = (FileListItem) adapter.getItem(contextGridMenuItem);
            firstPopup = PopupDialogCollection.contextMenuForGrid(this.getThisDialog(), mGrid,
                                                 anchorView, R.layout.bookbookmark_contextmenu, this, item);
        }
    }

    @Override
    public void openFavor(FileListItem item, boolean isFirst) {
        // isFirst picks the slot that keeps the favourites editor: firstPopup when true, as from
        // the context menu above, secondPopup otherwise.
        MyPopupWindow popup = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this, item.fullPath, true, isFirst);
        if (isFirst) {
            firstPopup = popup;
        } else {
            secondPopup = popup;
        }
    }

    @Override
    public void doFavorChangeAction() {
        // The favourites map is re-read and the grid refreshed; the list itself is not reloaded.
        adapter.updateFavorMap();
        refresh();
    }

    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.bookbookmark;
    }

    @Override
    protected void endLoadingData() {
        super.endLoadingData();
        // In search mode the header shows the search text in quotes followed by a slash, so a
        // search for war shows "war"/, with a back arrow; search stays enabled except in the
        // per-book view.
        if (adapter.getState().isSearch) {
            String str = "\"" + mainApp.prefs.intopt.scanFileSearch1 + "\"/";
            headerText.setText(str);
            headerIcon.setText(R.string.font_icon_arrow_back);
            btnSearch.setEnabled(!adapter.getState().isArchive);
        } else {
            if (adapter.getState().isArchive) {
                String str = null;

                // The header shows the text after the last slash of the book path, so /books/a.fb2
                // gives a.fb2; with no slash or a trailing slash, str stays null.
                int pos = adapter.getState().lastFilePath.lastIndexOf('/');
                if (pos > -1 && pos < adapter.getState().lastFilePath.length() - 1)
                    str = adapter.getState().lastFilePath.substring(pos + 1);

                headerText.setText(str);
                headerIcon.setText(R.string.font_icon_arrow_back);
                btnSearch.setEnabled(false);
            } else {
                headerText.setText(R.string.tooltip_menu_openbookmarkview);
                headerIcon.setText(R.string.font_icon_forum);
                btnSearch.setEnabled(true);
            }
        }
        setColorForView(btnSearch);

        // In the per-book view the options button shows the read icon and is enabled only when
        // archiveSize is nonzero, the same condition showOptionsDialog checks before opening the
        // book.
        if (adapter.getState().isArchive) {
            btnOptions.setText(R.string.font_icon_import_contacts);
            btnOptions.setEnabled(adapter.getState().archiveSize != 0);
        } else {
            btnOptions.setText(R.string.font_icon_more_vert);
            btnOptions.setEnabled(true);
        }
        setColorForView(btnOptions);
        label.setText(Integer.toString(adapter.cntFile));
    }

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, StateAdapter state) {
        // The adapter gets lastOpenFile and the state passed in, and init(true) starts loading;
        // endLoadingData sets the header again for the current mode once loading ends.
        adapter = new AdapterBookmark(mainApp.appContext, mGrid, this, lastOpenFile, state);
        headerText.setText(R.string.tooltip_menu_openbookmarkview);
        adapter.init(true);
    }

    protected void viewBookmarkRO(FileListItem item){
        // Shows the viewBookmark popup built from the item's title and keeps it in firstPopup.
        firstPopup = PopupDialogCollection.viewBookmark(this, mGrid, item.title);
    }

    /**
     * Runs on Yes in the confirmation popup: removes every bookmark of the book, keyed by fullPath
     * and the item's lang value, and reloads only when the engine reports success; dismissal and
     * No are both passed to PopupDialogHelper.
     */
    protected IPopupDialogAction actionDeleteBookmarksFromBook = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            FileListItem item = (FileListItem)data;

            if (mainApp.baseEngine.deleteAllBookmarksItem1(item.fullPath, item.lang)) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_openbmkview_delete_ok);
                reload();
            } else
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_openbmkview_delete_error);
        }

        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onNoAction(Object data) {
            PopupDialogHelper.onDialogActionWithData(this, data);
        }
    };


    /**
     * Runs on Yes: removes the bookmarks with the full path, then deletes the file named by the
     * part of fullPath before the separator, so a path with an inner part deletes only the outer
     * file.
     */
    protected IPopupDialogAction actionDeleteFileAndBookmarks = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            FileListItem item = (FileListItem)data;
            // file path is the part before the first character with code 1
            String fileName1 = item.fullPath;
                int pos = fileName1.indexOf(1);
                if (pos != -1) fileName1 = fileName1.substring(0, pos);

            String arh = item.lang;
            boolean sss = mainApp.baseEngine.deleteAllBookmarksItem1(item.fullPath, arh);

            // A missing file counts as success, so then only the bookmark result picks the toast;
            // for example, an absent file with bookmarks removed gives sss and ss1 both true and
            // the delete_ok toast.
            boolean ss1 = true;
            if (item.fileExists) ss1 = mainApp.customDevice.deleteFile(fileName1);

            if (sss && ss1) {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_openbmkview_delete_ok);
            } else
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_openbmkview_delete_error);

            // The list is reloaded whether or not either step succeeded.
            reload();
        }

        @Override
        public void onDismiss() {
            PopupDialogHelper.onDialogAction(this);
        }

        @Override
        public void onNoAction(Object data) {
            PopupDialogHelper.onDialogActionWithData(this, data);
        }
    };

}
