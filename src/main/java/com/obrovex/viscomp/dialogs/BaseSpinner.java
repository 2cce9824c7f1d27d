/*
 * Keeps the normal spinner click, then restyles the open dropdown list's scrollbar by reflection.
 * It reads AppCompatSpinner's private popup, reaches the list view's private scroll cache and its
 * scrollbar drawable, and swaps in the thumb drawable R.drawable.thumb. Fading is turned off and,
 * on API 16 and up, the bar width is taken from a dimension resource. Any reflection failure is
 * swallowed, so the spinner still opens with its default scrollbar.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import androidx.appcompat.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseSpinner extends AppCompatSpinner {
    public BaseSpinner(Context context) {
        super(context);
    }

    /**
     * mode chooses AppCompatSpinner's dialog or dropdown presentation.
     */
    public BaseSpinner(Context context, int mode) {
        super(context, mode);
    }

    public BaseSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public boolean performClick() {
        // super runs first so the popup is shown and its list view exists before it is restyled.
        final boolean ok = super.performClick();

        try {
            Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // When mPopup is not a ListPopupWindow the cast throws, and the catch below leaves the
            // list untouched.
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(this);
            ListView listView = popupWindow.getListView();

            // replace the scrollbar thumb of the popup list via reflection
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);

            // mScrollCache is View's private scrollbar state; a null value here throws and is
            // caught below.
            Object mScrollCache = scrollCacheField.get(listView);
            Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);

            Object scrollBar = scrollBarField.get(mScrollCache);
            Method setThumb = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setThumb.setAccessible(true);
            setThumb.invoke(scrollBar, getResources().getDrawable(R.drawable.thumb));

            // Without fading the custom thumb stays visible instead of disappearing after
            // scrolling stops.
            listView.setScrollbarFadingEnabled(false);

            // setScrollBarSize is only available from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                listView.setScrollBarSize((int) mainApp.resources.getDimension(R.dimen.scrollbar_size));
            }

        } catch (Exception e) {
        }

        // The click result from super is returned whether or not the restyling worked.
        return ok;
    }
}
