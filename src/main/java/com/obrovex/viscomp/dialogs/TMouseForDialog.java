/*
 * Turns raw pointer down, move and up events on a dialog view into gestures: taps, long taps,
 * double taps, a third finger, swipes, border swipes, two-finger swipes and pinch zoom. Each
 * result goes to an IMouseForDialog receiver. The owner calls startMouse for each pointer down,
 * setXYMouse for moves and endMouse for each pointer up. setParent and setMouseReceiver must come
 * first, because startMouse reads the parent's size and every result goes through the receiver.
 * workMode and screenMode decide how later moves are read, and a runnable on the main looper fires
 * the long tap after a delay.
 */
package com.obrovex.viscomp.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;

import static com.obrovex.utils.finit.ECOMMAND_RESULT.commres_select;
import static com.obrovex.utils.finit.EDIRECTION.*;
import static com.obrovex.utils.finit.EFLAG_MOUSE_FORDIALOG.*;

public class TMouseForDialog {
    private static final String TAG = "mouse";

    /**
     * Set from the device clock when the long-press timer starts; endMouse compares elapsed time
     * against longTapTime to choose a long or a short tap.
     */
    private long pressTime;
    /**
     * Number of pointers currently down as seen by this class; setXYMouse ignores moves while it
     * is below 1.
     */
    private int pressCount;

    /**
     * Current positions of the primary (0) and second (1) finger, with y already shifted by
     * correctHeight.
     */
    private int X0, Y0;
    private int X1, Y1;
    /**
     * Reference points that swipe thresholds are measured from; callbackReceiver moves them to the
     * current points after each result the receiver does not end.
     */
    private int startX0, startY0;
    private int startX1, startY1;
    private int lastTapX0, lastTapY0;
    private int lastSelectedX, lastSelectedY;
    /**
     * Finger spacing at the last zoom step, or at the second finger down, used as the pinch
     * baseline.
     */
    private int start_distance = 0;
    private int Width, Height;
    private finit.EFLAG_MOUSE_FORDIALOG workMode = mouse_unknown;

    /**
     * True once the gesture is finished or cleared; the long-press runnable and endMouse do
     * nothing while it is set.
     */
    private boolean doit = false;

    public int countTap = 0;
    /**
     * Pixel thresholds from startMouse: 44dp of travel for a swipe, a 48dp-plus-tapGuard band for
     * side edges, and 33dp of spread change for pinch.
     */
    private int swipeZone;
    private int edgeZone;
    private int zoomZone;
    private int parentWidth;
    /**
     * END or START means a text selection is active, so moves only track the selected point and
     * the lift sends a long tap.
     */
    private EngBookMyType.TAL_SCREEN_SELECTION_MODE screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;

    private boolean needSelectText = false;

    private IMouseForDialog receiver = null;
    private View parent = null;

    /**
     * Starts in the cleared state, with no gesture in progress and no timer pending.
     */
    TMouseForDialog() {
        clear();
    }

    private final void log(String s) {
        log(s, false);
    }

    private final void log(String s, boolean dump_stack) {
        if (finit.LOGMOUSESUPPORT)
            MainLog.logMessage(TAG, s, dump_stack);
    }

    private final void printXY(int x, int y) {
    }

    /**
     * Cancels any pending long press and marks the gesture finished; pressCount, reject and the
     * coordinates are kept.
     */
    void clear() {
        stopLongPress();
        doit = true;
        workMode = mouse_unknown;
        screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;
    }

