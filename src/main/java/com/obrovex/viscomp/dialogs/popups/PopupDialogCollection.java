/*
 * Builds the app's popup windows and one AlertDialog as static factories over a TBaseDialog owner.
 * Each builder inflates a layout, wires its buttons to the owner's close methods and to a
 * caller-supplied callback, colours the views through the owner, shows the window and returns it.
 * Most popups fill the parent at position 0,0; the grid context menu is measured and placed near
 * the last touch instead. Some state lives in static fields: the favorites bitmask pair, and the
 * captured key with its chosen command, which both key-scan flows share. Because of this, only one
 * popup of each of those kinds should be open at a time. contextMenuForGrid and optionsMenu return
 * null without showing anything when no item is enabled.
 */
package com.obrovex.viscomp.dialogs.popups;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.mainApp;
import com.obrovex.prefs.TTaps;
import com.obrovex.ttsservice.MotionListener;
import com.obrovex.ttsservice.MotionDetector;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.ShareApplicationItem;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TKeyDetector;
import com.obrovex.viscomp.TTapCommand;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.SwitchPlus;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.settings.TBaseSettingDialog;
import com.obrovex.viscomp.dialogs.sharedialog.ShareAdapter;
import com.vallezo.neverland.alreaderpro.R;

import java.util.List;

/**
 * Holds no instances; every member is static. Each builder inflates and shows views, so it must
 * run on the UI thread.
 */
public class PopupDialogCollection {

