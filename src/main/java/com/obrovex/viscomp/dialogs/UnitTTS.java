/*
 * Shows the text-to-speech control panel over the book as a dialog and keeps it in step with a
 * separately running TTS service. On creation it either starts the service with a start/stop range
 * (taken from a passed-in selection, the last spoken point or the visible page) or, if the service
 * already runs, only asks it for its state. Buttons, keys, gestures and held speed/volume buttons
 * become system commands. The service answers through a package-local broadcast that br turns into
 * play/pause state, the spoken highlight, page moves, volume info, the voice list and the timer
 * text. br is registered in onResume and unregistered in onPause, and playerState together with
 * selectedMode decides which panels showMainPanel reveals after a short delay.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.obrovex.ttsservice.TTSService;
import com.obrovex.ttsservice.TTSUsedVoiced;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.popups.IPopupSelectText;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

/**
 * TTS playback dialog that is also the gesture target: the gesture layout set up in onCreateDialog
 * reports recognised taps, swipes and border slides to mouseResult.
 */
public class UnitTTS extends TBaseDialog implements IMouseForDialog {
    /**
     * True while the user selects text by long tap. It hides both panels, stops broadcast ranges
     * from moving the highlight, and is reset by clearSelected and onResume.
     */
    private boolean selectedMode = false;
    /**
     * Last state reported by the service. It starts as blocked and is reset to blocked on create
     * and resume, which keeps play/pause disabled until a playerstate message arrives.
     */
    private TTSService.TTS_STATE playerState = TTSService.TTS_STATE.blocked;
    /**
     * Voice list from the last listvoices broadcast. It is only filled on Lollipop and later;
     * while it is null or empty the spinner shows the single unavailable entry.
     */
    private ArrayList<TTSUsedVoiced> voices = null;

