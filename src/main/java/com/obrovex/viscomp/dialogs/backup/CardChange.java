/*
 * Dialog for moving stored card paths: the first list holds previous card paths and the second the
 * current card names, both loaded on a worker thread. OK is enabled only when the two chosen
 * strings differ, and the chosen old and new paths are passed to WorkBackupZip.changeCard on a
 * background thread.
 */
package com.obrovex.viscomp.dialogs.backup;

import android.app.Dialog;

import com.obrovex.mainApp;
import com.obrovex.utils.WorkBackupZip;
import com.vallezo.neverland.alreaderpro.R;

public class CardChange extends BackupBase {

    @Override
    protected void fillList() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String[] oldPaths = mainApp.baseEngine.getBeforeCardPaths1();
                // Converts the device's card name collection to an array so both lists share the
                // String[] form StateBackup stores.
                String[] cardNames = mainApp.customDevice.getAllCardNames().toArray(new String[0]);

                state.list1 = oldPaths;
                state.list2 = cardNames;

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
        return TYPE_DIALOG.cardchange;
    }

    @Override
    protected void onCreateDialogCustomize(Dialog d, StateBackup state) {
        super.onCreateDialogCustomize(d, state);

        srcText.setText(R.string.setting_changecardpath_oldvalue);
        dstText.setText(R.string.setting_changecardpath_newvalue);
    }

    @Override
    protected void runOk(String selected1, String selected2, int index1, int index2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WorkBackupZip bu = new WorkBackupZip();
                bu.changeCard(selected1, selected2);
                bu.changeCard(selected1, selected2);
            }
        }).start();
    }

    @Override
    protected void setTitle() {
        headerIcon.setText(R.string.font_icon_sd_card);
        headerText.setText(R.string.setting_changecardpath);
    }


    @Override
    protected void verifyOk() {
        // With list1 {"/a","/b"}, list2 {"/b"}, indexes 1 and 0, both picks are "/b", so OK stays
        // disabled; missing state or either null list also disables it.
        boolean res = false;

        if (state == null || state.list1 == null || state.list2 == null)
            res = false;
        else
            res = !state.list1[state.index1].contentEquals(state.list2[state.index2]);
        btnOk.setEnabled(res);

        setColorForViewGroup(panelConfirm);
    }

    @Override
    public String getTagDialog() {
        return "cardchange";
    }
}