    /**
     * Bound to the main looper, so mLongPressed runs on the UI thread even if the timer is posted
     * from elsewhere.
     */
    private final Handler handlerLongPress = new Handler(Looper.getMainLooper());
    /**
     * Fires once longTapTime has passed with a single finger still down and no swipe recognized.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            // The gesture already ended or was cleared before the delay ran out.
            if (doit) return;

            if (workMode == mouse_tap) {
                // Touches that started inside the tapGuard band at either side edge never become
                // long taps.
                if (startX0 < mainApp.displayDensity * mainApp.prefs.options.tapGuard || startX0 > parentWidth - mainApp.displayDensity * mainApp.prefs.options.tapGuard) {
                    clear();
                    return;
                }

                // In text-selection mode, the long tap is offered to the text engine first, in
                // full screen, sized to the main text view.
                if (needSelectText) {
                    mainApp.customDevice.setFullScreen();
                    finit.ECOMMAND_RESULT res = mainApp.commands.commandMouse(X0, Y0, finit.EFLAG_MOUSE.mouse_long_tap, dir_none, mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());

                    // The engine started a selection, so later moves are routed to selection
                    // tracking instead of swipe detection.
                    if (res == commres_select) {
                        screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.END;
                        workMode = mouse_long_tap;

                        callbackReceiver(0, Y0, workMode, dir_none, 0);
                    } else {
                        clear();
                    }
                } else {
                    callbackReceiver(X0, Y0, mouse_long_tap, dir_none, 0);
                    clear();
                }

            }

        }
    };


    /**
     * Records the start time before posting, so endMouse can also detect a long hold if the
     * runnable was removed.
     */
    void startLongPress() {
        pressTime = mainApp.customDevice.getCurrentTimeMillis();
        handlerLongPress.postDelayed(mLongPressed, mainApp.prefs.options.longTapTime);
    }

    void stopLongPress() {
        disableLongPress();
    }

    private void disableLongPress() {
        handlerLongPress.removeCallbacks(mLongPressed);
    }

    /**
     * Pointer-index offset: 1 when the first finger landed in a side tapGuard band, so the next
     * finger is treated as the primary; endMouse resets it.
     */
    private int reject = 0;

    /**
     * Handles a pointer down. Index n equal to reject starts a new gesture. The next index turns a
     * tap into a two-finger gesture, and any later index ends the gesture, after first reporting
     * mouse_third if a two-finger gesture was active.
     */
    void startMouse(int n, int X, int Y, int widthText, int heightScreen) {
        printXY(X, Y);
        int y = correctHeight(Y);

        if (n == reject) {
            X0 = X;
            startX0 = X0;
            Y0 = y;
            startY0 = Y0;
            parentWidth = widthText;

            // With density 2 and tapGuard 10, a first touch at X 15 is below 20, so it is ignored
            // and reject becomes 1. X 0 is never rejected this way.
            if (reject == 0 && X0 != 0 && (X0 < mainApp.displayDensity * mainApp.prefs.options.tapGuard || X0 > parentWidth - mainApp.displayDensity * mainApp.prefs.options.tapGuard)) {
                reject = 1;
                return;
            }

            // Needs setParent to have been called; the sizes bound the top and bottom swipe bands
            // and the right edge band.
            Height = parent.getHeight();
            Width = parent.getWidth();

            swipeZone = (int) (44 * mainApp.displayDensity);
            edgeZone = (int) (48 * mainApp.displayDensity + mainApp.prefs.options.tapGuard * mainApp.displayDensity);
            zoomZone = (int) (33 * mainApp.displayDensity);

            lastTapX0 = X0;
            lastTapY0 = Y0;

            // The timer starts only for a fresh single-finger gesture; any further finger stops
            // it.
            pressCount = 1;
            doit = false;
            countTap = 1;

            workMode = mouse_tap;
            lastSelectedX = X0;
            lastSelectedY = Y0;
            startLongPress();
        } else {
            pressCount++;
            stopLongPress();
            if (n == reject + 1) {

                // A second finger only counts if the first is still a plain tap; after a swipe or
                // a selection, it cancels the gesture.
                if (workMode != mouse_tap) {
                    clear();
                    return;
                } else {
                    workMode = mouse_double_tap;
                    X1 = X;
                    startX1 = X1;
                    Y1 = y;
                    startY1 = Y1;

                    // Baseline spread for pinch detection in setXYMouse.
                    start_distance = distance();
                }
            } else {
                if (!doit && workMode == mouse_double_tap) {
                    callbackReceiver(lastTapX0, lastTapY0, mouse_third, dir_none, 0);
                }
                clear();
            }
        }
    }

    /**
     * Euclidean distance between the two fingers, truncated to whole pixels.
     */
    private int distance() {
        return (int) Math.sqrt((X0 - X1) * (X0 - X1) + (Y0 - Y1) * (Y0 - Y1));
    }

    // Shifts a y coordinate from the parent view into the main text view's coordinates.
    int correctHeight(int y) {
        if (mainApp.mainActivity == null) return y;
        if (mainApp.mainActivity.getMainText() == null) return y;
        if (parent == null) return y;
        parent.getLocationOnScreen(correctHeightPoint1);
        mainApp.mainActivity.getMainText().getLocationOnScreen(correctHeightPoint2);

        // Adds the parent's screen top minus the main text's screen top. For example, a parent at
        // 200 and a text view at 50 turn y 10 into 160.
        return y + (correctHeightPoint1[1] - correctHeightPoint2[1]);
    }

