/*
 * Turns raw key-down and key-up events into commands sent through mainApp.commands, with bounce
 * filtering and auto-repeat for held keys. keyDown accepts the first supported key and notes its
 * time, then while that key stays down re-sends it as key_repeat whenever more than keyBounce ms
 * have passed since the last send. keyUp sends either the single press or, after repeats, one last
 * repeat, and then resets. flag, acceptKey, startTime, acceptedCommand and screenMode carry this
 * state from a keyDown to its keyUp, so calls are expected in down-then-up order; clear resets
 * only flag.
 */
package com.obrovex.viscomp;

import android.view.KeyEvent;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;

public class TKeyDetector {
    private final static String TAG = "key";

    private final static int SONY_DPAD_UP_SCANCODE = 105;
    private final static int SONY_DPAD_DOWN_SCANCODE = 106;
    private final static int SONY_DPAD_LEFT_SCANCODE = 125;
    private final static int SONY_DPAD_RIGHT_SCANCODE =	126;

    /**
     * key_unknown means idle, key_normal means a key is being tracked, and key_error means a
     * repeat was refused.
     */
    private finit.EFLAG_KEY flag = finit.EFLAG_KEY.key_unknown;

    private int acceptKey = 0;

    private long startTime = 0;
    /**
     * Counts repeat sends since the key was accepted; zero at key-up means a plain press.
     */
    private long acceptedCommand = 0;

    /**
     * Read in keyDown when no key is being tracked, and reused by keyUp to decide whether to
     * handle the release.
     */
    private EngBookMyType.TAL_SCREEN_SELECTION_MODE screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;

    /**
     * Minimum gap in ms between sends for a held key: 100 by default, 500 on Onyx devices.
     */
    private long keyBounce = 100;

    public TKeyDetector() {
        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
            keyBounce = 500;
    }

    private void log(String s) {
        log(s, false);
    }

    public void clear() {
        flag = finit.EFLAG_KEY.key_unknown;
    }

