/*
 * Asks whether to move to a position received after a sync. The caller sets the target with
 * setPosition before showing; the value is saved under SAVE_NEWPOS and restored on recreation. OK
 * closes the dialog and then sends the book to newPos as a position command, while Cancel only
 * closes.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.vallezo.neverland.alreaderpro.R;

public class UnitGotoAfterSync extends TBaseDialog {

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.syncrequest;
    }


    private String textMessage = null;
    private int newPos = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved target replaces the one given to setPosition.
        if (savedInstanceState != null)
            newPos = savedInstanceState.getInt(SAVE_NEWPOS);

        textMessage = mainApp.resources.getString(R.string.message_goto_newpos_after_sync);

        Dialog dlg = initAll(R.layout.messageview);

        canClose = false;

        ViewGroup borderLayout = (ViewGroup) customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(borderLayout);

        TextView rt = (TextView) customView.findViewById(R.id.text1);
        rt.setText(textMessage);

        ViewGroup vg = (ViewGroup) customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(vg);

        Button btn = (Button) customView.findViewById(R.id.buttonCancel);
        btn.setEnabled(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        btn = (Button) customView.findViewById(R.id.buttonOk);
        btn.setEnabled(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the book moves to the new position.
                close();
                mainApp.book.gotoPos(newPos, EngBookMyType.TAL_GOTOCOMMAND.POSITION);
            }
        });
        APIWrap.setTooltipTextForButton(btn, R.string.tooltip_cancel);

        TextView resultText = (TextView) customView.findViewById(R.id.label1);
        // The header label is not used by this message and is hidden.
        resultText.setVisibility(View.INVISIBLE);


        return dlg;
    }

    /**
     * Must be called before the first show; otherwise newPos stays 0.
     */
    public void setPosition(int position) {
        newPos = position;
    }

    private static final String SAVE_NEWPOS = "new_point";

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SAVE_NEWPOS, newPos);
    }

    @Override
    public String getTagDialog() {
        return "syncrequest";
    }
}
