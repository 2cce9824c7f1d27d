/*
 * Shows the settings as a tree in a scrolling list, where getAdapter1 picks the entries for one
 * level (or, while searching, the titles that match the typed text) and initAdapter1 installs that
 * list, sets the header and restores the selection. Row clicks, the header and the Back key move
 * down and up the tree by entry index, sharing the search state, the header views and the current
 * adapter. On first creation the dialog serializes the current preferences into a backup held on
 * the application instance. Cancel reads that backup back in the same order and refreshes the book
 * and the interface, and close discards it.
 */
package com.obrovex.viscomp.dialogs.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrovex.text.CharClass;
import com.obrovex.mainApp;
import com.obrovex.prefs.TAnimation;
import com.obrovex.prefs.TBookCSS;
import com.obrovex.prefs.TInternalOptions;
import com.obrovex.prefs.TOneProfile;
import com.obrovex.prefs.TOptions;
import com.obrovex.prefs.TPref;
import com.obrovex.prefs.TScreenState;
import com.obrovex.prefs.TTaps;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.TTapCommand;
import com.vallezo.neverland.alreaderpro.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UnitSettings extends TBaseSettingDialog {
    private static final boolean SUPPORT_SEARCH = true;

    private final static String SEARCH_STR = "search_string";
    /**
     * Null while browsing normally. Otherwise search mode is active: str is the query, index is -1
     * on the results list or the index of the entry opened from it, and level counts directory
     * steps taken below that entry.
     */
    private SettingSearchData search = null;
    private EditText searchEdit;
    private TextView headerText;
    private Button headerIcon;
    private Button searchIcon;
    private final TextWatcher searchEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // rebuild the result list while the search field is active
            if (search != null && search.index == -1) {
                // The query is stored before rebuilding because getAdapter1 reads search.str.
                // While an opened entry is shown (index not -1), typing changes nothing.
                search.str = s.toString();
                initAdapter1(-1, -1);
            }
        }
    };


    private ViewGroup mainLayout;
    /**
     * The list currently shown. Several handlers read its first row to learn which level is on
     * screen.
     */
    private  ListSettingsAdapter adapter;

    /**
     * Builds the rows for one view. In search mode, index -1 gives the results list and any other
     * index gives the entry opened from it. Outside search mode, 0 gives the top level and any
     * other index gives the children of that entry.
     */
    private ListSettingsAdapter getAdapter1(int index) {
        ArrayList<ListSettingsBaseType> cc = new ArrayList<>();

        if (search != null) {
            if (index == -1) {
                // An empty query skips matching and falls through to the placeholder row below.
                if (search.str.length() > 0) {
                    int j;
                    // Query and titles both pass through CharClass.normalize, so matching compares
                    // normalized forms. Plain-text rows are never offered as results.
                    String r = CharClass.normalize(search.str);
                    for (j = 0; j < ListSettingsBaseType.settingsList.size(); j++) {
                        ListSettingsBaseType e = ListSettingsBaseType.settingsList.get(j);
                        if (e.kind != ListSettingsBaseType.OPTIONS_SHORT.tSimpleText) {
                            if (CharClass.normalize(getString(e.title)).contains(r)) {
                                ListSettingsBaseType q = new ListSettingsBaseType();
                                q.kind = ListSettingsBaseType.OPTIONS_SHORT.tSearchRes;
                                q.parent = e;
                                cc.add(q);
                            }
                        }
                    }
                }
                // A result row with a null parent stands for "no matches"; the item click handler
                // ignores it.
                if (cc.size() == 0) {
                    ListSettingsBaseType q = new ListSettingsBaseType();
                    q.kind = ListSettingsBaseType.OPTIONS_SHORT.tSearchRes;
                    q.parent = null;
                    cc.add(q);
                }
            } else {
                // The entry is looked up at list position index - 1. A directory shows its
                // children, and anything else is shown alone.
                ListSettingsBaseType e = ListSettingsBaseType.settingsList.get(index - 1);
                if (e.kind == ListSettingsBaseType.OPTIONS_SHORT.tDir) {
                    for (int j = 0; j < ListSettingsBaseType.settingsList.size(); j++) {
                        ListSettingsBaseType e2 = ListSettingsBaseType.settingsList.get(j);
                        if ((e2.parent != null) && (e2.parent.index == index)) {
                            cc.add(e2);
                        }
                    }
                } else
                    cc.add(e);
            }
        } else {
            if (index == 0) {
               for (int j = 0; j < ListSettingsBaseType.settingsList.size(); j++) {
                   ListSettingsBaseType e = ListSettingsBaseType.settingsList.get(j);
                   if (e.parent == null) {
                           cc.add(e);
                   }
               }
            } else {
                for (int j = 0; j < ListSettingsBaseType.settingsList.size(); j++) {
                    ListSettingsBaseType e = ListSettingsBaseType.settingsList.get(j);
                    if ((e.parent != null) && (e.parent.index == index)) {
                        cc.add(e);
                    }
                }
                // A level with no children (for example a stored activeMenuItem that no longer has
                // any) falls back to the top level instead of showing an empty list.
                if (cc.size() == 0) {
                    return getAdapter1(0);
                }
            }
        }

        return new ListSettingsAdapter(getContext(), cc, this, mGrid);
    }

    /**
     * Reused buffer for getParentPath, cleared on each call.
     */
    private final StringBuilder headerStr = new StringBuilder();

    /**
     * Returns at most the last two ancestor titles, or null for a top-level row. For a row under
     * C, where C is under B and B is under A, it gives "../B/C". For a row whose parent is
     * top-level, it gives just that parent's title with no separator.
     */
    private String getParentPath(ListSettingsBaseType cur) {
        if ((cur == null) || (cur.parent == null))
            return null;

        headerStr.setLength(0);
        ListSettingsBaseType wrk;

        if ((wrk = cur.parent.parent) != null) {
            if (wrk.parent != null)
                headerStr.append("../");
            headerStr.append(getString(wrk.title));
        }

        if ((wrk = cur.parent) != null) {
            if (wrk.parent != null)
                headerStr.append("/");
            headerStr.append(getString(wrk.title));
        }

        return headerStr.toString();
    }

    /**
     * index selects the rows as in getAdapter1. tidx is the entry index to select afterwards, or
     * -1 for the first row.
     */
    private void initAdapter1(int index, int tidx) {
        adapter = getAdapter1(index);

        if (search != null) {
            if (search.index == -1){
                searchIcon.setVisibility(View.INVISIBLE);
                headerText.setVisibility(View.INVISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
            } else {
                searchIcon.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.INVISIBLE);
                // The path is taken from the parents of the first row, so every row is assumed to
                // share one parent.
                ListSettingsBaseType e = (ListSettingsBaseType) adapter.getItem(0);
                headerText.setText(getParentPath(e));
            }
            headerIcon.setText(R.string.font_icon_arrow_back);
        } else {
            // Only normal browsing stores the level, so the dialog reopens there next time. Search
            // positions are not persisted.
            mainApp.prefs.intopt.activeMenuItem = index;

            searchEdit.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.VISIBLE);
            ListSettingsBaseType e = (ListSettingsBaseType) adapter.getItem(0);
            // A first row with no parent means the top level. Only there is the search button
            // offered and the settings title shown instead of a back arrow.
            if (e.parent == null) {
                searchIcon.setVisibility(View.VISIBLE);
                headerText.setText(R.string.tooltip_menu_settings);
                headerIcon.setText(R.string.font_icon_settings1);
            } else {
                searchIcon.setVisibility(View.GONE);
                headerText.setText(getParentPath(e));
                headerIcon.setText(R.string.font_icon_arrow_back);
            }

        }
        mGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Selects the row whose entry index equals tidx. In the search result list the comparison
        // uses parent.index, because result rows wrap the real entry. If no row matches, the first
        // row is selected.
        if (tidx != -1) {
            int j;
            for (j = 0; j < adapter.getCount(); j++) {
                int jj;
                if (search != null && search.index == -1)
                    jj = ((ListSettingsBaseType) adapter.getItem(j)).parent.index;
                else
                    jj = ((ListSettingsBaseType) adapter.getItem(j)).index;
                if (jj == tidx)
                    break;
            }
            // The loop ran off the end, so no row matched and the default selection below applies.
            if (j == adapter.getCount())
                j = -1;
            if (j != -1) {
                mGrid.setSelection(j);
                return;
            }
        }

        try {
            mGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundle key for resultAfterClose.
     */
    private final static String SAVE_RESULT_AFTER_CLOSE = "start_point";

    protected View.OnClickListener clickReturn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnToUpDir();
        }
    };

    /**
     * Moves one step up from the current view.
     */
    private void returnToUpDir() {
        if (search != null) {
            // Leaving the results list ends search mode entirely and shows the top level.
            if (search.index == -1) {
                mGrid.requestFocus();

                hideKeyBoard(searchEdit);

                if (search.index != -1) {
                    search.index = -1;
                } else
                    search = null;

                initAdapter1(0, -1);
            } else {
                ListSettingsBaseType e = (ListSettingsBaseType) adapter.getItem(0);
                // The view returns to the results when it shows the opened entry's own children,
                // shows a row whose parent is top-level, or has no directory steps left to undo.
                if ((e.parent.index == search.index)
                    ||
                    (e.parent.parent == null)
                    ||
                    (search.level == 0)
                    ) {
                    // back to the search results, selecting the entry that was opened
                    int openedIndex = search.index;
                    search.index = -1;
                    initAdapter1(-1, openedIndex);
                } else {
                    // Otherwise one directory step is undone, showing the grandparent's children
                    // with the parent selected.
                    if (search.level > 0)
                        --search.level;
                    initAdapter1(e.parent.parent.index, e.parent.index);
                }
            }
        } else {
            // Normal mode: a parent at the top level maps to list 0, and otherwise to the
            // grandparent's children. Top-level rows have nowhere to go.
            ListSettingsBaseType e = (ListSettingsBaseType) adapter.getItem(0);
            if (e.parent != null) {
                if (e.parent.parent == null)
                    initAdapter1(0, e.parent.index);
                else
                    initAdapter1(e.parent.parent.index, e.parent.index);
            }
        }
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving both values lets a recreated dialog reopen with the same result and search
        // position. The backup lives on the application instance, so it is not saved here.
        outState.putSerializable(SAVE_RESULT_AFTER_CLOSE, resultAfterClose);
        outState.putSerializable(SEARCH_STR, search);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void close() {
        // Discarding the backup here means Cancel cannot restore once the dialog is closed.
        if (mainApp.instance.backupStorage != null) {
            mainApp.instance.backupStorage.clear();
        }
        mainApp.instance.backupStorage = null;
        super.close();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isAcceptKeyUp0(int keyCode) {

        switch (keyCode) {
            // Menu closes the dialog from any level or search state.
            case KeyEvent.KEYCODE_MENU:
                close();
                return true;
            // Back closes the dialog only where the first row has no parent, outside the search
            // result list. Everywhere else it moves up a level.
            case KeyEvent.KEYCODE_BACK:
                if ((search == null || search.index != -1)
                        && ((ListSettingsBaseType) adapter.getItem(0)).parent == null) {
                    close();
                    return true;
                } else {
                    returnToUpDir();
                    return true;
                }
        }

        return super.isAcceptKeyUp0(keyCode);
    }

    @Override
    protected void onClickCloseAndCommand() {
        // The screen state is saved before the base class closes and runs the command.
        mainApp.customDevice.saveScreen();

        super.onClickCloseAndCommand();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only a fresh dialog takes a snapshot. A recreated one keeps the backup already stored on
        // the application instance.
        if (savedInstanceState == null) {
            // snapshot the current settings so that Cancel can restore them;
            // background images are kept aside instead of being serialized
            try {
                TPref prefs = mainApp.prefs;

                mainApp.instance.backupStorage = new SettingBackupStorage();

                mainApp.instance.backupStorage.outBackupBA = new ByteArrayOutputStream();

                ObjectOutputStream oout=new ObjectOutputStream(mainApp.instance.backupStorage.outBackupBA);

                // Write order is options, taps, profile, animation, screen, intopt, bookCSS. The
                // Cancel handler reads in exactly this order, so both must change together.
                oout.writeObject(prefs.options);
                oout.writeObject(prefs.taps);
                // Background and texture of both colour sets are held aside and nulled, so they
                // stay out of the serialized profile. They are put back right after the profile is
                // written.
                mainApp.instance.backupStorage.outBackupBA_background_0 = mainApp.prefs.profile.colors[0].colors.background;
                mainApp.instance.backupStorage.outBackupBA_backgroundTexture_0 = mainApp.prefs.profile.colors[0].colors.backgroundTexture;
                mainApp.instance.backupStorage.outBackupBA_background_1 = mainApp.prefs.profile.colors[1].colors.background;
                mainApp.instance.backupStorage.outBackupBA_backgroundTexture_1 = mainApp.prefs.profile.colors[1].colors.backgroundTexture;

                mainApp.prefs.profile.colors[0].colors.background = null;
                mainApp.prefs.profile.colors[0].colors.backgroundTexture = null;
                mainApp.prefs.profile.colors[1].colors.background = null;
                mainApp.prefs.profile.colors[1].colors.backgroundTexture = null;

                // These two references are cleared before writing and afterwards recomputed from
                // the active profile colour and font, so the snapshot does not carry them.
                mainApp.prefs.profile.prf.colors = null;
                mainApp.prefs.profile.prf.fonts = null;
                oout.writeObject(prefs.profile);

                mainApp.prefs.profile.colors[0].colors.background = mainApp.instance.backupStorage.outBackupBA_background_0;
                mainApp.prefs.profile.colors[0].colors.backgroundTexture = mainApp.instance.backupStorage.outBackupBA_backgroundTexture_0;
                mainApp.prefs.profile.colors[1].colors.background = mainApp.instance.backupStorage.outBackupBA_background_1;
                mainApp.prefs.profile.colors[1].colors.backgroundTexture = mainApp.instance.backupStorage.outBackupBA_backgroundTexture_1;

                mainApp.prefs.profile.prf.colors = mainApp.prefs.getActiveProfileColor().colors;
                mainApp.prefs.profile.prf.fonts = mainApp.prefs.getActiveProfileFont1();

                oout.writeObject(prefs.animation);
                oout.writeObject(prefs.screen);
                oout.writeObject(prefs.intopt);
                oout.writeObject(prefs.bookCSS);


            } catch (IOException e) {
                e.printStackTrace();
            }
            // This runs even if writing failed. In that case the Cancel handler's read throws and
            // shows the error toast.
            resultAfterClose = SETTINGS_RESULT.normal;
            search = null;
        } else {
            // Restores the values stored by onSaveInstanceState.
            resultAfterClose = (SETTINGS_RESULT) savedInstanceState.getSerializable(SAVE_RESULT_AFTER_CLOSE);
            search = (SettingSearchData) savedInstanceState.getSerializable(SEARCH_STR);
        }

        TTapCommand.setCommandLang();

        Dialog res = initAll(R.layout.settings);
        dialogMayUseKeyboard1 = true;

        mainLayout = customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(mainLayout);

        Button btn = customView.findViewById(R.id.buttonOk);
        if (btn != null) {
            btn.setTag(null);
            btn.setOnClickListener(clickCloseAndCommand);
        }
        APIWrap.setTooltipTextForButton(btn, R.string.tooltip_ok);

        btn = customView.findViewById(R.id.buttonCancel);
        if (btn != null) {
            btn.setTag(null);
            // Cancel works only while a backup stream exists.
            btn.setEnabled(mainApp.instance.backupStorage != null && mainApp.instance.backupStorage.outBackupBA != null);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Reads each object back in the order it was written.
                        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(mainApp.instance.backupStorage.outBackupBA.toByteArray()));

                        mainApp.prefs.options = (TOptions) ois.readObject();
                        mainApp.prefs.taps = (TTaps) ois.readObject();
                        mainApp.prefs.profile = (TOneProfile) ois.readObject();

                        // The restored profile has these fields null, so they are reattached from
                        // the held copies and the derived colours and fonts recomputed, mirroring
                        // the snapshot steps.
                        mainApp.prefs.profile.colors[0].colors.background = mainApp.instance.backupStorage.outBackupBA_background_0;
                        mainApp.prefs.profile.colors[0].colors.backgroundTexture = mainApp.instance.backupStorage.outBackupBA_backgroundTexture_0;
                        mainApp.prefs.profile.colors[1].colors.background = mainApp.instance.backupStorage.outBackupBA_background_1;
                        mainApp.prefs.profile.colors[1].colors.backgroundTexture = mainApp.instance.backupStorage.outBackupBA_backgroundTexture_1;

                        mainApp.prefs.profile.prf.colors = mainApp.prefs.getActiveProfileColor().colors;
                        mainApp.prefs.profile.prf.fonts = mainApp.prefs.getActiveProfileFont1();

                        mainApp.prefs.animation = (TAnimation) ois.readObject();
                        mainApp.prefs.screen = (TScreenState) ois.readObject();
                        mainApp.prefs.intopt = (TInternalOptions) ois.readObject();
                        mainApp.prefs.bookCSS = (TBookCSS) ois.readObject();

                        // After restoring, the book, status sizes, service colours, header, status
                        // bar and system bar colour are refreshed so the old settings take visible
                        // effect.
                        mainApp.book.updateHyphen();
                        mainApp.book.updateOptionsParameters();
                        mainApp.book.setNewProfile();

                        TStatusView.updateDPISize(true);

                        mainApp.book.updateServiceColors();
                        mainApp.mainActivity.getHeader().requestLayout();
                        mainApp.mainActivity.getStatus().requestLayout();
                        mainApp.mainActivity.visibleStatusHeader();
                        mainApp.customDevice.repaintStatus();

                        APIWrap.changeInterfaceColor2(mainApp.mainActivity, mainApp.prefs.options.statusBarUseMenuColor);

                        // close also discards the backup, so a second restore is impossible.
                        resultAfterClose = SETTINGS_RESULT.normal;
                        close();

                        mainApp.customDevice.saveScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_unknown);
                    }
                }
            });
        }
        APIWrap.setTooltipTextForButton(btn, R.string.tooltip_cancel);


        TextView msgV = customView.findViewById(R.id.label1);
        msgV.setText("v" + getApplicationFingerprint(getContext()) + mainApp.customDevice.getDeviceInfo());
        // five quick taps on the version label open the ini editor
        msgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gap over 1000 ms restarts the count. For example, taps at 0, 400, 900, 1300
                // and 1700 ms reach five, but a pause of 1.2 s before the fourth tap resets it, so
                // that tap counts as one.
                if (System.currentTimeMillis() - timeTapInfo > 1000)
                    countTapInfo = 0;

                timeTapInfo = System.currentTimeMillis();
                countTapInfo++;

                if (countTapInfo == 5) {
                    close();
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_editini);
                }
            }
        });

        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.settingsconfirm));

        // Called before the first list is built at the end of this method.
        ListSettingsBaseType.makeMenu();

        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            mainApp.customDevice.updateSkinList1();
        }

        mainApp.customDevice.updatePathList();
        mGrid = customView.findViewById(R.id.listview1);
        // Three density-independent pixels, rounded. For example, density 2.0 gives 6.5 and casts
        // to 6, and density 1.5 gives exactly 5.
        mGrid.setVerticalSpacing((int) (3 * mainApp.displayDensity + 0.5F));
        // A row recycled while focused loses focus, and for an edit field the soft keyboard is
        // hidden. Any failure here is ignored.
        mGrid.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    if (view.hasFocus()) {
                        view.clearFocus();
                        if (view instanceof EditText) {
                            InputMethodManager mgr = (InputMethodManager) view.getContext()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        setColorForViewGroup(mGrid);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListSettingsBaseType e = (ListSettingsBaseType) adapter.getItem(position);

                // Opening a search result records its entry in search.index, which switches
                // initAdapter1 from the results list to that entry.
                if (e.kind == ListSettingsBaseType.OPTIONS_SHORT.tSearchRes) {
                    if (e.parent == null)
                        return;
                    hideKeyBoard(searchEdit);

                    search.index = e.parent.index;
                    initAdapter1(search.index, -1);
                } else
                    if (e.kind == ListSettingsBaseType.OPTIONS_SHORT.tDir) {
                        // While searching, each directory opened increases level so returnToUpDir
                        // can step back the same number of times.
                        if (search != null)
                            search.level++;
                        initAdapter1(e.index, -1);
                }
            }
        });

        headerIcon = customView.findViewById(R.id.expandable_icon);
        searchIcon = customView.findViewById(R.id.buttonSearch);
        searchEdit = customView.findViewById(R.id.edit1);
        // Both the header icon and the header text go up one level.
        headerIcon.setOnClickListener(clickReturn);
        headerText = customView.findViewById(R.id.label2);
        headerText.setOnClickListener(clickReturn);

        headerText.setVisibility(View.INVISIBLE);
        searchEdit.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.INVISIBLE);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerText.setVisibility(View.INVISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                // A new search state starts from whatever text is already in the field, so a
                // previous query is reused.
                search = new SettingSearchData();
                search.str = searchEdit.getText().toString();
                if (search.str == null)
                    search.str = "";

                showKeyBoard(searchEdit, getDialog());

                initAdapter1(-1, -1);
            }
        });

        searchEdit.addTextChangedListener(searchEditListener);

        // A restored search reopens at its saved position. Otherwise the stored menu level is
        // used, and getAdapter1 falls back to the top level if that level has no children.
        initAdapter1((search != null) ? search.index : mainApp.prefs.intopt.activeMenuItem, -1);

        return res;
    }

    /**
     * Time of the last tap on the version label and the number of taps in the current run.
     */
    private long timeTapInfo = 0;
    private int countTapInfo = 0;
}
