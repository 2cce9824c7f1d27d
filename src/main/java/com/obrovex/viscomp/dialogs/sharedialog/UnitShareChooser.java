/*
 * Shows a dialog listing apps to share with. The dialog is its own list owner, so the adapter
 * reads the list and menu styling from it. A caller sets the title before the dialog is created,
 * because onCreateDialog reads it only once. Tapping a row builds an explicit intent for that app,
 * saves the last text or image receiver in the preferences, launches the app and closes the
 * dialog.
 */
package com.obrovex.viscomp.dialogs.sharedialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.ShareApplicationItem;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.util.List;

public class UnitShareChooser extends TBaseDialog implements IShareOwnerData {

    private ViewGroup mainLayout;
    private Button headerIcon;
    private TextView headerText;
    private ShareAdapter adapter;

    private List<ShareApplicationItem> shareList = null;

    private String title = null;

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.sharechooser;
    }

    @Override
    public String getTagDialog() {
        return "sharechooser";
    }

    @Override
    public List<ShareApplicationItem> getShareList() {
        return shareList;
    }

    @Override
    public int getmenuTextColor() {
        return menuTextColor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = initAll(R.layout.sharechooser);

        ViewGroup root = customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(root);


        Button b = customView.findViewById(R.id.buttonOk);
        b.setTag(null);
        b.setText(R.string.font_icon_cancel);
        b.setOnClickListener(clickCloseAndCommand);
        APIWrap.setTooltipTextForButton(b, R.string.tooltip_cancel);

        headerText = customView.findViewById(R.id.label2);
        headerText.setText(title);

        mGrid = customView.findViewById(R.id.listview1);
        // Converts 3 dp of spacing to pixels with rounding: at density 2.0, 2*3+0.5 = 6.5, which
        // truncates to 6 px.
        mGrid.setVerticalSpacing((int) (mainApp.displayDensity * 3 + 0.5f));

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareApplicationItem menuItem = (ShareApplicationItem) adapter.getItem(position);
                Intent intent;
                // Setting the component makes the intent explicit, so it goes straight to the
                // chosen app.
                intent = new Intent(menuItem.action);
                intent.setComponent(new ComponentName(menuItem.pack, menuItem.cls));
                // Text-processing intents are started without a new task; every other action is
                // launched in a new task.
                if (menuItem.action == null || !menuItem.action.contentEquals("android.intent.action.PROCESS_TEXT")) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (menuItem.data != null) {
                    intent.setDataAndType(menuItem.data, menuItem.type);
                    // From Android N the data is also passed as a stream extra with read
                    // permission granted, so the receiving app can open the URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(Intent.EXTRA_STREAM, menuItem.data);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    // setType clears any data, so it is used only when there is no data to keep.
                    if (menuItem.type != null) intent.setType(menuItem.type);
                }
                if (menuItem.text != null) {
                    // PROCESS_TEXT receivers get the text as read-only process text; all others
                    // get it as plain shared text.
                    if (menuItem.action != null && menuItem.action.contentEquals("android.intent.action.PROCESS_TEXT")) {
                        intent.putExtra(Intent.EXTRA_PROCESS_TEXT, menuItem.text);
                        intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, menuItem.text);
                    }
                    // The component cannot be null here because it was set above; its flattened
                    // name and the action are saved as the last text receiver.
                    mainApp.prefs.intopt.lastTextReceiverClass1 = intent.getComponent().flattenToString();
                    mainApp.prefs.intopt.lastTextReceiverAction = intent.getAction();
                }
                if (menuItem.type != null && menuItem.type.equals("image/*")) {
                    mainApp.prefs.intopt.lastImageReceiverClass = intent.getComponent().flattenToString();
                }
                // A failed launch is only logged, and the dialog closes either way.
                try {
                    // PROCESS_TEXT uses a plain start; all other actions expect a result with
                    // request code ACTIVITY_CHOOSER_NO_ANSWER.
                    if (menuItem.action == null || !menuItem.action.contentEquals("android.intent.action.PROCESS_TEXT")) {
                        mainApp.mainActivity.startActivityForResult(intent, TCustomDevice.ACTIVITY_CHOOSER_NO_ANSWER);
                    } else {
                        mainApp.mainActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                close();
            }
        });

        // Passing this dialog as the owner lets the adapter read shareList and the menu text color
        // each time it draws.
        adapter = new ShareAdapter(mainApp.appContext, this);
        mGrid.setAdapter(adapter);

        mainLayout = customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(mainLayout);

        return dlg;
    }

    /**
     * The adapter reads this list on each count and bind; setting it later does not refresh rows
     * already drawn.
     */
    public void setShareList(List<ShareApplicationItem> shareList) {
        this.shareList = shareList;
    }

    /**
     * Resolves the string right away; call this before onCreateDialog, which copies the title into
     * the header.
     */
    public void setTitle(int r) {
        title = mainApp.resources.getString(r);
    }
}
