/*
 * Dialog showing one editor tab per settings or stylesheet file in a ViewPager, all committed by a
 * single OK button. onCreateDialog builds the frame and button handlers, and onCreateView fills
 * the adapter in a fixed tab order. The OK handler checks every tab for empty text first, then
 * saves each tab and picks one follow-up from the combined results and flags. Cancel closes
 * without saving.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class UnitEditIni extends TBaseDialog {

    private ViewPageAdapter adapter;

    private Button btnCancel;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public UnitEditIni() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public String getTagDialog() {
        return "editini";
    }

    @Override
    public TBaseDialog.TYPE_DIALOG getTypeDialog() {
        return TBaseDialog.TYPE_DIALOG.editini;
    }

    @Override
    public boolean isBlockRotate() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initAll sets customView, which onCreateView reads, so that method depends on this one
        // having run first.
        Dialog d = initAll(R.layout.editini2);

        canClose = false;
        dialogMayUseKeyboard1 = true;

        View fs = customView.findViewById(R.id.freespace);
        if (fs != null)
            fs.setVisibility(View.GONE);

        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.borderlayout));
        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.viewpager));

        Button btn = customView.findViewById(R.id.buttonOk);
        if (btn != null) {
            btn.setTag(null);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // errorSave and isChange record the save outcomes; the two flags gather what
                    // the changed tabs require.
                    boolean errorSave = false;
                    boolean isChange = false;
                    boolean needReload = false;
                    boolean needRestart = false;

                    // This validation pass covers all tabs before any save, so one empty tab
                    // aborts the whole commit with nothing written.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        EditOneFragment _e = (EditOneFragment) adapter.getItem(i);
                        if (_e.isEmpty()) {
                            mainApp.customDevice.showToast(v.getContext(), R.string.dialog_editini_fileempty);
                            return;
                        }
                    }

                    // Tabs are saved in order and each write stands alone, so an error on one tab
                    // does not undo files already written by earlier tabs.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        EditOneFragment _e = (EditOneFragment) adapter.getItem(i);

                        // save() returns yes for a written change and error for empty text or a
                        // failed write. It returns no for unchanged text or a tab that was never
                        // shown.
                        switch (_e.save()) {
                            case yes:
                                // Flags are OR-ed only over tabs that actually changed, so an
                                // unchanged tab's flags have no effect.
                                needRestart |= ((EditOneFragment) adapter.getItem(i)).needRestart;
                                needReload |= ((EditOneFragment) adapter.getItem(i)).needReload;
                                isChange = true;
                                break;
                            case error:
                                errorSave = true;
                                break;
                            default:
                                break;
                        }
                    }

                    // Precedence: any error keeps the dialog open with a toast. Otherwise a change
                    // needing restart closes and sends command_exit, and one needing reload closes
                    // and reopens the last book. Any other change just closes, and no change
                    // closes with a notice. Example: editing only pattern.utf8 saves yes with both
                    // flags false, so the dialog simply closes.
                    if (errorSave) {
                        mainApp.customDevice.showToast(v.getContext(), R.string.dialog_editini_errorsavedata);
                    } else
                        if (isChange && needRestart) {
                            close();
                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_exit);
                        } else if (isChange && needReload) {
                            close();
                            TBook b = mainApp.book;
                            b.closeBook1();
                            b.openLastFile(true);
                        } else
                            if (isChange) {
                                close();
                            } else {
                                close();
                                mainApp.customDevice.showToast(v.getContext(), R.string.dialog_editini_nochanges);
                            }
                }
            });
        }
        APIWrap.setTooltipTextForButton(btn, R.string.tooltip_src_save);

        btnCancel = customView.findViewById(R.id.buttonCancel);
        if (btnCancel != null) {
            btnCancel.setEnabled(true);
            btnCancel.setVisibility(Button.VISIBLE);

            APIWrap.setTooltipTextForButton(btnCancel, R.string.tooltip_cancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel never calls save() on any tab.
                    close();
                    mainApp.customDevice.showToast(v.getContext(), R.string.dialog_editini_nochanges);
                }
            });
        }

        TextView tv = customView.findViewById(R.id.label1);
        tv.setVisibility(View.INVISIBLE);
        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.settingsconfirm));
        tv.setTextColor(menuDisableColor);

        return d;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // All tabs are created up front in this order, which is also the order in which the OK
        // handler validates and saves them.
        viewPager = customView.findViewById(R.id.viewpager);
        tabLayout = customView.findViewById(R.id.maintab);
        // The child fragment manager scopes the tab fragments to this dialog.
        adapter = new ViewPageAdapter(getChildFragmentManager());
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_ini),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.ini));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_def),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.def));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_fb2),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.fb2));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_fb3),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.fb3));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_epub),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.epub));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_mobi),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.mobi));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_html),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.html));
        adapter.addFragment(mainApp.resources.getString(R.string.edit_tab_pattern),
                EditOneFragment.createInstance(EditOneFragment.SETTINGS_TYPE.pattern));

        // A limit equal to the page count keeps every visited tab's view alive, so edits survive
        // switching tabs until OK collects them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


        setColorForViewGroup(tabLayout);
        tabLayout.setTabTextColors(menuTextColor, menuAccentColor);

        return customView;
    }
}
