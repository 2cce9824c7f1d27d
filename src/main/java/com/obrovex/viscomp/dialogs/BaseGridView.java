/*
 * A GridView for dialogs that adds page-wise scrolling, its own swipe handling, a switch of the
 * device update mode while scrolling, and drag-and-drop between cells. Every constructor calls
 * init, which installs the touch and scroll listeners. When CAN_DISABLE_SCROLL is 1, the touch
 * listener consumes events and turns swipes past a threshold into scrollToNext or
 * scrollToPrevious; otherwise it only records touch coordinates for the getters. The scroll
 * listener calls startScroll and stopScroll, which enter a fast update mode and restore the saved
 * mode 1200 ms after scrolling stops. customStartDrag arms drag listeners on cells the
 * IDropReceiver accepts; the drop reports source and destination positions, and drag end calls
 * customEndDrag to undo the setup.
 */
package com.obrovex.viscomp.dialogs;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.viscomp.OverScrollDisabler;
import com.vallezo.android.sdk.api.device.epd.UpdateOption;
import com.vallezo.android.sdk.device.Device;
import com.vallezo.neverland.alreaderpro.R;

public class BaseGridView extends GridView {

    public BaseGridView(Context context) {
        super(context);
        init();
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Any exception from the base resize handling is swallowed, so it does not propagate out
        // of layout.
        try {
            super.onSizeChanged(w, h, ow, oh);
        } catch (Exception _e) {
        }
    }

    /**
     * One main-thread handler is shared by all instances; each instance posts and removes its own
     * Runnable object, so grids do not cancel each other's restores.
     */
    private static final Handler updateAfterScroll = new Handler(Looper.getMainLooper());

    private static int CAN_DISABLE_SCROLL = 0;
    /**
     * Holds the mode returned on entering fast mode; null means fast mode is not active, which
     * startScroll relies on to save the mode only once.
     */
    public UpdateOption modeBeforeScroll = null;

