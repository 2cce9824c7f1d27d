/*
 * Paints the book's page bitmaps and turns touch and mouse input into gestures and page commands.
 * onDraw first lets a running 2D page scroll or autoscroll draw, then rebuilds the book profile
 * when the view size or the fullscreen margins call for it, then draws the background and current
 * pages and updates the book position. Touch events go pointer by pointer to the shared
 * TMousePointGesture, whose countTap this view also raises. Mouse wheel events either start an
 * animated page scroll or issue next and previous page commands. Preferences, the book, the
 * activity and the device helper are all reached through static mainApp fields.
 */
package com.obrovex.viscomp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlPublicProfileMargins;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

public class TMainTextView extends View {

    /**
     * Tag passed to MainLog for every message from this view.
     */
    private final static String TAG = "window1";
    private void log(String mess) {
        log(mess, false);
    }
    /**
     * The flag e is handed unchanged to MainLog.logMessage.
     */
    private void log(String mess, boolean e) {
        MainLog.logMessage(TAG, mess, e);
    }

    private final Paint paint = new Paint();
    /**
     * Both start at -1 so the first onDraw always counts as a size change; mode 2 of
     * autoTwoColumns also tests widthPrev == -1.
     */
    private int widthPrev = -1;
    private int heightPrev = -1;
    /**
     * Reused on every frame to avoid allocation; it is both source and destination rect, so the w
     * by h region of each bitmap is copied without scaling.
     */
    private final Rect rectDrawBitmap = new Rect();

    /**
     * Gesture state shared between onTouchEvent and callers that use getMousePoint.
     */
    private final TMousePointGesture mousePoint = new TMousePointGesture();
    private final TScrollPage scroll2D = new TScrollPage();
    private final TAutoScroll autoscroll = new TAutoScroll();

    public TScrollPage get2DScroll() {
        return scroll2D;
    }
    public TAutoScroll getAutoscroll() {
        return autoscroll;
    }
    public TMousePointGesture getMousePoint() {
        return mousePoint;
    }
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public TMainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TMainTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TMainTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Anti-aliasing and bitmap filtering are off so pages are copied pixel for pixel; the colour's
     * alpha is 0xFF, so bitmaps drawn with this paint are not faded.
     */
    private void init() {
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setColor(0xFF808080);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1);
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        boolean checkFullScreen = false;
        // The margins implied by the visible header and status bar plus the skin offsets are
        // compared with the profile minimums, e.g. a visible 48 px header with skinTop 4 gives top
        // 52; any mismatch forces the relayout block below.
        if (mainApp.prefs.options.useFullscreenSkin) {

            int top = 0;
            int bottom = 0;

            if (mainApp.mainActivity != null) {

                View v = mainApp.mainActivity.getHeader();
                if (v != null && v.getVisibility() == VISIBLE)
                    top = v.getHeight() + mainApp.book.bookInfo.skinTop;

                v = mainApp.mainActivity.getStatus();
                if (v != null && v.getVisibility() == VISIBLE)
                    bottom = v.getHeight() + mainApp.book.bookInfo.skinBottom;
            }

            AlPublicProfileMargins margins = mainApp.prefs.getProfile().margins;

            if (bottom != margins.marginBottomMin || top != margins.marginTopMin)
                checkFullScreen = true;
        }


        // A running 2D scroll draws first; if isReady reports true the frame ends here, otherwise
        // the page bitmaps below are also painted.
        if (scroll2D.isWork()) {
            scroll2D.onDraw(canvas);
            if (scroll2D.isReady())
                return;
        }

