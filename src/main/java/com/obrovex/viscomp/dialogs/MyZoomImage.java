/*
 * Shows one bitmap at a zoom percentage that is fitted to the view on the first draw, then panned
 * and zoomed by touch. onDraw runs init once per bitmap to pick a fitting zoom. On every draw,
 * recalc then maps a window of the bitmap (src) onto the view (dst) from zoom, shiftX and shiftY.
 * onTouchEvent feeds pointer events into the inner TMousePoint state machine, which changes those
 * same fields and calls invalidate, so all visible change comes from the next onDraw. setDeviceDPI
 * scales the gesture thresholds and the pinch step.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyZoomImage extends View {

    /**
     * Zoom values are percentages of the bitmap's pixel size. The auto-fit in init never grows
     * past MAX_ZOOM_FOR_INIT, while pinch and long press can reach MAX_ZOOM.
     */
    private static final int MAX_ZOOM_FOR_INIT = 400;
    private static final int MAX_ZOOM = 800;
    private static final int MIN_ZOOM = 20;
    private static final int STEP_ZOOM = 10;

    /**
     * Base distances in pixels, multiplied by deviceDPI at each first touch. They are how far a
     * pinch must spread or close for one zoom step, and how far a finger must move to turn a tap
     * into a drag.
     */
    private static final int DETECT_ZOOM_VALUE = 44;
    private static final int DETECT_SWIPE_VALUE = 44;

    private static final int BACK_TRANSPARENST_COLOR = 0xFFFFFFFF;
    private static final int LONG_TAP_MILLIS = 800;

    private float deviceDPI = 1;

    private int currentStepZoom = STEP_ZOOM;
    /**
     * Floor for pinching in and for the three-finger reset. init lowers it below 100 when the
     * fitted zoom is smaller.
     */
    private int currentMinZoom = MIN_ZOOM;

    public MyZoomImage(Context context) {
        this(context, null, 0);
    }

    public MyZoomImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyZoomImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This paint fills dst behind bitmaps that have alpha in onDraw, so transparent areas show
        // this colour instead of whatever lies beneath.
        paint.setColor(BACK_TRANSPARENST_COLOR);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * shiftX and shiftY move the centre of the visible window away from the bitmap centre, in
     * bitmap pixels. Positive values show content further left or up.
     */
    private int zoom, initialZoom, shiftX, shiftY;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    private Bitmap bmp = null;
    private int bmpWidth = -1, bmpHeight = -1;
    /**
     * Stays false until init succeeds for the current bitmap. setImageBitmap clears it so the next
     * draw refits.
     */
    private boolean isInit = false;

    /**
     * Picks the starting zoom in whole STEP_ZOOM steps. It first goes down from 100 until the
     * scaled bitmap fits, stopping at MIN_ZOOM. It then goes up while the next step is still
     * strictly smaller than the view, up to MAX_ZOOM_FOR_INIT. Example: a 2000x1000 bitmap in a
     * 1000x800 view shrinks to 50, because 1000 is not greater than 1000. It does not grow, since
     * 60 would give 1200.
     */
    private void init() {
        int W = this.getWidth();
        int H = this.getHeight();
        // Without a bitmap, isInit stays false, so onDraw skips drawing and retries on the next
        // draw.
        if (bmp == null || bmpWidth <= 0 || bmpHeight <= 0) {
            return;
        }

        // shrink until the image fits the view
        zoom = 100;
        while (
                ((zoom * bmpWidth / 100) > W || (zoom * bmpHeight / 100) > H) && zoom > MIN_ZOOM
        ) {
            zoom -= STEP_ZOOM;
        }
        // The minimum starts at 100 and drops only to a smaller fitted zoom. A small bitmap can
        // therefore never be pinched below 100, while a large one can go down to its fit.
        currentMinZoom = 100;
        // then grow while the next step still fits
        while (
                ((zoom + STEP_ZOOM) * bmpWidth / 100 < W && (zoom + STEP_ZOOM) * bmpHeight / 100 < H)
                        &&
                        zoom < MAX_ZOOM_FOR_INIT
                ) {
            zoom += STEP_ZOOM;
        }
        initialZoom = zoom;
        if (currentMinZoom > zoom) {
            currentMinZoom = zoom;
        }

        // Every new fit starts centred.
        shiftX = shiftY = 0;

        isInit = true;
    }

    /**
     * Builds src and dst separately for each axis. When the scaled size exceeds the view, src is a
     * bitmap window 100*W/zoom pixels wide around the shifted centre, and dst is the whole view.
     * Otherwise the whole bitmap goes into a dst of the scaled size, centred in the view.
     */
    private void recalc() {
        int W = this.getWidth();
        int H = this.getHeight();


        isInit = true;



        int tw = (int) (zoom * bmpWidth / 100F);
        int th = (int) (zoom * bmpHeight / 100F);

        if (tw > W) {
            // Half the window width in bitmap pixels. Example: W=1000, zoom=200 and bmpWidth=2000
            // give 250, so maxSize is 750. With shiftX=0, src spans 750..1250, and those 500
            // pixels are stretched over 1000.
            float width = 50F * W / zoom;

            // Clamping the shift to ±maxSize keeps the window inside the bitmap. The clamped value
            // is stored back, so later zoom changes start from a shift that fits.
            int maxSize = bmpWidth / 2 - (int)width;
            if (maxSize < 0)
                maxSize = 0;

            if (shiftX > maxSize )
                shiftX = maxSize;
            if (shiftX < -maxSize )
                shiftX = -maxSize;

            src.left = bmpWidth / 2 - shiftX - (int)width;
            src.right = bmpWidth/ 2 - shiftX + (int)width;

            dst.left = 0;
            dst.right = W;
        } else {
            src.left = 0;
            src.right =  bmpWidth;

            // Integer halving centres the image; an odd leftover pixel goes to the right side.
            dst.left = (W - tw) / 2;
            dst.right = dst.left + tw;
        }

        if (th > H) {
            // Same window logic as the horizontal axis, using H, bmpHeight and shiftY.
            float height = 50F * H / zoom;

            int maxSize = bmpHeight / 2 - (int)height;
            if (maxSize < 0)
                maxSize = 0;

            if (shiftY > maxSize )
                shiftY = maxSize;
            if (shiftY < -maxSize )
                shiftY = -maxSize;

            src.top = bmpHeight / 2 - shiftY - (int) height;
            src.bottom = bmpHeight / 2 - shiftY + (int) height;

            dst.top = 0;
            dst.bottom = H;
        } else {
            src.top = 0;
            src.bottom =  bmpHeight;

            dst.top = (H - th) / 2;
            dst.bottom = dst.top + th;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // init runs lazily here because it needs the view's width and height.
        if (!isInit)
            init();

        if (isInit) {

            // recalc runs on every draw because touch handling only changes zoom and the shifts
            // and leaves src and dst to be rebuilt here.
            recalc();

            if (bmp.hasAlpha())
                canvas.drawRect(dst, paint);
            try {
                canvas.drawBitmap(bmp, src, dst, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gesture states. A gesture stays a tap until the first finger moves past swipeZone (drag) or
     * a second finger lands (zoom). Unknown means the gesture has ended, and moves are ignored
     * until a new first touch.
     */
    private enum EFLAG_MOUSE
    {
        mouse_unknown,
        mouse_tap,
        mouse_zoom,
        mouse_drag,
    }

    /**
     * Tracks one touch gesture from pointer ids 0 and 1. doit becomes true once the gesture has
     * been handled or cancelled, which stops the long-press, double-tap and three-finger actions
     * from firing again for it. pressCount counts fingers down, so moves before any down are
     * ignored.
     */
    private class TMousePoint {
        private int  start_distance = 0;
        private EFLAG_MOUSE workMode = EFLAG_MOUSE.mouse_unknown;

        private int X0, X1, Y0, Y1;
        private int startX0, startY0, startShiftX, startShiftY;
        private boolean doit = false;

        private int zoomZone;
        private int swipeZone;
        public int countTap = 0;
        private int pressCount;

        public TMousePoint() {
            clear();
        }

        private int distance() {
            return (int)Math.sqrt((X0 - X1)*(X0 - X1) + (Y0 - Y1)*(Y0 - Y1));
        }

        private void startLongPress() {
            handlerLongPress.postDelayed(mLongPressed, LONG_TAP_MILLIS);
        }

        private void disableLongPress() {
            handlerLongPress.removeCallbacks(mLongPressed);
        }

        private void stopLongPress() {
            disableLongPress();
        }

        /**
         * The long press runs on the main thread after LONG_TAP_MILLIS unless a move past
         * swipeZone, another finger or a release cancels it. The clear() that follows sets doit,
         * so the release does not count as a tap.
         */
        private final Handler handlerLongPress = new Handler(Looper.getMainLooper());
        private final Runnable mLongPressed = new Runnable() {
            public void run() {
                if (!doit && workMode == EFLAG_MOUSE.mouse_tap) {
                    actionLongTap();
                    clear();
                }
            }
        };

        private void clear() {
            stopLongPress();
            doit = true;
            workMode = EFLAG_MOUSE.mouse_unknown;
        }

        /**
         * Pointer id 0 starts a new gesture and the long-press timer. Id 1 turns a gesture still
         * in tap mode into a pinch and records its starting distance. Any higher id during a pinch
         * resets zoom to the minimum and ends the gesture.
         */
        public void startMouse(int pid, int x, int y) {

            if (pid == 0) {
                zoomZone = swipeZone = (int) (DETECT_ZOOM_VALUE * deviceDPI);
                swipeZone = (int)(DETECT_SWIPE_VALUE * deviceDPI);
                pressCount = 1;

                doit = false;
                countTap = 1;
                workMode = EFLAG_MOUSE.mouse_tap;


                X0 = startX0 = x;
                Y0 = startY0 = y;
                startLongPress();
            } else {
                pressCount++;
                stopLongPress();

                if (pid == 1) {
                    // A second finger after a drag has started, or after the gesture has ended,
                    // ends the gesture instead of zooming.
                    if (workMode != EFLAG_MOUSE.mouse_tap) {
                        clear();
                        return;
                    }
                    workMode = EFLAG_MOUSE.mouse_zoom;
                    X1 = x;
                    Y1 = y;
                    start_distance = distance();
                } else {
                    if (!doit && workMode == EFLAG_MOUSE.mouse_zoom)
                        actionThirdTap();
                    clear();
                }
            }
        }

        public void setXYMouse(int pid, int x, int y) {
            if (pressCount < 1)
                return;

            if (pid == 0) {
                X0 = x;
                Y0 = y;
            } else if (pid == 1) {
                X1 = x;
                Y1 = y;
            }else {
                return;
            }

            switch (workMode) {
                case mouse_drag:
                    int oldShiftX = shiftX;
                    int oldShiftY = shiftY;

                    // Screen movement is divided by zoom/100 to get bitmap pixels, so at zoom 200
                    // a 100-pixel drag moves the window 50 bitmap pixels.
                    shiftX= startShiftX + (int) (100F * (X0 - startX0) / zoom);
                    shiftY= startShiftY + (int) (100F * (Y0 - startY0) / zoom);

                    if (oldShiftX != shiftX || oldShiftY != shiftY)
                        invalidate();
                    break;
                case mouse_unknown:
                    clear();
                    break;
                case mouse_tap:
                    // Crossing the threshold resets the start point and the start shift here, so
                    // the image follows the finger from this point instead of jumping by the
                    // threshold distance.
                    if ((Math.abs(X0-startX0) > swipeZone) || (Math.abs(Y0-startY0) > swipeZone)) {
                        stopLongPress();
                        workMode = EFLAG_MOUSE.mouse_drag;
                        startShiftX = shiftX;
                        startShiftY = shiftY;
                        startX0 = X0;
                        startY0 = Y0;
                    }
                    break;
                case mouse_zoom:
                    int tekDistance = distance();
                    int oldZoom = zoom;

                    // Zoom changes by at most one step per move event, and the baseline moves by
                    // one zoomZone each time, so each further zoomZone of spread adds one more
                    // step. Example with dpi 2: zoomZone is 88 and the step is 20. From a start
                    // distance of 300, reaching 389 adds 20 and sets the baseline to 388.
                    if (start_distance+zoomZone < tekDistance) {
                        zoom += currentStepZoom;
                        start_distance += zoomZone;
                        if (zoom > MAX_ZOOM)
                            zoom = MAX_ZOOM;
                    } else
                    if (tekDistance+zoomZone < start_distance) {
                        zoom -= currentStepZoom;
                        start_distance -= zoomZone;
                        if (zoom < currentMinZoom)
                            zoom = currentMinZoom;
                    }

                    if (zoom != oldZoom)
                        invalidate();

                    break;
            }
        }

        public void endMouse(int pid) {
            // Only a gesture still in tap mode counts as a tap. A release within 400 ms of the
            // previous tap is a double tap, and resetting the stored time keeps a quick third tap
            // from counting again.
            if (!doit) {
                stopLongPress();

                switch (workMode) {
                    case mouse_tap:
                        long millis = System.currentTimeMillis();
                        if ((millis - previouseTapTime) < 400) {
                            actionDoubleTap();
                            previouseTapTime = 0;
                        } else {
                            previouseTapTime = millis;
                        }
                        break;
                }

                clear();
            }

            // Lifting pointer id 0 ends the whole gesture, so any finger still down is ignored
            // until the next first touch.
            pressCount--;

            if (pid <= 0) {
                workMode = EFLAG_MOUSE.mouse_unknown;
                pressCount = 0;
            }
        }

        /**
         * Double tap toggles between the fitted zoom and 100. When the fit is already 100, it only
         * restores 100.
         */
        private void actionDoubleTap() {
            if (initialZoom == 100) {
                if (zoom != 100) {
                    zoom = 100;
                    invalidate();
                }
            } else {
                if (zoom != initialZoom) {
                    zoom = initialZoom;
                } else {
                    zoom = 100;
                }
                invalidate();
            }
        }

        private void actionLongTap() {
            if (zoom != MAX_ZOOM) {
                zoom = MAX_ZOOM;
                invalidate();
            }
        }

        private void actionThirdTap() {
            if (zoom != currentMinZoom) {
                zoom = currentMinZoom;
                invalidate();
            }
        }
    }

    /**
     * This lives outside TMousePoint's per-gesture resets, so the release of one gesture can be
     * compared with the previous one for a double tap.
     */
    private long previouseTapTime = 0;
    final private TMousePoint mousePoint = new TMousePoint();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int count = event.getPointerCount();

        // countTap holds the most pointers seen in this gesture; the first touch resets it to 1.
        // Any rise cancels the pending long press.
        if (count > mousePoint.countTap) {
            mousePoint.countTap = count;
            mousePoint.stopLongPress();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                int pointerId = event.getPointerId(actionIndex);
                mousePoint.endMouse(pointerId);
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mousePoint.startMouse(event.getPointerId(actionIndex),
                        (int) event.getX(actionIndex),
                        (int) event.getY(actionIndex)
                );
                break;
            case MotionEvent.ACTION_MOVE:
                // Only pointer ids 0 and 1 are tracked while moving; other fingers are ignored.
                for (int i = 0; i < count; i++) {
                    int pid = event.getPointerId(i);
                    if (pid < 2) {
                        mousePoint.setXYMouse(pid, (int) event.getX(i), (int) event.getY(i));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mousePoint.clear();
                break;
        }
        // Returning true for every event keeps the view receiving the rest of the gesture.
        return true;
    }

    /**
     * The zoom step changes now, while the zoom and swipe zones pick up the new value at the next
     * first touch. Example: dpi 1.5 gives a step of 15 percent.
     */
    public void setDeviceDPI(float dpi) {
        deviceDPI = dpi;
        currentStepZoom = (int)(dpi * STEP_ZOOM);
    }

    /**
     * A null bitmap is ignored, and the current one stays.
     */
    public void setImageBitmap(Bitmap bmp) {
        if (bmp != null) {
            this.bmp = bmp;
            bmpWidth = this.bmp.getWidth();
            bmpHeight = this.bmp.getHeight();

            isInit = false;

            invalidate();
        }

    }

}
