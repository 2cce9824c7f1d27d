/*
 * Restore dialog: the worker thread lists backup files in the first spinner and restore types in
 * the second. If no file list comes back, data2List closes the dialog with a toast, and OK runs
 * WorkBackupZip.restore on a new thread with two flags derived from the type index.
 */
package com.obrovex.viscomp.dialogs.backup;

import android.app.Dialog;

import com.obrovex.mainApp;
import com.obrovex.utils.WorkBackupZip;
import com.vallezo.neverland.alreaderpro.R;

public class Restore extends BackupBase {

    @Override
    protected void fillList() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                state.list1 = mainApp.customDevice.getBackupFilesList();
                state.list2 = mainApp.resources.getStringArray(R.array.settings_backup_type_arr);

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
        return TYPE_DIALOG.restore1;
    }

    @Override
    protected void onCreateDialogCustomize(Dialog d, StateBackup state) {
        super.onCreateDialogCustomize(d, state);

        srcText.setText(R.string.setting_restore_file);
        dstText.setText(R.string.setting_restore_type);
    }

    @Override
    protected void runOk(String selected1, String selected2, int index1, int index2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WorkBackupZip bu = new WorkBackupZip();
                // Type index 0 gives false,false; 1 gives true,false; 2 gives false,true; 3 gives
                // true,true.
                bu.restore(selected1, (index2 == 1 || index2 == 3), (index2 >= 2));
            }
        }).start();
    }

    @Override
    protected void setTitle() {
        headerIcon.setText(R.string.font_icon_restore);
        headerText.setText(R.string.setting_restore);
    }


    @Override
    protected void verifyOk() {
        // OK needs at least one backup file; an empty array still reaches this check and keeps OK
        // disabled.
        btnOk.setEnabled((state.list1 != null && state.list1.length > 0));
        setColorForViewGroup(panelConfirm);
    }

    @Override
    public String getTagDialog() {
        return "restore";
    }
}
