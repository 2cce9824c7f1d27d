/*
 * ViewPager that behaves normally only when mainApp.customDevice.deviceType is devAll0. On any
 * other device type, touch swiping is ignored and every page change is an instant jump without
 * animation. On those devices pages change only through setCurrentItem calls from code.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.obrovex.mainApp;
import com.obrovex.utils.finit;

public class CustomViewPager extends ViewPager {

    private static final boolean SUPPORT_SCROLL = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super means the pager never takes gestures away from the
        // page content.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false drops the gesture, so the user can't drag between pages.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)
            return super.onTouchEvent(e);
        else
            return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Other device types switch pages without animation.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)
            super.setCurrentItem(item);
        else
            super.setCurrentItem(item, false);

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        // smoothScroll is honored only on devAll0; for example, setCurrentItem(3, true) on another
        // device type jumps straight to page 3.
        boolean flag = false;
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)
            flag = smoothScroll;

        super.setCurrentItem(item, flag);

    }
}
