package com.obrovex.viscomp.dialogs.settings;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.obrovex.mainApp;
import com.obrovex.prefs.TInternalOptions;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

@SuppressWarnings("ALL")
public class TBaseSettingDialog extends TBaseDialog  {

    private long clickCounterTime = 0;
    private int clickCounterCount = 0;

    /**
     * Returns false and writes nothing when the new value equals the stored color, so typing the
     * same value causes no profile reset or repaint. A type with no case below still returns true
     * without storing anything.
     */
    private boolean realUpdateColor(OPTIONS_TYPE t, int val) {
        if (realReadColor(t) == val)
            return false;

        switch (t) {
            case color_text:
                mainApp.prefs.setTextColor(val);
                // Text-related colors go through setNewProfile(false) so the book picks up the
                // change.
                mainApp.book.setNewProfile(false);
                break;

            case color_back:
                mainApp.prefs.setBackColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_link:
                mainApp.prefs.setLinkColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_bold:
                mainApp.prefs.setBoldColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_italic:
                mainApp.prefs.setItalicColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_bolditalic:
                mainApp.prefs.setBoldItalicColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_code:
                mainApp.prefs.setCodeColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_select:
                // Selection and search colors are written straight into selectionColor slots 0 and
                // 1. They only refresh the service colors and do not reset the book profile.
                mainApp.prefs.profile.selectionColor[0] = val;
                mainApp.book.updateServiceColors();
                break;

            case color_find:
                mainApp.prefs.profile.selectionColor[1] = val;
                mainApp.book.updateServiceColors();
                break;

            case color_flet:
                mainApp.prefs.setFLetColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_title:
                mainApp.prefs.setTitleColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_status:
                mainApp.prefs.setStatusColor(val);
                // Status colors only repaint the status area, not the book.
                mainApp.customDevice.repaintStatus();
                break;

            case color_statusback:
                mainApp.prefs.setStatusBackColor(val);
                mainApp.customDevice.repaintStatus();
                break;

            case color_line:
                mainApp.prefs.setLineColor(val);
                mainApp.customDevice.repaintStatus();
                break;
        }

        return true;
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.settings;
    }

    /**
     * Only float_textsize is handled. Any other type reads as 0.
     */
    float getCurrentFloat(OPTIONS_TYPE type) {
        float ret = 0.0f;
        switch (type) {
            case float_textsize:
                ret = mainApp.prefs.getActiveProfileFont1().font_sizes[0];
                break;
        }
        return ret;
    }

    /**
     * Any type other than float_textsize gets a step of 1.
     */
    float getCurrentFloatStep(OPTIONS_TYPE type) {
        float ret = 1.0f;
        switch (type) {
            case float_textsize:
                ret = mainApp.prefs.options.fontChangeStep1;
                break;
        }
        return ret;
    }

