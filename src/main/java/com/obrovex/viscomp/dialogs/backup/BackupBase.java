/*
 * Runs a two-list picker dialog whose subclasses fill the lists in the background and start a
 * backup-related task when OK is pressed. On creation it restores or creates a StateBackup. If the
 * lists are not loaded yet, it disables the controls, schedules the wait animation and calls
 * fillList, whose worker thread posts endRealLoad back to the main looper to bind the spinners and
 * re-enable the controls. The OK button reads the two selections, closes the dialog, hands them to
 * runOk and opens a message dialog. The state is written to the saved bundle, so a recreated
 * dialog binds the stored lists without reloading.
 */
package com.obrovex.viscomp.dialogs.backup;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.WorkBackupZip;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.bookmarks.ListArrayAdapter;
import com.vallezo.neverland.alreaderpro.R;

public abstract class BackupBase extends TBaseDialog {
    /**
     * Bundle key under which the StateBackup is saved and read back in onCreateDialog.
     */
    private static final String SAVE_STATE_BACKUP = "state";

    /**
     * Delay in milliseconds before the wait message first appears and between hourglass flips; a
     * load that ends within 700 ms never shows it.
     */
    private final static long WAIT_MESSAGE_TIME = 700;

    BaseSpinner spinner1 = null;
    BaseSpinner spinner2 = null;

    MenuButton headerIcon = null;
    MenuButton btnOk = null;
    MenuButton btnCancel = null;
    MyTextView headerText = null;
    MyTextView srcText = null;
    MyTextView dstText = null;
    ViewGroup mainLayout = null;

    protected StateBackup state = null;
    protected Thread workThread1 = null;
    protected ListArrayAdapter adapter1 = null;
    protected ListArrayAdapter adapter2 = null;

    /**
     * Static handlers on the main looper, shared by every dialog instance;
     * removeCallbacks(mWaitMessage) still removes only this instance's runnable.
     */
    private static final Handler uiHandlerWait = new Handler(Looper.getMainLooper());
    protected static final Handler uiHandlerEnd = new Handler(Looper.getMainLooper());

    /**
     * Each run shows the wait text and swaps the hourglass glyph. On devices that are not onyx it
     * reschedules itself through startLoadingData, giving a 700 ms flip loop; on onyx it runs
     * once.
     */
    Runnable mWaitMessage = new Runnable() {
        boolean waitState = false;
        @Override
        public void run() {
            headerText.setText(R.string.message_please_wait);
            headerIcon.setText(waitState ? R.string.font_icon_hourglass_empty : R.string.font_icon_hourglass_full);

            waitState = !waitState;
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
                startLoadingData();
        }
    };

    /**
     * Set in onPause and cleared at the end of onResume, so a reload only happens after a real
     * pause.
     */
    private boolean onPausedBefore = false;

    /**
     * Stores the chosen position in state so it is serialized with the dialog, then lets the
     * subclass re-decide whether OK is allowed.
     */
    protected AdapterView.OnItemSelectedListener spinner1Click = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            state.index1 = position;
            verifyOk();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    protected AdapterView.OnItemSelectedListener spinner2Click = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            state.index2 = position;
            verifyOk();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Binds state.list1 and state.list2 to the spinners and selects the stored indexes; on the
     * main thread it is called from endRealLoad, or from onCreateDialog for an already loaded
     * state.
     */
    protected void data2List() {
        if (state.list1 != null) {
            adapter1 = new ListArrayAdapter(getContext(), R.layout.spinner_item,
                    state.list1, menuTextColor);
            adapter1.setDropDownViewResource(R.layout.spinner_item);
            adapter1.notifyDataSetChanged();

            // The listener is detached while the adapter and saved index are applied, and
            // reattached afterwards.
            spinner1.setOnItemSelectedListener(null);

            spinner1.setAdapter(adapter1);
            spinner1.setSelection(state.index1);

            spinner1.setOnItemSelectedListener(spinner1Click);
        } else {
            // A null list1 means nothing was found; the restore dialog then closes with a toast,
            // while other types leave spinner1 unbound.
            if (getTypeDialog() == TYPE_DIALOG.restore1) {
                close();
                mainApp.customDevice.showToast(mainApp.appContext, R.string.message_backups_not_found);
            }
        }

        if (state.list2 != null) {
            adapter2 = new ListArrayAdapter(getContext(), R.layout.spinner_item,
                    state.list2, menuTextColor);
            adapter2.setDropDownViewResource(R.layout.spinner_item);
            adapter2.notifyDataSetChanged();

            spinner2.setOnItemSelectedListener(null);

            spinner2.setAdapter(adapter2);
            spinner2.setSelection(state.index2);

            spinner2.setOnItemSelectedListener(spinner2Click);
        }

    }

