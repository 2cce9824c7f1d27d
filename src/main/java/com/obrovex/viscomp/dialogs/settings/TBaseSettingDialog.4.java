package com.obrovex.viscomp.dialogs.settings;

import android.content.res.ColorStateList;
import android.graphics.drawable.InsetDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.view.ViewCompat;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Binds a spinner to the device path list and writes the chosen path into the option picked by
     * typeOfPath.
     */
    protected void initSpinnerForPathAdapter(final Spinner spinner, final OPTIONS_TYPE typeOfPath) {
        PathArrayAdapter aa = new PathArrayAdapter(
                getContext(),
                R.layout.spinner_item,
                mainApp.customDevice.listPath,
                typeOfPath);
        aa.typePath = typeOfPath;
        aa.setDropDownViewResource(R.layout.spinner_item);
        aa.notifyDataSetChanged();
        spinner.setAdapter(aa);
        setInitPathSpinnerValue(spinner);
        // The popup gets a 6 dp inset on three sides and 18 dp at the bottom. At density 2.0 this
        // is 12 px and 36 px.
        int dd = (int) (mainApp.displayDensity * 6.0F);
        APIWrap.setPopupBackgroundDrawableForSpinner(
                spinner,
                new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), dd, dd, dd, dd * 3));
        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // The cast below needs a row view, so a selection without one is skipped and
                // nothing is saved.
                if (view == null)
                    return;

                ((TextView) view).setTextColor(spinner.isEnabled() ? menuTextColor : menuDisableColor);
                ((PathArrayAdapter) parent.getAdapter()).selNum = i;
                // Position 0 clears the stored path to null instead of saving the first item's
                // text. Types without a case here are left unchanged.
                if (i == 0) {
                    switch (typeOfPath) {
                        case path_opds_downloadpath:
                            mainApp.prefs.options.opdsDownloadPath1 = null;
                            break;
                        case path_librarycustompath:
                            mainApp.prefs.options.libraryCustomPath = null;
                            break;
                    }
                } else {
                    switch (typeOfPath) {
                        case path_opds_downloadpath:
                            mainApp.prefs.options.opdsDownloadPath1 = (String) parent.getAdapter().getItem(i);
                            break;
                        case path_librarycustompath:
                            mainApp.prefs.options.libraryCustomPath = (String) parent.getAdapter().getItem(i);
                            break;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    /**
     * Binds a spinner to the one-page or two-page skin list. bAdapter is refreshed whenever a skin
     * change alters the background mode.
     */
    protected void initSpinnerForSkinAdapter(final Spinner spinner, final OPTIONS_TYPE typeSkin,
                                             final BaseAdapter bAdapter) {
        SkinArrayAdapter aa = new SkinArrayAdapter(
                getContext(),
                R.layout.spinner_item,
                typeSkin == OPTIONS_TYPE.skin_one ? mainApp.customDevice.listSkinOne1 : mainApp.customDevice.listSkinTwo1);
        aa.typeSkin = typeSkin;
        aa.setDropDownViewResource(R.layout.spinner_item);
        aa.notifyDataSetChanged();
        spinner.setAdapter(aa);
        setInitSkinSpinnerValue(spinner);
        int dd = (int) (mainApp.displayDensity * 6.0F);
        APIWrap.setPopupBackgroundDrawableForSpinner(
                spinner,
                new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), dd, dd, dd, dd * 3));
        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if (view == null)
                    return;
                String s = null;

                ((TextView) view).setTextColor(menuTextColor);
                ((SkinArrayAdapter) parent.getAdapter()).selNum = i;

                // Position 0 stands for no skin and is stored as null. Every other position stores
                // the item's file name.
                if (i != 0) {
                    s = (String) parent.getAdapter().getItem(i);
                }

                // The old value must be read before the setter overwrites it, because the
                // comparison below needs the previous skin.
                String os = null;
                switch (((SkinArrayAdapter) parent.getAdapter()).typeSkin) {
                    case skin_one:
                        os = mainApp.prefs.getSkinOnePage();
                        mainApp.prefs.setSkinOnePage(s);
                        break;
                    case skin_two:
                        os = mainApp.prefs.getSkinTwoPage();
                        mainApp.prefs.setSkinTwoPage(s);
                        break;
                }
                if (s != null) {
                    // The profile is rebuilt only when the chosen skin differs from the stored
                    // one. Other skin names still reach this check but leave the background mode
                    // unchanged.
                    if (os == null || !os.contentEquals(s)) {
                        if ("CoolReader_Texture.jpg".contentEquals(s)) {
                            // Only the two low bits of the background mode are touched: this
                            // texture clears both, and the branches below set them to 2 or 3.
                            // Other bits are kept, so a mode of 13 (binary 1101) becomes 12 here,
                            // 14 in the next branch and 15 in the last.
                            mainApp.prefs.setBackgroundMode(mainApp.prefs.getBackgroundMode() & ~3);
                            bAdapter.notifyDataSetChanged();
                        } else if ("MarbleDay_texture.png".contentEquals(s) ||
                                "DefaultDay_texture.png".contentEquals(s) ||
                                "DefaultDay_OnePage.png".contentEquals(s) ||
                                "DefaultDay_TwoPages.png".contentEquals(s)) {

                            mainApp.prefs.setBackgroundMode((mainApp.prefs.getBackgroundMode() & ~3) | 2);
                            bAdapter.notifyDataSetChanged();
                        } else if ("OldPaperDay_texture.png".contentEquals(s) ||
                                "SandDay_texture.png".contentEquals(s) ||
                                "SimpleDay_texture.png".contentEquals(s) ||
                                "PargetingDay_texture.png".contentEquals(s) ||
                                "DefaultNight_OnePage.png".contentEquals(s) ||
                                "DefaultNight_TwoPages.png".contentEquals(s)) {

                            mainApp.prefs.setBackgroundMode(mainApp.prefs.getBackgroundMode() | 3);
                            bAdapter.notifyDataSetChanged();
                        }
                        mainApp.book.setNewProfile();
                    }
                } else {
                    // Going back to the first entry rebuilds the profile only if a skin was set
                    // before, so re-selecting "none" does nothing.
                    if (os != null)
                        mainApp.book.setNewProfile();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    /**
     * Fills the field from the stored setting, then writes each edit back to the matching sync
     * option.
     */
    void initStringValue(final EditText editText, final OPTIONS_TYPE typeOfString) {
        setInitStringValue(editText, typeOfString);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the trimmed text, so a blank field is saved as an empty
                // string, not null. Types without a case are ignored.
                String ss = s.toString().trim();
                switch (typeOfString) {
                    case string_sync_name:
                        mainApp.prefs.intopt.syncName = ss;
                        break;
                    case string_sync_ftpaddr:
                        mainApp.prefs.intopt.syncFTPAddr = ss;
                        break;
                    case string_sync_ftpname:
                        mainApp.prefs.intopt.syncFTPName = ss;
                        break;
                    case string_sync_ftppass:
                        mainApp.prefs.intopt.syncFTPPass = ss;
                        break;
                    case string_sync_webdavaddr:
                        mainApp.prefs.intopt.syncWebDAVAddr1 = ss;
                        break;
                    case string_sync_webdavname:
                        mainApp.prefs.intopt.syncWebDAVName = ss;
                        break;
                    case string_sync_webdavpass:
                        mainApp.prefs.intopt.syncWebDAVPass = ss;
                        break;
                    case string_sync_sftpaddr:
                        mainApp.prefs.intopt.syncSFTPAddr = ss;
                        break;
                    case string_sync_sftpname:
                        mainApp.prefs.intopt.syncSFTPName = ss;
                        break;
                    case string_sync_sftppass:
                        mainApp.prefs.intopt.syncSFTPPass = ss;
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
