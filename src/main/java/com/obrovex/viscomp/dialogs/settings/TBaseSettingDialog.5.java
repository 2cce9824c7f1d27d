package com.obrovex.viscomp.dialogs.settings;
import android.os.Build;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.dialogs.TBaseDialog;

public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Binds one switch to one option. The switch shows the stored value first; after that, every
     * change is written back into mainApp.prefs and the needed refresh runs. bAdapter is refreshed
     * only by the options whose change affects other rows of the list.
     */
    void initSwitch(Switch sw, final OPTIONS_TYPE typeOfBool, final BaseAdapter bAdapter) {
        // This runs before the listener is attached, so setting the starting state cannot reach
        // the handler below and cannot write to prefs or trigger a repaint.
        setInitSwitchValue(sw, typeOfBool);

        sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            // This per-listener state is read and written only inside the old-device branch. On
            // every other device these fields stay at their initial values.
            private long lastTime = 0;
            private CompoundButton prevButton = null;
            private boolean oldCheck = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Old Onyx devices report a second, spurious change right after the first one: undo it
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld) {
                    Log.e("check enter", Long.toString(0));
                    // Each switch gets its own listener, so after the first accepted event
                    // prevButton is always this switch. The check only skips the window test on
                    // the very first event.
                    if (prevButton != null && prevButton.equals(buttonView)) {
                        long tsLong = System.currentTimeMillis();
                        Log.e("check time", Long.toString(tsLong));
                        // A second change on the same switch within 300 ms of the last accepted
                        // one is not applied. For example, if a change is accepted at t=1000 and
                        // the next arrives at t=1150, it is dropped; a change at t=1350 is
                        // accepted.
                        if (tsLong - lastTime < 300) {
                            // Only a state that differs from the accepted one needs undoing. A
                            // repeat of the same state is just dropped.
                            if (isChecked != oldCheck) {
                                Log.e("check disable", Long.toString(tsLong));

                                // The listener is detached while the switch is set back, so
                                // setChecked does not re-enter this handler and start a new
                                // window.
                                buttonView.setOnCheckedChangeListener(null);
                                Log.e("check correct", Long.toString(tsLong));
                                buttonView.setChecked(oldCheck);
                                // The same listener instance is reattached, not a new one, so
                                // lastTime, prevButton and oldCheck survive the revert.
                                buttonView.setOnCheckedChangeListener(this);
                                Log.e("check enable", Long.toString(tsLong));
                            }
                            // Rejected events return without updating lastTime, so the 300 ms
                            // window always counts from the last accepted change, not from the
                            // rejected one.
                            return;
                        }
                    }

                    // Only a change that gets past the window check is recorded, and it then
                    // becomes the reference for the next one.
                    lastTime = System.currentTimeMillis();
                    prevButton = buttonView;
                    oldCheck = isChecked;
                }

                // Most cases first compare the stored value with isChecked and act only on a real
                // change. A repeated call with an unchanged state then causes no repaint, layout
                // pass or profile rebuild. Cases without side effects assign without checking.
                switch (typeOfBool) {
                    case bool_status_longclick:
                        mainApp.prefs.options.statusLongClick = isChecked;
                        break;

                    case bool_status_minimal_margis:
                        // Bit 4 of progressLineParam is stored inverted: switch on clears the bit
                        // and switch off sets it. For example, 0x0204 with the switch turned on
                        // becomes 0x0200. Bits 1, 2, 0x100, 0x200, 0x400, 0x800 and 0x1000 below
                        // follow the same inverted rule.
                        if (((mainApp.prefs.options.progressLineParam & 4) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(4);
                            else
                                mainApp.prefs.options.progressLineParam |= (4);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_color_usestatusback:
                        // The back-color setting is held as an int (1 or 0) behind a getter and
                        // setter. A change repaints the status line, reapplies the interface color
                        // with the current menu-color option and refreshes the list.
                        if ((mainApp.prefs.getUseStatusBackColor() != 0) != isChecked) {
                            mainApp.prefs.setUseStatusBackColor(isChecked ? 1 : 0);
                            mainApp.customDevice.repaintStatus();
                            APIWrap.changeInterfaceColor2(mainApp.mainActivity, mainApp.prefs.options.statusBarUseMenuColor);
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_status_visible_pages:
                        if (((mainApp.prefs.options.progressLineParam & 0x200) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x200);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x200);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_percent:
                        if (((mainApp.prefs.options.progressLineParam & 0x100) == 0)  != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x100);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x100);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_info:
                        if (((mainApp.prefs.options.progressLineParam & 0x400) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x400);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x400);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_battery:
                        if (((mainApp.prefs.options.progressLineParam & 0x800) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x800);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x800);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_time:
                        if (((mainApp.prefs.options.progressLineParam & 0x1000) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x1000);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x1000);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_bold:
                        if (mainApp.prefs.options.statusBold != isChecked) {
                            mainApp.prefs.options.statusBold = isChecked;
                            // The DPI size is recalculated before layout is requested, so header
                            // and status measure with the new bold setting. Repaint comes last.
                            TStatusView.updateDPISize( true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;


                    case bool_page_progressinstatus:
                        // progressFullLine holds the opposite of the switch, so both the
                        // comparison and the assignment negate isChecked.
                        if (mainApp.prefs.options.progressFullLine != !isChecked) {
                            mainApp.prefs.options.progressFullLine = !isChecked;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_batteryprogress:
                        if (((mainApp.prefs.options.progressLineParam & 1) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(1);
                            else
                                mainApp.prefs.options.progressLineParam |= (1);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_reversestatus:
                        if (mainApp.prefs.options.statusReverse != isChecked) {
                            mainApp.prefs.options.statusReverse = isChecked;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_header_underline:
                        // Unlike the bits above, 0x2000 is stored directly: switch on sets the
                        // bit. The comparison uses != 0 to match.
                        if (((mainApp.prefs.options.progressLineParam & 0x2000) != 0) != isChecked) {
                            if (!isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x2000);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x2000);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_header_center:
                        if (((mainApp.prefs.options.progressLineParam & 0x4000) != 0) != isChecked) {
                            if (!isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x4000);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x4000);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_percentprogress:
                        if (((mainApp.prefs.options.progressLineParam & 2) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(2);
                            else
                                mainApp.prefs.options.progressLineParam |= (2);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_filledprogress:
                        // Bit 8 is also stored directly (switch on sets it), unlike bits 1, 2 and
                        // 4 of the same field.
                        if (((mainApp.prefs.options.progressLineParam & 8) != 0) != isChecked) {
                            if (!isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(8);
                            else
                                mainApp.prefs.options.progressLineParam |= (8);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_separator:
                        if (mainApp.prefs.options.disableTurnBitmap1 != isChecked) {
                            // The page delimiter is updated and the profile reinitialized before
                            // the book takes the new profile, so the book picks up the new
                            // separator setting.
                            mainApp.prefs.options.disableTurnBitmap1 = isChecked;
                            mainApp.book.updatePageDelitimer();
                            mainApp.prefs.initializeProfile();
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_page_contentprogress:
                        if (mainApp.prefs.options.contentOnProgress != isChecked) {
                            mainApp.prefs.options.contentOnProgress = isChecked;
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_sectionnewpage:
                        if (mainApp.prefs.profile.prf.sectionNewScreen != isChecked) {
                            mainApp.prefs.profile.prf.sectionNewScreen = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_clockundertext:
                        if (mainApp.prefs.getClockUnderText() != isChecked) {
                            mainApp.prefs.setClockUnderText(isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_page_keeponeitem:
                        if (mainApp.prefs.profile.prf.keepOneItem != isChecked) {
                            mainApp.prefs.profile.prf.keepOneItem = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_jusify:
                        if (mainApp.prefs.profile.prf.justify != isChecked) {
                            mainApp.prefs.profile.prf.justify = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_valign:
                        if (mainApp.prefs.profile.prf.verticalAlign != isChecked) {
                            mainApp.prefs.profile.prf.verticalAlign = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_dithering:
                        if (mainApp.prefs.screen.einkUseDitering != isChecked) {
                            mainApp.prefs.screen.einkUseDitering = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_handingpunctuation:
                        if (mainApp.prefs.profile.prf.handingPunctuation != isChecked) {
                            mainApp.prefs.profile.prf.handingPunctuation = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_backlight_union:
                        // Unconditional assignments like this have no refresh step, so writing an
                        // unchanged value has no further effect.
                        mainApp.prefs.screen.unionBacklight = isChecked;
                        break;

                    case bool_usenightfilter:
                        if (mainApp.prefs.options.useNightFiler != isChecked) {
                            mainApp.prefs.options.useNightFiler = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_cleartype:
                        if (mainApp.prefs.getActiveProfileFont().cleartype != isChecked) {
                            mainApp.prefs.getActiveProfileFont().cleartype = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_noto:
                        if (mainApp.prefs.options.useFontsNoto != isChecked) {
                            mainApp.prefs.options.useFontsNoto = isChecked;
                            // Font source switches reload the font list instead of rebuilding the
                            // profile.
                            mainApp.book.reloadFontList();
                        }
                        break;

                    case bool_font_union:
                        if (mainApp.prefs.profile.fontUnion != isChecked) {
                            mainApp.prefs.profile.fontUnion = isChecked;
                            // The active font set is switched before the profile is rebuilt, so
                            // the rebuild uses the fonts selected by the new union setting.
                            mainApp.prefs.setActiveProfileFont();
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_system:
                        if (mainApp.prefs.options.useFontsSystem != isChecked) {
                            mainApp.prefs.options.useFontsSystem = isChecked;
                            mainApp.book.reloadFontList();
                            // The system-font switch also refreshes the list after the font list
                            // is reloaded.
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    // Index 4 of font_bolds and font_italics belongs to custom1. The other indices
                    // are text 0, mono 1, title 2, flet 3 and custom2 5, so both arrays need at
                    // least six entries.
                    case bool_font_bold_custom1:
                        if (mainApp.prefs.getActiveProfileFont().font_bolds[4] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_bolds[4] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_custom2:
                        if (mainApp.prefs.getActiveProfileFont().font_bolds[5] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_bolds[5] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_flet:
                        if (mainApp.prefs.getActiveProfileFont().font_bolds[3] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_bolds[3] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_mono:
                        if (mainApp.prefs.getActiveProfileFont().font_bolds[1] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_bolds[1] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_text:
                        if (mainApp.prefs.getActiveProfileFont().font_bolds[0] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_bolds[0] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_title:
                        if (mainApp.prefs.getActiveProfileFont().font_bolds[2] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_bolds[2] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_custom1:
                        if (mainApp.prefs.getActiveProfileFont().font_italics[4] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_italics[4] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_custom2:
                        if (mainApp.prefs.getActiveProfileFont().font_italics[5] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_italics[5] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_flet:
                        if (mainApp.prefs.getActiveProfileFont().font_italics[3] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_italics[3] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_mono:
                        if (mainApp.prefs.getActiveProfileFont().font_italics[1] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_italics[1] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_text:
                        if (mainApp.prefs.getActiveProfileFont().font_italics[0] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_italics[0] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_title:
                        if (mainApp.prefs.getActiveProfileFont().font_italics[2] != isChecked) {
                            mainApp.prefs.getActiveProfileFont().font_italics[2] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_common_autobacklight:
                        if (mainApp.prefs.getAutoBacklight() != isChecked) {
                            mainApp.prefs.setAutoBacklight(isChecked);
                            mainApp.customDevice.setBacklightLevel(null);
                        }
                        break;

                    case bool_common_shadowbacklight:
                        if (mainApp.prefs.screen.shadowBacklight != isChecked) {
                            mainApp.prefs.screen.shadowBacklight = isChecked;
                            mainApp.customDevice.setBacklightLevel(null);
                        }
                        break;

                    case bool_common_regal:
                        if (mainApp.prefs.screen.regal != isChecked) {
                            mainApp.prefs.screen.regal = isChecked;
                            // This option only refreshes the list; nothing is redrawn.
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_control_pinchfontsize:
                        if (mainApp.prefs.options.pinchFontSize != isChecked) {
                            mainApp.prefs.options.pinchFontSize = isChecked;
                        }
                        break;

                    case bool_control_sidebacklightLeft:
                        // Side backlight flags are ints. Any non-zero value counts as on, and a
                        // change always stores 1 or 0.
                        if ((mainApp.prefs.options.sideBacklightLeft != 0) != isChecked) {
                            mainApp.prefs.options.sideBacklightLeft = (isChecked? 1 : 0);
                        }
                        break;

                    case bool_control_sidebacklightRight:
                        if ((mainApp.prefs.options.sideBacklightRight != 0) != isChecked) {
                            mainApp.prefs.options.sideBacklightRight = (isChecked? 1 : 0);
                        }
                        break;

                    case bool_interface_adapteink:
                        if (mainApp.prefs.intopt.isEink != isChecked) {
                            mainApp.prefs.intopt.isEink = isChecked;
                            // The restart request is stored on whichever dialog is active when the
                            // switch changes. With no active dialog, the value is stored but no
                            // restart is requested. The result is only ever assigned here, never
                            // cleared, so turning the switch back on and off still leaves
                            // restartapp.
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_interface_usenotch:
                        // useNotch is an int flag holding 1 or 0. A change requests a restart
                        // rather than applying it live.
                        if (mainApp.prefs.options.useNotch != (isChecked? 1 : 0)) {
                            mainApp.prefs.options.useNotch = (isChecked? 1 : 0);
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_interface_supportfold:
                        if (mainApp.prefs.options.supportFolded != isChecked) {
                            mainApp.prefs.options.supportFolded = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_interface_hastrouble:
                        if (mainApp.prefs.intopt.troubleCustomize != isChecked) {
                            mainApp.prefs.intopt.troubleCustomize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_controls_horizontalswipe:
                        if (mainApp.prefs.taps.horizontalSwipeDisable != isChecked) {
                            mainApp.prefs.taps.horizontalSwipeDisable = isChecked;
                        }
                        break;

                    case bool_control_longtapforlink:
                        if (mainApp.prefs.options.openLinkLongTap != isChecked) {
                            mainApp.prefs.options.openLinkLongTap = isChecked;
                        }
                        break;

                    case bool_ttssimplemenu:
                        mainApp.prefs.options.ttsSimpleMenu = isChecked;
                        break;

                    case bool_ttskeepbacklight:
                        mainApp.prefs.options.ttsKeepBacklight = isChecked;
                        break;

                    case bool_ttssensor:
                        mainApp.prefs.options.ttsUseMotion = isChecked;
                        break;

                    case bool_ttspinnedtimer:
                        mainApp.prefs.options.ttsTimerPinned = isChecked;
                        break;

                    case bool_ttspauseinsteadstop:
                        // ttsStopAfterTimer holds the opposite of the switch: switch on means
                        // pause, so stop is false.
                        mainApp.prefs.options.ttsStopAfterTimer = !isChecked;
                        break;

                    case bool_ttsreadparagraph:
                        mainApp.prefs.options.ttsReadAllParagraph = isChecked;
                        break;

                    case bool_ttsimage:
                        mainApp.prefs.options.ttsImage = isChecked;
                        break;

                    case bool_ttsselecttext:
                        // ttsAddBMK is stored as an int, 1 for on and 0 for off.
                        mainApp.prefs.options.ttsAddBMK = (isChecked? 1 : 0);
                        break;

                    case bool_ttsvolctrl:
                        if (mainApp.prefs.options.ttsVolumeControl != isChecked) {
                            mainApp.prefs.options.ttsVolumeControl = isChecked;
                        }
                        break;

                    case list_ttsVolOverride:
                        mainApp.prefs.options.ttsVolumeAsTrack = isChecked;
                        break;

                    case bool_common_listseparator:
                        mainApp.prefs.options.useListSeparator = isChecked;
                        break;

                    case bool_common_listsmalltitles:
                        mainApp.prefs.options.dialogSmallTitles = isChecked;
                        break;

                    case bool_common_refreshobj:
                        mainApp.prefs.screen.updateIfObject = isChecked;
                        break;

                    case bool_common_refreshdlg:
                        mainApp.prefs.screen.updateIfDialog = isChecked;
                        break;

                    case bool_common_refreshres:
                        mainApp.prefs.screen.updateIfResume = isChecked;
                        break;

                    case bool_common_refreshdisable:
                        if (mainApp.prefs.screen.updateDisable != isChecked) {
                            mainApp.prefs.screen.updateDisable = isChecked;
                            // A restart is requested only when updates are disabled. Turning
                            // updates back on only changes the stored flag and refreshes the list.
                            if (isChecked) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            }
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_common_fastscrolllist:
                        mainApp.prefs.screen.useFastScroll = isChecked;
                        break;

                    case bool_common_rotateonyxsystem:
                        // rotate_onyx_usesystem holds the opposite of the switch. Besides a list
                        // refresh, a change also requests a restart.
                        if (mainApp.prefs.options.rotate_onyx_usesystem != !isChecked) {
                            mainApp.prefs.options.rotate_onyx_usesystem = !isChecked;
                            bAdapter.notifyDataSetChanged();
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_common_systemstatusmenu:
                        if (mainApp.prefs.options.statusBarUseMenuColor != isChecked) {
                            mainApp.prefs.options.statusBarUseMenuColor = isChecked;
                            APIWrap.changeInterfaceColor2(mainApp.mainActivity,mainApp.prefs.options.statusBarUseMenuColor);
                        }
                        break;


                    case bool_profile_autosave:
                        if (mainApp.prefs.options.autosaveProfiles != isChecked) {
                            mainApp.prefs.options.autosaveProfiles = isChecked;
                        }
                        break;

                    case bool_color_fullskin:
                        if (mainApp.prefs.options.useFullscreenSkin != isChecked) {
                            mainApp.prefs.options.useFullscreenSkin = isChecked;
                            // Below Lollipop, a restart is requested instead of recreating the
                            // activity. The break inside this block leaves the switch statement,
                            // so recreateActivity and setNewProfile are skipped there.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                                break;
                            }
                            // The activity is recreated before the profile is reapplied.
                            mainApp.customDevice.recreateActivity();
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case books_fb2_css_enable:
                        if (mainApp.prefs.bookCSS.enableFB2CSS != isChecked) {
                            mainApp.prefs.bookCSS.enableFB2CSS = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            // Options in the book group do not change the open page directly. They
                            // mark the active dialog so the book is reloaded once it closes. Any
                            // other result set earlier in the same dialog is overwritten.
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                            // The FB2 CSS switch also refreshes the list, unlike the other
                            // book-style options.
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case books_usesofthyphen:
                        if (mainApp.prefs.bookCSS.useSoftHyphen != isChecked) {
                            mainApp.prefs.bookCSS.useSoftHyphen = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_notesup:
                        if (mainApp.prefs.bookCSS.notesUp != isChecked) {
                            mainApp.prefs.bookCSS.notesUp = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_usetopfirst:
                        if (mainApp.prefs.bookCSS.useTopMarginForFirstItem != isChecked) {
                            mainApp.prefs.bookCSS.useTopMarginForFirstItem = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_subtitle:
                        if (mainApp.prefs.bookCSS.enableFB2Subtitles != isChecked) {
                            mainApp.prefs.bookCSS.enableFB2Subtitles = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_allseries:
                        if (mainApp.prefs.bookCSS.enableFB2AllSeries != !isChecked) {
                            // enableFB2AllSeries holds the opposite of the switch.
                            mainApp.prefs.bookCSS.enableFB2AllSeries = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_inverse_styles:
                        if (mainApp.prefs.bookCSS.enableInverseStyles != isChecked) {
                            mainApp.prefs.bookCSS.enableInverseStyles = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_table:
                        if (mainApp.prefs.bookCSS.cssFB2Tables != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2Tables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssFB2VMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2VMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssFB2HMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2HMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssFB2FontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2FontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_indent:
                        if (mainApp.prefs.bookCSS.cssFB2Indent != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2Indent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_justify:
                        if (mainApp.prefs.bookCSS.cssFB2Justify != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2Justify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_disable_color:
                        if (mainApp.prefs.bookCSS.cssEPUBDisColor != !isChecked) {
                            // The DisColor flags for EPUB, HTML and CHM hold the opposite of the
                            // switch: switch on stores false.
                            mainApp.prefs.bookCSS.cssEPUBDisColor = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_table:
                        if (mainApp.prefs.bookCSS.cssEPUBTables != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssEPUBVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssEPUBHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssEPUBFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_indent:
                        if (mainApp.prefs.bookCSS.cssEPUBIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_justify:
                        if (mainApp.prefs.bookCSS.cssEPUBJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_disable_color:
                        if (mainApp.prefs.bookCSS.cssHTMLDisColor != !isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLDisColor = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_table:
                        if (mainApp.prefs.bookCSS.cssHTMLTables != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssHTMLVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssHTMLHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssHTMLFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_indent:
                        if (mainApp.prefs.bookCSS.cssHTMLIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_justify:
                        if (mainApp.prefs.bookCSS.cssHTMLJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_disable_color:
                        if (mainApp.prefs.bookCSS.cssCHMDisColor != !isChecked) {
                            mainApp.prefs.bookCSS.cssCHMDisColor = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_table:
                        if (mainApp.prefs.bookCSS.cssCHMTables != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssCHMVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssCHMHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssCHMFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_indent:
                        if (mainApp.prefs.bookCSS.cssCHMIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_justify:
                        if (mainApp.prefs.bookCSS.cssCHMJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_table:
                        if (mainApp.prefs.bookCSS.cssOfficeTables != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssOfficeVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssOfficeHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssOfficeFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_indent:
                        if (mainApp.prefs.bookCSS.cssOfficeIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_justify:
                        if (mainApp.prefs.bookCSS.cssOfficeJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case bool_color_texturemodeX:
                        // Bit 1 of the background mode is stored inverted: switch on clears it.
                        // For example, mode 3 with the switch on becomes 2. Bit 2 in the Y case
                        // below works the same way.
                        if (((mainApp.prefs.getBackgroundMode() & 1) == 0) != isChecked) {
                            // The current mode is read once and written back with only this bit
                            // changed, so the other bit is kept.
                            int tmp = mainApp.prefs.getBackgroundMode();
                            if (isChecked)
                                mainApp.prefs.setBackgroundMode(tmp & (~1));
                            else
                                mainApp.prefs.setBackgroundMode(tmp | 1);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightbold:
                        // Highlight styles are addressed by index: bold 1, italic 2, bold italic
                        // 3, code 4.
                        if (mainApp.prefs.getHighlightStyle(1) != isChecked) {
                            mainApp.prefs.setHighlightStyle(1, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightitalic:
                        if (mainApp.prefs.getHighlightStyle(2) != isChecked) {
                            mainApp.prefs.setHighlightStyle(2, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightbolditalic:
                        if (mainApp.prefs.getHighlightStyle(3) != isChecked) {
                            mainApp.prefs.setHighlightStyle(3, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightcode:
                        if (mainApp.prefs.getHighlightStyle(4) != isChecked) {
                            mainApp.prefs.setHighlightStyle(4, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_color_texturemodeY:
                        if (((mainApp.prefs.getBackgroundMode() & 2) == 0) != isChecked) {
                            int tmp = mainApp.prefs.getBackgroundMode();
                            if (isChecked)
                                mainApp.prefs.setBackgroundMode(tmp & (~2));
                            else
                                mainApp.prefs.setBackgroundMode(tmp | 2);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_italiccolor:
                        if (mainApp.prefs.bookCSS.overrideItalic != isChecked) {
                            mainApp.prefs.bookCSS.overrideItalic = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_boldcolor:
                        if (mainApp.prefs.bookCSS.overrideBold != isChecked) {
                            mainApp.prefs.bookCSS.overrideBold = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_italicboldcolor:
                        if (mainApp.prefs.bookCSS.overrideItalicBold != isChecked) {
                            mainApp.prefs.bookCSS.overrideItalicBold = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_codecolor:
                        if (mainApp.prefs.bookCSS.overrideCode != isChecked) {
                            mainApp.prefs.bookCSS.overrideCode = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_library_nomedia:
                        mainApp.prefs.options.libraryUseNoMedia = isChecked;
                        break;

                    case bool_library_usealiase:
                        mainApp.prefs.options.libraryUseAliases = isChecked;
                        break;

                    case bool_library_cyrfirst:
                        mainApp.prefs.options.libraryCyrillicFirst = isChecked;
                        break;

                    case bool_top100:
                        mainApp.prefs.intopt.top100Add = isChecked;
                        break;

                    case bool_autosync_silent:
                        mainApp.prefs.intopt.syncSilentifNoNetwork = isChecked;
                        break;

                    case bool_https:
                        mainApp.prefs.intopt.networkUseHttps = isChecked;
                        break;

                    case bool_usecover:
                        mainApp.prefs.options.dialogUseCover = isChecked;
                        break;

                    case bool_common_bookmark_confirmdelete:
                        if (mainApp.prefs.intopt.bookmarkConfirmDelete != isChecked) {
                            mainApp.prefs.intopt.bookmarkConfirmDelete = isChecked;
                        }
                        break;

                    case bool_common_bookmark_usetext:
                        if (mainApp.prefs.intopt.bookmarkUseBookText != isChecked) {
                            mainApp.prefs.intopt.bookmarkUseBookText = isChecked;
                        }
                        break;

                    case bool_sync_webdavhttp1:
                        mainApp.prefs.intopt.syncWebDAVUseHTTP1 = isChecked;
                        break;

                    case bool_margin_union:
                        if (mainApp.prefs.profile.marginUnion != isChecked) {
                            mainApp.prefs.profile.marginUnion = isChecked;
                            // The active margin set is chosen before setNewProfile, for the same
                            // reason as the font union above.
                            mainApp.prefs.setActiveProfileMargins();
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_margins_percent:
                        if (mainApp.prefs.getActiveProfileMargins().marginInPercent != isChecked) {
                            mainApp.prefs.getActiveProfileMargins().marginInPercent = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_pagesizereal:
                        // realCalcPages is an int flag holding 1 or 0. It is compared through the
                        // same mapping used to store it.
                        if (mainApp.prefs.options.realCalcPages != (isChecked? 1 : 0)) {
                            mainApp.prefs.options.realCalcPages = (isChecked? 1 : 0);
                            // Options parameters are refreshed right away. The book is also marked
                            // for reload on close, and the list is refreshed.
                            mainApp.book.updateOptionsParameters();
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    // Option types without a case here are ignored: nothing is stored and nothing
                    // is refreshed.
                    default:
                        break;
                }
            }
        });
    }
}
