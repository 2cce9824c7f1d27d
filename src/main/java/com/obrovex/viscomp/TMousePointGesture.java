/*
 * Turns a stream of pointer start, move and end events, keyed by pointer index, into reader
 * gestures: taps, deferred double taps, long presses, one- and two-finger swipes, pinch zoom, edge
 * and border drags and three-finger taps. Each recognised gesture goes to
 * mainApp.commands.commandMouse or commandSystem. startMouse anchors start positions and scales
 * the thresholds, setXYMouse tracks movement and moves workMode forward through prepare_swipe once
 * a threshold is crossed, and endMouse acts on whatever mode is left at release. Shared state is
 * workMode, screenMode (read from the book at the first touch), the doit flag marking a gesture as
 * consumed, and pressCount. Two main-looper Handlers fire the delayed long-press and single-tap
 * actions, and movement or another finger cancels them.
 */
package com.obrovex.viscomp;

import android.os.Handler;
import android.os.Looper;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.TapInfo;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.utils.finit.EDIRECTION;
import com.obrovex.utils.finit.EFLAG_MOUSE;
import com.obrovex.viscomp.dialogs.GestureSpeed;

import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_down_border;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_item_scroll;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_left_border;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_long_tap_selectdict;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_right_border;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_swipe_x;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_swipe_y;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_up_border;
import static com.obrovex.utils.finit.EFLAG_MOUSE.mouse_zoom;

public class TMousePointGesture {
    /**
     * Log tag handed to MainLog, used only when mouse logging is switched on or a message is
     * forced.
     */
    private static final String TAG = "mouse";

    /**
     * Distance between pointers 0 and 1 at the last anchor point; pinch is detected by comparing
     * distance() against it, and in zoom mode prepare_swipe replaces it with the distance of the
     * last applied step.
     */
    private int start_distance = 0;

    /**
     * Main text view size captured at each first touch and used for the top/bottom border and side
     * edge tests; parentWidth/parentHeight hold the size passed in by the caller.
     */
    private int Height;
    private int Width;

    /**
     * Copied from mainApp.book.screenMode at the first touch and changed by the long-press
     * callback; NONE runs gesture recognition, the selection modes route moves to position
     * tracking and releases to menus or the dictionary.
     */
    private EngBookMyType.TAL_SCREEN_SELECTION_MODE screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;
    private finit.EFLAG_MOUSE workMode = finit.EFLAG_MOUSE.mouse_unknown;

    /**
     * True when no gesture is live or the current one is finished; clear() sets it and a first
     * touch resets it. While true, moves are dropped unless a 2D scroll runs and endMouse skips
     * its dispatch.
     */
    private boolean doit = false;
    /**
     * Time of the last first touch in NONE mode, compared with longTapTime in endMouse to choose
     * the short or long variant of multi-finger taps.
     */
    private long pressTime;
    public int countTap = 0;
    /**
     * True between the release of a first tap and either the release of a second tap or the firing
     * of mDoubleTapPressed.
     */
    public boolean waitDoubleTap1 = false;

    public long timeDoubleTap = 0;

    /**
     * Start positions of pointers 0, 1 and 2; prepare_swipe re-anchors pointers 0 and 1 after each
     * accepted step, so every further step has to cross the full threshold again.
     */
    private int startX0;
    private int startX1;
    private int startX2;
    private int startY0;
    private int startY1;
    private int startY2;

    private int X0;
    private int X1;
    private int X2;
    private int Y0;
    private int Y1;
    private int Y2;

    private int parentWidth;
    private int parentHeight;

    /**
     * Latest position of pointer 0, used as the gesture coordinate for most commandMouse calls.
     */
    private int lastTapX0;
    private int lastTapY0;

    /**
     * Thresholds in pixels, computed at each first touch from display density and the tapGuard and
     * tapScale options.
     */
    private int swipeZone;
    private int edgeZone;
    private int zoomZone;

    /**
     * Last position that hit selectable text in the selection modes, or the first touch position
     * in NONE; used to place the select menu or dictionary and packed into the quick panel
     * command.
     */
    private int lastSelectedX, lastSelectedY;

    /**
     * Pointers currently down: 1 after a counted first touch, incremented for each extra pointer,
     * decremented on each release and zeroed when the last one goes up. setXYMouse ignores moves
     * while it is below 1.
     */
    private int pressCount = 0;

    /**
     * Position of the first tap of a pending double tap; the deferred single tap and the
     * double-tap action both use it rather than the second tap's position.
     */
    public int xDoubeTap;
    public int yDoubleTap;

    /**
     * Collects the y samples of moves against time so vertical scrolling can be released with a
     * measured speed.
     */
    private final GestureSpeed speedY = new GestureSpeed();

    /**
     * Both handlers post to the main looper, so the long-press and single-tap callbacks run on the
     * main thread.
     */
    private final Handler handlerLongPress = new Handler(Looper.getMainLooper());
    private final Handler handlerDoubleTapPress = new Handler(Looper.getMainLooper());

    /**
     * Set to 1 when a first touch lands in the tapGuard strip at a side; every id is shifted down
     * by it so the next pointer plays the role of pointer 0. endMouse resets it when a shifted id
     * goes negative.
     */
    private int reject = 0;