    /**
     * Shows a full-screen popup that streams motion readings and tracks the highest one. OK stores
     * that peak in prefs.options.ttsMotionValue. Cancel, OK and the dismiss listener all stop the
     * detector, so it ends however the window closes.
     */
    public static MyPopupWindow calibrateMotionSensor(final TBaseDialog owner, final View parent) {

        final View layout = owner.getLayoutInflater().inflate(R.layout.messageview,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The detector lives as long as the popup. The dismiss listener below stops it when the
        // window closes by a route other than the two buttons.
        final MotionDetector md = new MotionDetector();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                md.stopMotionDetection();
            }
        });
        // A one-element array lets the anonymous listeners update the peak, since a captured local
        // must be final. It starts at 0, so only a positive reading can raise it and enable OK.
        final double[] max = new double[1];

        // This empty listener consumes taps on the background. Together with
        // setOutsideTouchable(false), touching around the dialog does nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        final ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        final Button buttonCancel = layout.findViewById(R.id.buttonCancel);

        buttonCancel.setTag(null);
        buttonCancel.setEnabled(true);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.stopMotionDetection();
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);

        final Button buttonOk = layout.findViewById(R.id.buttonOk);

        // OK stays disabled until the first reading above the running peak arrives. It is enabled
        // in the motion listener, so an idle or failed sensor never offers a value to save.
        buttonOk.setEnabled(false);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainApp.prefs.options.ttsMotionValue = max[0];
                md.stopMotionDetection();
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        owner.setColorForViewGroup(viewGroup);
        owner.setColorForViewGroup(viewGroup2);

        final TextView text = layout.findViewById(R.id.text1);

        // The message shows the current threshold. That is the saved value when it is positive,
        // otherwise MotionDetector.motionThreshold. The float cast rounds the saved double to
        // float precision before it is formatted.
        text.setText(owner.getString(R.string.setting_common_tts_calibratemessage,
                mainApp.prefs.options.ttsMotionValue <= 0 ? MotionDetector.motionThreshold : (double) (float) mainApp.prefs.options.ttsMotionValue));

        final MyTextView label = layout.findViewById(R.id.label1);
        // startMotionDetection returns false when detection could not start. The message is then
        // replaced by the error text, and OK stays disabled because no reading ever arrives.
        boolean started = md.startMotionDetection(new MotionListener() {
            @Override
            public void motionDetect(double value) {
                if (max[0] < value) {
                    max[0] = value;

                    buttonOk.setEnabled(true);
                    owner.setColorForView(buttonOk);
                }
                // Each reading updates the label as current/peak, each padded to width 5 with two
                // decimals. For example, a reading of 0.0123 with a peak of 0.5 shows " 0.01/
                // 0.50".
                label.setText(String.format("%5.02f/%5.02f", (float)value, (float)max[0]));
            }
        }, 0.009f);

        if (!started) {
            text.setText(R.string.setting_common_tts_calibrateerror);
        }
        // The window is MATCH_PARENT and shown at 0,0, so it covers the parent's whole window.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;
    }

    /**
     * Builds a wrap-content menu from the given layout resource. It shows each of rows 0 to 7 that
     * menuAction enables for data and places the menu near the last touch inside the grid. If no
     * row is enabled it returns null without showing the window, so callers must handle null.
     */
    public static MyPopupWindow contextMenuForGrid(final TBaseDialog owner, final BaseGridView parent, final View v, int typeMenuOrResource,
                                                   final IPopupContextMenu menuAction, final Object data) {

        final View layout = owner.getLayoutInflater().inflate(typeMenuOrResource,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        // A tap on the menu background, outside any row, closes the menu without choosing
        // anything.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });

        final ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        owner.setColorForViewGroup(viewGroup);

        int j = 0;
        // Rows are looked up by index through the ids layoutContextItem0 to 7. If a layout lacks
        // one of these ids, findViewById returns null and that index is skipped.
        for (int i = 0; i < 8; i++) {
            LinearLayout ll;
            switch (i) {
                case 0:
                    ll = layout.findViewById(R.id.layoutContextItem0);
                    break;
                case 1:
                    ll = layout.findViewById(R.id.layoutContextItem1);
                    break;
                case 2:
                    ll = layout.findViewById(R.id.layoutContextItem2);
                    break;
                case 3:
                    ll = layout.findViewById(R.id.layoutContextItem3);
                    break;
                case 4:
                    ll = layout.findViewById(R.id.layoutContextItem4);
                    break;
                case 5:
                    ll = layout.findViewById(R.id.layoutContextItem5);
                    break;
                case 6:
                    ll = layout.findViewById(R.id.layoutContextItem6);
                    break;
                case 7:
                    ll = layout.findViewById(R.id.layoutContextItem7);
                    break;
                default:
                    ll = null;
            }

            if (ll != null) {
                final int ii = i;
                // isContextMenuEnabledItem decides each row. Enabled rows are shown and counted in
                // j; disabled rows are removed with GONE so they take no space.
                if (menuAction.isContextMenuEnabledItem(data, i)) {
                    j++;

                    ll.setVisibility(View.VISIBLE);
                    // The listener returns true on DOWN and MOVE so the row keeps getting the
                    // gesture. The selection fires only on ACTION_UP: the menu closes first, then
                    // the row index ii is reported. A cancelled gesture selects nothing.
                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                owner.firstPopupClose();
                                menuAction.onContextMenuItemSelected(data, ii);
                                return false;
                            }

                            return true;
                        }
                    });
                }
                else {
                    ll.setVisibility(View.GONE);
                }
            }
        }

        // The touch listeners are already attached at this point, but the window is never shown in
        // this case.
        if (j == 0) {
            return null;
        }

        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);

        // Measuring with UNSPECIFIED specs gives the menu's natural size before it is attached to
        // a window. The clamping below needs that size.
        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        viewGroup.measure(measuredWidth, measuredHeight);

        int myWidth = viewGroup.getMeasuredWidth();
        int myHeight = viewGroup.getMeasuredHeight();

        int maxWidth = parent.getWidth();
        int maxHeight = parent.getHeight();

        // keep the menu near the last touch point but inside the grid
        int newNumX = (int) (parent.getLastTouchX() - mainApp.resources.getDimension(R.dimen.button_width));
        // X starts at the last touch minus the button_width dimension and is clamped to 0 or more.
        // The right-hand check only requires half the menu width to fit. Example: grid width 400,
        // menu width 200, touch 500, button_width 48 gives 452; 452+100 is over 400, so X becomes
        // 300.
        if (newNumX < 0) {
            newNumX = 0;
        }
        if (newNumX + myWidth / 2 > maxWidth) {
            newNumX = maxWidth - myWidth / 2;
        }

        // Y starts at the top of the touched item v and is moved up until the full menu height
        // fits. Example: top 700, menu height 200, grid height 800 gives 600. The 0 clamp runs
        // first, so a menu taller than the grid can still end up with a negative Y.
        int newNumY = v.getTop();
        if (newNumY < 0) {
            newNumY = 0;
        }
        if (newNumY +  myHeight > maxHeight) {
            newNumY = maxHeight - myHeight;
        }

        // Adding the grid's position in its window turns the grid-relative offsets into the window
        // coordinates that showAtLocation expects.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,parentLocation[0] + newNumX, parentLocation[1] + newNumY);

        return popupWindow;
    }

    /**
     * Resolves the string resource through mainApp.resources and delegates to the String overload,
     * so both overloads behave the same.
     */
    public static MyPopupWindow dialogYesNo(final TBaseDialog owner, final View parent, final boolean cancelonexternal,
                                            boolean cancelbutton, final int message, final IPopupDialogAction action,
                                            final Object data) {

        return dialogYesNo(owner, parent, cancelonexternal, cancelbutton, mainApp.resources.getString(message), action, data);

    }

    /**
     * Shows a full-screen yes/no message popup. OK calls action.onAction(data). onNoAction(data)
     * comes from Cancel, which exists only when cancelbutton is true, and from a background tap
     * when cancelonexternal is true. action may be null; every call through it is guarded.
     */
    public static MyPopupWindow dialogYesNo(final TBaseDialog owner, final View parent, final boolean cancelonexternal,
                                            boolean cancelbutton,
                                            final String message, final IPopupDialogAction action,
                                            final Object data) {

        final View layout = owner.getLayoutInflater().inflate(R.layout.messageview,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        // Unlike the other builders, this popup starts with a partly transparent black backdrop
        // instead of a fully transparent one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

        // Background taps close the popup only when cancelonexternal is true; otherwise they are
        // consumed and ignored.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelonexternal) {
                    owner.firstPopupClose();
                    if (action != null) {
                        action.onNoAction(data);
                    }
                }
            }
        });

        // This runs on every dismissal of the window. It also tells the caller about closes that
        // bypass the buttons, where neither onAction nor onNoAction is called.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (action != null) {
                    action.onDismiss();
                }
            }
        });

        final ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        owner.setColorForViewGroup(viewGroup);

        final MenuButton buttonInfo = layout.findViewById(R.id.buttonInfo);

        // The icon tells the two modes apart: a help icon when the user is asked to choose, and an
        // info icon when only OK is offered.
        buttonInfo.setText(cancelbutton ? R.string.font_icon_live_help : R.string.font_icon_info);

        final TextView text = layout.findViewById(R.id.text1);

        text.setText(message);

        ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        owner.setColorForViewGroup(viewGroup2);

        final Button buttonCancel = layout.findViewById(R.id.buttonCancel);

        if (cancelbutton) {
            buttonCancel.setTag(null);
            buttonCancel.setEnabled(true);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.firstPopupClose();
                    if (action != null) {
                        action.onNoAction(data);
                    }
                }
            });
            APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);
        }
        else {
            // Without cancelbutton, the Cancel button is removed from layout and gets no listener.
            buttonCancel.setVisibility(View.GONE);
        }

        final Button buttonOk = layout.findViewById(R.id.buttonOk);

        buttonOk.setEnabled(true);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
                if (action != null) {
                    action.onAction(data);
                }
            }
        });
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        final TextView label = layout.findViewById(R.id.label1);
        // INVISIBLE hides the label but keeps its space in the layout.
        label.setVisibility(View.INVISIBLE);

        finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
        // On the three devOnyx device types, the backdrop is replaced by a transparent inset. This
        // also drops the tinted backdrop. Example at density 2: the sides and bottom get 32 px,
        // and the top gets 32 px, or 96 px when isFullScreen is non-zero. If this fails, the error
        // is only printed and the earlier background stays.
        if (deviceType == finit.DEVICE_TYPE.devOnyxOld || deviceType == finit.DEVICE_TYPE.devOnyxMono
                || deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            try {
                popupWindow.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity) * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1),
                        (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity)));
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;

    }


    /**
     * This is the bitmask being edited by the open favorites popup. It is static, so every
     * favoritesEdit popup shares it, and the background-scan callback reads it when that callback
     * runs.
     */
    private static long favoritesValues;
    /**
     * A snapshot taken when the popup opens. OK writes only if the edited mask differs from it.
     */
    private static long favoritesValuesInit;
    /**
     * Bound to the main looper, so work posted from the metadata thread runs on the UI thread.
     */
    private static final Handler uiHandlerEnd = new Handler(Looper.getMainLooper());

    /**
     * Shows six switches, each toggling one bit (0x1 to 0x20) of the favorites mask for
     * fullFileName. OK stores the mask only if it changed. first chooses whether the owner's first
     * or second popup-close method is used, so this popup can open on either layer.
     */
    public static MyPopupWindow favoritesEdit(final TBaseDialog owner, final View parent, final IPopupFavorChange action,
                                              final String fullFileName,
                                              final boolean needScan,
                                              final boolean first) {

        final View layout = owner.getLayoutInflater().inflate(R.layout.favorites,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first) {
                    owner.firstPopupClose();
                } else {
                    owner.secondPopupClose();
                }
            }
        });

        final ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        final ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        final Button buttonCancel = layout.findViewById(R.id.buttonCancel);

        buttonCancel.setTag(null);
        buttonCancel.setEnabled(true);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first) {
                    owner.firstPopupClose();
                }
                else {
                    owner.secondPopupClose();
                }
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);

        final Button buttonOk = layout.findViewById(R.id.buttonOk);

        buttonOk.setEnabled(true);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first) {
                    owner.firstPopupClose();
                }
                else {
                    owner.secondPopupClose();
                }

                // Nothing is written if the switches end where they started, even after being
                // toggled back and forth.
                if (favoritesValues != favoritesValuesInit) {
                    // When bit 0x80 is clear, the mask is stored by path together with title,
                    // first author and real path. With needScan false, these come from the open
                    // book; otherwise they come from a metadata scan of fullFileName.
                    if ((favoritesValues & 0x80) == 0) {
                        if (!needScan) {
                            // The book is keyed by bookInfo.fileFavor. The title defaults to ""
                            // and the author to null when absent; fullFileName is not used on this
                            // path.
                            mainApp.baseEngine.setFavoritesValuesByPath(
                                    mainApp.book.bookInfo.fileFavor,
                                    favoritesValues,
                                    mainApp.book.bookInfo.title != null ? mainApp.book.bookInfo.title : "",
                                    mainApp.book.bookInfo.authors != null && mainApp.book.bookInfo.authors.size() > 0 ? mainApp.book.bookInfo.authors.get(0) : null,
                                    mainApp.book.bookInfo.filePath
                            );
                            if (action != null) action.doFavorChangeAction();
                        }
                        else {
                            // metadata is read off the UI thread, the result is stored back on it
                            new Thread(
                                    () -> {
                                        // The second argument is true when fullFileName contains
                                        // the character 0x01. The scan runs on this new thread so
                                        // the UI thread is not blocked.
                                        final BookMetadata md = mainApp.book.scanMetadataExtended(fullFileName, fullFileName.indexOf(0x01) != -1);

                                        uiHandlerEnd.post(
                                                () -> {
                                                    // If the scan returns null, nothing is stored and
                                                    // doFavorChangeAction is not called.
                                                    if (md != null) {
                                                        mainApp.baseEngine.setFavoritesValuesByPath(
                                                                md.fullFavorName,
                                                                favoritesValues,
                                                                md.title != null ? md.title : "",
                                                                md.authors != null && md.authors.size() > 0 ? md.authors.get(0) : null,
                                                                md.fullRealName
                                                        );
                                                        if (action != null) action.doFavorChangeAction();
                                                    }
                                                });
                                    }
                            ).start();
                        }
                    } else {
                        // With bit 0x80 set and none of the six switch bits (0x3f) left, the
                        // bookmark id is taken from the upper 32 bits and deleted. Example:
                        // 0x0000000500000080 deletes id 5. Otherwise the mask alone is stored,
                        // with null path, title and author.
                        if ((favoritesValues & 0x3f) == 0) {
                            mainApp.baseEngine.deleteOneFileBookmark(false, favoritesValues >> 32);
                        }
                        else {
                            mainApp.baseEngine.setFavoritesValuesByPath(null, favoritesValues, null, null, null);
                        }
                        if (action != null) action.doFavorChangeAction();
                    }
                }
            }
        });
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
        if (deviceType == finit.DEVICE_TYPE.devOnyxOld || deviceType == finit.DEVICE_TYPE.devOnyxMono
                || deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            try {
                popupWindow.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity) * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1),
                        (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity)));
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Both statics are reset from the engine each time the popup opens. The initial setChecked
        // calls below run before their listeners are attached, so they do not change the mask.
        favoritesValuesInit = favoritesValues = mainApp.baseEngine.getFavoritesValuesByPath(fullFileName);
        // Label favo[i] goes with bit 1<<i. The array must hold at least six entries, because
        // indexes 0 to 5 are read.
        String[] favo = mainApp.prefs.getFavorArray(true);

        final SwitchPlus layoutContextItem1 = layout.findViewById(R.id.layoutContextItem1);

        // The initial state is read from bit 0x1, the lowest bit.
        layoutContextItem1.setChecked((favoritesValues & 0x1) != 0);
        layoutContextItem1.setText(favo[0]);
        layoutContextItem1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoritesValues |= 0x1;

                    if (mainApp.prefs.options.favorIsDefault) {
                    }
                }
                else {
                    // XOR with all ones leaves every bit except 0x1, so the AND clears only that
                    // bit. Example: 0x7 becomes 0x6, and the upper 32 bits survive.
                    favoritesValues &= 0xffffffffffffffffL ^ 0x1;
                }
            }
        });

        final SwitchPlus layoutContextItem2 = layout.findViewById(R.id.layoutContextItem2);

        layoutContextItem2.setChecked((favoritesValues & 0x2) != 0);
        layoutContextItem2.setText(favo[1]);
        layoutContextItem2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoritesValues |= 0x2;
                }
                else {
                    // The same clearing for bit 0x2. Example: 0x7 becomes 0x5.
                    favoritesValues &= 0xffffffffffffffffL ^ 0x2;
                }
            }
        });

        final SwitchPlus layoutContextItem3 = layout.findViewById(R.id.layoutContextItem3);

        layoutContextItem3.setChecked((favoritesValues & 0x4) != 0);
        layoutContextItem3.setText(favo[2]);
        layoutContextItem3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoritesValues |= 0x4;
                }
                else {
                    favoritesValues &= 0xffffffffffffffffL ^ 0x4;
                }
            }
        });

        final SwitchPlus layoutContextItem4 = layout.findViewById(R.id.layoutContextItem4);

        layoutContextItem4.setChecked((favoritesValues & 0x8) != 0);
        layoutContextItem4.setText(favo[3]);
        layoutContextItem4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoritesValues |= 0x8;
                }
                else {
                    favoritesValues &= 0xffffffffffffffffL ^ 0x8;
                }
            }
        });

        final SwitchPlus layoutContextItem5 = layout.findViewById(R.id.layoutContextItem5);

        layoutContextItem5.setChecked((favoritesValues & 0x10) != 0);
        layoutContextItem5.setText(favo[4]);
        layoutContextItem5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoritesValues |= 0x10;
                }
                else {
                    favoritesValues &= 0xffffffffffffffffL ^ 0x10;
                }
            }
        });

        final SwitchPlus layoutContextItem6 = layout.findViewById(R.id.layoutContextItem6);

        layoutContextItem6.setChecked((favoritesValues & 0x20) != 0);
        layoutContextItem6.setText(favo[5]);
        layoutContextItem6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoritesValues |= 0x20;
                }
                else {
                    favoritesValues &= 0xffffffffffffffffL ^ 0x20;
                }
            }
        });

        // Colours are applied after all texts and states are set, just before the popup is shown.
        owner.setColorForViewGroup(viewGroup);
        owner.setColorForViewGroup(viewGroup2);

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                0, 0);

        return popupWindow;

    }

    /**
     * Shows up to eight menu items from a layout resource. action decides, by index, which items
     * are enabled, checked or hidden, and gets the selection back. Radio buttons, switches and
     * plain views each report in their own way. Returns null without showing when no item is
     * enabled.
     */
    public static MyPopupWindow optionsMenu(final TBaseDialog owner, final View parent, int typeofmenu, final IPopupOptionsMenu action) {

        final View layout = owner.getLayoutInflater().inflate(typeofmenu,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });

        // k counts the enabled items; if it stays 0, the method returns null and the window is
        // never shown.
        int k = 0;

        for (int i = 0; i < 8; i++) {
            View ll = null;
            switch (i) {
                case 0: ll = layout.findViewById(R.id.layoutContextItem0); break;
                case 1: ll = layout.findViewById(R.id.layoutContextItem1); break;
                case 2: ll = layout.findViewById(R.id.layoutContextItem2); break;
                case 3: ll = layout.findViewById(R.id.layoutContextItem3); break;
                case 4: ll = layout.findViewById(R.id.layoutContextItem4); break;
                case 5: ll = layout.findViewById(R.id.layoutContextItem5); break;
                case 6: ll = layout.findViewById(R.id.layoutContextItem6); break;
                case 7: ll = layout.findViewById(R.id.layoutContextItem7); break;
            }

            if (ll != null) {
                final int ii = i;
                if (action.isOptionsMenuEnabledItem(i)) {
                    // Enabled is set explicitly, so the layout's own enabled attribute does not
                    // decide this.
                    ll.setEnabled(true);
                    k++;
                    ll.setVisibility(View.VISIBLE);
                    if (ll instanceof RadioButton) {
                        ((RadioButton)ll).setChecked(action.isOptionsMenuCheckedItem(i));
                        // A RadioButton is toggled before onClick runs, so isChecked gives the
                        // state after the click. The popup closes either way, and the selection is
                        // reported only if the button is checked.
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                owner.firstPopupClose();
                                if (((RadioButton)v).isChecked()) {
                                    action.onOptionsMenuItemSelected(ii, true);
                                }
                            }
                        });

                    }
                    else if (ll instanceof SwitchPlus) {
                        ((SwitchPlus)ll).setChecked(action.isOptionsMenuCheckedItem(i));
                        ((SwitchPlus)ll).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            // Reports the new switch state. The initial setChecked runs before
                            // this listener is attached, so it does not trigger a report.
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                owner.firstPopupClose();
                                action.onOptionsMenuItemSelected(ii, isChecked);
                            }
                        });
                    }
                    else {
                        // Plain items use the same touch pattern as the grid menu: they keep the
                        // gesture on DOWN and select only on ACTION_UP.
                        ll.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    owner.firstPopupClose();
                                    action.onOptionsMenuItemSelected(ii, true);
                                    return false;
                                }

                                return true;
                            }
                        });
                    }
                }
                else {
                    // A disabled LinearLayout does not pass its state to its children, so each
                    // direct child is disabled too. isOptionsHideDisabledItem then chooses between
                    // hiding the item and showing it greyed.
                    ll.setEnabled(false);
                    if (ll instanceof LinearLayout) {
                        for (int j = 0; j < ((LinearLayout) ll).getChildCount(); j++) {
                            ((LinearLayout) ll).getChildAt(j).setEnabled(false);
                        }
                    }

                    ll.setVisibility(action.isOptionsHideDisabledItem(i) ? View.GONE : View.VISIBLE);
                }
            }
        }

        if (k == 0) return null;

        ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        owner.setColorForViewGroup(viewGroup);

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                0, 0);

        return popupWindow;
    }

    /**
     * The key code being captured; KEYCODE_UNKNOWN means none yet. scanButton and
     * showScanButtonDialog share it, and each resets it on open.
     */
    private static int testButtonCode = KeyEvent.KEYCODE_UNKNOWN;
    /**
     * The command value picked in the spinner. OK writes it into taps.keys at testButtonCode.
     */
    private static int testButtonResult;

    /**
     * Shows a full-screen popup that waits for a hardware key, then offers a spinner of
     * TTapCommand entries for that key. OK binds the chosen command in prefs.taps.keys. Cancel
     * discards the choice, and background taps are ignored.
     */
    public static MyPopupWindow scanButton(final TBaseDialog owner, final View parent) {

        final View layout = owner.getLayoutInflater().inflate(R.layout.scanhardbutton,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        testButtonCode = KeyEvent.KEYCODE_UNKNOWN;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        final ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        // The adapter pairs TTapCommand's names with its values as parallel arrays, so a spinner
        // position maps straight to a command value.
        final MyListArrayAdapter adapter = new MyListArrayAdapter(owner.getContext(), R.layout.spinner_item, TTapCommand.getArrNames(), TTapCommand.getArrValues(), owner);
        final Spinner spinner = layout.findViewById(R.id.spinner1);
        // The spinner stays hidden, while keeping its space, until a key is captured.
        spinner.setVisibility(View.INVISIBLE);
        final Button buttonCancel = layout.findViewById(R.id.buttonCancel);

        buttonCancel.setTag(null);
        buttonCancel.setEnabled(true);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);


        final Button buttonOk = layout.findViewById(R.id.buttonOk);

        // OK stays disabled until the spinner holds a command different from the key's current
        // binding.
        buttonOk.setEnabled(false);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the binding. OK is enabled only from the spinner listener, and the
                // spinner appears only after a key is captured, so testButtonCode holds a captured
                // code here.
                mainApp.prefs.taps.keys[testButtonCode] = testButtonResult;
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        owner.setColorForViewGroup(viewGroup);
        owner.setColorForViewGroup(viewGroup2);

        final TextView text = layout.findViewById(R.id.text1);

        text.setText(owner.getString(R.string.setting_common_scanbutton_pressbutton));

        final MyTextView label = layout.findViewById(R.id.label1);
        label.setText(null);

        // The layout must be focusable to receive key events through its OnKeyListener.
        layout.setFocusable(true);

        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Capture has two phases. DOWN records the first valid key, and the UP of that
                // same key completes it. Example: press key 29, then key 30, then release 29. Code
                // 29 is recorded, 30 is consumed but ignored, and the release of 29 completes the
                // capture.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        // A key with no key code falls back to its raw hardware scan code, so
                        // unmapped buttons can still be told apart.
                        keyCode = event.getScanCode();
                    }
                    // Valid codes are above KEYCODE_UNKNOWN, below TTaps.KEYCODE_SUPPORTED_MAX and
                    // not modifier keys. This range bounds the value later used as an index into
                    // taps.keys.
                    if (keyCode > KeyEvent.KEYCODE_UNKNOWN && keyCode < TTaps.KEYCODE_SUPPORTED_MAX && !KeyEvent.isModifierKey(keyCode)) {
                        if (testButtonCode == KeyEvent.KEYCODE_UNKNOWN) {
                            testButtonCode = keyCode;
                        }
                        return true;
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        keyCode = event.getScanCode();
                    }
                    if (keyCode > KeyEvent.KEYCODE_UNKNOWN && keyCode < TTaps.KEYCODE_SUPPORTED_MAX && !KeyEvent.isModifierKey(keyCode)) {

                        if (keyCode == testButtonCode) {
                            text.setText(KeyEvent.keyCodeToString(testButtonCode));
                            // Removing the listener freezes the captured key. Later presses no
                            // longer reach this code.
                            layout.setOnKeyListener(null);

                            spinner.setVisibility(View.VISIBLE);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            adapter.notifyDataSetChanged();
                            spinner.setAdapter(adapter);

                            int margin = (int) (6 * mainApp.displayDensity);
                            // The drop-down background is inset by 6 dp on three sides and 18 dp
                            // at the bottom. Example at density 2: 12, 12, 12 and 36 px.
                            Drawable d = new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), margin, margin, margin, margin * 3);
                            APIWrap.setPopupBackgroundDrawableForSpinner(spinner, d);

                            // Preselects the command already bound to this key. getPositionByInt
                            // returns 0 when there is no match, so the first entry is used then.
                            int pos = adapter.getPositionByInt(mainApp.prefs.taps.keys[testButtonCode]);
                            spinner.setSelection(pos < 0 ? 0 : pos);
                            ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(owner.menuTextColor));

                        }
                        return true;
                    }
                }
                // Keys outside the valid range are not consumed, so they get their default
                // handling.
                return false;
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also calls this for its initial selection. testButtonResult
                // therefore starts at the current binding, and OK stays disabled until a different
                // command is picked.
                testButtonResult = ((MyListArrayAdapter) parent.getAdapter()).getValueByPosition(position);

                buttonOk.setEnabled(mainApp.prefs.taps.keys[testButtonCode] != testButtonResult);
                owner.setColorForView(buttonOk);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                0, 0);

        return popupWindow;

    }

    /**
     * Does the same key capture as scanButton, but in a cancelable AlertDialog that closes through
     * owner.secodaryDialogClose. Here the key listener sits on the dialog, Back passes through,
     * volume keys are consumed, and unmapped keys go through TKeyDetector.transformScanCode.
     */
    public static final AlertDialog showScanButtonDialog(final TBaseDialog owner, final View parent) {

        final View layout = owner.getLayoutInflater().inflate(R.layout.scanhardbutton,
                null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.getContext()).setView(layout);
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();

        testButtonCode = KeyEvent.KEYCODE_UNKNOWN;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ViewGroup viewGroup = layout.findViewById(R.id.borderlayout);
        final ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        final MyListArrayAdapter adapter = new MyListArrayAdapter(owner.getContext(), R.layout.spinner_item, TTapCommand.getArrNames(), TTapCommand.getArrValues(), owner);
        final Spinner spinner = layout.findViewById(R.id.spinner1);
        spinner.setVisibility(View.INVISIBLE);
        final Button buttonCancel = layout.findViewById(R.id.buttonCancel);

        buttonCancel.setTag(null);
        buttonCancel.setEnabled(true);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.secodaryDialogClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);


        final Button buttonOk = layout.findViewById(R.id.buttonOk);

        buttonOk.setEnabled(false);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainApp.prefs.taps.keys[testButtonCode] = testButtonResult;
                owner.secodaryDialogClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        owner.setColorForViewGroup(viewGroup);
        owner.setColorForViewGroup(viewGroup2);

        final TextView text = layout.findViewById(R.id.text1);

        text.setText(owner.getString(R.string.setting_common_scanbutton_pressbutton));

        final MyTextView label = layout.findViewById(R.id.label1);
        label.setText(null);

        // On the dialog, the listener gets key events without the layout needing focus.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves Back to the dialog, which, being cancelable, closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }

                // on Onyx the page keys are handled like the volume keys
                if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN &&
                        mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                else
                    if (keyCode == KeyEvent.KEYCODE_PAGE_UP &&
                            mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) keyCode = KeyEvent.KEYCODE_VOLUME_UP;

                // Volume keys are consumed before capture, so they can never be bound here and do
                // not change the volume. After the mapping above, this also applies to page keys
                // on IS_DEVICE.onyx devices.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        // An unmapped key goes through TKeyDetector.transformScanCode before the
                        // range check, unlike the raw scan code used in scanButton.
                        keyCode = TKeyDetector.transformScanCode(event.getScanCode());
                    }
                    if (keyCode > KeyEvent.KEYCODE_UNKNOWN && keyCode < TTaps.KEYCODE_SUPPORTED_MAX && !KeyEvent.isModifierKey(keyCode)) {
                        if (testButtonCode == KeyEvent.KEYCODE_UNKNOWN) {
                            testButtonCode = keyCode;
                        }
                        return true;
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        keyCode = TKeyDetector.transformScanCode(event.getScanCode());
                    }

                    if (keyCode > KeyEvent.KEYCODE_UNKNOWN && keyCode < TTaps.KEYCODE_SUPPORTED_MAX && !KeyEvent.isModifierKey(keyCode)) {

                        if (keyCode == testButtonCode) {
                            text.setText(KeyEvent.keyCodeToString(testButtonCode));
                            ((AlertDialog) dialog).setOnKeyListener(null);

                            spinner.setVisibility(View.VISIBLE);
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            adapter.notifyDataSetChanged();
                            spinner.setAdapter(adapter);

                            int margin = (int) (6 * mainApp.displayDensity);
                            Drawable d = new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), margin, margin, margin, margin * 3);
                            APIWrap.setPopupBackgroundDrawableForSpinner(spinner, d);

                            int pos = adapter.getPositionByInt(mainApp.prefs.taps.keys[testButtonCode]);
                            spinner.setSelection(pos < 0 ? 0 : pos);
                            ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(owner.menuTextColor));

                        }
                        return true;
                    }
                }
                return false;
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                testButtonResult = ((MyListArrayAdapter) parent.getAdapter()).getValueByPosition(position);

                buttonOk.setEnabled(mainApp.prefs.taps.keys[testButtonCode] != testButtonResult);
                owner.setColorForView(buttonOk);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Window features must be requested before the dialog builds its content, which happens at
        // show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the dim and using FILL gravity makes the dialog window span the screen with no
        // darkening, like the full-screen popups.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.FILL;

        dialog.getWindow().setAttributes(wmlp);

        finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
        if (deviceType == finit.DEVICE_TYPE.devOnyxOld || deviceType == finit.DEVICE_TYPE.devOnyxMono
                || deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            try {
                // Unlike the popups, only a top inset is applied here: 16 dp, or three times that
                // when isFullScreen is non-zero.
                dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0, (int) (16 * mainApp.displayDensity) * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1),
                            0, 0));
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        dialog.show();

        return dialog;

    }



    /**
     * A spinner adapter that shows names and maps positions to int values through a parallel
     * array. It styles each row through the owner's text settings and colours.
     */
    public static class MyListArrayAdapter extends ArrayAdapter<String> {

        /**
         * Supplies the text style and colours. It must be set before any row is built, because
         * both view methods use it unchecked.
         */
        TBaseDialog owner = null;
        public MyListArrayAdapter(@NonNull Context context, int resource, @NonNull String[] objects, final @NonNull int[] vals,
                                  TBaseDialog ow) {
            super(context, resource, objects);
            intValue = vals;
            owner = ow;
        }

        /**
         * The drop-down position to underline; -1 underlines none.
         */
        public int selNum = -1;

        /**
         * Parallel to the names array. getValueByPosition indexes it directly, so it must be at
         * least as long as the names array.
         */
        public int[] intValue;
        public TBaseSettingDialog.OPTIONS_TYPE typeList;

        @Nullable
        @Override
        public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The cast requires that the item layout's root be a TextView.
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);

            if (v == null) return null;

            // Recycled rows keep their old paint flags, so the underline is first cleared and then
            // set only on selNum.
            int tp = v.getPaintFlags();
            tp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == position) {
                tp |= Paint.UNDERLINE_TEXT_FLAG;
            }
            v.setPaintFlags(tp);

            owner.setTextFieldProperty(v, TBaseDialog.TextViewType.medium);
            v.setTextColor(owner.menuTextColor);

            return v;
        }

        /**
         * A linear search that returns the first matching position, or 0 when nothing matches,
         * never -1.
         */
        public int getPositionByInt(int value) {
            for (int i = 0; i < intValue.length; i++)
                if (intValue[i] == value) return i;

            return 0;
        }

        /**
         * pos must be below intValue.length; there is no bounds check.
         */
        public int getValueByPosition(int pos) {
            return intValue[pos];
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);

            if (v == null) return null;

            owner.setTextFieldProperty(v, TBaseDialog.TextViewType.medium);
            v.setTextColor(owner.menuTextColor);

            // Walks up from parent to the first BaseSpinner ancestor and copies its enabled state
            // onto the row. If no such ancestor exists, the row keeps its default colour and
            // state.
            ViewParent vp = parent;

            // show the item disabled when the owning spinner is disabled
            while (vp != null) {
                if (vp instanceof BaseSpinner) {
                    if (!((ViewGroup)vp).isEnabled()) {
                        v.setTextColor(owner.menuDisableColor);
                        v.setEnabled(false);
                    }
                    else {
                        v.setEnabled(true);
                    }
                    break;
                }
                vp = vp.getParent();
            }

            v.invalidate();
            return v;
        }
    }

    /**
     * Shows the text-selection action popup. Each present button closes the popup and reports its
     * IPopupSelectText code, with short and long presses often sending different codes. onNoAction
     * comes from Close or a background tap, and onDismiss from every dismissal.
     */
    public static MyPopupWindow ttsSelectText(final TBaseDialog owner, final View parent, final IPopupSelectText action) {
        final View layout = owner.getLayoutInflater().inflate(R.layout.tts_select,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A background tap calls action without a null check. The dismiss listener, however,
        // guards against a null action.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
                action.onNoAction();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (action != null) {
                    action.onDismiss();
                }
            }
        });

        // Most buttons are optional: each is wired only if the layout contains it. buttonShareText
        // is used without a check, so every layout used here must contain it.
        final Button but_close = layout.findViewById(R.id.buttonClose);
        if (but_close != null) {
            but_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.firstPopupClose();
                    action.onNoAction();
                }
            });
        }
        final Button but_dictionary = layout.findViewById(R.id.buttonDictionary);
        if (but_dictionary != null) {
            but_dictionary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_DICT_SHORT);
                }
            });
            but_dictionary.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_DICT_LONG);
                    return true;
                }
            });
        }
        final Button but_highlight = layout.findViewById(R.id.buttonCopy);
        if (but_highlight != null) {
            but_highlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_COPY_SHORT);
                }
            });
        }
        final Button buttonAddBookmark = layout.findViewById(R.id.buttonAddBookmark);
        if (buttonAddBookmark != null) {
            buttonAddBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_BMK_SHORT);
                }
            });
            buttonAddBookmark.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_BMK_LONG);
                    return true;
                }
            });
        }

        final Button buttonShareText = layout.findViewById(R.id.buttonShareText);
        buttonShareText.setEnabled(true);
        buttonShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
                action.onAction(IPopupSelectText.TEXT_SHARE_SHORT);
            }
        });
        buttonShareText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                owner.firstPopupClose();
                action.onAction(IPopupSelectText.TEXT_BMK_LONG);
                return true;
            }
        });

        final Button buttonShareLast = layout.findViewById(R.id.buttonShareLast);
        if (buttonShareLast != null) {
            // Share-last is enabled only when isFavorShareTextAvailable reports a stored receiver.
            buttonShareLast.setEnabled(mainApp.customDevice.isFavorShareTextAvailable());
            buttonShareLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_SHARELAST_SHORT);
                }
            });
            buttonShareLast.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    owner.firstPopupClose();
                    action.onAction(IPopupSelectText.TEXT_SHARELAST_LONG);
                    return true;
                }
            });
        }

        final ViewGroup borderGroup = layout.findViewById(R.id.borderlayout);
        owner.setColorForViewGroup(borderGroup);

        final ViewGroup borderGroup2 = layout.findViewById(R.id.settingsconfirm);
        owner.setColorForViewGroup(borderGroup2);

        finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
        if (deviceType == finit.DEVICE_TYPE.devOnyxOld || deviceType == finit.DEVICE_TYPE.devOnyxMono
                || deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            try {
                popupWindow.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity) * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1),
                        (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity)));
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;
    }

    /**
     * Shows a grid of share targets from list under the title titleRes. Picking one builds an
     * Intent aimed at that item's package and class, remembers the receiver in prefs.intopt,
     * starts it from the main activity, and closes the popup.
     */
    public static MyPopupWindow ttsTextChooser(final TBaseDialog owner, final View parent, final int titleRes, final List<ShareApplicationItem> list) {
        final View layout = owner.getLayoutInflater().inflate(R.layout.sharechooser,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true, owner);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The list is stored on the popup, and the ShareAdapter below is given the popup rather
        // than the list.
        popupWindow.setShareList(list);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });

        ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        owner.setColorForViewGroup(viewGroup2);

        // The layout's OK button serves as the cancel button here, with the cancel icon.
        final Button buttonCancel = layout.findViewById(R.id.buttonOk);
        buttonCancel.setTag(null);
        buttonCancel.setText(R.string.font_icon_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);

        final TextView label = layout.findViewById(R.id.label2);

        label.setText(titleRes);

        final ShareAdapter adapter = new ShareAdapter(mainApp.appContext, popupWindow);
        final BaseGridView baseGridView = layout.findViewById(R.id.listview1);

        // 3 dp rounded to the nearest pixel. Example at density 1.5: 4.5+0.5 gives 5 px.
        baseGridView.setVerticalSpacing((int) (3 * mainApp.displayDensity + 0.5f));
        baseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareApplicationItem menuItem = (ShareApplicationItem) adapter.getItem(position);
                Intent i = new Intent(menuItem.action);
                i.setComponent(new ComponentName(menuItem.pack, menuItem.cls));

                // PROCESS_TEXT targets are started without FLAG_ACTIVITY_NEW_TASK; every other
                // action gets it.
                if (menuItem.action == null || !menuItem.action.contentEquals(Intent.ACTION_PROCESS_TEXT))
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                if (menuItem.data != null) {
                    i.setDataAndType(menuItem.data, menuItem.type);
                    // On Android N and later, the data Uri is also sent as EXTRA_STREAM with a
                    // read-permission grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        i.putExtra(Intent.EXTRA_STREAM, menuItem.data);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                else if (menuItem.type != null) {
                    i.setType(menuItem.type);
                }
                if (menuItem.text != null) {
                    // PROCESS_TEXT receives the text read-only through EXTRA_PROCESS_TEXT; other
                    // actions receive it as EXTRA_TEXT.
                    if (menuItem.action != null && menuItem.action.contentEquals(Intent.ACTION_PROCESS_TEXT)) {
                        i.putExtra(Intent.EXTRA_PROCESS_TEXT, menuItem.text);
                        i.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                    } else {
                        i.putExtra(Intent.EXTRA_TEXT, menuItem.text);
                    }
                    // The receiver is recorded only when text is sent. getComponent is non-null
                    // because it was set above.
                    mainApp.prefs.intopt.lastTextReceiverClass1 = i.getComponent().flattenToString();
                    mainApp.prefs.intopt.lastTextReceiverAction = i.getAction();
                }
                if (menuItem.type != null && menuItem.type.equals("image/*")) {
                    mainApp.prefs.intopt.lastImageReceiverClass = i.getComponent().flattenToString();
                }
                try {
                    // PROCESS_TEXT uses a plain startActivity, and other actions use
                    // startActivityForResult with ACTIVITY_CHOOSER_NO_ANSWER. Launch failures are
                    // only printed, and the popup closes either way.
                    if (menuItem.action != null && menuItem.action.contentEquals(Intent.ACTION_PROCESS_TEXT)) {
                        mainApp.mainActivity.startActivity(i);
                    }
                    else {
                        mainApp.mainActivity.startActivityForResult(i, TCustomDevice.ACTIVITY_CHOOSER_NO_ANSWER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                owner.firstPopupClose();
            }
        });

        baseGridView.setAdapter(adapter);

        // This colours the parent's mainlayout, not the popup's own content.
        ViewGroup viewGroup = parent.findViewById(R.id.mainlayout);
        owner.setColorForViewGroup(viewGroup);

        owner.setColorForView(layout);

        finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
        if (deviceType == finit.DEVICE_TYPE.devOnyxOld || deviceType == finit.DEVICE_TYPE.devOnyxMono
                || deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            try {
                popupWindow.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity) * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1),
                        (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity)));
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                0, 0);

        return popupWindow;
    }


    /**
     * Shows one bookmark's text in a full-screen popup. Close dismisses the popup. Share closes
     * both the popup and the owner, then hands the text to openExternal.
     */
    public static MyPopupWindow viewBookmark(final TBaseDialog owner, final View parent, final String bmktext) {
        final View layout = owner.getLayoutInflater().inflate(R.layout.viewonebookmark,
                null);

        final MyPopupWindow popupWindow = new MyPopupWindow(parent,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true, owner);

        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });

        ViewGroup viewGroup2 = layout.findViewById(R.id.settingsconfirm);
        owner.setColorForViewGroup(viewGroup2);

        // The layout's button ids are reused: buttonOk acts as close and buttonCancel acts as
        // share.
        final Button buttonCancel = layout.findViewById(R.id.buttonOk);
        buttonCancel.setTag(null);
        buttonCancel.setText(R.string.font_icon_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);

        final Button buttonShare = layout.findViewById(R.id.buttonCancel);

        buttonShare.setTag(null);
        buttonShare.setText(R.string.font_icon_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and the owner dialog both close before the text is shared externally.
                owner.firstPopupClose();
                owner.close();
                mainApp.customDevice.openExternal(bmktext, TCustomDevice.SHARE_OBJECT.text, null);
            }
        });
        APIWrap.setTooltipTextForButton(buttonShare, R.string.tooltip_share);

        final MyTextView et1 = layout.findViewById(R.id.edit1);

        et1.setText(bmktext);

        ViewGroup viewGroup = parent.findViewById(R.id.mainlayout);
        owner.setColorForViewGroup(viewGroup);

        owner.setColorForView(layout);

        // Unlike the other builders, this one checks IS_DEVICE.onyx through isDevice rather than
        // the three devOnyx deviceType values.
        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            try {
                popupWindow.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity) * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1),
                        (int) (16 * mainApp.displayDensity), (int) (16 * mainApp.displayDensity)));
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                0, 0);

        return popupWindow;
    }

}
