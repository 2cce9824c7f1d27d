/*
 * A RelativeLayout that forwards its raw touch events to a TMouseForDialog helper. The helper is
 * bound to this layout at construction and to a receiver through initReceiver. The routing matches
 * MyZoomImage: downs go to startMouse with the layout size, ups go to endMouse with the lifted
 * pointer's position, moves of pointer ids 0 and 1 go to setXYMouse, and cancel goes to clear.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

public class RelativeLayoutMouseGesture extends RelativeLayout {
    /**
     * Field initializers run before constructor bodies, so mousePoint already exists here in every
     * constructor.
     */
    private void initOwner() {
        mousePoint.setParent(this);
    }

    public RelativeLayoutMouseGesture(Context context) {
        super(context);
        initOwner();
    }

    public RelativeLayoutMouseGesture(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOwner();
    }

    public RelativeLayoutMouseGesture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOwner();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RelativeLayoutMouseGesture(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initOwner();
    }

    private final TMouseForDialog mousePoint = new TMouseForDialog();

    /**
     * Passes the owner and the fling flag straight to the helper.
     */
    public void initReceiver(IMouseForDialog owner, boolean is_fling_enabled) {
        mousePoint.setMouseReceiver(owner, is_fling_enabled);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int count = event.getPointerCount();

        // countTap is raised to the largest pointer count seen. Whenever another finger appears,
        // the helper's pending long press is stopped.
        if (count > mousePoint.countTap) {
            mousePoint.countTap = count;
            mousePoint.stopLongPress();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                int pointerId = event.getPointerId(actionIndex);
                mousePoint.endMouse(pointerId, (int) event.getX(actionIndex), (int) event.getY(actionIndex));
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mousePoint.startMouse(event.getPointerId(actionIndex),
                        (int) event.getX(actionIndex),
                        (int) event.getY(actionIndex),
                        this.getWidth(),
                        this.getHeight()
                );
                break;
            case MotionEvent.ACTION_MOVE:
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
        // Consuming every event keeps the layout receiving the rest of each gesture.
        return true;
    }
}
