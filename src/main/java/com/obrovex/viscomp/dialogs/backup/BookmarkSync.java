/*
 * Bookmark-sync dialog that hides the first list and offers only a sync mode. The worker thread
 * loads the mode names and preselects the current preference, and OK starts syncBookmarks in a new
 * thread with the chosen mode.
 */
package com.obrovex.viscomp.dialogs.backup;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

import com.obrovex.mainApp;
import com.obrovex.utils.WorkBackupZip;
import com.vallezo.neverland.alreaderpro.R;

public class BookmarkSync extends BackupBase {

    @Override
    protected void fillList() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                state.list1 = null;
                state.list2 = mainApp.resources.getStringArray(R.array.settings_common_syncstorage_str21);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    state.index2 = (mainApp.prefs.intopt.syncBookmark == 0) ? 0 : mainApp.prefs.intopt.syncBookmark - 1;
                else
                    state.index2 = 1;

                // Only an uninterrupted worker hands results to the main thread.
                if (!Thread.currentThread().isInterrupted()) {
                    Runnable r2 = () -> {
                        log("handler start");
                        endRealLoad();
                        log("handler end");
                    };

                    log("thread end 1");
                    uiHandlerEnd.post(r2);
                } else {
                    log("thread interruped", true);
                }
            }
        };

        workThread1 = new Thread(r);
        workThread1.start();
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.bookmarksync;
    }

    @Override
    protected void onCreateDialogCustomize(Dialog d, StateBackup state) {
        super.onCreateDialogCustomize(d, state);

        spinner1.setVisibility(View.GONE);

        srcText.setVisibility(View.GONE);
        dstText.setText(R.string.setting_restore_type);
    }

    @Override
    protected void runOk(String selected1, String selected2, int index1, int index2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WorkBackupZip bu = new WorkBackupZip();
                // Reads state.index2 directly, so the mode is index plus one, for example index 1
                // gives mode 2.
                bu.syncBookmarks(state.index2 + 1);
            }
        }).start();
    }

    @Override
    protected void setTitle() {
        headerIcon.setText(R.string.font_icon_loop);
        headerText.setText(R.string.command_bookmark_sync);
        dstText.setText(R.string.setting_common_syncbookmark_mode);
    }

    @Override
    protected void verifyOk() {
        // The first mode entry, index 0, keeps OK disabled; any other entry enables it.
        btnOk.setEnabled((state.index2 != 0));
        setColorForViewGroup(panelConfirm);
    }

    @Override
    public String getTagDialog() {
        return "bookmarksync";
    }
}
