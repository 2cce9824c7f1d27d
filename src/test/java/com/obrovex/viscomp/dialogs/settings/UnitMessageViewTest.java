/*
 * Opens UnitMessageView on a started reader through showBaseDialog, with an Intent holding a
 * command and a text id, then reads it back as mainApp's active dialog. The confirm test toggles a
 * real preference to see whether the command ran. The wait tests set WorkBackupZip's static task
 * state and move the main looper's clock forward, so the dialog can notice that the task has
 * ended.
 */
package com.obrovex.viscomp.dialogs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrovex.TestDevice;
import com.obrovex.mainApp;
import com.obrovex.utils.WorkBackupZip;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TMainActivity;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnitMessageViewTest {

    private TMainActivity activity;

    @Before
    public void startReader() {
        activity = TestDevice.startReader().get();
        // Closes any dialog left open after start-up, so the dialog that show() reads back is the
        // one it opened.
        activity.clearActiveDialog();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast throws ClassCastException if another kind of dialog is active after idling.
     */
    private UnitMessageView show(finit.ECOMMANDS command, int textId) {
        Intent d = new Intent();
        d.putExtra(TMainActivity.SHOWDIALOG_COMMAND, command);
        d.putExtra(TMainActivity.SHOWDIALOG_TEXT_ID, textId);
        activity.showBaseDialog(TBaseDialog.TYPE_DIALOG.messageview, d);
        shadowOf(Looper.getMainLooper()).idle();
        return (UnitMessageView) mainApp.getActiveDialog();
    }

    private static View view(UnitMessageView v, int id) {
        return v.getCustomView().findViewById(id);
    }

    // command_reset and the settings' restart/reload prompts: the command runs only on yes.
    @Test
    public void confirmRunsItsCommandOnlyOnYes() {
        // Read first so the test holds whichever value the prefs start with: Cancel must keep it
        // and OK must flip it.
        boolean blocked = mainApp.prefs.intopt.blockTouch1;

        // The text id only picks the shown message; the command decides what OK does, here
        // flipping blockTouch1.
        UnitMessageView v = show(finit.ECOMMANDS.command_block_touch, R.string.message_resetdefault);
        assertEquals(activity.getString(R.string.message_resetdefault), ((TextView) view(v, R.id.text1)).getText().toString());
        view(v, R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mainApp.getActiveDialog());
        assertEquals(blocked, mainApp.prefs.intopt.blockTouch1);

        v = show(finit.ECOMMANDS.command_block_touch, R.string.message_resetdefault);
        view(v, R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mainApp.getActiveDialog());
        assertEquals(!blocked, mainApp.prefs.intopt.blockTouch1);
    }

    // BackupBase: the wait dialog holds until the WorkBackupZip task ends; after an error its OK
    // only closes, without the restart that the command would do.
    @Test
    public void waitDialogOpensWhenTheTaskEndsAndSkipsTheCommandAfterAnError() {
        // Drops any task state left by an earlier test, so the dialog starts out waiting.
        WorkBackupZip.clearTask();
        UnitMessageView v = show(finit.ECOMMANDS.command_wait_restore, R.string.message_need_restart);
        assertFalse(view(v, R.id.buttonOk).isEnabled());
        assertEquals(View.GONE, view(v, R.id.buttonCancel).getVisibility());
        assertFalse(v.canCloseOnPause());

        // Two seconds with no task end keep OK disabled: the dialog waits on the task, not on
        // elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(view(v, R.id.buttonOk).isEnabled());

        // After setTask(true) the text changes to message_error_unknown, as the assertion below
        // checks.
        WorkBackupZip.setTask(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(v, R.id.buttonOk).isEnabled());
        assertEquals(activity.getString(R.string.message_error_unknown), ((TextView) view(v, R.id.text1)).getText().toString());

        view(v, R.id.buttonOk).performClick();
        // Two seconds let any work the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(mainApp.getActiveDialog());
        assertFalse(activity.isFinishing());
    }

    // A finished restore keeps its command (the exit that reloads the restored data) on OK; a
    // bookmark sync that brought nothing new to import only closes.
    @Test
    public void finishedTaskRunsTheCommandOnlyWhenItAsksForARestart() {
        WorkBackupZip.clearTask();
        UnitMessageView v = show(finit.ECOMMANDS.command_wait_restore, R.string.message_need_restart);
        WorkBackupZip.setTask(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(v, R.id.buttonOk).isEnabled());
        // canClose, together with the OK tag holding the command, shows that OK would run
        // command_wait_restore; the test closes through clearActiveDialog instead, so the command
        // never runs.
        assertTrue(v.canClose);
        assertEquals(finit.ECOMMANDS.command_wait_restore, view(v, R.id.buttonOk).getTag());
        activity.clearActiveDialog();
        shadowOf(Looper.getMainLooper()).idle();

        WorkBackupZip.clearTask();
        v = show(finit.ECOMMANDS.command_wait_bookmarksync, R.string.message_bookmarksync_wait);
        // With the second argument false, OK only closes: the activity is not finishing
        // afterwards.
        WorkBackupZip.setTask(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(v, R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(mainApp.getActiveDialog());
        assertFalse(activity.isFinishing());
    }
}