    /**
     * Starts idle: doit true and no gesture mode.
     */
    TMousePointGesture() {
        clear();
    }

    /**
     * Removing a callback that is not pending has no effect, so these can be called at any time.
     */
    private void disableDoubleTapPress() {
        handlerDoubleTapPress.removeCallbacks(mDoubleTapPressed);
    }

    private void disableLongPress() {
        handlerLongPress.removeCallbacks(mLongPressed);
    }

    /**
     * Euclidean distance between pointers 0 and 1, truncated to int; for (0,0) and (30,40) it is
     * 50.
     */
    private int distance() {
        return (int) Math.sqrt((X0 - X1) * (X0 - X1) + (Y0 - Y1) * (Y0 - Y1));
    }

    private void log(String msg) {
        log(msg, false);
    }

    /**
     * Ends the current gesture: cancels a pending long press (the single-tap timer keeps running),
     * marks it consumed and resets workMode. screenMode and pressCount are left as they are.
     */
    void clear() {
        stopLongPress();
        doit = true;
        workMode = finit.EFLAG_MOUSE.mouse_unknown;
    }

    /**
     * Handles the release of pointer id. If the gesture is still live it cancels the long press
     * and acts on screenMode and workMode, then clears. Afterwards pressCount drops and, once the
     * shifted id is 0 or below, the state returns to idle.
     */
    void endMouse(int id, int x, int y, long time) {
        log("end mouse");

        if (mainApp.mainActivity == null) {
            clear();
            return;
        }
        // The final sample is added before the id shift, so the release position counts toward the
        // fling speed even for a rejected pointer.
        speedY.addData(y, time, true);

        id -= reject;
        if (id < 0) {
            reject = 0;
        }

        if (!doit) {
            stopLongPress();

            switch (screenMode) {
                case NONE:
                    switch (workMode) {
                        case mouse_item_scroll:
                            break;
                        // Horizontal scroll stops with zero speed; vertical scroll stops with the
                        // speedY speed scaled by parentHeight.
                        case mouse_h_scroll:
                            mainApp.mainActivity.get2DScroll().stopScroll(false, 0);

                            break;
                        case mouse_v_scroll:
                            mainApp.mainActivity.get2DScroll().stopScroll(false, speedY.getSpeed(parentHeight));

                            break;
                        case mouse_zoom:
                            break;
                        // Two fingers went down and came up without turning into a pinch or a
                        // double swipe.
                        case mouse_double_tap:

                            // With blockTouch1 set, only a two-finger hold longer than longTapTime
                            // sends command_block_touch; any release in this state ends the
                            // gesture.
                            if (mainApp.prefs.intopt.blockTouch1) {
                                if (mainApp.customDevice.getCurrentTimeMillis() - pressTime > mainApp.prefs.options.longTapTime) {
                                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_block_touch);
                                }
                                clear();

                                break;
                            }

                            // Edge strip of 12 dp: at density 2 and parentWidth 1080 a start is at
                            // the edge when x < 24 or x > 1056. If pointer 0 began there, pointer
                            // 1's start replaces it and the case falls through; if neither began
                            // there, a short or long double tap is sent; if only pointer 1 did, it
                            // also falls through.
                            if (startX0 < mainApp.displayDensity * 12 || startX0 > parentWidth - mainApp.displayDensity * 12) {
                                // first touch began at the side edge: measure from the second touch instead
                                startX0 = startX1;
                                startY0 = startY1;
                            } else if (!(startX1 < mainApp.displayDensity * 12 || startX1 > parentWidth - mainApp.displayDensity * 12)) {
                                if (mainApp.customDevice.getCurrentTimeMillis() - pressTime > mainApp.prefs.options.longTapTime) {
                                    mainApp.commands.commandMouse(lastTapX0, lastTapY0, finit.EFLAG_MOUSE.mouse_long_double_tap, finit.EDIRECTION.dir_none,
                                            mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                                } else {
                                    mainApp.commands.commandMouse(lastTapX0, lastTapY0, finit.EFLAG_MOUSE.mouse_double_tap, finit.EDIRECTION.dir_none,
                                            mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                                }

                                break;
                            }
                            // falls through to the third tap check
                        case mouse_third_tap:

                            // Under blockTouch1 a three-finger release sends command_block_touch
                            // at once, with no hold time check.
                            if (mainApp.prefs.intopt.blockTouch1) {
                                mainApp.commands.commandSystem(finit.ECOMMANDS.command_block_touch);
                                clear();

                                break;
                            }

                            // If any of the three pointers moved more than swipeZone from its
                            // start, the release sends nothing; the clear() after the switch still
                            // ends the gesture.
                            if (Math.abs(X0 - startX0) > swipeZone ||
                                    Math.abs(X1 - startX1) > swipeZone ||
                                    Math.abs(X2 - startX2) > swipeZone ||
                                    Math.abs(Y2 - startY2) > swipeZone ||
                                    Math.abs(Y0 - startY0) > swipeZone ||
                                    Math.abs(Y1 - startY1) > swipeZone
                            )
                                break;

                            // More than three pointers down, or a hold longer than longTapTime,
                            // selects the long variant.
                            if (pressCount > 3 || mainApp.customDevice.getCurrentTimeMillis() - pressTime > mainApp.prefs.options.longTapTime) {
                                mainApp.commands.commandMouse(lastTapX0, lastTapY0, finit.EFLAG_MOUSE.mouse_third_long_tap, finit.EDIRECTION.dir_none,
                                        mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                            } else {
                                mainApp.commands.commandMouse(lastTapX0, lastTapY0, finit.EFLAG_MOUSE.mouse_third_tap, finit.EDIRECTION.dir_none,
                                        mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                            }
                            break;
                        case mouse_swipe_x:
                            break;
                        case mouse_swipe_y:
                        case mouse_left_border:
                        case mouse_right_border:
                            break;
                        // A single finger released before crossing a swipe threshold and before
                        // the long-press callback changed the mode.
                        case mouse_tap:

                            if (mainApp.prefs.intopt.blockTouch1) {
                                clear();
                                break;
                            }

                            // Taps starting within tapGuard dp of either side are ignored; with
                            // tapGuard 10 at density 2 the strip is 20 px wide.
                            if (startX0 < mainApp.prefs.options.tapGuard * mainApp.displayDensity || startX0 > parentWidth - mainApp.prefs.options.tapGuard * mainApp.displayDensity
                            ) {
                                clear();
                                break;
                            }

                            if (mainApp.mainActivity == null) {
                                clear();
                                break;
                            }

                            // When useDoubleTap is non-zero the first tap is deferred and a timer
                            // armed; a second tap in time runs the double-tap action. Value 3
                            // opens the quick panel, otherwise a dictionary result shows the
                            // dictionary and a select result either copies the selection and
                            // clears it (value 2) or shows the select menu.
                            if (mainApp.prefs.options.useDoubleTap != 0) {
                                if (waitDoubleTap1) {
                                    stopDoubleTapPress();
                                    waitDoubleTap1 = false;
                                    // QuickPanel

                                    if (mainApp.prefs.options.useDoubleTap == 3) {
                                        // Packs x into the low 16 bits and y (15 bits) above it:
                                        // x=300, y=500 gives 300 | (500 << 16) = 32768300.
                                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_quickpanel, (lastSelectedX & 0xffff) | ((lastSelectedY & 0x7fff) << 16));
                                        break;
                                    }

                                    finit.ECOMMAND_RESULT result = mainApp.commands.commandMouse(xDoubeTap, yDoubleTap, finit.EFLAG_MOUSE.mouse_dictionary, finit.EDIRECTION.dir_none,
                                            mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                                    if (result == finit.ECOMMAND_RESULT.commres_dictionary) {
                                        mainApp.mainActivity.showDictionary1(lastSelectedX, lastSelectedY, TCustomDevice.DICTIONARU_USE.DICTIONARY);
                                        break;
                                    }

                                    if (result == finit.ECOMMAND_RESULT.commres_select) {
                                        if (mainApp.prefs.options.useDoubleTap == 2) {
                                            String s = mainApp.book.getSelectText(true);
                                            if (s != null && s.length() > 0) {
                                                mainApp.customDevice.copyTextToClipboard(s);
                                            }
                                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                                        } else {
                                            mainApp.mainActivity.showSelectMenu1(xDoubeTap, yDoubleTap);
                                        }
                                    }
                                    break;
                                } else {
                                    // First tap of a possible double tap: remember where and when,
                                    // then arm mDoubleTapPressed, which performs the plain tap if
                                    // no second tap arrives first.
                                    waitDoubleTap1 = true;
                                    xDoubeTap = X0;
                                    yDoubleTap = Y0;
                                    timeDoubleTap = mainApp.customDevice.getCurrentTimeMillis();

                                    startDoubleTapPress();
                                    break;
                                }
                            }

                            // Without double tap the tap is sent at once. An automatic horizontal
                            // scroll result starts an animated scroll; when it starts, the return
                            // keeps doit false and workMode at mouse_h_scroll instead of reaching
                            // clear() and the pressCount update below. When it cannot start, the
                            // page is turned instead.
                            finit.ECOMMAND_RESULT result = mainApp.commands.commandMouse(X0, Y0, finit.EFLAG_MOUSE.mouse_tap, finit.EDIRECTION.dir_none,
                                    mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                            switch (result) {
                                case commres_auto_h_scroll_next:
                                    if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_auto, 0)) {
                                        workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                                        return;
                                    } else {
                                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                                        clear();
                                    }
                                    break;
                                case commres_auto_h_scroll_prev:
                                    if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_right, finit.EMODE.scroll_auto, 0)) {
                                        workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                                        return;
                                    } else {
                                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                                        clear();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case mouse_up_border:
                            break;
                        case mouse_down_border:
                            break;
                        case mouse_double_swipe_x:
                            break;
                        case mouse_double_swipe_y:
                            break;
                        case mouse_backlight_change_left:
                            break;
                        case mouse_backlight_change_right:
                            break;
                        case mouse_backlight_change_all:
                            break;
                        case mouse_long_tap:
                            break;
                        case mouse_long_double_tap:
                            break;
                        case mouse_dictionary:
                            break;
                        case mouse_unknown:
                            break;
                        case mouse_long_tap_selectdict:
                            break;
                    }
                    clear();
                    break;

                // In selection mode the release opens the dictionary when the long tap produced a
                // select-dictionary result, and otherwise the select menu, at the last position
                // that hit text.
                case START:
                case END:
                    if (workMode == EFLAG_MOUSE.mouse_long_tap_selectdict) {
                        mainApp.mainActivity.showDictionary1(lastSelectedX, lastSelectedY, TCustomDevice.DICTIONARU_USE.AUTO);
                    } else {
                        mainApp.mainActivity.showSelectMenu1(lastSelectedX, lastSelectedY);
                    }
                    clear();
                    break;
                case DICTIONARY:
                    mainApp.mainActivity.showDictionary1(lastSelectedX, lastSelectedY, TCustomDevice.DICTIONARU_USE.AUTO);
                    clear();
                    break;
            }
            clear();
        }

        // Runs on every release, even when the gesture was already consumed, so the count follows
        // the fingers on screen.
        pressCount--;

        // The last pointer up (shifted id 0, or a rejected one) returns the tracker to idle.
        if (id <= 0) {
            workMode = EFLAG_MOUSE.mouse_unknown;
            pressCount = 0;
        }
    }

    /**
     * Current vertical speed from the collected samples, scaled by parentHeight.
     */
    public int getSpeedY() {
        return speedY.getSpeed(parentHeight);
    }

    public finit.EFLAG_MOUSE getWorkMode() {
        return workMode;
    }

    /**
     * Updates pointer id's position and advances the gesture. Moves are dropped when no counted
     * press is active, when the shifted id is negative, and once the gesture is consumed unless a
     * 2D scroll is still running. Pointers 0 and 1 trigger evaluation; pointer 2 is only stored
     * and higher ids are ignored.
     */
    void setXYMouse(int id, int x, int y, long time) {
        if (pressCount < 1)
            return;

        // Samples the y of whichever pointer moved, before the id filters run.
        speedY.addData(y, time, false);

        id -= reject;
        if (id < 0)
            return;
        if (mainApp.mainActivity == null)
            return;
        if (doit && !mainApp.mainActivity.get2DScroll().isWork())
            return;

        switch (id) {
            case 0:
                // Pointer 0 also updates the gesture coordinate sent with commands.
                lastTapX0 = x;
                lastTapY0 = y;
                X0 = x;
                Y0 = y;
                break;
            case 1:
                X1 = x;
                Y1 = y;
                break;
            case 2:
                X2 = x;
                Y2 = y;
                return;
            default:
                return;
        }
        // Deltas of pointer 0 from its anchor; because prepare_swipe moves the anchor after each
        // step, these measure movement since the last step.
        int distX0 = X0 - startX0;
        int distY0 = Y0 - startY0;

        switch (screenMode) {
            case NONE:
                switch (workMode) {
                    case mouse_v_scroll:
                        mainApp.mainActivity.get2DScroll().update(Y0);
                        break;
                    // With one finger the scroll also receives the vertical delta; with more
                    // fingers only x is passed.
                    case mouse_h_scroll:
                        if (pressCount == 1) {
                            mainApp.mainActivity.get2DScroll().update(X0, distY0);
                        } else {
                            mainApp.mainActivity.get2DScroll().update(X0);
                        }
                        break;
                    // Moves whole text rows: with a row height of 40, distY0 = 130 gives 3 rows
                    // down, while 30 sends nothing and keeps accumulating.
                    case mouse_item_scroll:

                        int hh = mainApp.book.getTextItemHeight();

                        if (distY0 > hh) {
                            int dd = distY0 / hh;

                            prepare_swipe(finit.EDIRECTION.dir_to_down, finit.EFLAG_MOUSE.mouse_item_scroll, dd);
                        } else if (-distY0 > hh) {
                            int dd = -distY0 / hh;

                            prepare_swipe(finit.EDIRECTION.dir_to_up, finit.EFLAG_MOUSE.mouse_item_scroll, dd);
                        }
                        break;
                    case mouse_unknown:
                        clear();
                        break;
                    // An ongoing zoom needs 1.5 × zoomZone of change from the last step, against 1
                    // × for the first step from double tap; at zoomZone 66 that is 99 px. curDist
                    // is passed on to become the new start_distance.
                    case mouse_zoom:
                        int curDist = distance();
                        if (start_distance + zoomZone * 1.5 < curDist) { //inc font
                            prepare_swipe(EDIRECTION.dir_to_up, mouse_zoom, curDist);
                        } else if (curDist + zoomZone * 1.5 < start_distance) { //dec font
                            prepare_swipe(EDIRECTION.dir_to_down, mouse_zoom, curDist);
                        }
                        break;
                    // Pinch is checked first; when pinchFontSize is off, spreading or closing the
                    // fingers ends the gesture. If still in double tap, both fingers moving past
                    // swipeZone in the same direction start a double swipe, horizontal tested
                    // before vertical.
                    case mouse_double_tap:

                        int dist = distance();
                        if (start_distance + zoomZone < dist) { //inc font
                            if (!mainApp.prefs.options.pinchFontSize) {
                                clear();
                            } else {
                                prepare_swipe(EDIRECTION.dir_to_up, mouse_zoom, dist);
                            }
                        } else if (dist + zoomZone < start_distance) { //dec font
                            if (!mainApp.prefs.options.pinchFontSize) {
                                clear();
                            } else {
                                prepare_swipe(EDIRECTION.dir_to_down, mouse_zoom, dist);
                            }
                        }

                        if (workMode == finit.EFLAG_MOUSE.mouse_double_tap) {
                            if (distX0 > swipeZone && X1 - startX1 > swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_right, finit.EFLAG_MOUSE.mouse_double_swipe_x);
                            } else if (-distX0 > swipeZone && startX1 - X1 > swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_left, finit.EFLAG_MOUSE.mouse_double_swipe_x);
                            } else if (distY0 > swipeZone && Y1 - startY1 > swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_down, finit.EFLAG_MOUSE.mouse_double_swipe_y);
                            } else if (-distY0 > swipeZone && startY1 - Y1 > swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_up, finit.EFLAG_MOUSE.mouse_double_swipe_y);
                            }
                        }
                        break;
                    case mouse_tap:

                        // A horizontal move past swipeZone. Starting in the left 12 dp strip in
                        // the upper half opens the main menu and ends the gesture; starting and
                        // staying within swipeZone of the top or bottom gives a border swipe;
                        // otherwise a plain horizontal swipe.
                        if (distX0 > swipeZone) {
                            if (startX0 < mainApp.displayDensity * 12 && startY0 < (parentHeight >> 1)) {
                                mainApp.commands.commandSystem(finit.ECOMMANDS.command_main_menu);
                                doit = true;

                                break;
                            }
                            if (startY0 < swipeZone && Y0 < swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_right, mouse_up_border);
                            } else if (startY0 > Height - swipeZone && Y0 > Height - swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_right, mouse_down_border);
                            } else {
                                prepare_swipe(EDIRECTION.dir_to_right, mouse_swipe_x);
                            }
                            break;
                        } else if (-distX0 > swipeZone) {
                            if (startY0 < swipeZone && Y0 < swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_left, mouse_up_border);
                            } else if (startY0 > Height - swipeZone && Y0 > Height - swipeZone) {
                                prepare_swipe(EDIRECTION.dir_to_left, mouse_down_border);
                            } else {
                                prepare_swipe(EDIRECTION.dir_to_left, mouse_swipe_x);
                            }
                            break;
                        }

                        // Downward counts at the full swipeZone, or at half of it when the move is
                        // mostly vertical: with swipeZone 88, dy 50 and dx 20 pass, but dy 50 with
                        // dx 60 does not. Starting in the top 12 dp strip ends the gesture without
                        // a command.
                        if ((distY0 > swipeZone) || ((distY0 > (swipeZone >> 1)) && (Math.abs(distY0) > Math.abs(distX0)))) {
                            if (startY0 < mainApp.displayDensity * 12) {
                                doit = true;
                                break;
                            }
                            // A vertical drag that starts and stays within edgeZone of a side
                            // becomes a border drag only when that side's option is non-zero;
                            // otherwise the gesture ends.
                            if (startX0 < edgeZone && X0 < edgeZone) {
                                if (mainApp.prefs.options.sideBacklightLeft1 != 0)
                                    prepare_swipe(EDIRECTION.dir_to_down, mouse_left_border);
                                else
                                    clear();
                            } else if (startX0 > Width - edgeZone && X0 > Width - edgeZone) {
                                if (mainApp.prefs.options.sideBacklightRight1 != 0)
                                    prepare_swipe(EDIRECTION.dir_to_down, mouse_right_border);
                                else
                                    clear();
                            } else
                                prepare_swipe(EDIRECTION.dir_to_down, mouse_swipe_y);
                            break;
                        }

                        // Mirror of the downward test; swipeZone >> 1 binds tighter than the
                        // comparison, so the half threshold is the same as above. Starting in the
                        // bottom 12 dp strip ends the gesture.
                        if ((-distY0 > swipeZone) || ((-distY0 > swipeZone >> 1) && (Math.abs(distY0) > Math.abs(distX0)))) {
                            if (startY0 > parentHeight - mainApp.displayDensity * 12) {
                                doit = true;
                                break;
                            }
                            if (startX0 < edgeZone && X0 < edgeZone) {
                                if (mainApp.prefs.options.sideBacklightLeft1 != 0)
                                    prepare_swipe(EDIRECTION.dir_to_up, mouse_left_border);
                                else
                                    clear();
                            } else if (startX0 > Width - edgeZone && X0 > Width - edgeZone) {
                                if (mainApp.prefs.options.sideBacklightRight1 != 0)
                                    prepare_swipe(EDIRECTION.dir_to_up, mouse_right_border);
                                else
                                    clear();
                            } else
                                prepare_swipe(EDIRECTION.dir_to_up, mouse_swipe_y);
                            break;
                        }

                        break;
                    // Once a horizontal mode is set, each further swipeZone of travel sends
                    // another step in the same mode.
                    case mouse_swipe_x:
                    case mouse_up_border:
                    case mouse_down_border:
                        if (distX0 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_right, workMode);
                        } else if (-distX0 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_left, workMode);
                        }
                        break;
                    // Backlight steps use a fixed 18 dp that tapScale does not change; at density
                    // 2 each step needs 36 px.
                    case mouse_backlight_change_left:
                    case mouse_backlight_change_right:
                    case mouse_backlight_change_all:
                        if (distY0 > 18 * mainApp.displayDensity) {
                            prepare_swipe(EDIRECTION.dir_to_down, workMode);
                        } else if (-distY0 > 18 * mainApp.displayDensity) {
                            prepare_swipe(EDIRECTION.dir_to_up, workMode);
                        }
                        break;
                    case mouse_swipe_y:
                    case mouse_left_border:
                    case mouse_right_border:
                        if (distY0 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_down, workMode);
                        } else if (-distY0 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_up, workMode);
                        }
                        break;
                    // Both fingers must keep moving the same way past swipeZone for further steps.
                    case mouse_double_swipe_x:
                        if (distX0 > swipeZone && X1 - startX1 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_right, finit.EFLAG_MOUSE.mouse_double_swipe_x);
                        } else if (-distX0 > swipeZone && startX1 - X1 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_left, finit.EFLAG_MOUSE.mouse_double_swipe_x);
                        }
                        break;
                    case mouse_double_swipe_y:
                        if (distY0 > swipeZone && Y1 - startY1 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_down, finit.EFLAG_MOUSE.mouse_double_swipe_y);
                        } else if (-distY0 > swipeZone && startY1 - Y1 > swipeZone) {
                            prepare_swipe(EDIRECTION.dir_to_up, finit.EFLAG_MOUSE.mouse_double_swipe_y);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // In selection modes only positions that hit text are kept; a null TapInfo leaves the
            // last good position in place.
            case START:
            case END:
            case DICTIONARY:
                TapInfo tInfo = mainApp.book.getTapInfo(x, y);
                if (tInfo != null) {
                    lastSelectedX = x;
                    lastSelectedY = y;
                }
                break;
        }

    }

    /**
     * Steps that carry no count or distance pass 0.
     */
    void prepare_swipe(finit.EDIRECTION direction, finit.EFLAG_MOUSE mouse_mode) {
        prepare_swipe(direction, mouse_mode, 0);
    }

    /**
     * Commits workMode to mouse_mode, sends the step to commandMouse and acts on the result. The
     * long press is cancelled first so its timer cannot fire once movement has been recognised.
     */
    void prepare_swipe(finit.EDIRECTION direction, finit.EFLAG_MOUSE mouse_mode, int itemShift) {
        stopLongPress();

        workMode = mouse_mode;

        if (mainApp.prefs.intopt.blockTouch1) {
            clear();
            return;
        }

        // Item scroll sends the row count in the x slot; every other mode sends pointer 0's latest
        // position.
        finit.ECOMMAND_RESULT result = mainApp.commands.commandMouse((mouse_mode == mouse_item_scroll) ? itemShift : lastTapX0, lastTapY0, mouse_mode, direction,
                mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
        // results are told apart by their position in finit.ECOMMAND_RESULT
        switch (result.ordinal()) {
            // Ordinal 1 keeps the requested mode and goes on to re-anchor.
            case 1:
                break;
            // Ordinals 2 to 5 switch to the matching backlight mode, and any of these that is not
            // a backlight result switches to item scroll.
            case 2:
            case 3:
            case 4:
            case 5:
                if (result == finit.ECOMMAND_RESULT.commres_backlight_change_all) {
                    workMode = finit.EFLAG_MOUSE.mouse_backlight_change_all;
                } else if (result == finit.ECOMMAND_RESULT.commres_backlight_change_left) {
                    workMode = finit.EFLAG_MOUSE.mouse_backlight_change_left;
                } else if (result == finit.ECOMMAND_RESULT.commres_backlight_change_right) {
                    workMode = finit.EFLAG_MOUSE.mouse_backlight_change_right;
                } else {
                    workMode = mouse_item_scroll;
                }
                break;
            // Ordinals 6 and 7 start a manual vertical scroll from Y0; if it cannot start, the
            // page turns and the gesture ends. Returning skips the re-anchor below.
            case 6:
                if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_up, finit.EMODE.scroll_manual, Y0)) {
                    workMode = finit.EFLAG_MOUSE.mouse_v_scroll;
                } else {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                    clear();
                }
                return;
            case 7:
                if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_down, finit.EMODE.scroll_manual, Y0)) {
                    workMode = finit.EFLAG_MOUSE.mouse_v_scroll;
                } else {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                    clear();
                }
                return;
            // Ordinals 8 and 9 start an automatic vertical scroll, turning the page if it cannot
            // start; the gesture ends either way.
            case 8:
                if (!mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_up, finit.EMODE.scroll_auto, Y0)) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                }
                clear();
                return;
            case 9:
                if (!mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_down, finit.EMODE.scroll_auto, Y0)) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                }
                clear();
                return;
            // Ordinals 10 and 11 are the horizontal counterparts of 6 and 7, starting from X0.
            case 10:
                if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_manual, X0)) {
                    workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                } else {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                    clear();
                }
                return;
            case 11:
                if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_right, finit.EMODE.scroll_manual, X0)) {
                    workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                } else {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                    clear();
                }
                return;
            // Ordinals 12 and 13 are the horizontal counterparts of 8 and 9.
            case 12:
                if (!mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_auto, X0)) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                }
                clear();
                return;
            case 13:
                if (!mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_right, finit.EMODE.scroll_auto, X0)) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                }
                clear();
                return;
            // Any other ordinal, including 0, ends the gesture.
            default:
                clear();
                return;
        }

        // After a kept step, zoom stores the step's distance and the other modes move the anchors
        // of pointers 0 and 1 to where they are now; pointer 2's anchor is not moved.
        if (mouse_mode == finit.EFLAG_MOUSE.mouse_zoom) {
            start_distance = itemShift;
        } else {
            startX0 = X0;
            startX1 = X1;
            startY0 = Y0;
            startY1 = Y1;
        }
    }

    /**
     * False when there is no main activity, otherwise whether the 2D scroll is running.
     */
    public boolean isScrollProcess() {
        if (mainApp.mainActivity == null)
            return false;
        return mainApp.mainActivity.get2DScroll().isWork();
    }

    /**
     * True only when no gesture mode is active.
     */
    public boolean needScrollStop() {
        return workMode == finit.EFLAG_MOUSE.mouse_unknown;
    }

    /**
     * Arms the deferred single tap for doubleTapTime ms, only in NONE mode and only when a main
     * activity exists.
     */
    void startDoubleTapPress() {
        if (mainApp.mainActivity == null)
            return;

        if (screenMode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE) {
            handlerDoubleTapPress.postDelayed(mDoubleTapPressed, mainApp.prefs.options.doubleTapTime);
        }
    }

    /**
     * If no second tap came in time, the deferred first tap runs as a plain tap at the stored
     * position; automatic horizontal scroll results are handled as in endMouse.
     */
    Runnable mDoubleTapPressed = new Runnable() {
        @Override
        public void run() {
            if (waitDoubleTap1) {
                waitDoubleTap1 = false;

                if (mainApp.mainActivity == null) {
                    clear();
                    return;
                }

                if (mainApp.prefs.intopt.blockTouch1) {
                    clear();
                    return;
                }

                finit.ECOMMAND_RESULT result = mainApp.commands.commandMouse(xDoubeTap, yDoubleTap, finit.EFLAG_MOUSE.mouse_tap, finit.EDIRECTION.dir_none,
                        mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                switch (result) {
                    case commres_auto_h_scroll_next:
                        if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_auto, 0)) {
                            workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                        } else {
                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                            clear();
                        }
                        break;
                    case commres_auto_h_scroll_prev:
                        if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_right, finit.EMODE.scroll_auto, 0)) {
                            workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                        } else {
                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                            clear();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * pressTime is recorded before the mode check, so the release timing in endMouse has a value
     * even when no timer is posted.
     */
    void startLongPress() {
        if (mainApp.mainActivity == null)
            return;

        pressTime = mainApp.customDevice.getCurrentTimeMillis();

        if (screenMode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE) {
            handlerLongPress.postDelayed(mLongPressed, mainApp.prefs.options.longTapTime);
        }
    }

    /**
     * Acts only if the gesture is live and still a plain tap, meaning no swipe or second finger
     * took over. A dictionary or select result switches screenMode so the release is handled as
     * selection in endMouse; a select-dictionary result also sets the mode that makes that release
     * open the dictionary. Unrecognised results end the gesture.
     */
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            if (!doit) {
                if (workMode == finit.EFLAG_MOUSE.mouse_tap) {
                    if (startX0 < mainApp.prefs.options.tapGuard * mainApp.displayDensity || startX0 > parentWidth - mainApp.prefs.options.tapGuard * mainApp.displayDensity
                    ) {
                        clear();
                        return;
                    }
                    if (mainApp.mainActivity == null) {
                        clear();
                        return;
                    }

                    if (mainApp.prefs.intopt.blockTouch1) {
                        clear();
                        return;
                    }

                    finit.ECOMMAND_RESULT result = mainApp.commands.commandMouse(X0, Y0, finit.EFLAG_MOUSE.mouse_long_tap, finit.EDIRECTION.dir_none,
                            mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
                    switch (result) {
                        case commres_dictionary:
                            screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY;
                            break;
                        case commres_select_dictionary:
                            screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.END;
                            workMode = mouse_long_tap_selectdict;
                            break;
                        case commres_select:
                            screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.END;
                            break;
                        case commres_auto_h_scroll_next:
                            if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_auto, 0)) {
                                workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                            } else {
                                mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                                clear();
                            }
                            break;
                        case commres_auto_h_scroll_prev:
                            if (mainApp.mainActivity.get2DScroll().startScroll(finit.EDIRECTION.dir_to_right, finit.EMODE.scroll_auto, 0)) {
                                workMode = finit.EFLAG_MOUSE.mouse_h_scroll;
                            } else {
                                mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                                clear();
                            }
                            break;
                        default:
                            clear();
                            break;
                    }
                }
            }
        }
    };

    void stopDoubleTapPress() {
        disableDoubleTapPress();
    }

    void stopLongPress() {
        disableLongPress();
    }

    /**
     * Handles pointer id going down, after shifting it by reject. Pointer 0 starts a new gesture;
     * other pointers turn a tap into a double or third tap, or stop a running scroll.
     */
    void startMouse(int id, int x, int y, int parentWidth, int parentHeight, long time) {
        id -= reject;

        // New gesture: anchor pointer 0, store the caller's size, stop any running scroll at once
        // and restart speed sampling.
        if (id == 0) {
            this.X0 = x;
            this.startX0 = x;
            this.Y0 = y;
            this.startY0 = y;

            this.parentWidth = parentWidth;
            this.parentHeight = parentHeight;

            if (mainApp.mainActivity != null && mainApp.mainActivity.get2DScroll().isWork()) {
                mainApp.mainActivity.get2DScroll().stopScroll(true, 0);
            }
            speedY.reset(y, time);

            // A first touch within tapGuard dp of either side is rejected when no rejection is
            // already active and x is not 0: only reject is set, so pressCount and the rest stay
            // as they were, and later ids shift by one. With tapGuard 10 at density 3 the strip is
            // 30 px.
            if (reject == 0 && startX0 != 0 && (startX0 < mainApp.prefs.options.tapGuard * mainApp.displayDensity || startX0 > parentWidth - mainApp.prefs.options.tapGuard * mainApp.displayDensity)
            ) {
                reject = 1;
                return;
            }

            log("start mouse");

            if (mainApp.mainActivity == null)
                return;
            Height = mainApp.mainActivity.getMainText().getHeight();
            Width = mainApp.mainActivity.getMainText().getWidth();

            // Example at density 2 with tapGuard 10: swipeZone 88, edgeZone 20 + 96 = 116,
            // zoomZone 66. For the device type checked next, edgeZone becomes (int)(116 × 1.2 +
            // 0.5) = 139.
            swipeZone = (int) (44 * mainApp.displayDensity);
            edgeZone = (int) (mainApp.prefs.options.tapGuard * mainApp.displayDensity + 48 * mainApp.displayDensity);

            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
                edgeZone = (int) (edgeZone * 1.2f + 0.5f);

            zoomZone = (int) (33 * mainApp.displayDensity);

            // tapScale counts tenths, so 10 leaves the zones unchanged and 15 makes swipeZone 88
            // into 132.
            if (mainApp.prefs.options.tapScale != 10) {
                swipeZone = (int) ((float) swipeZone * mainApp.prefs.options.tapScale / 10f);
                edgeZone = (int) ((float) edgeZone * mainApp.prefs.options.tapScale / 10f);
                zoomZone = (int) ((float) zoomZone * mainApp.prefs.options.tapScale / 10f);
            }

            lastTapX0 = x;
            lastTapY0 = y;

            pressCount = 1;
            doit = false;
            countTap = 1;

            workMode = EFLAG_MOUSE.mouse_tap;

            // In selection modes the menu is hidden and a touch on text records its position,
            // resetting the selection range when the activity asks for it; in NONE the long-press
            // timer is armed.
            screenMode = mainApp.book.screenMode;
            switch (screenMode) {
                case START:
                case END:
                case DICTIONARY:
                    mainApp.mainActivity.hideSelectMenu();
                    TapInfo tInfo = mainApp.book.getTapInfo(x, y);
                    if (tInfo != null) {
                        if (mainApp.mainActivity.needResetSelectionRange1()) {
                            mainApp.book.resetTapZone(tInfo.zoneStart, tInfo.zoneEnd);
                        }
                        lastSelectedX = x;
                        lastSelectedY = y;
                    }
                    break;
                case NONE:
                    lastSelectedX = x;
                    lastSelectedY = y;

                    startLongPress();
                    break;
            }

        } else {
            // Counted before any early return so the decrement in endMouse stays balanced.
            pressCount++;

            log("start addon mouse");

            if (mainApp.mainActivity == null) {
                clear();
                return;
            }

            // A finger added during a running scroll stops it with the current vertical speed and
            // does nothing else.
            if (mainApp.mainActivity.get2DScroll().isWork()) {
                mainApp.mainActivity.get2DScroll().stopScroll(true, speedY.getSpeed(this.parentHeight));
                return;
            }

            stopLongPress();
            switch (id) {
                // A second finger counts only in NONE mode while the gesture is still a plain tap;
                // it starts a double tap and records the starting pinch distance.
                case 1:
                    if (screenMode != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE) {
                        clear();
                        break;
                    }

                    if (workMode != finit.EFLAG_MOUSE.mouse_tap) {
                        clear();
                        break;
                    }

                    workMode = finit.EFLAG_MOUSE.mouse_double_tap;
                    this.X1 = x;
                    this.startX1 = x;
                    this.Y1 = y;
                    this.startY1 = y;

                    start_distance = distance();
                    break;
                // The third pointer stores its start and falls through; from there a double tap
                // becomes a third tap, and other modes are left as they are.
                case 2:
                    this.X2 = x;
                    this.startX2 = x;
                    this.Y2 = y;
                    this.startY2 = y;
                default:
                    if (!doit) {
                        if (workMode == finit.EFLAG_MOUSE.mouse_double_tap) {
                            workMode = finit.EFLAG_MOUSE.mouse_third_tap;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Writes only when mouse logging is enabled or the message is forced.
     */
    private void log(String s, boolean force) {
        if (finit.LOGMOUSESUPPORT || (force)) {
            MainLog.logMessage(TAG, s, force);
        }
    }
}