    /**
     * Each font array uses the same slot for the same role: 0 text, 1 mono, 2 title, 3 flet, 4
     * custom1, 5 custom2. Slot 3 is flet, not a custom entry. Unlisted types read as 0.
     */
    int getCurrentInteger(OPTIONS_TYPE type) {
        int ret = 0;
        switch (type) {
            case int_page_top:
                ret = mainApp.prefs.profile.prf.margins.marginTop;
                break;
            case int_page_left:
                ret = mainApp.prefs.profile.prf.margins.marginLeft;
                break;
            case int_page_right:
                ret = mainApp.prefs.profile.prf.margins.marginRight;
                break;
            case int_page_bottom:
                ret = mainApp.prefs.profile.prf.margins.marginBottom;
                break;
            case int_font_monosize:
                // font_sizes holds floats, so the cast drops the fraction. For example, 12.5 is
                // reported as 12.
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[1];
                break;
            case int_font_titlesize:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[2];
                break;
            case int_font_custom1size:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[4];
                break;
            case int_font_custom2size:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[5];
                break;
            case int_font_fletsize:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[3];
                break;
            case int_font_fletshift:
                ret = mainApp.prefs.getActiveProfileFont1().first_letter_shift;
                break;
            case int_font_notessize:
                ret = mainApp.prefs.getActiveProfileFont1().notes_size;
                break;
            case int_font_linespace_text:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[0];
                break;
            case int_font_linespace_mono:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[1];
                break;
            case int_font_linespace_title:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[2];
                break;
            case int_font_linespace_custom1:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[4];
                break;
            case int_font_linespace_custom2:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[5];
                break;
            case int_font_charwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[0];
                break;
            case int_font_monocharwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[1];
                break;
            case int_font_titlecharwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[2];
                break;
            case int_font_custom1charwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[4];
                break;
            case int_font_custom2charwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[5];
                break;
            case int_font_fletcharwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[3];
                break;
            case int_font_charweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[0];
                break;
            case int_font_monocharweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[1];
                break;
            case int_font_titlecharweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[2];
                break;
            case int_font_fletcharweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[3];
                break;
            case int_font_custom1charweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[4];
                break;
            case int_font_custom2charweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[5];
                break;
            case int_font_letterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[0];
                break;
            case int_font_monoletterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[1];
                break;
            case int_font_titleletterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[2];
                break;
            case int_font_custom1letterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[4];
                break;
            case int_font_custom2letterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[5];
                break;
            case int_font_fletletterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[3];
                break;
            case int_status_charwidth:
                ret = mainApp.prefs.options.statusTextScaleX;
                break;
            case int_empty_line:
                ret = mainApp.prefs.profile.prf.emptyLineHeight1;
                break;
            case int_font_paragraphspace:
                ret = mainApp.prefs.profile.prf.paragraphSpacing;
                break;
            case int_common_animationtime:
                ret = mainApp.prefs.animation.time;
                break;
            case int_status_top:
                ret = mainApp.prefs.getProfile().colors.statusTopMargin;
                break;
            case int_status_bottom:
                ret = mainApp.prefs.getProfile().colors.statusBottomMargin;
                break;
            case int_pages_statussize:
                ret = mainApp.prefs.options.statusSize;
                break;

        }

        return ret;
    }

    /**
     * The steps are keyed to OPTIONS_TYPE ordinals rather than names, so inserting, removing or
     * reordering constants in that enum silently moves these steps onto other options. Any ordinal
     * not listed here keeps a step of 1.
     */
    int getCurrentIntegerStep(OPTIONS_TYPE type) {
        int ret = 1;
        // the step is chosen by the option's position in OPTIONS_TYPE
        switch (type.ordinal()) {
            case 34:
            case 35:
            case 44:
            case 45:
            case 50:
            case 74:
            case 76:
                ret = 10;
                break;
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 75:
                ret = 5;
                break;
            case 77:
                ret = 100;
                break;
        }

        return ret;
    }

    /**
     * Never returns null. An unset value or a type not listed here gives "".
     */
    String getCurrentString(OPTIONS_TYPE type) {
        String str = null;
        switch (type) {
            case string_sync_webdavaddr:
                str = mainApp.prefs.intopt.syncWebDAVAddr1;
                break;
            case string_sync_ftpaddr:
                str = mainApp.prefs.intopt.syncFTPAddr;
                break;
            case string_sync_sftpaddr:
                str = mainApp.prefs.intopt.syncSFTPAddr;
                break;

            case string_sync_webdavname:
                str = mainApp.prefs.intopt.syncWebDAVName;
                break;
            case string_sync_webdavpass:
                str = mainApp.prefs.intopt.syncWebDAVPass;
                break;

            case string_sync_ftpname:
                str = mainApp.prefs.intopt.syncFTPName;
                break;
            case string_sync_sftpname:
                str = mainApp.prefs.intopt.syncSFTPName;
                break;

            case string_sync_ftppass:
                str = mainApp.prefs.intopt.syncFTPPass;
                break;
            case string_sync_sftppass:
                str = mainApp.prefs.intopt.syncSFTPPass;
                break;
            case string_sync_name:
                str = mainApp.prefs.intopt.syncName;
                break;
        }

        return str == null ? "" : str;
    }

