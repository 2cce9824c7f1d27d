/*
 * A Switch that recolours its thumb and track from the app-wide preferences each time setChecked
 * runs. The thumb gets the menu accent colour when checked and the menu text colour otherwise. The
 * track always gets the menu text colour.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;

public class SwitchPlus extends Switch {
    public SwitchPlus(Context context) {
        super(context);
    }

    private void changeColor(boolean isCheck) {
        // Colours are applied with MULTIPLY, so they tint the drawables' own colours rather than
        // replace them. Below KitKat nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TPref p = mainApp.prefs;
            int menuTextColor = p.getMenuTextColor();
            int color = menuTextColor;

            if (isCheck)
                color = p.getMenuAccentColor();

            // A missing drawable is skipped by the null check. A NullPointerException is only
            // printed, so setChecked still completes.
            try {
                Drawable drawable = getThumbDrawable();
                if (drawable != null)
                    drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            try {
                Drawable drawable = getTrackDrawable();
                if (drawable != null)
                    drawable.setColorFilter(menuTextColor, PorterDuff.Mode.MULTIPLY);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        changeColor(checked);
    }

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SwitchPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