    /**
     * Restores the saved mode, then clears it so the next scroll can save again.
     */
    public Runnable returnNormalModeAfterScroll = new Runnable() {
        @Override
        public void run() {
            mainApp.customDevice.updateOnyxView3(true, modeBeforeScroll);
            modeBeforeScroll = null;
        }
    };

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Focusability is turned off again after every adapter change.
        setFocusable(false);
    }

    /**
     * Touch coordinates in view pixels, -1 until the first touch.
     */
    private int t_x_start = -1;
    private int t_y_start = -1;
    private int t_x_last = -1;
    private int t_y_last = -1;

    /**
     * Adapter position under the down point as given by pointToPosition.
     */
    private int motionPosition = -1;

    /**
     * Set once the gesture has been used as a swipe, or a second pointer appeared; it blocks
     * further swipes and the click on release.
     */
    private boolean motionState = false;
    private int swipeZone = 0;

    private int dragSrcItem = -1;
    private int dragDstItem = -1;
    private View dragSrcItemView = null;
    private IDropReceiver dragDropReceiver = null;

    public int getStartTouchX() {
        return t_x_start;
    }

    public int getStartTouchY() {
        return t_y_start;
    }

    public int getLastTouchX() {
        return t_x_last;
    }

    public int getLastTouchY() {
        return t_y_last;
    }

    /**
     * Treats x as an item index and stores the right edge of that item's column. Example: width
     * 600, 3 columns, x = 4 gives column 1 and t_x_last = 200 * 2 = 400.
     */
    public void setTouchX(int x) {
        int w = getWidth();
        int n = x % getNumColumns();
        t_x_last = (w  / getNumColumns()) * (n + 1);
    }

    /**
     * True when the first visible item is not item 0 or the first row sticks out above the top; no
     * children or any exception also count as available.
     */
    public boolean isPrevAvailable() {
        try {
            if (getFirstVisiblePosition() != 0) {
                return true;
            }

            if (getChildCount() <= 0) {
                return true;
            }

            return getChildAt(0).getTop() < 0;
        } catch (Exception e) {
            return  true;
        }
    }

    /**
     * False only with no adapter, or when the last item is visible and its row ends within the
     * view.
     */
    public boolean isNextAvailable() {
        ListAdapter adapter = getAdapter();

        if (adapter == null) {
            return false;
        }

        try {
            if (getLastVisiblePosition() == (adapter.getCount() - 1)) {
                int cnt = getChildCount();
                if (cnt > 0) {
                    View v = getChildAt(cnt - 1);
                    return v.getBottom() > getHeight();
                }
            }
        } catch (Exception e) {
            return  true;
        }

        return true;
    }

    /**
     * Moves back one screen of whole rows. Example on LOLLIPOP and later: row height 200, grid
     * height 700 gives 3 rows; with 4 columns and first position 20, the target is 20 - 12 = 8, or
     * 12 when the top row is partly hidden, so that row shows again.
     */
    public void scrollToPrevious() {
        int position = getFirstVisiblePosition();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (getChildCount() <= 0) {
                    position -=  0;
                } else {
                    int row_height = getChildAt(0).getHeight();
                    // A zero row height throws on the division and the catch falls back to one row
                    // back.
                    int scr_cnt = getHeight() / row_height;

                    if (scr_cnt < 2) {
                        position -= getNumColumns();
                    } else {
                        position -= scr_cnt * getNumColumns();
                        if (getChildAt(0).getTop() < 0) {
                            position += getNumColumns();
                        }
                    }
                }
            } catch (Exception e) {
                position -= getNumColumns();
                e.printStackTrace();
            }
        } else {
            try {
                if (getChildCount() <= 0) {
                    position -=  0;
                } else {
                    int row_height = getChildAt(0).getHeight();
                    int scr_cnt = getHeight() / row_height;

                    if (scr_cnt < 2) {
                        position -= getNumColumns();
                    } else {
                        position -= scr_cnt * getNumColumns();
                    }
                }
            } catch (Exception e) {
                position -= getNumColumns();
                e.printStackTrace();
            }


        }
        // Ensures a move of at least one row when the page arithmetic gives no change.
        if (position == getFirstVisiblePosition()) {
            position -= getNumColumns();
        }

        if (position < 0) {
            position = 0;
        }
        setSelection(position);
    }

    /**
     * The next page starts after the last visible item, or one row earlier when the bottom row is
     * cut off so it shows in full. Example: last visible 11, 4 columns, bottom row cut off gives
     * 12 - 4 = 8.
     */
    public void scrollToNext() {
        int position = getLastVisiblePosition() + 1;
        int i = getFirstVisiblePosition();

        try {
            if (getChildCount() > 0) {
                View v = getChildAt(getChildCount() - 1);
                if (v.getBottom() > getHeight()) {
                    position -= getNumColumns();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the target equals the first visible item, the page holds only one partly shown row,
        // so move on one row.
        if (i == position) {
            position += getNumColumns();
        }
        try {
            // Clamps to the last item; a null adapter throws here, and the error is printed and
            // ignored.
            if (position >= getAdapter().getCount()) {
                position = getAdapter().getCount() - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (position < 0) {
            position = 0;
        }

        setSelection(position);
    }

    /**
     * Returns the first position of the row to treat as first. A given item in the first visible
     * row keeps that row; one in the last visible row gives the next row. Otherwise the next row
     * is used when more than a third of the top row is hidden: height 300 with top -120 gives 120
     * > 99.
     */
    public int getSpecialFirstVisiblePosition(int no) {
        int i = getFirstVisiblePosition();

        try {
            if (no != -1) {
                if (no >= i && no <= (i + getNumColumns() - 1)) {
                    return i;
                }

                int j = getLastVisiblePosition();
                if (no <= j && no >= (j - getNumColumns() + 1)) {
                    return i + getNumColumns();
                }
            }

            if (getChildCount() <= 0) {
                return i;
            }

            int last_row_height = getChildAt(0).getHeight();
            int last_row_top = getChildAt(0).getTop();

            if (last_row_top >= 0) {
                return i;
            }

            if (-last_row_top > (last_row_height * 0.33)) {
                return i + getNumColumns();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }

        return i;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        OverScrollDisabler.doItForMe(this);
        setChoiceMode(CHOICE_MODE_SINGLE);

        // This call runs only when custom scrolling is on, screen updates are not disabled in
        // prefs, and the device type matches.
        if ((CAN_DISABLE_SCROLL == 1) && (!mainApp.prefs.screen.updateDisable) &&  (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))) {
            Device.currentDevice().disableA2ForSpecificView(this);
        }
         // On that device type from Android Q on, the scrollbar thumb matches the day or night
         // theme.
         if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setVerticalScrollbarThumbDrawable(mainApp.prefs.getIsDay()?getContext().getDrawable(R.drawable.thumbeinkblack):getContext().getDrawable(R.drawable.thumbeinkwhite));
        }


        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int pointerIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(pointerIndex);

                // Only the first pointer drives the gesture; any other pointer marks the motion as
                // used when custom scrolling is on, so a multi-touch gesture neither clicks nor
                // swipes.
                if (pointerId == 0) {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            t_x_last = t_x_start = (int) motionEvent.getX(pointerIndex);
                            t_y_last = t_y_start = (int) motionEvent.getY(pointerIndex);
                            motionPosition = pointToPosition(t_x_last, t_y_last);
                            motionState = false;

                            // Threshold is half of 44 dp in pixels; at density 2.0, 88 >> 1 gives
                            // 44 px.
                            swipeZone = (int) (mainApp.displayDensity * 44) >> 1;
                            break;

                        case MotionEvent.ACTION_UP:
                            if ((CAN_DISABLE_SCROLL == 1) && (!motionState)) {
                                // Because the listener consumes events in this mode, the grid has
                                // to perform the click itself when no swipe happened.
                                performItemClick(getChildAt(motionPosition), motionPosition, getAdapter().getItemId(motionPosition));
                            }
                            break;

                        default:
                            t_x_last = (int) motionEvent.getX(pointerIndex);
                            t_y_last = (int) motionEvent.getY(pointerIndex);

                            if (CAN_DISABLE_SCROLL == 1) {
                                if (!motionState) {
                                    // Horizontal movement is checked first: moving left goes
                                    // forward. The vertical check runs only if no horizontal swipe
                                    // fired, and moving up goes forward.
                                    if (Math.abs(t_x_start - t_x_last) > swipeZone) {
                                        motionState=true;
                                        if ((t_x_start - t_x_last) > 0) {
                                            if (isNextAvailable()) {
                                                scrollToNext();
                                            }
                                        } else {
                                            if (isPrevAvailable()) {
                                                scrollToPrevious();
                                            }
                                        }
                                    }
                                }

                                if (!motionState) {
                                    if (Math.abs(t_y_start - t_y_last) > swipeZone) {
                                        motionState=true;
                                        if ((t_y_start - t_y_last) > 0) {
                                            if (isNextAvailable()) {
                                                scrollToNext();
                                            }
                                        } else {
                                            if (isPrevAvailable()) {
                                                scrollToPrevious();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                } else if (pointerId > 0) {
                    motionState = (CAN_DISABLE_SCROLL == 1);
                }

                // Returning true consumes the event and bypasses GridView's own scrolling and
                // click handling.
                return CAN_DISABLE_SCROLL == 1;
            }
        });

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // Fast mode starts when a finger drag begins; a fling counts as the end, so
                    // the restore is scheduled then.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        startScroll();
                        break;
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_FLING:
                        stopScroll();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    public void startScroll() {
        // A restore still pending from the previous scroll must not fire during this one.
        updateAfterScroll.removeCallbacks(returnNormalModeAfterScroll);

        // A touch during a pending restore keeps the mode already saved rather than saving the
        // fast mode as the one to return to.
        if (modeBeforeScroll == null) {
            TCustomDevice cd = mainApp.customDevice;

            if (cd.needFastScrollInGrid() && mainApp.prefs.screen.useFastScroll1) {
                modeBeforeScroll = cd.updateOnyxView3(false, null);
            }
        }
    }

    public void stopScroll() {
        // Restores only if fast mode was entered and the device and prefs still call for it.
        if ((modeBeforeScroll != null) && mainApp.customDevice.needFastScrollInGrid() && mainApp.prefs.screen.useFastScroll1) {
            updateNormalModeAfterScroll();
        }
    }

    public void updateNormalModeAfterScroll() {
        // Removing first leaves at most one pending restore however often scrolling stops.
        updateAfterScroll.removeCallbacks(returnNormalModeAfterScroll);

        if (modeBeforeScroll != null) {
            updateAfterScroll.postDelayed(returnNormalModeAfterScroll, 1200);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * DRAG-DROP
     */
    public void customStartDrag(View view, int position, IDropReceiver ddr, int x, int y) {
        // Fewer than two items leaves nothing to reorder.
        if ((getAdapter() == null) || (getAdapter().getCount() < 2)) {
            return;
        }

        dragSrcItem = position;
        dragDstItem = -1;

        dragSrcItemView = view;

        int fp = getFirstVisiblePosition();
        int cc = getChildCount();

        View v;
        boolean anyDst = false;

        // Listeners go only on the visible children, whose adapter positions are fp + i.
        for (int i = 0; i < cc; i++) {
            v = getChildAt(i);
            if (ddr.dragDropIsMayBeDst(dragSrcItem, fp + i)) {
                v.setOnDragListener(dragListener);
                anyDst = true;
            }
        }

        // Without any destination no view would receive the end of the drag.
        if (!anyDst) {
            dragSrcItem = -1;
            dragSrcItemView = null;
            return;
        }

        // The clip data is empty; source and destination travel in this object's fields, and the
        // view is passed as local state.
        ClipData dragData = ClipData.newPlainText("", "");
        // Instantiates the drag shadow builder.
        View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view, x, y);

        Log.e("ACTION_DRAG_INITIAL: ", view.toString());

        // Starts the drag

        boolean dragRezult;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dragRezult = view.startDragAndDrop(
                    dragData,  // the data to be dragged
                    myShadow,  // the drag shadow builder
                    view,      // local state
                    0          // flags
            );
        } else {
            dragRezult = view.startDrag(
                    dragData,  // the data to be dragged
                    myShadow,  // the drag shadow builder
                    view,      // local state
                    0          // flags
            );
        }

        // On success the source cell is hidden, and tinted on standard devices, while its shadow
        // moves; on failure customEndDrag undoes the setup.
        if (dragRezult) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                    dragSrcItemView.setBackground(new ColorDrawable(0x20808080));
                }
                dragSrcItemView.setVisibility(View.INVISIBLE);
            }

            dragDropReceiver = ddr;
        } else {
            customEndDrag(false);
        }

        Log.e("customStartDrag: ", Boolean.toString(dragRezult));
    }

    public void customEndDrag(boolean success) {
        // Clears drag state, shows the source view again and removes the drag listeners from the
        // visible children.
        dragDropReceiver = null;
        dragSrcItem = -1;
        dragDstItem = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dragSrcItemView.setBackground(null);
            dragSrcItemView.setVisibility(View.VISIBLE);
        }

        dragSrcItemView = null;

        int cc = getChildCount();
        View v;

        for (int i = 0; i < cc; i++) {
            v = getChildAt(i);
            v.setOnDragListener(null);
        }
    }

    /**
     * Returning true for every event, including the start, keeps each armed view receiving the
     * later events of this drag.
     */
    public OnDragListener dragListener = new OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            final int action = event.getAction();

            switch(action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.e("ACTION_DRAG_STARTED: ", v.toString());

                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.e("ACTION_DRAG_ENTERED: ", v.toString());

                    // A cell is highlighted on entry only on standard devices and only if the
                    // receiver accepts it as a target for the source.
                    if ((mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) &&
                            (dragDropReceiver != null) &&
                            (dragDropReceiver.dragDropIsMayBeDst(dragSrcItem, getPositionForView(v)))) {
                        v.setBackgroundColor(0x20000000 | (0xffffff & mainApp.prefs.getMenuAccentColor()));
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.e("ACTION_DRAG_ENDED: ", v.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.setBackground(null);
                    } else {
                        v.setBackgroundDrawable(null);
                    }

                    customEndDrag(true);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.e("ACTION_DRAG_EXITED: ", v.toString());

                    // Leaving a cell removes its highlight.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.setBackground(null);
                    } else {
                        v.setBackgroundDrawable(null);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    Log.e("ACTION_DROP: ", v.toString());

                    // The drop arrives before the drag end, so dragSrcItem is still set when the
                    // result goes to the receiver.
                    dragDstItem = getPositionForView(v);
                    if (dragDropReceiver != null) {
                        dragDropReceiver.dragDropResult(dragSrcItem, dragDstItem);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.setBackground(null);
                    } else {
                        v.setBackgroundDrawable(null);
                    }
                    break;
            }

            return true;
        }
    };
}
