/*
 * Drives the favourites variant of the open-file dialog: an AdapterFavor lists favourite books, a
 * spinner in the header selects which favourites view is shown, and this class supplies the
 * options menu, per-item context menu and confirmed delete actions. Before each context-menu
 * decision and action, file existence is re-checked through AdapterFavor.verifyFileExists, so
 * choices follow the file's current state rather than the state at load time. Popups opened here
 * are kept in firstPopup or secondPopup, and their results return through the IPopup interfaces
 * and the IPopupDialogAction fields, which reload the list after changing it.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.ViewCompat;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.bookmarks.ListArrayAdapter;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.dialogs.popups.PopupDialogHelper;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitOpenFavor extends UnitOpenBase implements IPopupContextMenu, IPopupOptionsMenu, IPopupFavorChange {

     @Override
    public String getTagDialog() {
        return "favor";
    }

    @Override
    protected void showOptionsDialog() {
        // There is no per-book mode here, so the options button always opens the favor_settings
        // menu.
        firstPopup = PopupDialogCollection.optionsMenu(this.getThisDialog(), btnOptions,
                                                       R.layout.favor_settings, this);
    }

    /**
     * Only the bookshelf entry is marked to hide when disabled, and it is disabled on every device
     * type other than devAll0.
     */
    @Override
    public boolean isOptionsHideDisabledItem(int position) {
        return position == OPTIONS_MENU_VIEW_BOOKSHELF;
    }

    @Override
    public boolean isOptionsMenuEnabledItem(int position) {
        // Tile is enabled only while metadata view is on; removal of deleted entries and reverse
        // sort are always enabled.
        if (position == OPTIONS_MENU_VIEW_TILE) {
            return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        }
        if (position == OPTIONS_MENU_VIEW_BOOKSHELF) {
            return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0;
        }
        return true;
    }

    /**
     * Positions of the entries in favor_settings as reported by the menu; here metadata is 1
     * because removal of deleted entries comes first, unlike the bookmark dialog.
     */
    private static final int OPTIONS_MENU_REMOVE_DELETED    = 0;
    private static final int OPTIONS_MENU_VIEW_METADATA     = 1;
    private static final int OPTIONS_MENU_VIEW_TILE         = 2;
    private static final int OPTIONS_MENU_VIEW_BOOKSHELF    = 3;
    private static final int OPTIONS_MENU_SORT_REVERSE      = 4;

    @Override
    public boolean isOptionsMenuCheckedItem(int position) {
        switch (position){
            case OPTIONS_MENU_SORT_REVERSE:
                return mainApp.prefs.intopt.sortFavorReverse;
            case OPTIONS_MENU_VIEW_METADATA:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
            // Tile reads as checked only when metadata is also on, so metadata false with tile
            // true shows unchecked.
            case OPTIONS_MENU_VIEW_TILE:
                return mainApp.prefs.getOpenDialogMetadata(getTypeDialog())
                        && mainApp.prefs.getOpenDialogTile(getTypeDialog());
            // The bookshelf check also requires devAll0, so a stored true value shows unchecked on
            // other devices.
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0
                        && mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());
        }
        return false;
    }

    @Override
    public void onOptionsMenuItemSelected(int position, boolean isChecked) {
        // Only these three layout preferences are compared after the switch, so reverse sort and
        // removal of deleted entries never trigger the column relayout themselves.
        boolean isMeta=mainApp.prefs.getOpenDialogMetadata(getTypeDialog());
        boolean isTile=mainApp.prefs.getOpenDialogTile(getTypeDialog());
        boolean isShelf=mainApp.prefs.getOpenDialogBookShelf(getTypeDialog());

        switch (position) {
            case OPTIONS_MENU_REMOVE_DELETED:
                // Collects the fileId of each listed item whose file is gone, re-checking
                // existence first; for example, three items with only the second missing yield a
                // one-element list. With none found a toast reports it, otherwise the list goes to
                // actionRemoveDeleted through the yes/no popup.
                ArrayList<Long> list = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    FileListItem item = ((FileListItem) adapter.getItem(i));
                    ((AdapterFavor) getAdapter()).verifyFileExists(item);
                    if (!item.fileExists)
                        list.add(item.fileId);
                }

                if (list.size() < 1)
                    mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_empty);
                else {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                            true, true,  R.string.dialog_recent_confirm_remove_deleted,
                            actionRemoveDeleted, list);
                }
            break;
            case OPTIONS_MENU_SORT_REVERSE:
                // The reverse flag changes the list order, so the whole list is reloaded rather
                // than just refreshed.
                mainApp.prefs.intopt.sortFavorReverse = isChecked;
                reload();
            break;
            case OPTIONS_MENU_VIEW_METADATA:
                mainApp.prefs.setOpenDialogMetadata(getTypeDialog(), isChecked);
            break;
            case OPTIONS_MENU_VIEW_TILE:
                mainApp.prefs.setOpenDialogTile(getTypeDialog(), isChecked);
            break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                mainApp.prefs.setOpenDialogBookshelf(getTypeDialog(), isChecked);
                break;
            }
        if (isMeta != mainApp.prefs.getOpenDialogMetadata(getTypeDialog()) ||
            isTile != mainApp.prefs.getOpenDialogTile(getTypeDialog()) ||
            isShelf != mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) {
            updateColumnWidth();
            refresh();
        }
    }

    private static final int CONTEXT_MENU_READ                = 0;
    private static final int CONTEXT_MENU_PROPERTIES          = 1;
    private static final int CONTEXT_MENU_DELETE_FILE         = 2;
    private static final int CONTEXT_MENU_FAVORITES           = 3;

    @Override
    public boolean isContextMenuEnabledItem(Object data, int position) {
        // Existence is refreshed before items are enabled, so a file removed after loading
        // disables Read.
        FileListItem item = (FileListItem) data;
        ((AdapterFavor) getAdapter()).verifyFileExists(item);

        switch (position){
            case CONTEXT_MENU_READ:
                // Read and Properties are mutually exclusive on openDialogsTap: 0 offers only
                // Properties, any other value only Read, and Read also needs the file.
                return item.fileExists && (mainApp.prefs.options.openDialogsTap != 0);
            case CONTEXT_MENU_PROPERTIES:
                return mainApp.prefs.options.openDialogsTap == 0;
            case CONTEXT_MENU_DELETE_FILE:
                // Delete is disabled when lastOpenFile is null, and for any item whose path is a
                // prefix of lastOpenFile, which covers the open book.
                return lastOpenFile != null && !lastOpenFile.startsWith(item.fullPath);
            case CONTEXT_MENU_FAVORITES:
                return true;
        }
        return false;
    }

    @Override
    public void onContextMenuItemSelected(Object data, int position) {
        FileListItem item = (FileListItem) data;
        ((AdapterFavor) getAdapter()).verifyFileExists(item);

        switch (position){
            case CONTEXT_MENU_READ:
                adapter.openFileReal(item.fullPath);
                break;
            case CONTEXT_MENU_PROPERTIES:
                openProperties(item, item.fullPath);
                break;
            case CONTEXT_MENU_DELETE_FILE:
            // Both branches ask for confirmation and use the same action; only the wording
            // differs, deleting the file when it exists and may be deleted, otherwise just
            // removing the entry from the list.
            if ((item.fileExists) &&
                mainApp.customDevice.canDeleteBook(item.fullPath, false)) {
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                        true, true, R.string.dialog_fileopen_confirm_delete_file,
                        actionDeleteFile, item);
            } else {
                firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid,
                        true, true, R.string.dialog_recent_confirm_remove_one,
                        actionDeleteFile, item);
            }
        break;
            case CONTEXT_MENU_FAVORITES:
                openFavor(item, true);
                break;
        }
    }

    @Override
    protected void showContextMenu(View anchorView) {
        // The context menu is offered in every state; the item at contextGridMenuItem comes back
        // as data in the callbacks above.
        FileListItem item = (FileListItem) adapter.getItem(contextGridMenuItem);
        firstPopup = PopupDialogCollection.contextMenuForGrid(this.getThisDialog(), mGrid,
                               anchorView, R.layout.favor_contextmenu, this, item);
    }

    @Override
    public void openFavor(FileListItem item, boolean isFirst) {
        // isFirst picks the slot that keeps the favourites editor: firstPopup when true, as from
        // the context menu, secondPopup otherwise.
        MyPopupWindow popup = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this, item.fullPath, true, isFirst);
        if (isFirst) {
            firstPopup = popup;
        } else {
            secondPopup = popup;
        }
    }

    @Override
    public void doFavorChangeAction() {
        // Favourites are this list's content, so a change reloads the list instead of only
        // refreshing the grid.
        reload();
    }

    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.favor;
    }

    @Override
    protected void endLoadingData() {
        super.endLoadingData();
        // In search mode the header shows the quoted search text and a slash with a back arrow;
        // otherwise only the icon changes, since headerText is hidden in favour of the spinner.
        // Search is enabled in both cases.
        if (adapter.getState().isSearch) {
            String str = "\"" + mainApp.prefs.intopt.scanFileSearch1 + "\"/";
            headerText.setText(str);
            headerIcon.setText(R.string.font_icon_arrow_back);
            btnSearch.setEnabled(true);
        } else
            headerIcon.setText(R.string.font_icon_loyalty);
        btnSearch.setEnabled(true);
        setColorForView(btnSearch);
        label.setText(Integer.toString(adapter.cntFile));
    }

    /**
     * Spinner adapter holding the favourites view types from getFavorArray(true).
     */
    private ListArrayAdapter typeAdapter = null;

    /**
     * Selecting a spinner entry stores its position as favorViewType and reloads, so the spinner
     * position is the stored view type; an empty selection changes nothing.
     */
    private final AdapterView.OnItemSelectedListener reloadListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mainApp.prefs.intopt.favorViewType = position;
            reload();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, StateAdapter state) {
        // The header text is replaced by the type spinner, coloured with menuTextColor and given
        // the rounded popup background.
        headerText.setVisibility(View.INVISIBLE);
        typeSpinner.setVisibility(View.VISIBLE);

        typeAdapter = new ListArrayAdapter(getContext(), R.layout.spinner_item, mainApp.prefs.getFavorArray(true), menuTextColor);
        if (spinnerTouch1 != null) typeSpinner.setOnTouchListener(spinnerTouch1);

        typeAdapter.setDropDownViewResource(R.layout.spinner_item);
        APIWrap.setPopupBackgroundDrawableForSpinner(typeSpinner, mainApp.prefs.getRadiusDrawable(false));
        ViewCompat.setBackgroundTintList(typeSpinner, ColorStateList.valueOf(menuTextColor));

        // AdapterFavor is created before the spinner listener is attached, so a reload triggered
        // by a selection already has an adapter; the final setSelection restores the stored view
        // type.
        adapter = new AdapterFavor(mainApp.appContext, mGrid, this, lastOpenFile, state);
        headerText.setText(R.string.tooltip_menu_openbookmarkview);

        typeAdapter.notifyDataSetChanged();

        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(reloadListener);
        typeSpinner.setSelection(mainApp.prefs.intopt.favorViewType);
    }

    /**
     * Returns the engine's result for removing the favourites record with this fileId.
     */
    private boolean removeFromList(long fileId) {
        return mainApp.baseEngine.deleteOneFileBookmark(false,fileId);
    }

    /**
     * Runs on Yes: removes the list record first, then deletes the file only if it exists and may
     * be deleted; a successful delete, or the case with no deletable file, also clears the
     * favourites values stored for the path and sets ss true. Reload happens only when ss ends
     * true, so a failed file delete after a failed record removal leaves the list as it was.
     */
    protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            FileListItem item = (FileListItem)data;
            ((AdapterFavor) getAdapter()).verifyFileExists(item);

            boolean ss = removeFromList(item.fileId);

            if ((item.fileExists) &&
                mainApp.customDevice.canDeleteBook(item.fullPath, false)) {
                if (mainApp.customDevice.deleteFile(item.fullPath)) {
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                    mainApp.baseEngine.setFavoritesValuesByPath(item.fullPath, 0, null, null, null);
                    ss = true;
                } else
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
            } else {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
                mainApp.baseEngine.setFavoritesValuesByPath(item.fullPath, 0, null, null, null);
                ss = true;
            }

            if (ss) {
                reload();
            }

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
     * Receives the fileId list built by the remove-deleted option, removes all of them in one
     * engine call, reports the result in a toast and reloads either way.
     */
    protected IPopupDialogAction actionRemoveDeleted = new IPopupDialogAction() {
        @Override
        public void onAction(Object data) {
            ArrayList<Long> list = (ArrayList<Long>) data;
            if (mainApp.baseEngine.deleteManyFileBookmark(list)) {
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_ok);
            } else
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_recent_remove_deleted_error);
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