    private final int[] correctHeightPoint1 = new int[2];
    private final int[] correctHeightPoint2 = new int[2];

    void prepare_swipe(finit.EDIRECTION dir, finit.EFLAG_MOUSE_FORDIALOG type) {
        prepare_swipe(dir, type, 0);
    }

    /**
     * Any recognized motion cancels the long press before reporting, so a slow swipe can't also
     * become a long tap.
     */
    void prepare_swipe(finit.EDIRECTION dir, finit.EFLAG_MOUSE_FORDIALOG type, int sDist) {
        stopLongPress();
        workMode = type;

        callbackReceiver(lastTapX0, lastTapY0, workMode, dir, sDist);
    }

    /**
     * If the receiver returns true, the gesture is over and state is cleared. Otherwise the start
     * points and pinch baseline are rebased, so the same gesture can report again after another
     * full threshold of travel.
     */
    private void callbackReceiver(int x, int y, finit.EFLAG_MOUSE_FORDIALOG flag, finit.EDIRECTION dir, int sDist) {
        if (receiver.mouseResult(x, y, flag, dir)) {
            clear();
            return;
        }
        start_distance = sDist;
        startX0 = X0;
        startX1 = X1;
        startY0 = Y0;
        startY1 = Y1;
    }

    /**
     * Handles a pointer move. It updates the finger positions, then either tracks a selection or
     * checks the current workMode for a threshold crossing.
     */
    void setXYMouse(int count0, int X, int y) {
        if (pressCount < 1) return;

        // Pointer indices are shifted by reject, so a rejected edge finger is skipped and fingers
        // beyond the second are ignored.
        int count = count0 - reject;
        if (count < 0) return;

        printXY(X, y);
        int Y = correctHeight(y);

        switch (count) {
            case 0:
                lastTapX0 = X;
                lastTapY0 = Y;
                X0 = X;
                Y0 = Y;
                break;
            case 1:
                X1 = X;
                Y1 = Y;
                break;
            default:
                return;
        }

        switch (screenMode) {
            case END:
            case START:
                // The selection point only follows the finger while it is over something
                // getTapInfo recognizes.
                if (mainApp.book.getTapInfo(X, Y) != null) {
                    lastSelectedX = X;
                    lastSelectedY = Y;
                }
                break;
            case NONE:
                switch (workMode) {
                    // Pinch steps require a change of 1.5 times zoomZone. With density 2 that is
                    // 99 px: from a baseline of 300, spreading to 400 reports zoom up, and 400
                    // becomes the new baseline.
                    case mouse_zoom:
                        int p = distance();
                        double dd = start_distance;
                        double ff = zoomZone * 1.5d;
                        if (dd + ff < p) {
                            prepare_swipe(dir_to_up, mouse_zoom, p);
                        } else {
                            dd = p;
                            ff = zoomZone * 1.5d;
                            if (dd + ff < start_distance) {
                                prepare_swipe(dir_to_down, mouse_zoom, p);
                            }
                        }
                        break;
                    case mouse_tap:
                        // Horizontal travel is checked before vertical. With density 2, swipeZone
                        // is 88 px, so moving from X 100 to 200 reports right. A swipe along the
                        // top or bottom band in both its start and current position is reported as
                        // a border swipe.
                        if (X0 - startX0 > swipeZone) {
                            if (startY0 < swipeZone && Y0 < swipeZone) {
                                prepare_swipe(dir_to_right, mouse_up_border);
                            } else if (startY0 > Height - swipeZone && Y0 > Height - swipeZone) {
                                prepare_swipe(dir_to_right, mouse_down_border);
                            } else {
                                prepare_swipe(dir_to_right, mouse_swipe_x);
                            }
                        } else if (startX0 - X0 > swipeZone) {
                            if (startY0 < swipeZone && Y0 < swipeZone) {
                                prepare_swipe(dir_to_left, mouse_up_border);
                            } else if (startY0 > Height - swipeZone && Y0 > Height - swipeZone) {
                                prepare_swipe(dir_to_left, mouse_down_border);
                            } else {
                                prepare_swipe(dir_to_left, mouse_swipe_x);
                            }
                        } else if (Y0 - startY0 > swipeZone) {
                            // Vertical swipes along the left or right edge band become side-border
                            // gestures only when the matching sideBacklight option is non-zero;
                            // otherwise the gesture is dropped.
                            if (startX0 < edgeZone && X0 < edgeZone) {
                                if (mainApp.prefs.options.sideBacklightLeft1 != 0) {
                                    prepare_swipe(dir_to_down, mouse_left_border);
                                } else {
                                    clear();
                                }
                            } else if (startX0 > Width - edgeZone && X0 > Width - edgeZone) {
                                if (mainApp.prefs.options.sideBacklightRight1 != 0) {
                                    prepare_swipe(dir_to_down, mouse_right_border);
                                } else {
                                    clear();
                                }
                            } else {
                                prepare_swipe(dir_to_down, mouse_swipe_y);
                            }
                        } else if (startY0 - Y0 > swipeZone) {
                            if (startX0 < edgeZone && X0 < edgeZone) {
                                if (mainApp.prefs.options.sideBacklightLeft1 != 0) {
                                    prepare_swipe(dir_to_up, mouse_left_border);
                                } else {
                                    clear();
                                }
                            } else if (startX0 > Width - edgeZone && X0 > Width - edgeZone) {
                                if (mainApp.prefs.options.sideBacklightRight1 != 0) {
                                    prepare_swipe(dir_to_up, mouse_right_border);
                                } else {
                                    clear();
                                }
                            } else {
                                prepare_swipe(dir_to_up, mouse_swipe_y);
                            }
                        }
                        break;
                    // Once a direction type is set, further travel on the same axis keeps
                    // reporting it, either way along that axis.
                    case mouse_swipe_x:
                    case mouse_up_border:
                    case mouse_down_border:
                        if (X0 - startX0 > swipeZone) {
                            prepare_swipe(dir_to_right, workMode);
                        } else if (startX0 - X0 > swipeZone) {
                            prepare_swipe(dir_to_left, workMode);
                        }
                        break;
                    case mouse_swipe_y:
                    case mouse_left_border:
                    case mouse_right_border:
                        if (Y0 - startY0 > swipeZone) {
                            prepare_swipe(dir_to_down, workMode);
                        } else if (startY0 - Y0 > swipeZone) {
                            prepare_swipe(dir_to_up, workMode);
                        }
                        break;
                    // A spread or squeeze of more than zoomZone (66 px at density 2) starts pinch
                    // zoom when pinchFontSize is on, and ends the gesture when it is off.
                    case mouse_double_tap:
                        int p2 = distance();
                        if (start_distance + zoomZone < p2) {
                            if (mainApp.prefs.options.pinchFontSize) {
                                prepare_swipe(dir_to_up, mouse_zoom, p2);
                            } else {
                                clear();
                            }
                        } else if (p2 + zoomZone < start_distance) {
                            if (mainApp.prefs.options.pinchFontSize) {
                                prepare_swipe(dir_to_down, mouse_zoom, p2);
                            } else {
                                clear();
                            }
                        }

                        // Only if no pinch began do both fingers need to travel past swipeZone in
                        // the same direction for a two-finger swipe.
                        if (workMode == mouse_double_tap) {
                            if (X0 - startX0 > swipeZone && X1 - startX1 > swipeZone) {
                                prepare_swipe(dir_to_right, mouse_double_swipe_x);
                            } else if (startX0 - X0 > swipeZone && startX1 - X1 > swipeZone) {
                                prepare_swipe(dir_to_left, mouse_double_swipe_x);
                            } else if (Y0 - startY0 > swipeZone && Y1 - startY1 > swipeZone) {
                                prepare_swipe(dir_to_down, mouse_double_swipe_y);
                            } else if (startY0 - Y0 > swipeZone && startY1 - Y1 > swipeZone) {
                                prepare_swipe(dir_to_up, mouse_double_swipe_y);
                            }
                        }
                        break;
                    case mouse_double_swipe_x:
                        if (X0 - startX0 > swipeZone && X1 - startX1 > swipeZone) {
                            prepare_swipe(dir_to_right, mouse_double_swipe_x);
                        } else if (startX0 - X0 > swipeZone && startX1 - X1 > swipeZone) {
                            prepare_swipe(dir_to_left, mouse_double_swipe_x);
                        }
                        break;
                    case mouse_double_swipe_y:
                        if (Y0 - startY0 > swipeZone && Y1 - startY1 > swipeZone) {
                            prepare_swipe(dir_to_down, mouse_double_swipe_y);
                        } else if (startY0 - Y0 > swipeZone && startY1 - Y1 > swipeZone) {
                            prepare_swipe(dir_to_up, mouse_double_swipe_y);
                        }
                        break;
                    // A move with no active gesture resets state.
                    case mouse_unknown:
                        clear();
                        break;
                }
                break;
        }
    }