    public boolean keyDown(int key, KeyEvent event) {
        log("keyDown > " + Integer.toString(key) + "/" + Integer.toString(event.getScanCode()) +
                "/" + Integer.toString(event.getRepeatCount()), true);
        log("keyDown Time> " + Long.toString(System.currentTimeMillis()) + "/" + Long.toString(event.getEventTime())
                , true);

        if (mainApp.mainActivity == null)
            return false;

       // On Onyx the page keys are mapped to the volume keys, as in keyUp, so both halves of a
       // press see the same code.
       if (key == KeyEvent.KEYCODE_PAGE_DOWN && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
            key = KeyEvent.KEYCODE_VOLUME_DOWN;
       else
        if (key == KeyEvent.KEYCODE_PAGE_UP && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
            key = KeyEvent.KEYCODE_VOLUME_UP;

        if (!KeyEvent.isModifierKey(key)) {
            // A zero key code falls back to the scan code; unknown scan codes stay 0 and the event
            // is not consumed.
            if (key == 0) {
                key = transformScanCode(event.getScanCode());
            }
            if (key != 0) {
                // While a key is tracked, every non-modifier key-down is consumed, and only the
                // tracked key sends a repeat after more than keyBounce ms. With keyBounce 100 and
                // the key accepted at t=1000, an event at 1080 is swallowed; one at 1150 sends
                // key_repeat and, if repeats are allowed, moves startTime to 1150.
                if (flag != finit.EFLAG_KEY.key_unknown) {
                    if (key == acceptKey && event.getEventTime() - startTime > keyBounce) {
                        if (mainApp.commands.commandKeyBoard(key, finit.EFLAG_KEY.key_repeat) ==
                                finit.ECOMMAND_RESULT.commres_may_be_repeat)
                            startTime = event.getEventTime();
                        else {
                            // A refused repeat enters key_error with acceptKey 0, so further
                            // key-downs are swallowed until keyUp resets the flag.
                            acceptKey = 0;
                            flag = finit.EFLAG_KEY.key_error;
                        }

                        acceptedCommand++;
                    }
                    return true;
                } else {
                    screenMode = mainApp.book.getSelectMode();

                    // A new key is tracked only if a command supports it in the current selection
                    // mode; otherwise the event is left to the system.
                    if (mainApp.commands.isKeySupport(key, screenMode)) {
                        acceptKey = key;
                        flag = finit.EFLAG_KEY.key_normal;
                        acceptedCommand = 0;
                        startTime = event.getEventTime();

                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean keyUp(int key, KeyEvent event) {
        log("keyUp > " + Integer.toString(key) + "/" +
                Integer.toString(event.getRepeatCount()), true);
        log("keyUp Time> " + Long.toString(System.currentTimeMillis()) + "/" + Long.toString(event.getEventTime())
                , true);

        if (mainApp.mainActivity == null)
            return false;

        if (key == KeyEvent.KEYCODE_PAGE_DOWN && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
            key = KeyEvent.KEYCODE_VOLUME_DOWN;
        else
        if (key == KeyEvent.KEYCODE_PAGE_UP && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
            key = KeyEvent.KEYCODE_VOLUME_UP;

        if (!KeyEvent.isModifierKey(key)) {
            if (key == 0) {
                key = transformScanCode(event.getScanCode());
            }
            if (key != 0) {
                boolean modeNotHandled = false;
                // Releases are handled only in these four selection modes; in any other mode keyUp
                // returns false and leaves the state as it is.
                switch (screenMode) {
                    case DICTIONARY:
                    case START:
                    case END:
                    case NONE:
                        break;
                    default:
                        modeNotHandled = true;
                        break;
                }
                if (!modeNotHandled) {
                    switch (flag) {
                        case key_normal:
                            if (key == acceptKey) {
                                finit.ECOMMAND_RESULT res;
                                finit.EFLAG_KEY flg = finit.EFLAG_KEY.key_normal;

                                // After at least one repeat, a release within keyBounce of the
                                // last send ends the press without another command (last send at
                                // 1150, release at 1200); a later release sends one more
                                // key_repeat.
                                if (acceptedCommand > 0) {
                                    if (event.getEventTime() - startTime <= keyBounce) {
                                        acceptKey = 0;
                                        flag = finit.EFLAG_KEY.key_unknown;
                                        return true;
                                    }
                                    else
                                        flg = finit.EFLAG_KEY.key_repeat;
                                }

                                res = mainApp.commands.commandKeyBoard(key, flg);
                                // Auto horizontal scroll is started only for a plain press; if the
                                // scroll cannot start, the page turn in that direction is sent
                                // instead.
                                if (flg != finit.EFLAG_KEY.key_repeat)
                                switch (res) {
                                    case commres_auto_h_scroll_next:
                                        if (!mainApp.mainActivity.getMainText().get2DScroll().
                                                startScroll(finit.EDIRECTION.dir_to_left,
                                                            finit.EMODE.scroll_auto,
                                                            mainApp.mainActivity.getMainText().getWidth())
                                        )
                                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                                        break;
                                    case commres_auto_h_scroll_prev:
                                        if (!mainApp.mainActivity.getMainText().get2DScroll().
                                                startScroll(finit.EDIRECTION.dir_to_right,
                                                        finit.EMODE.scroll_auto, 0)
                                        )
                                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                                        break;
                                    default:
                                        break;
                                }

                                acceptKey = 0;
                                flag = finit.EFLAG_KEY.key_unknown;
                            }
                            return true;
                        case key_error:
                            // keyDown sets acceptKey to 0 when it enters key_error, so for any
                            // non-zero key this resets the flag and falls through to default,
                            // returning false.
                            if (key == acceptKey)
                                return true;
                            else
                                flag = finit.EFLAG_KEY.key_unknown;
                        default:
                            break;
                    }
                }
            }
        }

        return false;
    }

    private void log(String s, boolean importantMsg) {
        if (finit.LOGKEYSUPPORT) MainLog.logMessage(TAG, s, importantMsg);
    }
    /**
     * Maps the four DPAD scan codes to their key codes and passes 208 through unchanged; any other
     * scan code gives 0, which both handlers treat as no key.
     */
    public static int transformScanCode(int code) {
        switch(code)
        {
            case SONY_DPAD_UP_SCANCODE:
                return KeyEvent.KEYCODE_DPAD_UP;
            case SONY_DPAD_DOWN_SCANCODE:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case SONY_DPAD_LEFT_SCANCODE:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case SONY_DPAD_RIGHT_SCANCODE:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case 208:
                return 208;
        }
        return 0;
    }

}