    /**
     * Used while loading: clears the header, disables the spinners, OK and header, then reapplies
     * colors to both view groups.
     */
    protected void disableAllControls() {
        headerText.setText(null);

        spinner1.setEnabled(false);
        spinner2.setEnabled(false);

        btnOk.setEnabled(false);

        headerText.setEnabled(false);
        headerIcon.setEnabled(false);

        setColorForViewGroup(mainLayout);
        setColorForViewGroup(panelConfirm);
    }

    protected void enableAllControls() {
        setTitle();

        spinner1.setEnabled(true);
        // Before Lollipop the bookmark-sync mode cannot be changed; BookmarkSync fixes index2 to 1
        // on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getTypeDialog() == TYPE_DIALOG.bookmarksync)
            spinner2.setEnabled(false);
        else
            spinner2.setEnabled(true);
        headerText.setEnabled(true);
        headerIcon.setEnabled(true);
        setColorForView(headerIcon);
        setColorForViewGroup(mainLayout);

        // OK is not enabled here; the subclass rule in verifyOk decides it from the current
        // selections.
        verifyOk();
    }

    /**
     * Runs on the main thread after a worker finishes. isLoad is set before binding so a later
     * save skips reloading, and workThread1 is cleared so onStop does not interrupt a finished
     * thread.
     */
    protected void endRealLoad() {
        log("ui end start");

        state.isLoad = true;
        data2List();
        workThread1 = null;
        endLoadingData();

        log("ui end end");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = initAll(R.layout.backup);

        dialogMayUseKeyboard1 = false;
        canClose = true;

        spinner1 = customView.findViewById(R.id.spinner1);
        spinner2 = customView.findViewById(R.id.spinner2);

        panelConfirm = customView.findViewById(R.id.settingsconfirm);

        headerIcon = customView.findViewById(R.id.buttonInfo);
        headerText = customView.findViewById(R.id.text1);
        srcText = customView.findViewById(R.id.text2);
        dstText = customView.findViewById(R.id.text3);
        btnOk = customView.findViewById(R.id.buttonOk);
        btnCancel = customView.findViewById(R.id.buttonCancel);
        mainLayout = customView.findViewById(R.id.borderlayout);

        btnCancel.setOnClickListener(clickClose);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isBackup = (getTypeDialog() == TYPE_DIALOG.backup);
                boolean isSyncBookmark = (getTypeDialog() == TYPE_DIALOG.bookmarksync);

                // Selections are read before close(); with list1 {"a","b"} and index1 1, selected1
                // is "b", and a null list passes null.
                String selected1 = (state.list1 != null) ? state.list1[state.index1] : null;
                String selected2 = (state.list2 != null) ? state.list2[state.index2] : null;

                close();

                WorkBackupZip.clearTask();
                runOk(selected1, selected2, state.index1, state.index2);

                // Bookmark sync and backup get their own wait commands; every other type,
                // including card change, falls into the restore command with the need-restart
                // text.
                Intent intent = new Intent();
                if (isSyncBookmark) {
                    intent.putExtra("showdialog_command", finit.ECOMMANDS.command_wait_bookmarksync);
                    intent.putExtra("showdialog_textid", R.string.message_bookmarksync_wait);
                } else {
                    if (isBackup) {
                        intent.putExtra("showdialog_command", finit.ECOMMANDS.command_wait_backup);
                        intent.putExtra("showdialog_textid", R.string.message_wait_backup);
                    } else {
                        intent.putExtra("showdialog_command", finit.ECOMMANDS.command_wait_restore);
                        intent.putExtra("showdialog_textid", R.string.message_need_restart);
                    }
                }

                mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.messageview, intent);
            }
        });

        // Views must be found before this call because subclasses touch them, and it must come
        // before the state.isLoad check because it assigns this.state.
        if (savedInstanceState == null)
            onCreateDialogCustomize(dlg, null);
        else
            onCreateDialogCustomize(dlg, (StateBackup) savedInstanceState.getSerializable(SAVE_STATE_BACKUP));

        if (spinnerTouch1 != null) spinner1.setOnTouchListener(spinnerTouch1);

        APIWrap.setPopupBackgroundDrawableForSpinner(spinner1, mainApp.prefs.getRadiusDrawable(false));
        ViewCompat.setBackgroundTintList(spinner1, ColorStateList.valueOf(menuTextColor));
        if (spinnerTouch1 != null) spinner2.setOnTouchListener(spinnerTouch1);
        APIWrap.setPopupBackgroundDrawableForSpinner(spinner2, mainApp.prefs.getRadiusDrawable(false));
        ViewCompat.setBackgroundTintList(spinner2, ColorStateList.valueOf(menuTextColor));

        // A restored, loaded state binds at once; otherwise controls stay disabled while the wait
        // timer and the subclass worker thread run.
        if (state.isLoad) {
            enableAllControls();
            data2List();
        } else {
            disableAllControls();

            startLoadingData();
            fillList();
        }

        setColorForViewGroup(panelConfirm);
        setColorForViewGroup(mainLayout);

        return dlg;
    }

    /**
     * Subclasses here fill state.list1 and state.list2 on a new thread stored in workThread1, then
     * post endRealLoad to uiHandlerEnd unless interrupted.
     */
    protected abstract void fillList();

    /**
     * Called on the main thread after the dialog has closed, with the selected strings (null when
     * a list is null) and their indexes.
     */
    protected abstract void runOk(String selected1, String selected2, int index1, int index2);

    protected abstract void setTitle();

    /**
     * Sets btnOk's enabled state; called after each selection change and when controls are
     * re-enabled.
     */
    protected abstract void verifyOk();

    /**
     * A null state means a fresh dialog: not loaded, both indexes 0, both lists null.
     */
    protected void onCreateDialogCustomize(Dialog d, StateBackup state) {
        if (state == null)
            this.state = new StateBackup();
        else
            this.state = state;

        setTitle();
    }

    @Override
    public void onPause() {
        onPausedBefore = true;
        super.onPause();
    }

    /**
     * onStop interrupts the worker and cancels the wait loop, so if the load had not finished
     * before the pause, both are started again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (onPausedBefore && (!state.isLoad)) {
                startLoadingData();
                fillList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onPausedBefore = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.e("BackupBase", "onSaveInstanceState: " );
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_STATE_BACKUP, state);
    }

    /**
     * An interrupted worker checks its flag before posting endRealLoad, so a stopped dialog's
     * views are not updated.
     */
    @Override
    public void onStop() {
        try {
            uiHandlerWait.removeCallbacks(mWaitMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (workThread1 != null)
                workThread1.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    protected void endLoadingData() {
        enableAllControls();
        try {
            uiHandlerWait.removeCallbacks(mWaitMessage);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Removing before posting keeps at most one pending wait callback per instance, even when
     * called repeatedly by the wait loop.
     */
    protected final void startLoadingData() {
        try {
            uiHandlerWait.removeCallbacks(mWaitMessage);
            uiHandlerWait.postDelayed(mWaitMessage, WAIT_MESSAGE_TIME);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
