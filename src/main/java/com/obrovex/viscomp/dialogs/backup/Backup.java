/*
 * Backup dialog built on BackupBase that hides the source text and spinner and offers only the
 * backup type. fillList loads the type names on a worker thread, then posts endRealLoad to the UI
 * handler unless the thread was interrupted. Pressing OK hands the chosen type to a WorkBackupZip
 * running on a separate thread.
 */
package com.obrovex.viscomp.dialogs.backup;

import android.app.Dialog;
import android.view.View;

import com.obrovex.mainApp;
import com.obrovex.utils.WorkBackupZip;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class Backup extends BackupBase {

    @Override
    protected void onCreateDialogCustomize(Dialog dialog, StateBackup state) {
        super.onCreateDialogCustomize(dialog, state);

        dstText.setText(R.string.setting_backup_type);
        spinner1.setVisibility(View.GONE);
        srcText.setVisibility(View.GONE);
    }

    @Override
    protected void setTitle() {
        headerIcon.setText(R.string.font_icon_save);
        headerText.setText(R.string.setting_backup);
    }

    @Override
    protected void fillList() {
        // Only list2 is filled, and list1 is cleared; an interrupted thread logs the interruption
        // and skips the post, so endRealLoad does not run.
        Runnable runx = new Runnable() {
            public void run() {
                state.list1 = null;
                state.list2 = mainApp.resources.getStringArray(R.array.settings_backup_type_arr);

                if (!Thread.currentThread().isInterrupted()) {
                    Runnable myRunnable = () -> {
                        Backup.this.log("handler start");

                        Backup.this.endRealLoad();

                        Backup.this.log("handler end");
                    };

                    Backup.this.log("thread end 1");

                    uiHandlerEnd.post(myRunnable);
                } else {
                    Backup.this.log("thread interruped", true);
                }
            }
        };

        workThread1 = new Thread(runx);
        workThread1.start();
    }

    @Override
    protected void verifyOk() {
        // OK is enabled with no check of the current selections.
        btnOk.setEnabled(true);
        setColorForViewGroup(panelConfirm);
    }

    @Override
    protected void runOk(String selected1, String selected2, int index1, final int index2) {
        // The backup runs on its own thread, so runOk returns at once. selected1, selected2 and
        // index1 are not used.
        Thread runx = new Thread(new Runnable() {
            public void run() {
                WorkBackupZip backup = new WorkBackupZip();

                // index2 maps to the two flags as follows: 0 gives (false,false), 1 gives
                // (true,false), 2 gives (false,true), 3 gives (true,true).
                backup.backup(index2 == 1 || index2 == 3, index2 >= 2);
            }
        });

        runx.start();
    }

    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.backup;
    }

    public String getTagDialog() {
        return "backup";
    }
}
