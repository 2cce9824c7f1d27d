package com.flask.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour picker dialog built as the colour settings build it (TBaseSettingDialog.showColorDialog):
 * a touch on the wheel reaches the listeners and the OK button with the picked colour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorPickerDialogBuilderTest {
    private final List<String> events = new ArrayList<>();
    private AlertDialog dialog;
    private ColorPickerView view;

    /** the settings' picker for a colour stored as 0x123456 (HSV value 0x56/255) */
    private void show() {
        dialog = ColorPickerDialogBuilder
                .with(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light))
                .setTitle(null)
                .initialColor(0xFF000000 | 0x123456)
                .showAlphaSlider(false)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(6)
                .lightnessSliderOnly()
                .setOnColorSelectedListener(c -> events.add(String.format("selected %08X", c)))
                .setOnColorChangedListener(c -> events.add(String.format("changed %08X", c)))
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors) {
                        events.add(String.format("ok %08X %d", lastSelectedColor, allColors.length));
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, i) -> events.add("cancel"))
                .build();
        dialog.show();
        ShadowLooper.idleMainLooper();
        view = find(dialog.getWindow().getDecorView());
        assertNotNull(view);
        view.layout(0, 0, 300, 300);
    }

    private static ColorPickerView find(View v) {
        if (v instanceof ColorPickerView)
            return (ColorPickerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorPickerView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void aPickedColourReachesTheListenersAndOk() {
        show();
        // the rim at 3 o'clock: red at full saturation, keeping the stored colour's lightness
        touch(299, 150);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[changed FF560000, selected FF560000, ok FF560000 1]", events.toString());
    }
}
