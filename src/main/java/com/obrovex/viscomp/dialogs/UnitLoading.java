/*
 * Shows a dimmed progress message with no buttons while a document given by Uri is saved to a
 * file. setParameters must be called before the dialog is created. The save runs only on first
 * creation, so recreation does not repeat it. If the save reports failure, the dialog closes and
 * an error toast is shown.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

public class UnitLoading extends TBaseDialog {

    private Uri contentUri = null;
    private String fileName = null;

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.loading;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = initAll(R.layout.messageview);
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ViewGroup borderLayout = (ViewGroup) customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(borderLayout);

        TextView rt = (TextView) customView.findViewById(R.id.text1);
        rt.setText(R.string.message_open_text);

        // This second setText replaces the first, so the loading-documents message is the one
        // shown.
        rt.setText(R.string.message_load_documents);

        ViewGroup vg = (ViewGroup) customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(vg);

        // Hides the whole button bar; the buttons are also hidden or disabled individually below.
        vg.setVisibility(View.INVISIBLE);

        Button btn = (Button) customView.findViewById(R.id.buttonCancel);
        btn.setTag(null);
        btn.setVisibility(View.INVISIBLE);
        btn.setEnabled(false);

        btn = (Button) customView.findViewById(R.id.buttonOk);
        btn.setEnabled(false);

        TextView resultText = (TextView) customView.findViewById(R.id.label1);
        resultText.setVisibility(View.INVISIBLE);

        canClose = false;

        // A restored dialog skips the save; fileName and contentUri are not saved in the Bundle
        // and would be null after recreation.
        if (savedInstanceState == null)
            if (!mainApp.instance.saveContentToFile(fileName, contentUri)) {
                close();

                mainApp.customDevice.showToast(getActivity(), R.string.message_error_unknown);
            }

        return dlg;
    }

    /**
     * The values are read only by the first onCreateDialog call.
     */
    public void setParameters(String fileName, Uri contentUri) {
        this.contentUri = contentUri;
        this.fileName = fileName;
    }

    @Override
    public String getTagDialog() {
        return "loading";
    }
}