        // Autoscroll owns the frame until the end of text; then it is reset, the active dialog
        // cleared and a toast shown, and the ordinary page is drawn in the same frame. Exceptions
        // are only printed so drawing still continues.
        if (autoscroll.isWork()) {
            if (!autoscroll.isEndOfText()) {
                autoscroll.onDraw(canvas);
                return;
            } else {
                try {
                    autoscroll.reset();
                    mainApp.mainActivity.clearActiveDialog();
                    mainApp.customDevice.showToast(getContext(), R.string.message_autoscroll_eof);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on a size change or a fullscreen margin mismatch, and stores the new size
        // afterwards so the next frame compares against it.
        if (w != this.widthPrev || h != this.heightPrev || checkFullScreen) {

            boolean changed;

            // Mode -1 recalculates the auto two-column flag and rebuilds only if it flipped; mode
            // 2 rebuilds when the orientation flips or on the first frame; other modes rebuild
            // only on a margin mismatch. changed is set false after setNewProfile so the profile
            // is not rebuilt twice.
            switch (mainApp.prefs.options.autoTwoColumns) {
                case -1:
                    boolean old = mainApp.prefs.options.autoTwoColumnsValue;

                    mainApp.prefs.calculateAutoColumn(w, h);

                    if (old != mainApp.prefs.options.autoTwoColumnsValue) {
                        mainApp.book.setNewProfile();
                        changed = false;
                    } else changed = checkFullScreen;

                    break;
                case 0: changed = checkFullScreen; break;
                case 1: changed = checkFullScreen; break;
                case 2:
                    boolean isLandscape = w > h;
                    // Example: 800x1280 turning into 1280x800 gives isLandscape true against a
                    // previous false, so it rebuilds. On the first frame -1 > -1 is false, so a
                    // landscape view already differs and a portrait view relies on the widthPrev
                    // == -1 test.
                    if ((isLandscape != this.widthPrev > this.heightPrev) || (this.widthPrev  == -1)) {
                        mainApp.book.setNewProfile();
                        changed = false;
                    } else changed = checkFullScreen;
                    break;
                default: changed = checkFullScreen; break;
            }

            if (changed)
                mainApp.book.setNewProfile();

            this.widthPrev = w;
            this.heightPrev = h;
        }

        // With no book nothing else is drawn and no position is updated.
        TBook book =  mainApp.book;
        if (book == null)
            return;

        rectDrawBitmap.top = 0;
        rectDrawBitmap.left = 0;
        rectDrawBitmap.bottom = h;
        rectDrawBitmap.right = w;

        // Both pages are requested at the view's current size.
        AlBitmap currentPage = book.getCurrentPage(w, h);
        AlBitmap backPage = book.getBackPage(w, h);

        boolean isOk = true;
        // On e-ink devices, once drawCounter exceeds refreshRate the frame is painted black to
        // refresh the panel, the counter is reset and a repaint is scheduled after 300 ms, so no
        // page is drawn this frame. refreshRate is raised to at least 5 only after the comparison,
        // so a value of 3 is used once and then becomes 5.
        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
            if (mainApp.customDevice.eink.drawCounter > mainApp.prefs.screen.refreshRate) {
                if (mainApp.prefs.screen.refreshRate < 5)
                    mainApp.prefs.screen.refreshRate = 5;
                canvas.drawColor(Color.BLACK);
                mainApp.customDevice.eink.drawCounter = 0;
                mainApp.customDevice.repaintDelayed(300);
                isOk = false;
            }
        }

        if (isOk) {
            if (currentPage != null) {

                // Without a back page the view is filled with the profile background forced
                // opaque, e.g. colorBack 0x00F0E0C0 becomes 0xFFF0E0C0; the current page is always
                // drawn on top.
                if (backPage != null) canvas.drawBitmap(backPage.bmp, rectDrawBitmap, rectDrawBitmap, paint);
                else {
                    canvas.drawColor(0xFF000000 | mainApp.prefs.getProfile().colors.colorBack);
                }
                canvas.drawBitmap(currentPage.bmp, rectDrawBitmap, rectDrawBitmap, paint);
            }
        }

        // Called on every frame that reaches here, including e-ink refresh frames and frames where
        // currentPage is null.
        book.updatePosition();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Hover move, enter and exit from pointer devices are consumed so they trigger nothing;
        // wheel events are handled below.
        if (event != null && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_MOVE : // mouse move
                case MotionEvent.ACTION_HOVER_ENTER :
                case MotionEvent.ACTION_HOVER_EXIT :
                    return true;
            }
        }


        if (finit.LOGMOUSESUPPORT) {
            log("onGenericMotionEvent");
            log("onGenericMotionEvent getSource" + event.getSource());
        }


        try {
            if (event != null && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {

                if (finit.LOGMOUSESUPPORT) {
                    log("onGenericMotionEvent SOURCE_CLASS_POINTER");
                    log("onGenericMotionEvent " + Integer.toString(event.getAction()));
                }

                // A negative vertical axis value (wheel scrolled down) turns to the next page and
                // any other value to the previous one. When animation.always is 2 an animated
                // scroll across the view width is tried first, and the page command is the
                // fallback if startScroll returns false.
                if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    if (finit.LOGMOUSESUPPORT) {
                        log("onGenericMotionEvent ACTION_SCROLL");
                        log("onGenericMotionEvent " +Float.toString(event.getAxisValue(MotionEvent.AXIS_VSCROLL)));
                        log("onGenericMotionEvent " +Integer.toString(mainApp.prefs.animation.always));
                    }

                    if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {

                        if (mainApp.prefs.animation.always == 2 && get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_auto, getWidth()))
                            return true;

                        if (finit.LOGMOUSESUPPORT) {
                            log("onGenericMotionEvent error animation");
                        }
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                    } else {

                        if (mainApp.prefs.animation.always == 2 && get2DScroll().startScroll(finit.EDIRECTION.dir_to_right, finit.EMODE.scroll_auto, getWidth()))
                            return true;

                        if (finit.LOGMOUSESUPPORT) {
                            log("onGenericMotionEvent error animation");
                        }
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
                    }
                    return true;
                } else {
                    if (finit.LOGMOUSESUPPORT) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            log("onGenericMotionEvent button press " + event.getActionButton());
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Reached for non-pointer sources, non-scroll actions, or after a caught exception.
        return super.onGenericMotionEvent(event);
    }




    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = event.getActionIndex();

        if (finit.LOGMOUSESUPPORT) {
            log("onTouchEvent");
            log("onTouchEvent SRC " +Integer.toString(event.getSource()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                log("onTouchEvent button " + event.getActionButton());
            }
        }


        // countTap is only ever raised here, to the highest pointer count seen; a second finger
        // going down also cancels a pending long press.
        int countTap = event.getPointerCount();
        if (countTap > mousePoint.countTap) {
            mousePoint.countTap = countTap;
            mousePoint.stopLongPress();
        }


        int pointerId;

        if (finit.LOGMOUSESUPPORT) {
            log("onTouchEvent getActionMasked " + Integer.toString(event.getActionMasked()));

            // Logging is wrapped so a failure while reading pointer data cannot abort touch
            // handling.
            try {

                pointerId = event.getPointerId(i);
                if (pointerId != -1)
                log("onTouchEvent I,P,X,Y " + Integer.toString(i) + "/" + Integer.toString(event.getPointerId(i)) + "/" + Float.toString(event.getX(i)) + "/" + Float.toString(event.getY(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // a repeated down of the first pointer during a single touch is ignored
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                        && event.getPointerId(i) == 0 && mousePoint.countTap == 1)
                    break;

                // The action index identifies which pointer went down; coordinates are truncated
                // to int, and the view size and event time go with them to startMouse.
                pointerId = event.getPointerId(i);
                int x = (int) event.getX(i);
                int y = (int) event.getY(i);

                if (finit.LOGMOUSESUPPORT) {
                    log("DOWN " + Integer.toString(pointerId) + "/" + Integer.toString(x) + "/" + Integer.toString(y));
                }

                mousePoint.startMouse(pointerId, x, y, getWidth(), getHeight(), event.getEventTime());
            break;
            // The lifted pointer's final position and time let the gesture tracker finish that
            // pointer's gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pointerId = event.getPointerId(i);
                x = (int) event.getX(i);
                y = (int) event.getY(i);

                if (finit.LOGMOUSESUPPORT) {
                    log("UP " + Integer.toString(pointerId) + "/" + Integer.toString(x) + "/" + Integer.toString(y));
                }
                mousePoint.endMouse(pointerId, x, y, event.getEventTime());
            break;
            // A cancelled gesture drops all tracked pointer state.
            case MotionEvent.ACTION_CANCEL:
                mousePoint.clear();
                break;
            // A move event carries every active pointer, so all are walked; only pointer ids 0 and
            // 1 are forwarded, so a third finger is ignored. The action index i is reused as the
            // loop counter.
            case MotionEvent.ACTION_MOVE:
                for (i = 0; i < countTap; i++) {
                    pointerId = event.getPointerId(i);
                    if (pointerId < 2) {
                        x = (int) event.getX(i);
                        y = (int) event.getY(i);

                        if (finit.LOGMOUSESUPPORT) {
                            log("MOVE " + Integer.toString(pointerId) + "/" + Integer.toString(x) + "/" + Integer.toString(y));
                        }
                        mousePoint.setXYMouse(pointerId, x, y, event.getEventTime());
                    }
                }
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
