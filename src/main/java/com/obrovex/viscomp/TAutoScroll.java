/*
 * Scrolls a rendered book page by page over a canvas, driven by elapsed time. start() reads the
 * view size, picks a scroll mode from preferences and device checks, fetches the current, next and
 * background page bitmaps, and records a start time. Each onDraw() call runs updateAutoPosition()
 * to turn elapsed time into the offset activeY, then draws the current and next bitmaps split at
 * that offset. Once a full scrollTime has passed, onDraw posts a page advance to the main thread,
 * refetches the pages and restarts the timer. Calling start() again toggles pause, and stop() ends
 * the run and settles the book position.
 */
package com.obrovex.viscomp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.OnyxUtils;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.UnitAS;

// Класс описывает процедуру автоскроллинга
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class TAutoScroll {

    private static final String TAG = "AutoScroll";


    private void log(String msg) {
        log(msg, false);
    }
    private void log(String msg, boolean debug) {
        MainLog.logMessage(TAG, msg, debug);
    }

    // Scroll modes come from the autoscrollMode preference in start(). WAVE draws the next page
    // above a moving line over the current page. ROLL slides the current page up while the next
    // follows from below. PAGE2 and PAGE3 keep the current page still and draw a short marker;
    // start() downgrades modes the device or layout cannot use.
    private static final int SCROLL_MODE_WAVE =  0;
    private static final int SCROLL_MODE_ROLL =  1;
    private static final int SCROLL_MODE_PAGE2  = 2;
    private static final int SCROLL_MODE_PAGE3  = 3;
    private int scrollMode2 = SCROLL_MODE_WAVE;


	// Starting redraw delay in ms, used by repaintDelayed on devAll0 devices; updateAutoPosition
	// then tunes postInvalidateTime within 11..115.
	private static final int  POST_INVALIDATE_TIME_START = 23;

    private int postInvalidateTime = 0;

	// Main-looper handler; the page advance in onDraw is posted through it, so the command and
	// page refetch run as a separate main-thread message rather than inside the draw.
	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    // Set when getBothPage1 cannot get a current or next page; volatile with synchronized
    // accessors so readers on other threads see the latest value.
    private volatile boolean endOfText = false;
    private synchronized void setEndOfText(boolean value) {
        endOfText = value;
    }

    public synchronized boolean isEndOfText() {
        return endOfText;
    }

	// enable is true between a successful start() and stop() or reset(); pause flips on each
	// start() call while enabled.
	private boolean enable = false;
	private boolean pause = false;

	public boolean isPaused() {
		return pause;
	}

	public boolean isWork() {
        return enable;
    }

	// curr1 is the page scrolling away and next1 the page being revealed. back1 is drawn first
	// over the whole view, and it stays across page advances because getBothPage1 fetches it only
	// while it is null.
	private AlBitmap curr1 = null;
	private AlBitmap next1 = null;
	private AlBitmap back1 = null;

    private boolean twoColumn;

	// Reused every frame instead of allocating; start() fixes the horizontal edges per mode, and
	// onDraw sets the vertical edges each frame.
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final Rect backRect = new Rect();

    // mTop and mBottom1 bound the text area vertically, and mLeft and mRight are side values taken
    // from the current page in start(). actualShift is the gap between consecutive pages, used
    // only in single-column roll mode.
    private int width;
    private int height;
    private int mTop;
    private int mBottom1;
    private int mLeft;
    private int mRight;
    private int actualShift = 0;

	private Paint paint = null;
	private final Paint paintShadow = new Paint();


	// scrollTime is the ms taken to pass one page, startTime is when the current page's pass
	// began, and activeY is the pixel offset from the latest frame.
	private long scrollTime = 800;
	private long startTime = 0;
	private int activeY = 0;
    private int oldActiveY = 0;
	private boolean needRepaint = false;

    // Returns false if either the current or the next page is missing, and callers treat that as
    // end of text. In single-column roll, actualShift shortens the scroll range so the pass ends
    // aligned: with mTop 40, mBottom1 1000 and actualShift 20, activeY stops at 940, where
    // next-page rows 40..1000 land exactly on 40..1000. needRepaint tells outside code that new
    // pages were fetched.
    private boolean getBothPage1() {
	    if ((curr1 = mainApp.book.getCurrentPage(width, height)) == null) return false;
        if ((next1 = mainApp.book.getNextPage(width, height)) == null) return false;
        if (back1 == null) back1 = mainApp.book.getBackPage(width, height);

        actualShift = (scrollMode2 == SCROLL_MODE_ROLL && !twoColumn) ? curr1.spaceAfter[0] + next1.spaceBefore[0] : 0;

        needRepaint = true;

        return true;
    }

	public void onDraw(Canvas canvas) {
		// The offset is updated before any drawing so the whole frame uses one activeY; end
		// reports that the full scrollTime has passed.
		final boolean end = updateAutoPosition();
		
		final int shift = activeY;
		
		// The background covers the whole view. Without one, roll mode fills the view with the
		// profile background colour, alpha forced opaque, because its strips only cover the text
		// area.
		if (back1 != null) {
			canvas.drawBitmap(back1.bmp, backRect, backRect, paint);
		} else if (scrollMode2 == SCROLL_MODE_ROLL) {
            canvas.drawColor(0xff000000 | mainApp.prefs.getProfile().colors.colorBack);
        }

		// With no next page, only the current page is drawn and no further frame is requested, so
		// the animation stops here.
		if (next1 == null) {
			srcRect.top = 0; srcRect.bottom = height;
			canvas.drawBitmap(curr1.bmp, srcRect, srcRect, paint);
			return;
		} else {
            switch (scrollMode2) {
                case SCROLL_MODE_PAGE2:
                case SCROLL_MODE_PAGE3:
                    // The current page stays still. PAGE3 shows the marker at once, while PAGE2
                    // shows it only once more than the animation time has passed since startTime,
                    // which the posted advance pushes forward after starting a 2D scroll.
                    srcRect.top = 0; srcRect.bottom = height;
                    canvas.drawBitmap(curr1.bmp, srcRect, srcRect, paint);

                    if (scrollMode2 == SCROLL_MODE_PAGE3 || (System.currentTimeMillis() - startTime > mainApp.prefs.animation.time))
                        paintLine(canvas, mTop + shift, true);
                    break;

				default:
                case SCROLL_MODE_WAVE:
                    // The next page goes above the line at mTop+tm and the current page below it.
                    // In two columns tm is doubled, so the line crosses the left column in the
                    // first half of the time and the right column in the second. For example, with
                    // a text height of 900 and activeY 600, tm is 1200, so the right-column line
                    // sits at mTop+300.
                    int tm = shift;

                    if (twoColumn) tm *= 2;

                    if (twoColumn) {
                        if (tm > mBottom1 - mTop) {
                            tm = tm - (mBottom1 - mTop);
                            // правая колонка: сверху уже следующая страница, снизу текущая
                            dstRect.top = 0;
                            dstRect.bottom = mTop + tm;
                            canvas.drawBitmap(next1.bmp, dstRect, dstRect, paint);

                            dstRect.top = mTop + tm;
                            dstRect.bottom = height;
                            canvas.drawBitmap(curr1.bmp, dstRect, dstRect, paint);

                            paintLine(canvas, mTop + tm, true);

                            // левая колонка целиком из следующей страницы
                            srcRect.top = 0;
                            srcRect.bottom = height;
                            canvas.drawBitmap(next1.bmp, srcRect, srcRect, paint);
                        } else {
// рисуем левую часть текстового окна
                            srcRect.top = 0;
                            srcRect.bottom = mTop + tm;
                            canvas.drawBitmap(next1.bmp, srcRect, srcRect, paint);

                            srcRect.top = mTop + tm;
                            srcRect.bottom = height;
                            canvas.drawBitmap(curr1.bmp, srcRect, srcRect, paint);

                            paintLine(canvas, mTop + tm, false);

                            // правая колонка целиком из текущей страницы
                            dstRect.top = 0;
                            dstRect.bottom = height;
                            canvas.drawBitmap(curr1.bmp, dstRect, dstRect, paint);
                        }
                    } else {
                        srcRect.top = 0;
                        srcRect.bottom = mTop + tm;
                        canvas.drawBitmap(next1.bmp, srcRect, srcRect, paint);

                        srcRect.top = mTop + tm;
                        srcRect.bottom = height;
                        canvas.drawBitmap(curr1.bmp, srcRect, srcRect, paint);

                        paintLine(canvas, mTop + tm, false);
                    }
                    break;

                case SCROLL_MODE_ROLL:
                    if (twoColumn) {
// рисуем левую часть текстового окна
                        if (2 * activeY > mBottom1 - mTop) {
                            int tm2 = 2 * activeY - (mBottom1 - mTop);

                            srcRect.left = width / 2 + mRight;
                            srcRect.right = width - mLeft;
                            srcRect.top = mTop + tm2;
                            srcRect.bottom = mBottom1;

                            dstRect.left = mLeft;
                            dstRect.right = width / 2 - mRight;
                            dstRect.top = mTop;
                            dstRect.bottom = mBottom1 - tm2;
                            canvas.drawBitmap(curr1.bmp, srcRect, dstRect, paint);

                            srcRect.left = mLeft;
                            srcRect.right = width / 2 - mRight;
                            srcRect.top = mTop;
                            srcRect.bottom = mTop + tm2;

                            dstRect.left = mLeft;
                            dstRect.right = width / 2 - mRight;
                            dstRect.top = mBottom1 - tm2;
                            dstRect.bottom = mBottom1;
                            canvas.drawBitmap(next1.bmp, srcRect, dstRect, paint);

                            srcRect.left = mLeft;
                            srcRect.right = width / 2 - mRight;
                            srcRect.top = mTop + tm2;
                            srcRect.bottom = mBottom1;

                            dstRect.left = width / 2 + mRight;
                            dstRect.right = width - mLeft;
                            dstRect.top = mTop;
                            dstRect.bottom = mBottom1 - tm2;
                            canvas.drawBitmap(next1.bmp, srcRect, dstRect, paint);

                            srcRect.left = width / 2 + mRight;
                            srcRect.right = width - mLeft;
                            srcRect.top = mTop;
                            srcRect.bottom = mTop + tm2;

                            dstRect.left = width / 2 + mRight;
                            dstRect.right = width - mLeft;
                            dstRect.top = mBottom1 - tm2;
                            dstRect.bottom = mBottom1;
                            canvas.drawBitmap(next1.bmp, srcRect, dstRect, paint);
                        } else {
// рисуем левую часть текстового окна
                            srcRect.left = mLeft;
                            srcRect.right = width / 2 - mRight;
                            srcRect.top = mTop + 2 * activeY;
                            srcRect.bottom = mBottom1;

                            dstRect.left = mLeft;
                            dstRect.right = width / 2 - mRight;
                            dstRect.top = mTop;
                            dstRect.bottom = mBottom1 - 2 * activeY;
                            canvas.drawBitmap(curr1.bmp, srcRect, dstRect, paint);

                            srcRect.left = width / 2 + mRight;
                            srcRect.right = width - mLeft;
                            srcRect.top = mTop;
                            srcRect.bottom = mTop + 2 * activeY;

                            dstRect.left = mLeft;
                            dstRect.right = width / 2 - mRight;
                            dstRect.top = mBottom1 - 2 * activeY;
                            dstRect.bottom = mBottom1;
                            canvas.drawBitmap(curr1.bmp, srcRect, dstRect, paint);

                            srcRect.left = width / 2 + mRight;
                            srcRect.right = width - mLeft;
                            srcRect.top = mTop + 2 * activeY;
                            srcRect.bottom = mBottom1;

                            dstRect.left = width / 2 + mRight;
                            dstRect.right = width - mLeft;
                            dstRect.top = mTop;
                            dstRect.bottom = mBottom1 - 2 * activeY;
                            canvas.drawBitmap(curr1.bmp, srcRect, dstRect, paint);

                            srcRect.left = mLeft;
                            srcRect.right = width / 2 - mRight;
                            srcRect.top = mTop;
                            srcRect.bottom = mTop + 2 * activeY;

                            dstRect.left = width / 2 + mRight;
                            dstRect.right = width - mLeft;
                            dstRect.top = mBottom1 - 2 * activeY;
                            dstRect.bottom = mBottom1;
                            canvas.drawBitmap(next1.bmp, srcRect, dstRect, paint);

                        }
                    } else {
                        // текущая страница уезжает вверх
                        srcRect.top = mTop + activeY;
                        srcRect.bottom = mBottom1;

                        dstRect.top = mTop;
                        dstRect.bottom = mBottom1 - activeY;
                        canvas.drawBitmap(curr1.bmp, srcRect, dstRect, paint);

                        // следующая страница выезжает снизу с учетом отступов между страницами
                        srcRect.top = mTop;
                        srcRect.bottom = mTop + activeY + actualShift;

                        dstRect.bottom = mBottom1;
                        // Source and destination heights are both activeY+actualShift, so the
                        // strip is copied without scaling.
                        dstRect.top = mBottom1 - actualShift - activeY;
                        canvas.drawBitmap(next1.bmp, srcRect, dstRect, paint);
                    }
                    break;
            }
		}
		
		// While running, another frame is requested, using the adaptive delay on devAll0 devices
		// and a fixed 700 ms elsewhere. While paused nothing is requested, so frames stop until
		// something else repaints.
		if (!pause) mainApp.customDevice.repaintDelayed(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? postInvalidateTime : 700);
			
		if (end) {
			// startTime is reset before the post, so frames drawn before the advance runs already
			// compute an offset near 0.
			startTime = System.currentTimeMillis();

			UI_HANDLER.post(() -> {
                boolean flag = false;
				// In PAGE2 on devAll0, a horizontal 2D scroll is tried first. If it starts, the
				// next-page command is skipped and startTime moves forward by the animation time
				// so the new pass waits for it. flag records whether the command ran.
				if (scrollMode2 == SCROLL_MODE_PAGE2 && mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
                    if (!mainApp.mainActivity.getMainText().get2DScroll().startScroll(finit.EDIRECTION.dir_to_left, finit.EMODE.scroll_auto, mainApp.mainActivity.getMainText().getWidth())) {
                        flag = true;
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                    } else
                        startTime += mainApp.prefs.animation.time;
                }
                else {
                    flag = true;
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
                }
                // If the refetch fails, end of text is set and no further frame is requested from
                // here. After a page command, the book position is updated before a short repaint.
                if (!getBothPage1())
                    setEndOfText(true);
                else {
                    if (flag) {
                        mainApp.book.updatePosition();

                        mainApp.customDevice.repaintDelayed(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 10 : 300);
                    } else
                        mainApp.customDevice.repaintDelayed(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? postInvalidateTime : 300);
                }
			});
		}
	}

	// Passes the pause state and touch point only to an active UnitAS dialog; any exception is
	// printed and swallowed so start() still completes.
	private void updateMenuVisible1(int x, int y) {
		try {
            TBaseDialog dlg = mainApp.getActiveDialog();

			if (dlg instanceof UnitAS)
				((UnitAS)dlg).updateMenuVisible(pause, x, y);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearNeedRepaint() {
        needRepaint = false;
    }

    public boolean getNeedRepaint() {
        return needRepaint;
    }

	// Counts consecutive frames in which activeY did not change.
	private int countEqual = 0;

	private boolean updateAutoPosition() {
		// While paused, activeY keeps its last value and end is never reported.
		if (pause) return false;

		long tx = System.currentTimeMillis();
        // A 30 ms lead is added to elapsed time. With scrollTime 800 and 370 ms elapsed, t is 0.5;
        // end becomes true once more than 770 ms have passed.
        float t = (float)(tx - startTime + 30) / scrollTime;

		if (t < 0)
			t = 0;

        boolean end = t > 1;

        // The range is the text height minus actualShift. For example, with a range of 940 and t
        // 0.5, activeY is 470.
        int tmAS  = mBottom1 - mTop - actualShift;
        activeY =  (int) (tmAS * t);

        // When activeY is clamped at the range end, the delay tuning and oldActiveY update are
        // skipped.
        if (activeY > tmAS)
        	activeY = tmAS;
        else {
            // Delay tuning: an unchanged offset lengthens the delay by 1 ms (from the first repeat
            // in one column, the second in two). A jump over 5 px shortens it by 17 ms, and a jump
            // of 2..5 px by 7 ms.
            int tm = Math.abs(oldActiveY - activeY);

            if (tm == 0) {
                countEqual++;
                if (countEqual > (twoColumn ? 1 : 0))
                    postInvalidateTime++;
            } else {
                countEqual = 0;
                if (tm > 5)
                    postInvalidateTime -= 17;
                else if (tm > 1)
                    postInvalidateTime -= 7;
            }

            oldActiveY = activeY;
        }

        if (postInvalidateTime < 11) postInvalidateTime = 11;
        if (postInvalidateTime > 115) postInvalidateTime = 115;

		return end;
	}

	// Clears only enable, without the wake-lock and screen-flag steps of stop(); the next start()
	// initialises fully.
	public void reset() {
	    enable = false;
    }

	public boolean start(int x, int y) {

		// The first call initialises and starts, and later calls while enabled toggle pause. It
		// returns false only when pages cannot be fetched, after marking end of text.
		if (!enable) {
			setEndOfText(false);

			width = mainApp.mainActivity.getMainText().getWidth(); // get the width and height of the screen
			height = mainApp.mainActivity.getMainText().getHeight();

			postInvalidateTime = POST_INVALIDATE_TIME_START;

			scrollTime = mainApp.prefs.getAutoscrollTime();
			paint = mainApp.mainActivity.getMainText().getPaint();
			twoColumn = mainApp.book.isTwoClumn();

            scrollMode2 = mainApp.prefs.options.autoscrollMode;

			if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
				OnyxUtils.setWakeLock1();

			// Downgrades in order: roll becomes wave when the profile keeps one item or the device
			// is not standart; PAGE2 becomes PAGE3 off standart devices; roll in two columns
			// becomes wave.
			if (scrollMode2 == SCROLL_MODE_ROLL && mainApp.prefs.getProfile().keepOneItem) scrollMode2 = SCROLL_MODE_WAVE;
			if (scrollMode2 == SCROLL_MODE_ROLL && (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))) scrollMode2 = SCROLL_MODE_WAVE;
            if (scrollMode2 == SCROLL_MODE_PAGE2 && (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))) scrollMode2 = SCROLL_MODE_PAGE3;

            if (scrollMode2 == SCROLL_MODE_ROLL && twoColumn) scrollMode2 = SCROLL_MODE_WAVE;

            // Page modes and single column use the full width. Wave in two columns reads srcRect
            // as the left half and dstRect as the right half, matching onDraw.
            if (twoColumn) {
                if (scrollMode2 == SCROLL_MODE_PAGE2 || scrollMode2 == SCROLL_MODE_PAGE3) {
                    srcRect.left = 0;
                    srcRect.right = width;
                } else {
                    srcRect.left = 0;
                    srcRect.right = width / 2;

                    dstRect.left = width / 2;
                    dstRect.right = width;
                }
            } else {
                srcRect.left = 0;
                srcRect.right = width;

                dstRect.left = 0;
                dstRect.right = width;
            }

            // Returns before enable is set, so the next start() retries full initialisation.
            if (!getBothPage1()) {
                setEndOfText(true);
                return false;
            }

            // Text bounds are read from the first current page and kept for the whole run; page
            // advances do not update them.
            mTop = curr1.textTop;
            mBottom1 = curr1.textBottom;

            mLeft = curr1.textSide;
            mRight = curr1.textPages;

            backRect.left = 0;
            backRect.right = width;
            backRect.top = 0;
            backRect.bottom = height;

			startTime = System.currentTimeMillis(); // get the start time in milliseconds
			pause = false;
			enable = true;

			mainApp.customDevice.repaint();
		} else {
			pause = !pause;

			// On resume, startTime is moved back to match the current offset. For example, with
			// activeY 450, text height 900 and scrollTime 800, startTime becomes now minus 400 and
			// the pass continues from halfway.
			if (!pause) startTime = System.currentTimeMillis() - (long)(((float) activeY / (mBottom1 - mTop)) * scrollTime);

            mainApp.customDevice.repaint();
		}
		
		updateMenuVisible1(x, y);

		mainApp.customDevice.setKeepScreen2(false, !pause);

		return true;
	}

	// Takes a changed speed; a running scroll keeps its place, as on resume.
	public void readSpeed() {
		scrollTime = mainApp.prefs.getAutoscrollTime();
		if (enable && !pause) startTime = System.currentTimeMillis() - (long)(((float) activeY / (mBottom1 - mTop)) * scrollTime);
	}

	public void stepToNextPage() {
        // Backdates startTime by a full pass, so the next running frame computes t > 1 and onDraw
        // performs the page advance.
        startTime = System.currentTimeMillis() - scrollTime;
	}

	// Acts only while enabled and always returns true. Roll goes to the position getPosAfterAS
	// derives from activeY, and wave issues one next-page command; page modes issue no command.
	public boolean stop() {
		
		if (enable) {
			if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
				OnyxUtils.clearWakeLock1();
		
			enable = false;
			paint = null;
			
			if (scrollMode2 == SCROLL_MODE_ROLL)
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_goto_pos, mainApp.book.getPosAfterAS(activeY));
			else if (scrollMode2 == SCROLL_MODE_WAVE)
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);

            mainApp.customDevice.repaint();
            mainApp.customDevice.setKeepScreen2(true, false);
		}

		return true;
	}

    // The line uses the text colour forced opaque. Page modes draw a short left-edge marker
    // 3*(density+0.5) px long (7 px at density 2): doubled with a 4 px stroke that stays on
    // paintShadow, or on devAll0 flanked by black above and white below. Wave draws a full-width
    // or half-width line; roll draws nothing.
    public void paintLine(Canvas canvas, int y, boolean right) {
        if (paintShadow != null) {
            int tm = mainApp.prefs.getTextColor();
            tm = tm & 0xffffff;
            paintShadow.setColor(0xff000000 | tm);

            if (scrollMode2 == SCROLL_MODE_PAGE2 || scrollMode2 == SCROLL_MODE_PAGE3) {
                tm = (int) (3 * (mainApp.displayDensity + 0.5f));
                if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) {
                    paintShadow.setStrokeWidth(4);
                    canvas.drawLine(0, y, tm * 2, y, paintShadow);
                } else {
                    canvas.drawLine(0, y, tm, y, paintShadow);
                    paintShadow.setColor(Color.BLACK);
                    canvas.drawLine(0, y - 1, tm, y - 1, paintShadow);
                    paintShadow.setColor(Color.WHITE);
                    canvas.drawLine(0, y + 1, tm, y + 1, paintShadow);
                }
            } else if (scrollMode2 != SCROLL_MODE_ROLL) {
                if (twoColumn) {
                    if (right)
                        canvas.drawLine(width / 2, y, width, y, paintShadow);
                    else
                        canvas.drawLine(0, y, width / 2, y, paintShadow);
                } else
                    canvas.drawLine(0, y, width, y, paintShadow);
            }
        }
    }
}
