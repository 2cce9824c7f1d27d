/*
 * Sets mainApp's static context, resources and bold colour, opens showColorDialog for color_bold
 * with a new Button and EditText, then finds the ColorPickerView in the secondary dialog's window
 * and drives it with touches. The stored bold colour is written back in a finally block, so a
 * failed assertion still leaves the shared prefs as they were found.
 */
package com.obrovex.viscomp.dialogs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.flask.colorpicker.ColorPickerView;
import com.obrovex.mainApp;
import com.obrovex.viscomp.dialogs.settings.TBaseSettingDialog.OPTIONS_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The colour settings' picker (showColorDialog over the colour picker stand-in): a colour picked
 * on the wheel lands in the option's hex field, and Cancel puts the stored colour back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorDialogTest {

    /**
     * Depth-first: the view itself, then its children in index order; returns the first
     * ColorPickerView found, or null when the tree holds none.
     */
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

    @Test
    public void aPickedColourFillsTheFieldAndCancelRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        mainApp.appContext = new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light);
        mainApp.resources = app.getResources();
        int stored = mainApp.prefs.getBoldColor();
        // Its HSV value, 0x56/0xFF, is the lightness that the tap below keeps.
        mainApp.prefs.setBoldColor(0x123456);
        try {
            pickAndCancel();
        } finally {
            mainApp.prefs.setBoldColor(stored);
        }
    }

    private void pickAndCancel() {
        TBaseSettingDialog dialog = new TBaseSettingDialog();
        EditText field = new EditText(mainApp.appContext);
        dialog.showColorDialog(new Button(mainApp.appContext), field, OPTIONS_TYPE.color_bold);
        ShadowLooper.idleMainLooper();
        ColorPickerView wheel = find(dialog.secondaryDialog.getWindow().getDecorView());
        assertNotNull(wheel);
        // The wheel's touch maths uses getWidth and getHeight, which stay 0 until layout.
        wheel.layout(0, 0, 300, 300);

        // the rim at 3 o'clock: red at full saturation, keeping the stored colour's lightness
        long t = SystemClock.uptimeMillis();
        // DOWN fires the change listeners when the colour differs; UP also fires the selected
        // listeners.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // From the centre (150,150), dx=149 and dy=0, so the hue is 0 (red); 149/150 of the
            // radius falls in the outer ring for any density from 2 to 150, so the saturation is
            // 1.
            MotionEvent e = MotionEvent.obtain(t, t, action, 299, 150, 0);
            wheel.dispatchTouchEvent(e);
            e.recycle();
        }
        // Red at saturation 1 and value 0x56/0xFF gives RGB 0x56,0,0, hence 560000.
        assertEquals("560000", field.getText().toString());

        dialog.secondaryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("123456", field.getText().toString());
    }
}