    /**
     * Each of these wrappers sends one TTS command through the shared command system; the dialog
     * keeps no speed, tone, volume or position values of its own.
     */
    private void prevParagraph() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_prev);
    }

    private void nextParagraph() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_next);
    }

    private void playPause() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_playpause);
    }

    private void decSpeed() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_decspeed);
    }

    private void incSpeed() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_incspeed);
    }

    private void decTone() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_dectone);
    }

    private void incTone() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_inctone);
    }

    private void decVolume() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_decvolume);
    }

    private void incVolume() {
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_incvolume);
    }

    /**
     * Leaves selection mode. It clears the selected text, redraws the panels from the current
     * playerState, turns search highlighting back on and asks the service for its state, so that
     * the reply can bring back what was ignored while selecting.
     */
    private void clearSelected() {
        selectedMode = false;
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
        drawButtonPlayPause();
        APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.requeststate);
        mainApp.book.highlightSearchResult(true);
    }

    /**
     * Enters selection mode. drawButtonPlayPause then hides both panels, and search highlighting
     * stays off until clearSelected.
     */
    private void setSelected () {
        selectedMode = true;
        drawButtonPlayPause();
        mainApp.book.highlightSearchResult(false);
    }


    /**
     * Receives the service broadcasts. message picks the action, while start, stop, view and time
     * are optional ints that read as -1 when the extra is absent.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TTSService.TTS_MESSAGE msg = (TTSService.TTS_MESSAGE) intent.getSerializableExtra("message");
            if (msg == null) return;
            int start = intent.getIntExtra("start", -1);
            int stop = intent.getIntExtra("stop",  -1);
            int vis = intent.getIntExtra("view",  -1);
            int timer = intent.getIntExtra("time",  -1);
            TBook book = mainApp.book;
            // Bounds of the text now on screen, read once before the switch. A spoken range that
            // lies fully inside them only needs a repaint.
            final int readStart = book.bookInfo.readPositionStart;
            final int readStop = book.bookInfo.readPositionEnd;

            TTSService.TTS_STATE state = (TTSService.TTS_STATE) intent.getSerializableExtra("state");

            switch (msg) {
                case playerstate:
                    if (state != null) {
                        playerState = state;
                        drawButtonPlayPause();
                    }
                    // a state message that carries a range also moves the highlight
                    if (start == -1) break;
                // While selectedMode is on, spoken ranges are not applied, so the page stays where
                // the user is selecting.
                case newselected:
                    if (!selectedMode) {
                        book.setTTSRange(start, stop);

                        // Example: with the screen showing 1000..1500, a range 1200..1300 only
                        // repaints, while 1600..1700 moves the page. The stop test is strict, so a
                        // range ending exactly at 1500 also moves the page.
                        if (start >= readStart && stop < readStop) {
                            mainApp.customDevice.repaint();
                        } else {
                            // A start at or past the book size has no page to go to, so only the
                            // repaint is done.
                            if (start >= book.bookInfo.size) {
                                mainApp.customDevice.repaint();
                            } else {
                                // The page goes to the separate view position when the service
                                // sends one, and to the range start when view is -1.
                                book.gotoPosWithoutStackEqualTTS(vis != -1 ? vis : start);
                            }
                        }
                    }
                    break;
                // Error and normal exit share one path: they show the message if there is one,
                // then close the dialog.
                case error:
                case exitnormal:
                    String error = intent.getStringExtra("error");
                    if (error != null) {
                        // A message of * is replaced. It becomes nothing when only the selection
                        // was being read, and the end-of-text string otherwise.
                        if ("*".contentEquals(error)) {
                            if (onlySelected) error = null;
                            else error = getString(R.string.tts_error_eof);
                        }
                        if (error != null)
                            mainApp.customDevice.showToast(mainApp.mainActivity, error);
                    }
                    close();
                    break;
                // start and stop are reused as the two numbers shown. For example, start 7 and
                // stop 15 display 7/15.
                case volumechange:
                    if (mainApp.mainActivity != null) mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.volume,
                            Integer.toString(start) + "/" + Integer.toString(stop));
                    break;
                case listvoices:
                    // On older systems voices is left unchanged, so prepareAllVoices1 falls back
                    // to the unavailable entry while it is still null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        voices = (ArrayList<TTSUsedVoiced>) intent.getSerializableExtra("voices");

                    prepareAllVoices1();
                    break;
            }

            // The timer text is refreshed after every message. No time extra (-1) shows a dash, 0
            // shows <1 over min, and 12 shows 12 with min on the next line.
            if (timer != -1) {
                if (timer == 0)
                    textTimer.setText("<1\nmin");
                else
                    textTimer.setText(String.format("%d\nmin", timer));
            } else
                textTimer.setText("-");
        }
    };

    /**
     * Bundle key under which onlySelected survives recreation of the dialog.
     */
    private static final String SAVE_ONLYSELECTED = "onlysel";
    /**
     * True when only the passed-in selection is being read. It silences the end-of-text message
     * and keeps the timer panel hidden.
     */
    private boolean onlySelected = false;


    /**
     * Each action method looks up the command number configured in preferences for its gesture and
     * runs it through realCommand; dir1 is the direction flag computed in mouseResult.
     */
    public boolean actionDoubleSwipeX(boolean dir1) {
        return realCommand(mainApp.prefs.options.ttsDoubleSwipeX, dir1);
    }

    public boolean actionDoubleSwipeY(boolean dir1) {
        return realCommand(mainApp.prefs.options.ttsDoubleSwipeY, dir1);
    }
    public boolean actionSwipeX(boolean dir1) {
        return realCommand(mainApp.prefs.options.ttsSwipeX, dir1);
    }
    public boolean actionSwipeY(boolean dir1) {
        return realCommand(mainApp.prefs.options.ttsSwipeY, dir1);
    }
    public boolean actionZoom(boolean dir1) {
        return realCommand(mainApp.prefs.options.ttsZoom, dir1);
    }

    /**
     * Commands 1 and 2 move by paragraph in opposite directions, and 3 to 5 step tone, volume and
     * speed. Example: command 2 with dir1 true goes to the previous paragraph. The stepping
     * commands return false; paragraph moves and numbers with no case, such as 0, return true, and
     * the latter do nothing.
     */
    private boolean realCommand(int command, boolean dir1) {
        switch (command) {
            case 1:
                if (dir1) nextParagraph();
                else prevParagraph();
                return true;
            case 2:
                if (dir1) prevParagraph();
                else nextParagraph();
                return true;
            case 3:
                if (dir1) decTone();
                else incTone();
                return false;
            case 4:
                if (dir1) decVolume();
                else incVolume();
                return false;
            case 5:
                if (dir1) decSpeed();
                else incSpeed();
                return false;
        }

        return true;
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.tts;
    }

    /**
     * Builds the panel and decides whether to start the service. A fresh dialog starts it only if
     * it is not running yet. A recreated dialog only restores onlySelected and never starts it, so
     * it always ends with requeststate.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TBook book = mainApp.book;
        // Any earlier spoken range is cleared before the panel exists; broadcasts set the new one.
        book.clearTTSRange();
        book.highlightSearchResult(true);

        // ttsSimpleMenu selects the reduced layout. Views it lacks come back null from
        // findViewById, which is why most lookups below are null-checked.
        int sizeUI = mainApp.prefs.options.ttsSimpleMenu ? R.layout.ttssimple : R.layout.tts;

        Dialog res = initAll(sizeUI);
        dialogMayUseKeyboard1 = false;
        canClose = false;

        boolean start = false;
        if (savedInstanceState == null) {
            onlySelected = false;
            start = !mainApp.customDevice.isTTSServiceRunning();
        } else {
            onlySelected = savedInstanceState.getBoolean(SAVE_ONLYSELECTED);
        }

        mainLayout = (ViewGroup) customView.findViewById(R.id.mainmenuborderpanel);
        setColorForViewGroup(mainLayout);
        timerLayout = (ViewGroup) customView.findViewById(R.id.timerpanel);

        // The optional gesture area is made transparent and handed to the gesture layout, which
        // calls mouseResult. The flag passed is whether ttsAddBMK is 1, the same option that makes
        // a long tap select text.
        ViewGroup mainlayout2 = (ViewGroup) customView.findViewById(R.id.mainlayout2);
        if (mainlayout2 != null) {
            mainlayout2.setTag(null);
            mainlayout2.setOnClickListener(null);
            mainlayout2.setBackgroundColor(Color.TRANSPARENT);
            ((RelativeLayoutMouseGesture)mainlayout2).initReceiver(this, (mainApp.prefs.options.ttsAddBMK == 1));
        }


        final Button button = customView.findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        APIWrap.setTooltipTextForButton(button, R.string.tooltip_cancel);

        // Tapping the timer text only sends the nothing command to the service; the timer button
        // does the same after changing the timeout.
        textTimer = customView.findViewById(R.id.textTimer);
        if (textTimer != null)
            textTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.nothing);
            }
        });

        buttonTimer = customView.findViewById(R.id.buttonTimer);

        setColorForViewGroup(timerLayout);

        buttonTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the sleep timer by choosing the first preset larger than the current
                // timeout, and wrapping to the first preset when none is larger. Example with
                // presets 0, 15, 30, 60: a timeout of 30 becomes 60, and 60 becomes 0. The preset
                // array must not be empty.
                int[] arrInt = mainApp.resources.getIntArray(R.array.settings_common_ttstimer_int);
                int newTimer = mainApp.prefs.options.ttsTimeOut;

                int idx = 0;
                for (int i = 0; i < arrInt.length; i++) {
                    if (arrInt[i] > newTimer) {
                        idx = i;
                        break;
                    }
                }

                mainApp.prefs.options.ttsTimeOut = arrInt[idx];
                APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.nothing);
            }
        });

        // The eye button shows the action a tap will take: while the panel is not pinned it offers
        // the make-visible icon. reversePinned flips both the label and the preference.
        buttonShowHide = customView.findViewById(R.id.buttonShowHide);

        if (buttonShowHide != null) {
            buttonShowHide.setTag(null);
            buttonShowHide.setEnabled(true);
            setColorForView(buttonShowHide);
            buttonShowHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reversePinned();
                }
            });
            if (!mainApp.prefs.intopt.ttsPinned) {
                buttonShowHide.setHint(R.string.tooltip_menu_visibility_on);
                buttonShowHide.setText(R.string.font_icon_visibility);
            } else {
                buttonShowHide.setHint(R.string.tooltip_menu_visibility_off);
                buttonShowHide.setText(R.string.font_icon_visibility_off);
            }
        }

        // Speed and volume buttons carry their command in the tag for clickCommand, which sends
        // one step per click. Their touch listeners repeat the command while the button is held.
        Button btn = customView.findViewById(R.id.buttonSpeedPlus);

        if (btn != null) {
            btn.setTag(finit.ECOMMANDS.command_tts_incspeed);
            btn.setOnClickListener(clickCommand);
            btn.setOnTouchListener(touchSpeedInc);
        }

        btn = customView.findViewById(R.id.buttonSpeedMinus);
        if (btn != null) {
            btn.setTag(finit.ECOMMANDS.command_tts_decspeed);
            btn.setOnClickListener(clickCommand);
            btn.setOnTouchListener(touchSpeedDec);
        }


        // Play/pause has its own listener and a null tag, so it does not go through the
        // tagged-command path.
        btnPlayPause = customView.findViewById(R.id.buttonAS);
        if (btnPlayPause != null) {
            btnPlayPause.setTag(null);
            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playPause();
                }
            });
        }


        btn = customView.findViewById(R.id.buttonPrev);
        if (btn != null) {
            btn.setTag(finit.ECOMMANDS.command_tts_prev);
            btn.setOnClickListener(clickCommand);
        }

        btn = customView.findViewById(R.id.buttonNext);
        if (btn != null) {
            btn.setTag(finit.ECOMMANDS.command_tts_next);
            btn.setOnClickListener(clickCommand);
        }

        btn = customView.findViewById(R.id.buttonVolumeMinus);
        if (btn != null) {
            btn.setTag(finit.ECOMMANDS.command_tts_decvolume);
            btn.setOnClickListener(clickCommand);
            btn.setOnTouchListener(touchVolumeDec);
        }

        btn = customView.findViewById(R.id.buttonVolumePlus);
        if (btn != null) {
            btn.setTag(finit.ECOMMANDS.command_tts_incvolume);
            btn.setOnClickListener(clickCommand);
            btn.setOnTouchListener(touchVolumeInc);
        }



        // The panel starts blocked and hidden; the first state that drawButtonPlayPause handles
        // decides what becomes visible.
        playerState = TTSService.TTS_STATE.blocked;
        mainLayout.setVisibility(View.INVISIBLE);

        // The voice spinner starts disabled, holding only the unavailable entry and no selection
        // listener. prepareAllVoices1 replaces all of this when the voice list arrives.
        voiceSpinner = customView.findViewById(R.id.spinnerVoice);
        if (voiceSpinner != null) {
            voiceAdapter = new TTSListArrayAdapter(this, mainApp.resources.getStringArray(R.array.ttsvoices_unavailablestr),
                    new int[]{R.string.font_icon_cancel}, mainApp.resources.getStringArray(R.array.ttsvoices_unavailablestr),
                    menuTextColor, menuAccentColor);

            if (spinnerTouch1 != null)
                voiceSpinner.setOnTouchListener(spinnerTouch1);

            voiceSpinner.setEnabled(false);
            voiceAdapter.setDropDownViewResource(R.layout.spinner_item);
            APIWrap.setPopupBackgroundDrawableForSpinner(voiceSpinner, mainApp.prefs.getRadiusDrawable(false));
            ViewCompat.setBackgroundTintList(voiceSpinner, ColorStateList.valueOf(menuTextColor));

            voiceAdapter.notifyDataSetChanged();

            voiceSpinner.setAdapter(voiceAdapter);
            voiceSpinner.setSelection(0);
            voiceSpinner.setOnItemSelectedListener(null);
        }

        // Chooses the range to read. A non-zero range from setRange means a selection was passed
        // in. Otherwise reading starts at the last spoken point if it lies on the current screen,
        // else at the first visible position, and runs to the end of the book.
        if (start) {
            book.clearTTSRange();

            if (startRead > 0 || stopRead > 0) {
                // 1 reads from the selection start to the end of the book. 2 keeps both ends but
                // sets the highest bit of startRead, which makes it negative as an int. Any other
                // value reads just the selection and sets onlySelected.
                int valSel = mainApp.prefs.options.ttsSelectedAsStart1;
                if (valSel == 1)
                    stopRead = book.bookInfo.size;
                else if (valSel == 2)
                    startRead |= 0x80000000;
                else
                    onlySelected = true;
            } else {
                startRead = mainApp.prefs.intopt.ttsLastPoint1;
                // Example: with the screen at 1000..1500, a last point of 1200 resumes at 1200,
                // while a last point of 1600 or -1 falls back to 1000. The end bound is exclusive,
                // so 1500 also falls back.
                if (startRead == -1 ||
                    startRead < book.bookInfo.readPositionStart || startRead >= book.bookInfo.readPositionEnd) {
                    startRead = book.bookInfo.readPositionStart;
                    log("TTS point 1 " + mainApp.prefs.intopt.ttsLastPoint1 + "/" + book.bookInfo.readPositionStart);
                } else {
                    log("TTS point 0 " + mainApp.prefs.intopt.ttsLastPoint1 + "/" + book.bookInfo.readPositionStart);
                }

                stopRead = book.bookInfo.size;
            }

            // If the service cannot be started the dialog closes. Otherwise the current position
            // is pushed to the stack, the last-book record is updated, and realExit is called.
            if (!APIWrap.startTTSService(startRead, stopRead)) {
                close();
            } else {
                book.toStack();

                mainApp.baseEngine.updateLastBook(true);
                mainApp.baseEngine.realExit();
            }
        } else
            APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.requeststate);

        return res;
    }

    /**
     * Mirrors onResume: removes the spoken highlight, stops listening to broadcasts and tells the
     * service that this window is gone. unregisterReceiver throws for a receiver that is not
     * registered, so this relies on onResume having registered br.
     */
    @Override
    public void onPause() {
        TBook book = mainApp.book;
        book.clearTTSRange();
        getActivity().unregisterReceiver(br);
        book.highlightSearchResult(false);

        APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.unregisterwindow);

        super.onPause();
    }

    /**
     * Resets selection mode and sets playerState to blocked before listening, then registers br
     * for the package broadcast, not exported from TIRAMISU on. If the service is no longer
     * running the dialog closes; otherwise it registers this window and, 700 ms later, asks for
     * voices and state.
     */
    @Override
    public void onResume() {
        selectedMode = false;
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);

        playerState = TTSService.TTS_STATE.blocked;
        drawButtonPlayPause();
        mainApp.book.highlightSearchResult(true);

        // The action is built from the package name, so only broadcasts sent with this app's own
        // action string match.
        IntentFilter filter = new IntentFilter(getActivity().getPackageName() + ".ttsbroadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(br, filter, null, null);

        if (!mainApp.customDevice.isTTSServiceRunning())
            close();
        else {
            APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.registerwindow);
            handlerRequestTTS.postDelayed(mRequestTTS, 700);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only onlySelected is saved. The range and the state are rebuilt from the service after
        // recreation.
        outState.putBoolean(SAVE_ONLYSELECTED, onlySelected);
    }

    /**
     * Cancels any repeating speed or volume command first, because those runnables repost
     * themselves every 200 ms and would keep sending commands after the dialog is gone.
     */
    @Override
    public void close() {
        disableLongPressIncSpeed();
        disableLongPressDecSpeed();
        disableLongPressIncVolume();
        disableLongPressDecVolume();
        super.close();
    }

    /**
     * Claims on key-down the same keys that isAcceptKeyUp0 acts on. Volume keys are claimed only
     * when ttsVolumeAsTrack is set; otherwise they go to the base dialog.
     */
    @Override
    public boolean isAcceptKeyDown0(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mainApp.prefs.options.ttsVolumeAsTrack)
                    return true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mainApp.prefs.options.ttsVolumeAsTrack)
                    return true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
        }

        return super.isAcceptKeyDown0(keyCode);
    }

    /**
     * Back and menu pause while playing and close in any other state, so a first press pauses and
     * a second one closes. With ttsVolumeAsTrack, volume down goes to the next paragraph and
     * volume up to the previous one; the center key toggles playback.
     */
    @Override
    public boolean isAcceptKeyUp0(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                if (playerState == TTSService.TTS_STATE.play)
                    playPause();
                else
                    close();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mainApp.prefs.options.ttsVolumeAsTrack) {
                    nextParagraph();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mainApp.prefs.options.ttsVolumeAsTrack) {
                    prevParagraph();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                playPause();
                return true;

        }
        return super.isAcceptKeyUp0(keyCode);
    }

    ///////// GESTURES
    final private String visibleSyncObj = new String();
    /**
     * Both flags are guarded by visibleSyncObj and tell the delayed mVisiblePanel which panels to
     * show.
     */
    private boolean needVisibleMain = false;
    private boolean needVisibleTimer = false;

    /**
     * Hides the timer panel at once, clears any pending show, and schedules the requested panels
     * to appear 400 ms later, so rapid state changes only show the last request. mainMode asks for
     * the main panel and timerMode for the timer panel, which is forced off when onlySelected is
     * set. enabled sets the timer button.
     */
    private void showMainPanel(boolean mainMode, boolean timerMode, boolean enabled) {
        if (onlySelected) timerMode = false;

        synchronized (visibleSyncObj) {
            needVisibleMain = false;
            needVisibleTimer = false;
            handlerVisiblePanel.removeCallbacks(mVisiblePanel);
        }


        if (enabled != buttonTimer.isEnabled()) {
            buttonTimer.setEnabled(enabled);
            setColorForView(buttonTimer);
        }

        // The timer panel is hidden even when it is wanted again; it comes back through the
        // delayed show.
        if (timerLayout.getVisibility() != View.INVISIBLE)
            timerLayout.setVisibility(View.INVISIBLE);

        // Without the main panel the screen goes fullscreen. With it the status bar is shown,
        // except in selection mode. The checked device type skips both calls.
        if (!mainMode) {
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
                mainApp.customDevice.setFullScreen();
            if (mainLayout.getVisibility() != View.INVISIBLE)
                mainLayout.setVisibility(View.INVISIBLE);
        } else {
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
                if (selectedMode)
                    mainApp.customDevice.setFullScreen();
                else
                    mainApp.customDevice.showStatusBarForFullscreen();

            if (mainLayout.getVisibility() != View.VISIBLE) {
                synchronized (visibleSyncObj) {
                    needVisibleMain = true;
                }
            }
        }

        if (timerMode && timerLayout.getVisibility() != View.VISIBLE) {
            synchronized (visibleSyncObj) {
                needVisibleTimer = true;
            }
        }

        synchronized (visibleSyncObj) {
            if (needVisibleMain || needVisibleTimer)
                handlerVisiblePanel.postDelayed(mVisiblePanel, 400);
        }
    }


    /**
     * The label is set for the new state before the flag flips: going from pinned to unpinned
     * shows the make-visible icon. requeststate then makes the service report its state, so the
     * panels can be redrawn with the new pin setting.
     */
    private void reversePinned() {
        if (buttonShowHide != null) {
            if (mainApp.prefs.intopt.ttsPinned) {
                buttonShowHide.setHint(R.string.tooltip_menu_visibility_on);
                buttonShowHide.setText(R.string.font_icon_visibility);
            } else {
                buttonShowHide.setHint(R.string.tooltip_menu_visibility_off);
                buttonShowHide.setText(R.string.font_icon_visibility_off);
            }
        }
        mainApp.prefs.intopt.ttsPinned = !mainApp.prefs.intopt.ttsPinned;

        APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.requeststate);
    }

    /**
     * Tap toggles playback, double tap flips pinning, and the third gesture closes. Swipes, zoom
     * and the top and bottom borders go through the configured commands, with left or down as
     * dir1. Left and right border slides change the backlight when that is possible, and otherwise
     * act as a vertical swipe.
     */
    @Override
    public boolean mouseResult(int x, int y, finit.EFLAG_MOUSE_FORDIALOG flag, finit.EDIRECTION direction) {
        finit.ECOMMANDS command = finit.ECOMMANDS.command_nothins;

        switch (flag) {
            case mouse_tap:
                playPause();
                return true;

            case mouse_double_tap:
                reversePinned();
                return true;

            case mouse_third:
                close();
                return true;

            case mouse_swipe_x:
                return actionSwipeX(direction == finit.EDIRECTION.dir_to_left);

            case mouse_swipe_y:
                return actionSwipeY(direction == finit.EDIRECTION.dir_to_down);

            case mouse_double_swipe_x:
            case mouse_up_border:
            case mouse_down_border:
                return actionDoubleSwipeX(direction == finit.EDIRECTION.dir_to_left);

            case mouse_double_swipe_y:
                return actionDoubleSwipeY(direction == finit.EDIRECTION.dir_to_down);

            case mouse_zoom:
                return actionZoom(direction == finit.EDIRECTION.dir_to_down);

            // On the listed device types with backlight support, each border adjusts its own side.
            // Elsewhere both sides change together, but only when auto backlight is off. With no
            // backlight command, up acts as actionSwipeY(false) and down as actionSwipeY(true);
            // after a backlight change the result is false.
            case mouse_left_border:
                if (direction == finit.EDIRECTION.dir_to_up) {
                    if ((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) &&
                            mainApp.customDevice.supportBackLight) {
                        command = finit.ECOMMANDS.command_inc_backlight_left;
                    } else {
                        if (!mainApp.prefs.getAutoBacklight()) {
                            command = finit.ECOMMANDS.command_inc_backlight_all;
                        }
                    }


                    if (command != finit.ECOMMANDS.command_nothins) {
                        mainApp.commands.commandSystem(command);
                    } else
                        return actionSwipeY(false);

                } else {
                    if ((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) &&
                            mainApp.customDevice.supportBackLight) {
                        command = finit.ECOMMANDS.command_dec_backlight_left;
                    } else {
                        if (!mainApp.prefs.getAutoBacklight()) {
                            command = finit.ECOMMANDS.command_dec_backlight_all;
                        }
                    }
                    if (command != finit.ECOMMANDS.command_nothins) {
                        mainApp.commands.commandSystem(command);
                    } else
                        return actionSwipeY(true);
                }
                return false;
            // Same rules as the left border, using the right-side backlight commands.
            case mouse_right_border:
                if (direction == finit.EDIRECTION.dir_to_up) {
                    if ((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) &&
                            mainApp.customDevice.supportBackLight) {
                        command = finit.ECOMMANDS.command_inc_backlight_right;
                    } else {
                        if (!mainApp.prefs.getAutoBacklight()) {
                            command = finit.ECOMMANDS.command_inc_backlight_all;
                        }
                    }
                    if (command != finit.ECOMMANDS.command_nothins) {
                        mainApp.commands.commandSystem(command);
                    } else
                        return actionSwipeY(false);
                } else {
                    if ((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
                            mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) &&
                            mainApp.customDevice.supportBackLight) {
                        command = finit.ECOMMANDS.command_dec_backlight_right;
                    } else {
                        if (!mainApp.prefs.getAutoBacklight()) {
                            command = finit.ECOMMANDS.command_dec_backlight_all;
                        }
                    }
                    if (command != finit.ECOMMANDS.command_nothins) {
                        mainApp.commands.commandSystem(command);
                    } else
                        return actionSwipeY(true);
                }
                return false;
            // With ttsAddBMK == 1, x 0 enters selection mode and returns false, and any other x
            // opens the popup for the selected text. Without that option the long tap falls
            // through to the code after the switch.
            case mouse_long_tap:
                if (mainApp.prefs.options.ttsAddBMK == 1) {
                    if (x == 0) {
                        setSelected();
                        return false;
                    } else {
                        firstPopup = PopupDialogCollection.ttsSelectText(getThisDialog(), mainLayout, actionSelectText);
                        return true;
                    }
                }
                break;
            // A long double tap always ends in the system TTS settings below.
            case mouse_long_double_tap:
                break;
            // Any other gesture is consumed without an action.
            default:
                return true;
        }

        // long presses without selection open the system TTS settings
        Intent ttsSetting = mainApp.customDevice.getTTSSetting();
        if (ttsSetting != null) {
            Activity activity = mainApp.mainActivity;
            if (activity != null)
                activity.startActivity(ttsSetting);
        }

        return true;
    }


    /**
     * Parallel arrays built from voices, with the display name, icon and config name for each
     * index, handed to the adapter.
     */
    private String[] arrVoices = null;
    private String[] arrConfig = null;
    private int[] arrImages = null;

    /**
     * Rebuilds the voice spinner. With no list (older system, null or empty) it shows the
     * unavailable entry and stays disabled. Otherwise a voice with both names shows as name and
     * index plus #addon when it has one, and a voice missing either name shows only #index with
     * icon 0 and a null config. Example: name English, index 2, addon x gives English 2 #x.
     */
    private void prepareAllVoices1() {
        if (voiceSpinner == null) return;

        // The listener is removed while rebuilding, so the setSelection below is not taken as a
        // user choice.
        voiceSpinner.setEnabled(false);
        voiceSpinner.setOnItemSelectedListener(null);

        int curId = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
            voices == null || voices.size() <= 0) {
            voiceAdapter = new TTSListArrayAdapter(getThisDialog(), mainApp.resources.getStringArray(R.array.ttsvoices_unavailablestr),
                    new int[]{R.string.font_icon_cancel}, mainApp.resources.getStringArray(R.array.ttsvoices_unavailablestr),
                    menuTextColor, menuAccentColor);
        } else {
            voiceAdapter.notifyDataSetChanged();
            voiceSpinner.setAdapter(null);

            arrImages = new int[voices.size()];
            arrConfig = new String[voices.size()];
            arrVoices = new String[voices.size()];

            for (int i = 0; i < voices.size(); i++) {
                if (voices.get(i).officialName != null && voices.get(i).congifName != null) {
                    if (voices.get(i).addonName == null)
                        arrVoices[i] = voices.get(i).officialName + " " +
                            Integer.toString(voices.get(i).index);
                    else
                        arrVoices[i] = voices.get(i).officialName + " " +
                                Integer.toString(voices.get(i).index) + " #" + voices.get(i).addonName;

                    arrImages[i] = voices.get(i).online ? R.string.font_icon_public :
                            R.string.font_icon_done;
                    arrConfig[i] = voices.get(i).congifName;

                    // The saved voice's config name sets the initial selection; with no match the
                    // first entry stays selected.
                    if (mainApp.prefs.intopt.ttsVoice != null &&
                            voices.get(i).congifName.contentEquals(mainApp.prefs.intopt.ttsVoice))
                        curId = i;
                } else
                    arrVoices[i] = "#" + Integer.toString(voices.get(i).index);
            }

            voiceAdapter = new TTSListArrayAdapter(getThisDialog(), arrVoices, arrImages, arrConfig,
                    menuTextColor, menuAccentColor);

            voiceSpinner.setEnabled(true);
        }

        voiceAdapter.notifyDataSetChanged();
        voiceSpinner.setAdapter(voiceAdapter);
        voiceSpinner.setSelection(curId);
        // A listener is attached only when there is more than one voice. Positions map straight to
        // voices because the arrays are built in the same order. Choosing an entry whose config
        // differs from the saved one stores it and sends setvoice, so picking the current voice
        // again sends nothing.
        if (voices != null && voices.size() > 1)
            voiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    String prevVoice = mainApp.prefs.intopt.ttsVoice;
                    if (prevVoice == null || !prevVoice.contentEquals(voices.get(position).congifName)) {
                        mainApp.prefs.intopt.ttsVoice = voices.get(position).congifName;
                        APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.setvoice);
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
    }


    /**
     * Redraws play/pause from playerState and picks panels. In selection mode both panels hide and
     * the button is left untouched. Blocked shows a disabled wait icon and paused shows play; both
     * show both panels with the timer button enabled. Playing shows pause, shows the main panel
     * only when pinned and the timer panel only when a timeout is set and ttsTimerPinned is on,
     * and disables the timer button.
     */
    private void drawButtonPlayPause() {
        if (selectedMode) {
            showMainPanel(false, false, false);
            return;
        }
        TTSService.TTS_STATE drawState = playerState;

        if (btnPlayPause == null) return;
        switch (drawState) {
            case blocked:
                btnPlayPause.setEnabled(false);
                btnPlayPause.setText(R.string.font_icon_hourglass_empty);
                btnPlayPause.setHint(R.string.tooltip_wait);
                setColorForView(btnPlayPause);
                Log.e("11111111111111", "drawButtonPlayPause: block");
                showMainPanel(true, true, true);
                break;
            case play:
                btnPlayPause.setEnabled(true);
                btnPlayPause.setText(R.string.font_icon_pause);
                btnPlayPause.setHint(R.string.tooltip_pause);
                setColorForView(btnPlayPause);
                Log.e("11111111111111", "drawButtonPlayPause: play");

                showMainPanel(mainApp.prefs.intopt.ttsPinned,
                        mainApp.prefs.options.ttsTimeOut != 0 && mainApp.prefs.options.ttsTimerPinned, false);
                break;
            case paused:
                btnPlayPause.setEnabled(true);
                btnPlayPause.setText(R.string.font_icon_play_arrow);
                btnPlayPause.setHint(R.string.tooltip_play);
                setColorForView(btnPlayPause);
                Log.e("11111111111111", "drawButtonPlayPause: pause");

                showMainPanel(true, true, true);
                break;
        }
    }
    /**
     * Range to read, set through setRange before the dialog is created; both 0 means no selection
     * was given. onCreateDialog may rewrite both before starting the service.
     */
    private int startRead = 0;
    private int stopRead = 0;

    public void setRange(int start, int stop) {
        startRead = start;
        stopRead = stop;
    }

    @Override
    public String getTagDialog() {
        return "tts";
    }

    private TTSListArrayAdapter voiceAdapter = null;

    private ViewGroup mainLayout;
    private ViewGroup timerLayout;
    private Button btnPlayPause = null;
    private Button buttonShowHide = null;
    private Spinner voiceSpinner;
    private TextView textTimer = null;
    private Button buttonTimer  = null;

    /**
     * Posted 700 ms after the window is registered in onResume. It asks for voices on Lollipop and
     * later, then for the state.
     */
    private final Handler handlerRequestTTS = new Handler(Looper.getMainLooper());
    private final Runnable mRequestTTS = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.requestvoices);

            APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.requeststate);
        }
    };

    /**
     * Carries out the show requested by showMainPanel. It reads the flags under the same lock, so
     * a newer showMainPanel call that cleared them also cancels this show.
     */
    private final Handler handlerVisiblePanel = new Handler(Looper.getMainLooper());
    private final Runnable mVisiblePanel = new Runnable() {
        @Override
        public void run() {
            synchronized (visibleSyncObj) {
                if (needVisibleMain) {
                    mainLayout.setVisibility(View.VISIBLE);
                }
                if (needVisibleTimer) {
                    timerLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };



    /**
     * Each handler/runnable pair repeats one command while a button is held. Touch down posts it
     * after 600 ms, and each run sends the command and reposts itself 200 ms later until the
     * matching disable method removes it. Example: holding speed+ for 1.1 s sends steps at about
     * 600, 800 and 1000 ms.
     */
    final Handler handlerLongPressIncSpeed = new Handler(Looper.getMainLooper());
    Runnable mLongPressedIncSpeed = new Runnable() {
        public void run() {
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_incspeed);
            handlerLongPressIncSpeed.postDelayed(mLongPressedIncSpeed, 200);
        }
    };
    final Handler handlerLongPressDecSpeed = new Handler(Looper.getMainLooper());
    Runnable mLongPressedDecSpeed = new Runnable() {
        public void run() {
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_decspeed);
            handlerLongPressDecSpeed.postDelayed(mLongPressedDecSpeed, 200);
        }
    };

    final Handler handlerLongPressIncVolume = new Handler(Looper.getMainLooper());
    Runnable mLongPressedIncVolume = new Runnable() {
        public void run() {
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_incvolume);
            handlerLongPressIncVolume.postDelayed(mLongPressedIncVolume, 200);
        }
    };
    final Handler handlerLongPressDecVolume = new Handler(Looper.getMainLooper());
    Runnable mLongPressedDecVolume = new Runnable() {
        public void run() {
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts_decvolume);
            handlerLongPressDecVolume.postDelayed(mLongPressedDecVolume, 200);
        }
    };



    /**
     * Each disable method is called on release or cancel by its touch listener and from close; it
     * removes only a pending repost.
     */
    void disableLongPressIncSpeed() {
        handlerLongPressIncSpeed.removeCallbacks(mLongPressedIncSpeed);
    }

    void disableLongPressDecSpeed() {
        handlerLongPressDecSpeed.removeCallbacks(mLongPressedDecSpeed);
    }

    void disableLongPressIncVolume() {
        handlerLongPressIncVolume.removeCallbacks(mLongPressedIncVolume);
    }

    void disableLongPressDecVolume() {
        handlerLongPressDecVolume.removeCallbacks(mLongPressedDecVolume);
    }

    /**
     * Starts or stops the volume-down repeat. Returning false leaves the event to the button, so
     * the click listener still sends its own single step on release.
     */
    private final View.OnTouchListener touchVolumeDec = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlerLongPressDecVolume.postDelayed(mLongPressedDecVolume, 600);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    disableLongPressDecVolume();
                    break;
            }
            return false;
        }
    };

    /**
     * Same as touchVolumeDec for volume up; both a first and a further finger down post the
     * repeat.
     */
    private final View.OnTouchListener touchVolumeInc = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlerLongPressIncVolume.postDelayed(mLongPressedIncVolume, 600);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    disableLongPressIncVolume();
                    break;
            }
            return false;

        }
    };

    /**
     * Same pattern for speed down. A second down event posts the runnable again while one is
     * pending, and a single removeCallbacks on release clears both.
     */
    private final View.OnTouchListener touchSpeedDec = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlerLongPressDecSpeed.postDelayed(mLongPressedDecSpeed, 600);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    disableLongPressDecSpeed();
                    break;
            }
            return false;
        }
    };

    /**
     * Same pattern for speed up, driving mLongPressedIncSpeed.
     */
    private final View.OnTouchListener touchSpeedInc = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlerLongPressIncSpeed.postDelayed(mLongPressedIncSpeed, 600);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    disableLongPressIncSpeed();
                    break;
            }
            return false;

        }
    };


    /**
     * Handles the popup that a long tap opens in selection mode. Dismissal, no action and every
     * action all end in clearSelected, which leaves selection mode.
     */
    protected IPopupSelectText actionSelectText = new IPopupSelectText() {
        @Override
        public void onDismiss() {
            clearSelected();
        }

        @Override
        public void onNoAction() {
            clearSelected();
        }

        @Override
        public void onAction(int action) {
            // 0 and 1 copy, 2 looks the text up in the dictionary (fetched with the true flag), 3
            // translates, and 4 and 5 add a quick bookmark or citation. 6 and 8 share the plain
            // text, 7 and 9 share it headed by author/title and position, and 8 and 9 use the
            // lastsharetext target. Any action that needs text does nothing when the selection is
            // empty.
            switch (action) {
                case 0:
                case 1:
                    String str = mainApp.book.getSelectText(false);
                    if (str != null && str.length() > 0)
                        mainApp.customDevice.copyTextToClipboard(str);
                    break;
                case 2:
                    str = mainApp.book.getSelectText(true);
                    if (str != null && str.length() > 0)
                        mainApp.customDevice.callDictionary(str, -1, -1, TCustomDevice.DICTIONARU_USE.AUTO);
                    break;
                case 3:
                    str = mainApp.book.getSelectText(false);
                    if (str != null && str.length() > 0)
                        mainApp.customDevice.callDictionary(str, -1, -1, TCustomDevice.DICTIONARU_USE.TRANSLATE);
                    break;
                case 4:
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_add_quickbookmark);
                    break;
                case 5:
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_add_quickcite);
                    break;
                case 6:
                    str = mainApp.book.getSelectText(false);
                    if (str != null && str.length() > 0)
                        mainApp.customDevice.openExternal(str, TCustomDevice.SHARE_OBJECT.text, null);
                    break;
                case 7:
                    TBook book = mainApp.book;
                    str = book.getSelectText(false);
                    if (str != null && str.length() > 0) {
                        // Example: a percent of 7.5 formats as > 07.50%, followed by a blank line
                        // and the selected text.
                        String art = book.getStatusInfo(finit.ESTATUSINFO.authortitle) +
                                String.format(" > %05.2f%%", book.bookInfo.percent);
                        art += "\n\n" + str;
                        mainApp.customDevice.openExternal(art, TCustomDevice.SHARE_OBJECT.text, null);
                    }
                    break;
                case 8:
                    str = mainApp.book.getSelectText(false);
                    if (str != null && str.length() > 0)
                        mainApp.customDevice.openExternal(str, TCustomDevice.SHARE_OBJECT.lastsharetext, null);
                    break;
                case 9:
                    book = mainApp.book;
                    str = book.getSelectText(false);
                    if (str != null && str.length() > 0) {
                        String art = book.getStatusInfo(finit.ESTATUSINFO.authortitle) +
                                String.format(" > %05.2f%%", book.bookInfo.percent);
                        art += "\n\n" + str;
                        mainApp.customDevice.openExternal(art, TCustomDevice.SHARE_OBJECT.lastsharetext, null);
                    }
                    break;

            }
            // Runs after every action number, including unknown ones, so the selection is always
            // cleared and the panels are redrawn from playerState.
            clearSelected();
        }
    };
}
