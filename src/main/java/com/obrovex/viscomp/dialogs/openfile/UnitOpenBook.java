/*
 * Book-opening variant of the shared open-file dialog: it hides the search and options buttons,
 * leaves the options dialog, context menu and favourites actions empty, and fills the grid through
 * an AdapterBook under a folder-open header.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.view.View;

import com.obrovex.mainApp;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class UnitOpenBook extends UnitOpenBase {
    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.bookopen;
    }

    @Override
    protected void levelRoot() {
        close();
    }

    @Override
    protected void showOptionsDialog() {
    }

    @Override
    protected void showContextMenu(View view) {
    }

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, StateAdapter state) {
        btnSearch.setVisibility(View.INVISIBLE);
        btnOptions.setVisibility(View.INVISIBLE);

        adapter = new AdapterBook(mainApp.appContext, mGrid, UnitOpenBook.this, lastOpenFile, state);
        headerIcon.setText(R.string.font_icon_folder_open);
        headerText.setText(R.string.command_open_book);

        adapter.init(true);
    }

    @Override
    public void openFavor(FileListItem item, boolean b) {

    }

    @Override
    public String getTagDialog() {
        return "bookopen";
    }
}
