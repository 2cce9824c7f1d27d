/*
 * Base for the app's full-screen dialogs: it builds a borderless, undimmed AlertDialog around an
 * inflated layout, colours its views from the menu preferences, and turns key presses and tagged
 * clicks into closing, grid scrolling or app commands. Subclasses supply getTypeDialog and
 * getTagDialog, and that type decides key handling and the Onyx side insets. initAll alone fills
 * customView and the menu colours, so the backlight listener and the colouring and D-pad helpers
 * only work after it has run. close() unhooks book callbacks and clears the activity's active
 * dialog, and it may queue a delayed sync-position read. That read is driven by a static flag
 * shared by every dialog instance. onStop dismisses the secondary dialog and all three popups.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.ShareApplicationItem;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.MyEllipsizingTextView;
import com.obrovex.viscomp.OverScrollDisabler;
import com.obrovex.viscomp.TMainActivity;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("ResultOfMethodCallIgnored")

public abstract class TBaseDialog extends DialogFragment {
    /**
     * Grid moved by the page and volume keys in isAcceptKeyUp0; when it is null those keys are
     * still consumed but nothing scrolls.
     */
    public BaseGridView mGrid = null;
    /**
     * Confirm panel that firstPopupClose makes visible again if it was hidden; null means there is
     * nothing to restore.
     */
    protected ConstraintLayout panelConfirm = null;


    /**
     * Follow-up a dialog can report through resultAfterClose; this class only assigns the normal
     * default.
     */
    public enum SETTINGS_RESULT {
        normal, restartapp, reloadcss, reloadbook;
    }

    public SETTINGS_RESULT resultAfterClose = SETTINGS_RESULT.normal;

    /**
     * Extra dialog and popups owned by this dialog; onStop dismisses and nulls them in this order:
     * secondary, third, second, first.
     */
    public AlertDialog secondaryDialog = null;
    public MyPopupWindow firstPopup = null;
    public MyPopupWindow secondPopup = null;
    public MyPopupWindow thirdPopup = null;

    /**
     * Value returned by getTypeDialog; autoscroll and tts change key handling, and menu,
     * messageview, popupnotes, preview, quickpanel and addbookmark get side insets on Onyx
     * devices.
     */
    public enum TYPE_DIALOG{none, menu, settings, preview, quickpanel, editini, toc, bookinfo, search, showimage, messageview, syncrequest,
        popupnotes, autoscroll, sharechooser, bookopen, fileopen, libraryopen, recent, opdsopen1, storageopen, favor, srcedit, top100, addbookmark, addopds,
        addstorage, viewbookmark, bookbookmark, loading, tts, bookmarksync, restore1, backup, cardchange};

    /**
     * Only big changes the text size in setTextFieldProperty; every type gets the horizontal text
     * scale.
     */
    public enum TextViewType {big, medium, small, noSizeCorrect};

    /**
     * Passed to customDevice.startDialog in initAll and checked in key handling and inset
     * selection.
     */
    public abstract TYPE_DIALOG getTypeDialog();
    /**
     * Used as the tag for every log message this dialog writes.
     */
    public abstract String getTagDialog();

    /**
     * Filled in by initAll from the preferences; they stay 0 until then, so colouring views
     * earlier would paint them transparent.
     */
    public int menuAccentColor, menuDisableColor, menuTextColor, menuEditHighlightColor, menuTextColorLight;

    public int contextGridMenuItem = -1;

    public TBaseDialog getThisDialog() {
        return this;
    }

    /**
     * Runs before the fragment is attached, so mainApp.prefs must already exist; it drops any sync
     * read still queued on this instance's handler and applies the button theme.
     */
    public TBaseDialog() {
        super();

        removeSyncAfterClose();
        mainApp.prefs.setThemeButtonByProgressColor1();
    }

    /**
     * Static, so one flag serves all dialogs; close() checks it, and mSyncAfterClose clears it
     * when the delayed read actually runs.
     */
    private static boolean flagNeedReadSyncAfterClose = false;

    /**
     * Both handlers use the main looper, so the queued runnables run on the UI thread.
     */
    private final Handler    handlerSyncAfterClose      = new Handler(Looper.getMainLooper());
    private final Handler    handlerCloseAfterInit      = new Handler(Looper.getMainLooper());

    /**
     * Clears the shared flag first, so a later close does not queue the read again, and then asks
     * for the sync-position read with argument 1.
     */
    private final Runnable mSyncAfterClose = new Runnable() {
        public void run() {
            TBaseDialog.flagNeedReadSyncAfterClose = false;
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_read_syncposition, 1);
        }};

    /**
     * Queued by closeAfterInit, so a dialog can close itself once its creation has finished.
     */
    private final Runnable mCloseAfterInit = new Runnable() {
        public void run() {
            close();
        }};

    public static void clearNeedReadSyncAfterClose() {
        flagNeedReadSyncAfterClose = false;
    }

    public static void setNeedReadSyncAfterClose() {
        flagNeedReadSyncAfterClose = true;
    }

    public static boolean isNeedReadSyncAfterClose() {
        return flagNeedReadSyncAfterClose;
    }

    private void removeSyncAfterClose() {
        handlerSyncAfterClose.removeCallbacks(mSyncAfterClose);
    }

    /**
     * Hook run at the start of clickCloseAndCommand, before the tag is read; the default does
     * nothing.
     */
    protected void onClickCloseAndCommand() {
    }

    /**
     * Reset to false by initAll and read in onStart; a subclass that needs the soft keyboard must
     * set it to true after initAll and before the dialog starts.
     */
    protected boolean dialogMayUseKeyboard1 = false;

    /**
     * Installed on the dialog by initAll and forwards the show event to OnShow, which subclasses
     * can override.
     */
    protected DialogInterface.OnShowListener _onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            OnShow();
        }
    };

    protected void OnShow() {

    }

    /**
     * Root view inflated by initAll; null before it runs, and findViewById calls on it would then
     * fail.
     */
    protected View customView = null;

    /**
     * Passed to customDevice.startDialog together with the dialog type; subclasses return true to
     * ask for rotation to be blocked.
     */
    public boolean isBlockRotate() {
        return false;
    }

    /**
     * setColorForViewGroup puts this on container groups. A clickable container takes the tap
     * itself, so the tap does not fall through to the outer mainlayout, whose listener may close
     * the dialog.
     */
    protected View.OnClickListener clickEmpty = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    /**
     * Reset to true by initAll; when it is false, Back and taps on untagged views such as
     * mainlayout leave the dialog open.
     */
    public boolean canClose = true;
    protected View.OnClickListener clickClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    /**
     * The clicked view's tag must be null or a finit.ECOMMANDS, otherwise the cast throws. A
     * tagged view always closes the dialog and then runs its command; an untagged view closes it
     * only while canClose is true.
     */
    public View.OnClickListener clickCloseAndCommand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickCloseAndCommand();
            
            finit.ECOMMANDS comm = (finit.ECOMMANDS) v.getTag();
            if (comm != null || canClose) {
                close();
            }
            if (comm != null) {
                // Fullscreen toggling while already in full screen (isFullScreen == 1) is posted
                // 10 ms later, so it runs after close() has returned; every other command runs at
                // once.
                if (comm == finit.ECOMMANDS.command_fullscreen && mainApp.prefs.screen.isFullScreen == 1) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainApp.commands.commandSystem(comm);
                        }
                    }, 10);


                } else {
                    mainApp.commands.commandSystem(comm);
                }
            }
        }
    };


    /**
     * Runs the tagged command and leaves the dialog open; a view with no tag does nothing.
     */
    protected View.OnClickListener clickCommand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finit.ECOMMANDS comm = (finit.ECOMMANDS) v.getTag();
            if (comm != null) {
                mainApp.commands.commandSystem(comm);
            }
        }
    };

    /**
     * Flips auto backlight, then enables the increase and decrease buttons only while auto is off
     * and gives them the accent or disabled colour; missing buttons are skipped. It reads
     * customView, so it needs initAll to have run.
     */
    public View.OnClickListener clickBacklightAuto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainApp.prefs.setAutoBacklight(!mainApp.prefs.getAutoBacklight());
            Button iv = (Button) customView.findViewById(R.id.buttonBackLightInc);
            if (iv != null) {
                iv.setEnabled(!mainApp.prefs.getAutoBacklight());
                iv.setTextColor(mainApp.prefs.getAutoBacklight() ? menuDisableColor : menuAccentColor);
            }
            iv = (Button) customView.findViewById(R.id.buttonBackLightDec);
            if (iv != null) {
                iv.setEnabled(!mainApp.prefs.getAutoBacklight());
                iv.setTextColor(mainApp.prefs.getAutoBacklight() ? menuDisableColor : menuAccentColor);
            }

            mainApp.customDevice.setBacklightLevel(mainApp.mainActivity);
        }
    };

    /**
     * Press schedules the first repeat 600 ms later, and the runnable then repeats every 200 ms
     * until up or cancel. Holding for 1 s sends three increases, at 600, 800 and 1000 ms.
     * Returning false lets the normal click still fire for a short tap.
     */
    public View.OnTouchListener touchBacklightInc = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlerLongPressIncBacklight.postDelayed(mLongPressedIncBacklight, 600);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    disableLongPressIncBacklight();
                    break;
            }
            return false;
        }
    };

    /**
     * Same timing as touchBacklightInc, but it repeats the decrease command.
     */
    public View.OnTouchListener touchBacklightDec = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlerLongPressDecBacklight.postDelayed(mLongPressedDecBacklight, 600);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    disableLongPressDecBacklight();
                    break;
            }
            return false;
        }
    };

    final Handler handlerLongPressIncBacklight = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself after each step; only disableLongPressIncBacklight stops the chain.
     */
    Runnable mLongPressedIncBacklight = new Runnable() {
        public void run() {
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_inc_backlight_all);
            handlerLongPressIncBacklight.postDelayed(mLongPressedIncBacklight, 200);
        }
    };

    void disableLongPressIncBacklight() {
        handlerLongPressIncBacklight.removeCallbacks(mLongPressedIncBacklight);
    }

    final Handler handlerLongPressDecBacklight = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself after each step; only disableLongPressDecBacklight stops the chain.
     */
    Runnable mLongPressedDecBacklight = new Runnable() {
        public void run() {
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_dec_backlight_all);
            handlerLongPressDecBacklight.postDelayed(mLongPressedDecBacklight, 200);
        }
    };

    void disableLongPressDecBacklight() {
        handlerLongPressDecBacklight.removeCallbacks(mLongPressedDecBacklight);
    }

    public View.OnTouchListener spinnerTouch1 = null;

    /**
     * Stops any backlight repeat and unhooks the book callbacks before the activity is told to
     * clear its active dialog. This method itself never calls dismiss.
     */
    public void close() {
        disableLongPressIncBacklight();
        disableLongPressDecBacklight();
        mainApp.book.setIUpdateBookPosition1(null);

        mainApp.book.setIUpdateAfterSearch0(null);

        try {
            // If the activity is null or not a TMainActivity, the cast or the call throws; the
            // exception is printed and the rest of close still runs.
            TMainActivity activityActive = ((TMainActivity) this.getActivity());

            activityActive.clearActiveDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The read is delayed by 1 s and uses this instance's handler; a new dialog's constructor
        // removes callbacks only from its own handler.
        if (isNeedReadSyncAfterClose())
            handlerSyncAfterClose.postDelayed(mSyncAfterClose, 1000);

    }

    /**
     * Queues close() 400 ms later on the main thread.
     */
    public void closeAfterInit() {
        handlerCloseAfterInit.postDelayed(mCloseAfterInit, 400);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Resets the keyboard and close flags, registers the dialog with the device helper, computes
     * the menu colours, inflates layoutId into customView and returns an AlertDialog built around
     * it. The dialog has no title, a transparent undimmed window and a key listener that routes
     * keys to isAcceptKeyDown0 and isAcceptKeyUp0.
     */
    protected Dialog initAll(int layoutId) {
        dialogMayUseKeyboard1 = false;
        canClose = true;

        mainApp.customDevice.startDialog(getTypeDialog(), isBlockRotate());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        menuAccentColor = mainApp.prefs.getMenuAccentColor();
        menuDisableColor = mainApp.prefs.getMenuDisableColor();
        // On Onyx devices the disabled colour does not come from the preferences; it is a fixed
        // day or night value.
        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            if (mainApp.prefs.getIsDay())
                menuDisableColor = 0xFFD0D0D0;
            else
                menuDisableColor = 0xFF404040;
        }

        menuTextColor = mainApp.prefs.getMenuTextColor();
        // gray halfway between text and background brightness
        int gray = (ColorUtils.luminance(menuTextColor) + ColorUtils.luminance(mainApp.prefs.getMenuBackColor())) >> 1;
        // Worked example: if luminance gives 0 for the text and 255 for the background, gray = (0
        // + 255) >> 1 = 127, and the colour becomes 0xFF7F7F7F. The shifts keep the three channels
        // apart only while gray stays within 0 to 255.
        menuEditHighlightColor = 0xFF000000 | (gray << 16) | (gray << 8) | gray;

        // XOR flips bits of the alpha byte only. Opaque text with alpha 0xFF becomes 0xAA with the
        // devAll0 mask and 0xCC otherwise.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)
            menuTextColorLight = menuTextColor ^ 0x55000000;
        else
            menuTextColorLight = menuTextColor ^ 0x33000000;

        // Falls back to the app's main activity when the fragment is not attached yet; the
        // inflater comes from whichever activity is found.
        Activity activity = getActivity();
        if (activity == null)
            activity = mainApp.mainActivity;

        customView = (activity == null ? getActivity() : activity).getLayoutInflater().inflate(layoutId, null);
        builder.setView(customView);

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background and no dimming, so only the inflated layout is drawn and
        // the content behind it stays undarkened.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setOnShowListener(_onShowListener);
        // A down event is consumed only for accepted keys. An up event acts only when the same key
        // is accepted, and isAcceptKeyUp0 checks that again.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    log("key D" + Integer.toString(keyCode));
                    return isAcceptKeyDown0(keyCode);
                }
                if (event.getAction() == KeyEvent.ACTION_UP && isAcceptKeyDown0(keyCode)) {
                    return isAcceptKeyUp0(keyCode);
                }
                return false;
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // FILL gravity stretches the window over the screen, so taps outside the panels land on
        // mainlayout.
        params.gravity = Gravity.FILL;
        dialog.getWindow().setAttributes(params);

        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            try {
                // Worked example: at density 2.0, inset is 32 px. The top becomes 96 px when the
                // screen is in full-screen mode, and the sides are 32 px only for the listed
                // dialog types, otherwise 0.
                int inset = (int) (mainApp.displayDensity * 16.0f);
                int insetSide;
                switch (getTypeDialog()) {
                    case menu:
                    case messageview:
                    case popupnotes:
                    case preview:
                    case quickpanel:
                    case addbookmark:
                        insetSide = inset;
                        break;
                    default:
                        insetSide = 0;
                        break;
                }
                InsetDrawable insetDrawable = new InsetDrawable(new ColorDrawable(0), insetSide,
                        inset * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1), insetSide, insetSide);
                dialog.getWindow().setBackgroundDrawable(insetDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null tag makes clickCloseAndCommand treat mainlayout as untagged, so a tap outside the
        // panels closes the dialog only while canClose is true.
        ViewGroup mainLayout = (ViewGroup) customView.findViewById(R.id.mainlayout);
        if (mainLayout != null) {
            mainLayout.setTag(null);
            mainLayout.setOnClickListener(clickCloseAndCommand);
            mainLayout.setBackgroundColor(0);
        }

        return dialog;
    }

    /**
     * Follows the chain of focused children down to a leaf and returns true only when that leaf is
     * an EditText; with no focused child it returns false.
     */
    private boolean editFocused(ViewGroup pp) {
        View cc = pp.getFocusedChild();
        if (cc != null) {
            if (cc instanceof ViewGroup)
                return editFocused((ViewGroup) cc);
            else {
                return (cc instanceof EditText);
            }
        }
        return false;
    }

    /**
     * Searches depth-first. Each BaseGridView met gets callOnClick and the search goes on. The
     * first enabled, visible and focused MenuButton is clicked, and that ends the search with
     * true.
     */
    private boolean focusItemClick (ViewGroup pp) {
        for (int i = 0; i < pp.getChildCount(); i++) {
            View v = pp.getChildAt(i);
            if (v instanceof BaseGridView) {
                ((BaseGridView)v).callOnClick();
            } else
                if (v instanceof ViewGroup) {
                    boolean result = focusItemClick((ViewGroup) v);
                    if (result) return true;
                }

            if (v.isEnabled() && v.getVisibility() == View.VISIBLE &&  v.isFocused()) {
                if (v instanceof MenuButton) {
                    v.performClick();
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Depth-first in child order, without entering a BaseGridView. After the focused view is
     * found, it focuses the next enabled, visible, focusable BaseGridView or MenuButton. It needs
     * currentFound set by prepareDPAD and changes it as it goes.
     */
    private boolean focusToNextView(ViewGroup pp) {
        for (int i = 0; i < pp.getChildCount(); i++) {
            View v = pp.getChildAt(i);

            if (v instanceof ViewGroup && !(v instanceof BaseGridView)) {
                boolean result = focusToNextView((ViewGroup) v);
                if (result) return true;
            }

            if (this.currentFound) {
                if (v.isEnabled() && v.getVisibility() == View.VISIBLE && v.isFocusable()) {
                    if (v instanceof BaseGridView) {
                        v.requestFocus();
                        return true;
                    } else
                    if (v instanceof MenuButton) {
                        v.requestFocus();
                        return true;
                    }
                }
            } else
            if (v.isFocused()) {
                this.currentFound = true;
            }
        }

        return false;
    }

    /**
     * Mirror of focusToNextView that walks children from last to first, so it reaches the previous
     * candidate.
     */
    private boolean focusToPrevView(ViewGroup pp) {
        for (int i = pp.getChildCount() - 1; i >= 0; i--) {
            View v = pp.getChildAt(i);

            if (v instanceof ViewGroup && !(v instanceof BaseGridView)) {
                boolean result = focusToPrevView((ViewGroup) v);
                if (result) return true;
            }

            if (this.currentFound) {
                if (v.isEnabled() && v.getVisibility() == View.VISIBLE && v.isFocusable()) {
                    if (v instanceof BaseGridView) {
                        v.requestFocus();
                        return true;
                    } else
                    if (v instanceof MenuButton) {
                        v.requestFocus();
                        return true;
                    }
                }
            } else
            if (v.isFocused()) {
                this.currentFound = true;
            }
        }

        return false;
    }


    /**
     * Set when the walk passes the focused view; it is shared by the recursive calls of a single
     * walk.
     */
    private boolean currentFound;
    /**
     * Left and right make two passes. The first starts before the focused view; if nothing comes
     * after it, the second starts with currentFound true and takes the first candidate, so focus
     * wraps. With three buttons and focus on the last, Right therefore lands on the first. Centre
     * clicks the focused item.
     */
    private void prepareDPAD(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                this.currentFound = false;
                if (!this.focusToPrevView((ViewGroup) this.customView)) {
                    this.currentFound = true;
                    this.focusToPrevView((ViewGroup) this.customView);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                this.currentFound = false;
                if (!this.focusToNextView((ViewGroup) this.customView)) {
                    this.currentFound = true;
                    this.focusToNextView((ViewGroup) this.customView);
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                focusItemClick((ViewGroup) this.customView);
                break;
            }
        }
    }

    /**
     * Menu and Back are always taken, and D-pad centre only by autoscroll. Page and volume keys
     * are never taken by tts, always on other device types, and on devAll0 only when a tap action
     * is mapped. Both page and volume keys look up the volume key's entry in keys.
     */
    public boolean isAcceptKeyDown0(int keyCode) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                return getTypeDialog() == TYPE_DIALOG.autoscroll;

            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (getTypeDialog() == TYPE_DIALOG.tts)
                    return false;
                else
                if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)
                    return true;
                else
                    return mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] != 0;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (getTypeDialog() == TYPE_DIALOG.tts)
                    return false;
                else
                if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)
                    return true;
                else
                    return mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] != 0;
        }
        return false;
    }

    /**
     * Acts only on keys that isAcceptKeyDown0 also accepts, so the two methods stay consistent. It
     * returns true when the up event is consumed.
     */
    public boolean isAcceptKeyUp0(int keyCode) {
        if (isAcceptKeyDown0(keyCode)) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (getTypeDialog() == TYPE_DIALOG.autoscroll) {
                    close();
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MENU:
                return true;

        // Back is always consumed, even when canClose keeps the dialog open.
        case KeyEvent.KEYCODE_BACK:
            if (canClose)
                close();

            return true;

        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (getTypeDialog() == TYPE_DIALOG.tts)
                    return false;
            else
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 || mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] != 0) {
                // Page down and volume down move the grid forward, and page up and volume up move
                // it back, using the same device and mapping test as isAcceptKeyDown0.
                if (mGrid != null) {
                    mGrid.scrollToNext();
                }
                return true;
            }  else
                return false;

        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (getTypeDialog() == TYPE_DIALOG.tts)
                    return false;
            else
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 || mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] != 0) {
                if (mGrid != null) {
                    mGrid.scrollToPrevious();
                }
                return true;
            } else
                return false;
    }
    return false;
} else return false;
    }

    protected void log(final String st) {
        log (st, false);
    }

    /**
     * With force true the message is passed on as forced, as the keyboard helpers do.
     */
    protected void log(final String st, boolean force) {
        MainLog.logMessage(getTagDialog(), st, force);
    }


    /**
     * The first dialog to attach while none is active becomes the app's active dialog; later ones
     * leave it unchanged. The status bar colour follows the menu colour when statusBarUseMenuColor
     * is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log("attach to window");

        if (mainApp.getActiveDialog() == null) {
            mainApp.setActiveDialog(this);
        }

        APIWrap.changeInterfaceColor2(mainApp.mainActivity, (mainApp.prefs.options.statusBarUseMenuColor));

    }

    @Override
    public void onDetach() {
        log("detach from window");
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app's font scale is applied to the new configuration before the base class handles
        // it.
        mainApp.instance.applyFontScale(null, newConfig);
        super.onConfigurationChanged(newConfig);
    }




    /**
     * Each theme setting gets a matching frameless style and night mode. system_daynight follows
     * the current UI night state, and an unknown or default setting goes dark when the configured
     * menu background is dark.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainApp.customDevice.setDialogFullScreen(this);


        if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_day) {
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeCustomDay);
            APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_NO);
        } else
        if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_night) {
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeCustomNight);
            APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_YES);
        } else
        if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_daynight) {
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeCustomAuto);
            if (APIWrap.isUINight())
                APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_YES);
            else
                APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_NO);
        } else
        if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.eink) {
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeEink);
            APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeDefault);
            if (ColorUtils.isDark(mainApp.prefs.options.menuConfigBackColor))
                APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_YES);
            else
                APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void onDestroyView() {
        // Empties the parent of the fragment's view before the base teardown, so the inflated
        // layout is not left in its old container.
        View view = getView();
        if (view != null && view.getParent() != null) {
            View parent = (View) view.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeAllViews();
        }

        // For a retained instance the dismiss message is cleared, so tearing down the view does
        // not send it.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Assumes getDialog() is still set here; it resets the window's soft-input mode before the
        // base class handles the dismissal.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keyboard dialogs get a focusable window that pans for the input method and shows it. All
        // others keep the content fixed and always hide the keyboard.
        if (dialogMayUseKeyboard1) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onStop() {
        // Closes everything this dialog opened and unhooks the book callbacks, so no popup or
        // callback outlives the stopped dialog.
        secodaryDialogClose();
        thirdPopupClose();
        secondPopupClose();
        firstPopupClose();

        mainApp.book.setIUpdateBookPosition1(null);
        mainApp.book.setIUpdateAfterSearch0(null);

        super.onStop();
    }


    /**
     * Asks the window manager service whether a navigation bar exists, using reflection on
     * non-public platform classes. Any of the listed reflection failures makes it report soft keys
     * as present.
     */
    protected static boolean hasSoftKeys(){
        Boolean hasSoftwareKeys;
        try {
            Class<?> serviceManagerClazz = Class
                    .forName("android.os.ServiceManager");
            final Method getService = serviceManagerClazz.getMethod("getService",
                    String.class);
            final IBinder serviceRef = (IBinder) getService.invoke(
                    serviceManagerClazz,
                    "window");
            final Class<?> windowManagerStubClazz = Class
                    .forName("android.view.IWindowManager$Stub");
            final Method asInterface = windowManagerStubClazz.getMethod(
                    "asInterface",
                    IBinder.class);
            final Object windowManagerObj = asInterface.invoke(windowManagerStubClazz, serviceRef);
            final Method hasNavMenu = windowManagerObj.getClass().getMethod(
                    "hasNavigationBar");

            hasSoftwareKeys = ((Boolean) hasNavMenu.invoke(windowManagerObj)).booleanValue();

        } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException |
                SecurityException | IllegalAccessException | IllegalArgumentException |
                InvocationTargetException e) {
            hasSoftwareKeys = true;
        }

        return hasSoftwareKeys != null && hasSoftwareKeys;
    }


    /**
     * Builds "versionName (versionCode)", for example "1.2 (34)". If the package lookup fails, it
     * returns the public program name instead.
     */
    public static String getApplicationFingerprint(final Context context) {
        String fp = "";
        try {
            fp = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " (" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")";
        } catch (final Exception e) {
            e.printStackTrace();
            fp = mainApp.resources.getString(R.string.prg_name_public);
        }

        return fp;
    }

    /**
     * Returns null when list separators are turned off. Otherwise the separator layer gets a 1 px
     * stroke in the text colour at half alpha, so text 0xFF202020 gives 0x80202020.
     */
    public Drawable getDeviderBackground() {
        if (!mainApp.prefs.options.useListSeparator)
            return null;

        final LayerDrawable layerDrawable1 = ((LayerDrawable) mainApp.resources.getDrawable(R.drawable.grid_devider_list_bottom));

        final GradientDrawable sagd1 = ((GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.itemLayer1));
        sagd1.setStroke(1, 0x80000000 | (menuTextColor & 0x00FFFFFF));

        return layerDrawable1;
    }


    /**
     * A null view is ignored. dialogTextScaleX is a percentage, so 90 gives a scale of 0.9 and 100
     * leaves the view as it is. Only big, with small titles turned on, sets the size to 88% of
     * fileopen_textsize.
     */
    public void setTextFieldProperty(final TextView page, final TextViewType type) {
        if (page == null)
            return;

        final TPref pref = mainApp.prefs;

        if (pref.options.dialogTextScaleX != 100)
            page.setTextScaleX((float) pref.options.dialogTextScaleX / 100);

        switch (type) {
            case big:
                if (pref.options.dialogSmallTitles) {
                    page.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.88f * this.getResources().getDimension(R.dimen.fileopen_textsize));
                }
                break;
        }
    }

    /**
     * Applies the same rules as the TextView overload to MyEllipsizingTextView.
     */
    public void setTextFieldProperty(final MyEllipsizingTextView page, final TextViewType type) {
        if (page == null)
            return;

        final TPref pref = mainApp.prefs;

        if (pref.options.dialogTextScaleX != 100)
            page.setTextScaleX((float) pref.options.dialogTextScaleX / 100);

        switch (type) {
            case big:
                if (pref.options.dialogSmallTitles) {
                    page.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.88f * this.getResources().getDimension(R.dimen.fileopen_textsize));
                }
                break;
        }
    }


    public void showKeyBoard (final EditText who) {
        showKeyBoard (who, this.getDialog());
    }

    /**
     * Posts to the field so focus and the keyboard request run once the view is ready. On Android
     * 11 and later it also asks APIWrap to show the keyboard for the dialog, and failures are
     * printed.
     */
    public void showKeyBoard (final EditText who, final Dialog dlg) {

        who.post(new Runnable() {
            @Override
            public void run() {
                log("SHOW KEY BOARD " + who.toString(), true);
                try {
                    who.requestFocus();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        APIWrap.actionShowKeyboardDialog(dlg, who, true);
                    }

                    InputMethodManager imm = (InputMethodManager) who.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(who, InputMethodManager.SHOW_IMPLICIT);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public void hideKeyBoard (final EditText who) {
        hideKeyBoard (who, this.getDialog());
    }

    /**
     * Runs at once rather than posted. The version test and the InputMethodManager call mirror
     * showKeyBoard, and any exception, including a null dialog, is printed.
     */
    public void hideKeyBoard (final EditText who, final Dialog dlg) {
        try {
            log("HIDE KEY BOARD " + dlg.toString(), true);
            log("HIDE KEY BOARD " + who.toString(), true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                APIWrap.actionShowKeyboardDialog(dlg, who, false);
            }

            InputMethodManager imm = (InputMethodManager) (who.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(who.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back from the fragment's context to the main activity's base context and then to the
     * app context, so code running before attach or after detach still gets a context while any of
     * these exist.
     */
    @Override
    public Context getContext() {
        Context cc = super.getContext();

        if (cc == null) {
            Activity aa = mainApp.mainActivity;
            if (aa != null)
                cc = aa.getBaseContext();
        }

        if (cc == null) {
            cc = mainApp.appContext;
        }

        return cc;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * A tagged group gets the rounded background: the bottom variant when the tag is "paintbottom"
     * or the id is settingsconfirm, and the plain one otherwise. The tag must be a CharSequence
     * for the cast. Groups other than grids, lists and spinners get clickEmpty, and then every
     * child is handled recursively.
     */
    public  void setColorForViewGroup(final ViewGroup viewGroup) {
        if (viewGroup == null)
            return;

        if (viewGroup.getTag() != null) {
            if ("paintbottom".contentEquals((CharSequence) viewGroup.getTag()) || R.id.settingsconfirm == viewGroup.getId()) {
                APIWrap.setBackground(viewGroup, mainApp.prefs.getRadiusDrawable(true));
            } else {
                APIWrap.setBackground(viewGroup, mainApp.prefs.getRadiusDrawable(false));
            }
        }

        if (!(viewGroup instanceof GridView) && !(viewGroup instanceof ListView) && !(viewGroup instanceof Spinner))
            viewGroup.setOnClickListener(clickEmpty);

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                setColorForViewGroup((ViewGroup) viewGroup.getChildAt(i));
            } else {
                setColorForView(viewGroup.getChildAt(i));
            }

        }

    }


    /**
     * The order of the instanceof tests matters. AppCompatRadioButton and Switch are Buttons, and
     * Button and EditText are TextViews, so moving a branch would give those views the wrong
     * colours. A plain RadioButton that is not AppCompat falls into the Button branch and gets the
     * accent colour.
     */
    public void setColorForView (final View v) {
        if (v == null)
            return;


        OverScrollDisabler.doItForMe(v);

        if (v instanceof RadioButton) {
            if (mainApp.prefs.options.dialogTextScaleX != 100)
                ((RadioButton) v).setTextScaleX((float) mainApp.prefs.options.dialogTextScaleX / 100);
        }

        if (v instanceof ScrollView) {
            setColorForViewGroup((ViewGroup)v);
        } else        if (v instanceof ViewGroup) {
            setColorForViewGroup((ViewGroup) v);
        } else
        if (v instanceof AppCompatRadioButton) {
            Button aa = (Button) v;

            if (aa.getVisibility() == View.VISIBLE && aa.isEnabled())
                aa.setTextColor(menuTextColor);
            else
                aa.setTextColor(menuDisableColor);

            APIWrap.setRadioButtonTint((AppCompatRadioButton)aa);

        } else if (v instanceof Switch) {
            Switch aa = (Switch) v;

            if (aa.getVisibility() == View.VISIBLE && aa.isEnabled())
                aa.setTextColor(menuTextColor);
            else
                aa.setTextColor(menuDisableColor);

        } else if (v instanceof Button) {
            Button aa = (Button) v;

            if (aa.getVisibility() == View.VISIBLE && aa.isEnabled())
                aa.setTextColor(menuAccentColor);
            else
                aa.setTextColor(menuDisableColor);

        } else if (v instanceof MyEllipsizingTextView) {
                MyEllipsizingTextView aa = (MyEllipsizingTextView) v;

                aa.setTextColor(aa.isEnabled() ? this.menuTextColor : this.menuDisableColor);

            setTextFieldProperty(aa, TextViewType.noSizeCorrect);


        } else if (v instanceof TextView && !(v instanceof EditText)) {
                    TextView aa = (TextView) v;

            if ((mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)) {
                aa.setLinkTextColor(aa.isEnabled() ? this.menuTextColor : this.menuDisableColor);
            }

            aa.setTextColor(aa.isEnabled() ? this.menuTextColor : this.menuDisableColor);

            setTextFieldProperty(aa, TextViewType.noSizeCorrect);

            aa.setHighlightColor(this.menuDisableColor);

        } else if (v instanceof EditText) {
            EditText aa = (EditText) v;
            aa.setHighlightColor(this.menuEditHighlightColor);
            aa.setHintTextColor(this.menuDisableColor);
            aa.setTextColor(this.menuTextColor);

        }
    }

    public View getCustomView() {
        return this.customView;
    }


/**
 * Storing the popup in firstPopup lets firstPopupClose and onStop dismiss it.
 */
public void showTextSharePopup(int displayId, List<ShareApplicationItem> list){
    firstPopup = PopupDialogCollection.ttsTextChooser(this, this.getCustomView(), displayId, list);
}


    /**
     * Dismisses the secondary dialog if there is one and always clears the reference.
     */
    public void secodaryDialogClose() {
        if (secondaryDialog != null) secondaryDialog.dismiss();
        secondaryDialog = null;
    }

    /**
     * The dismiss listener is removed first, so closing the popup from here does not run its own
     * dismiss handling. A hidden confirm panel is shown again afterwards.
     */
    public void firstPopupClose() {
        if (firstPopup != null) {
            firstPopup.setOnDismissListener(null);
            firstPopup.dismiss();
        }
        firstPopup = null;

        if (panelConfirm != null && panelConfirm.getVisibility() != View.VISIBLE)
            panelConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as firstPopupClose, without the confirm panel step.
     */
    public void secondPopupClose() {
        if (secondPopup != null) {
            secondPopup.setOnDismissListener(null);
            secondPopup.dismiss();
        }
        secondPopup = null;
    }

    /**
     * Same pattern as secondPopupClose, for the third popup.
     */
    public void thirdPopupClose() {
        if (thirdPopup != null) {
            thirdPopup.setOnDismissListener(null);
            thirdPopup.dismiss();
        }
        thirdPopup = null;
    }
    }