    /**
     * Drops the alpha byte and left-pads to six uppercase digits. For example, 0xFF00A0FF masks to
     * 0x00A0FF, toHexString gives "a0ff", and the result is "00A0FF".
     */
    protected String colorToHex(int color) {
        StringBuilder out = new StringBuilder();
        out.append(Integer.toHexString(color & 0xFFFFFF));
        while (out.length() < 6) {
            out.insert(0, '0');
        }
        return out.toString().toUpperCase();
    }

    /**
     * Returns 0 both for null or empty input and for text that parseInt rejects. For example,
     * "FFFFFF" gives 16777215, while "FFFFFFFF" is above Integer.MAX_VALUE, throws, and yields 0.
     * The result carries no alpha, so callers OR in 0xFF000000 before drawing.
     */
    protected int hexToColor(CharSequence sequence) {
        int rgbInt = 0;

        if (sequence == null || sequence.length() == 0) {
            return rgbInt;
        }

        try {
            rgbInt = Integer.parseInt(sequence.toString(), 16);
        } catch (Exception ignored) { }

        return rgbInt;
    }

    void initAction(final Button b, final OPTIONS_TYPE type, BaseAdapter bAdapter) {
         initActionButton(null, b, type, bAdapter);
    }

    void initActionButton(Spinner s, final Button b, final OPTIONS_TYPE type, final BaseAdapter bAdapter) {

        // setBackground exists only from API 16. On older devices the button keeps its default
        // background.
        if (Build.VERSION.SDK_INT >= 16) {
            b.setBackground(mainApp.prefs.getRadiusDrawable(false));
        }

        switch (type) {
            case profiles_clear:
                b.setText(R.string.font_icon_delete);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile slot comes from the temporary profile state that the list
                        // edits, not from the button.
                        if (mainApp.prefs.clearProfile(TInternalOptions.PROFILE_NUMS.fromInt(mainApp.prefs.tempProfile.profile_clear1))) {
                            mainApp.customDevice.showToast(getContext(), R.string.message_clear_profile_ok);
                        } else {
                            mainApp.customDevice.showToast(getContext(), R.string.error_message_clear_profile);
                        }
                        // The temporary profile state and the list are refreshed whether the
                        // action succeeded or failed.
                        mainApp.prefs.tempProfile.updateState(true);
                        bAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case profiles_load:
                b.setText(R.string.font_icon_folder_open);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finit.ECOMMANDS c = null;
                        // Only slots 1 to 9 map to a load command. Any other value shows the load
                        // error and issues no command.
                        switch (mainApp.prefs.tempProfile.profile_load1) {
                            case 1:
                                c = finit.ECOMMANDS.command_load_profile_1;
                                break;
                            case 2:
                                c = finit.ECOMMANDS.command_load_profile_2;
                                break;
                            case 3:
                                c = finit.ECOMMANDS.command_load_profile_3;
                                break;
                            case 4:
                                c = finit.ECOMMANDS.command_load_profile_4;
                                break;
                            case 5:
                                c = finit.ECOMMANDS.command_load_profile_5;
                                break;
                            case 6:
                                c = finit.ECOMMANDS.command_load_profile_6;
                                break;
                            case 7:
                                c = finit.ECOMMANDS.command_load_profile_7;
                                break;
                            case 8:
                                c = finit.ECOMMANDS.command_load_profile_8;
                                break;
                            case 9:
                                c = finit.ECOMMANDS.command_load_profile_9;
                                break;
                        }
                        if (c != null)
                            mainApp.commands.commandSystem(c);
                        else {
                            mainApp.customDevice.showToast(getContext(), R.string.error_message_load_profile);
                        }
                        mainApp.prefs.tempProfile.updateState(true);
                        bAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case profiles_save:
                b.setText(R.string.font_icon_save);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainApp.prefs.saveProfile(TInternalOptions.PROFILE_NUMS.fromInt(mainApp.prefs.tempProfile.profile_save1))) {
                            mainApp.customDevice.showToast(getContext(), R.string.message_save_profile_ok);
                        } else {
                            mainApp.customDevice.showToast(getContext(), R.string.error_message_save_profile);
                        }
                        mainApp.prefs.tempProfile.updateState(true);
                        bAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case action_backup:
                b.setText(R.string.font_icon_save);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the command is issued.
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_backup);
                    }
                });
                break;
            case action_restore:
                b.setText(R.string.font_icon_restore);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_restore);
                    }
                });
                break;
            case action_cardchange:
                b.setText(R.string.font_icon_sd_card);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_cardchange);
                    }
                });
                break;
            case action_calibratesensor:
                b.setText(R.string.font_icon_miscellaneous_services);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is kept in firstPopup so the base dialog holds a reference to
                        // it while it is shown.
                        firstPopup = PopupDialogCollection.calibrateMotionSensor(getThisDialog(), mGrid);
                    }
                });
                break;
            case action_calibratebutton:
                b.setText(R.string.font_icon_miscellaneous_services);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scan dialog is kept in secondaryDialog for the same reason.
                        secondaryDialog = PopupDialogCollection.showScanButtonDialog(getThisDialog(), mGrid);
                    }
                });
                break;
            case action_resetdefault:
                b.setText(R.string.font_icon_settings_backup_restore);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_reset);
                    }
                });
                break;
            case action_rewriteallfiles:
                b.setText(R.string.font_icon_cloud_download);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The restart request is set on the active dialog before close(), so it is
                        // already in resultAfterClose when that dialog finishes. With no active
                        // dialog, this dialog only closes.
                        mainApp.instance.clearStartupFlags();
                        TBaseDialog d = mainApp.getActiveDialog();
                        if (d != null) {
                            d.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        close();
                    }
                });
                break;

            case action_sendlog:
                b.setText(R.string.font_icon_attach_email);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_send_log);
                    }
                });
                break;
        }
    }

    void initActionList(Spinner s, Button b, OPTIONS_TYPE type, BaseAdapter bAdapter) {
        initSpinnerForListAdapter(s, type, bAdapter);
        initActionButton(s, b, type, bAdapter);
    }

    /**
     * The initial value is filled in before the watcher is attached, so showing the stored color
     * does not write it back.
     */
    protected void initColorButton(final Button btn, final EditText edit, final OPTIONS_TYPE tp) {
        setInitColorValue(edit, tp);
        APIWrap.setEditTextTint(edit);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int rgbInt = hexToColor(s);
                // The swatch is redrawn only when the stored color actually changed. The alpha
                // byte is forced to opaque because hexToColor returns bare RGB.
                if (realUpdateColor(tp, rgbInt))
                    if (Build.VERSION.SDK_INT >= 16) {
                        btn.setBackground(mainApp.prefs.getRadiusDrawableForColorsDialog(rgbInt | 0xFF000000));
                    } else {
                        btn.setBackgroundDrawable(mainApp.prefs.getRadiusDrawableForColorsDialog(rgbInt | 0xFF000000));
                    }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int l = s.length();
                // Any non-hex character makes this remove the last character of the text. The
                // deletion fires the watcher again, so the color is recomputed from the shortened
                // text.
                if (!str.matches("[a-fA-F0-9]+") && l > 0) {
                    s.delete(l - 1, l);
                }
            }
        });

        // The swatch starts from the stored color with full alpha, not from the text field.
        if (Build.VERSION.SDK_INT >= 16) {
            btn.setBackground(mainApp.prefs.getRadiusDrawableForColorsDialog(realReadColor(tp) | 0xFF000000));
        } else {
            btn.setBackgroundDrawable(mainApp.prefs.getRadiusDrawableForColorsDialog(realReadColor(tp) | 0xFF000000));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color dialog receives the field and the swatch so that both can be updated
                // together.
                showColorDialog(btn, edit, tp);
            }
        });

    }

}
