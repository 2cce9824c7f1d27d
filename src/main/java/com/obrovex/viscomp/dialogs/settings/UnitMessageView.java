package com.obrovex.viscomp.dialogs.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrovex.utils.APIWrap;
import com.obrovex.utils.WorkBackupZip;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

/**
 * A message, or a question whose yes runs a command, opened by TMainActivity.showBaseDialog with
 * the text and command set through setTextCommand. OK closes the dialog and runs the command; Cancel
 * only closes it. For the wait commands of the backup dialogs it stays up while the backup,
 * restore or bookmark sync task of WorkBackupZip runs, and its OK opens when the task ends.
 */
public class UnitMessageView extends TBaseDialog {

    private static final String SAVE_TEXT_ID = "text_id";
    private static final String SAVE_TEXT = "text";
    private static final String SAVE_COMMAND = "command";

    private int textId = 0;
    private String text = null;
    private finit.ECOMMANDS command = null;

    private TextView messageText = null;
    private Button buttonOk = null;

    private final Handler handlerWait = new Handler(Looper.getMainLooper());
    private final Runnable checkWait = new Runnable() {
        @Override
        public void run() {
            updateWait();
        }
    };

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.messageview;
    }

    public void setTextCommand(int textId, finit.ECOMMANDS command) {
        this.textId = textId;
        this.text = null;
        this.command = command;
    }

    public void setTextCommand(String text, finit.ECOMMANDS command) {
        this.textId = 0;
        this.text = text;
        this.command = command;
    }

    /**
     * True for the commands the backup dialogs pass while their task runs.
     */
    private boolean isWait() {
        return command == finit.ECOMMANDS.command_wait_backup ||
                command == finit.ECOMMANDS.command_wait_restore ||
                command == finit.ECOMMANDS.command_wait_bookmarksync;
    }

    /**
     * A plain message or question may be dropped when the reader pauses; a wait dialog stays, so
     * the result of its task is still shown on return.
     */
    public boolean canCloseOnPause() {
        return !isWait();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            textId = savedInstanceState.getInt(SAVE_TEXT_ID);
            text = savedInstanceState.getString(SAVE_TEXT);
            command = (finit.ECOMMANDS) savedInstanceState.getSerializable(SAVE_COMMAND);
        }

        Dialog dlg = initAll(R.layout.messageview);

        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.borderlayout));

        messageText = customView.findViewById(R.id.text1);
        if (textId != 0)
            messageText.setText(textId);
        else
            messageText.setText(text);

        ((TextView) customView.findViewById(R.id.buttonInfo)).setText(command != null && !isWait() ? R.string.font_icon_live_help : R.string.font_icon_info);
        customView.findViewById(R.id.label1).setVisibility(View.INVISIBLE);

        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.settingsconfirm));

        Button buttonCancel = customView.findViewById(R.id.buttonCancel);
        buttonCancel.setTag(null);
        buttonCancel.setOnClickListener(clickClose);
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);
        // A message without a command and a wait dialog are only acknowledged.
        if (command == null || isWait())
            buttonCancel.setVisibility(View.GONE);

        buttonOk = customView.findViewById(R.id.buttonOk);
        buttonOk.setTag(command);
        buttonOk.setOnClickListener(clickCloseAndCommand);
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        if (isWait())
            updateWait();

        return dlg;
    }

    /**
     * While the task runs, nothing closes the dialog and OK stays off; the state is looked at again
     * every half second. When the task has ended, OK opens. It runs the command (an exit, so the
     * restored or merged data is loaded on the next start) only when the task succeeded and asks
     * for a restart; after an error the message turns into the error and OK just closes.
     */
    private void updateWait() {
        if (!WorkBackupZip.getCompleted()) {
            canClose = false;
            buttonOk.setEnabled(false);
            setColorForView(buttonOk);
            handlerWait.postDelayed(checkWait, 500);
            return;
        }

        canClose = true;
        if (WorkBackupZip.getError()) {
            messageText.setText(R.string.message_error_unknown);
            buttonOk.setTag(null);
        } else if (!WorkBackupZip.getNeedRestart()) {
            buttonOk.setTag(null);
        }
        buttonOk.setEnabled(true);
        setColorForView(buttonOk);
    }

    @Override
    public void onDestroyView() {
        handlerWait.removeCallbacks(checkWait);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_TEXT_ID, textId);
        outState.putString(SAVE_TEXT, text);
        outState.putSerializable(SAVE_COMMAND, command);
    }

    @Override
    public String getTagDialog() {
        return "messageview";
    }
}