    /**
     * Handles a pointer up. A still-unfinished gesture is resolved into its final tap-type result,
     * and pointer bookkeeping is updated.
     */
    void endMouse(int count, int X, int y) {
        if (mainApp.mainActivity == null) return;

        printXY(X, y);
        correctHeight(y);

        // A negative shifted index means the rejected edge finger was lifted, so the offset is
        // dropped.
        count = count - reject;
        if (count < 0) reject = 0;

        if (!doit) {
            stopLongPress();

            switch (screenMode) {
                case NONE:
                    switch (workMode) {
                        case mouse_tap:
                            // Taps that started inside the side tapGuard band produce no result.
                            if (startX0 < mainApp.prefs.options.tapGuard * mainApp.displayDensity || startX0 > parentWidth - mainApp.prefs.options.tapGuard * mainApp.displayDensity) {
                                clear();
                                break;
                            }

                            if (mainApp.mainActivity == null) {
                                clear();
                                break;
                            }

                            // Elapsed time decides the type: a hold longer than longTapTime that
                            // the runnable did not consume is still reported as a long tap on
                            // release.
                            if (mainApp.customDevice.getCurrentTimeMillis() - pressTime > mainApp.prefs.options.longTapTime) {
                                // When selecting text, x is sent as 1 instead of the finger
                                // position.
                                callbackReceiver(needSelectText ? 1 : X0, Y0, mouse_long_tap, dir_none, 0);
                            } else {
                                callbackReceiver(needSelectText ? 1 : X0, Y0, mouse_tap, dir_none, 0);
                            }
                            break;
                        case mouse_double_tap:
                            // A two-finger tap with either finger within 12dp of a side edge sends
                            // no result.
                            if (startX0 < 12 * mainApp.displayDensity || startX0 > parentWidth - 12 * mainApp.displayDensity) {
                                startX0 = startX1;
                                startY0 = startY1;
                                break;
                            }

                            if (startX1 < 12 * mainApp.displayDensity || startX1 > parentWidth - 12 * mainApp.displayDensity) {
                                break;
                            }

                            // The result is reported at the primary finger's last position.
                            if (mainApp.customDevice.getCurrentTimeMillis() - pressTime > mainApp.prefs.options.longTapTime) {
                                callbackReceiver(lastTapX0, lastTapY0, mouse_long_double_tap, dir_none, 0);
                            } else {
                                callbackReceiver(lastTapX0, lastTapY0, mouse_double_tap, dir_none, 0);
                            }
                            break;
                        case mouse_long_tap:
                            callbackReceiver(needSelectText ? 1 : X0, Y0, mouse_long_tap, dir_none, 0);
                            break;
                    }
                    // Every single- or two-finger outcome in NONE ends the gesture, whether or not
                    // a result was sent.
                    clear();
                    break;
                // Lifting during a selection closes it with a long tap, with x set to 1.
                case END:
                case START:
                    callbackReceiver(1, Y0, mouse_long_tap, dir_none, 0);
                    clear();
                    break;
            }

        }

        // When the last counted finger lifts, the mode and the pointer count are reset, so stray
        // moves are ignored until the next startMouse.
        pressCount--;
        if (count <= 0) {
            workMode = mouse_unknown;
            pressCount = 0;
        }
    }

    /**
     * Sets where results go, and whether a long tap should try to start a text selection.
     */
    public void setMouseReceiver(IMouseForDialog mouseReceiver, boolean _needSelectText) {
        receiver = mouseReceiver;
        needSelectText = _needSelectText;
    }

    /**
     * Must be set before startMouse, which reads this view's size; correctHeight also uses it to
     * align y with the main text view.
     */
    public void setParent(View parent) {
        this.parent = parent;
    }
}
