package com.obrovex.viscomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.obrovex.TestDevice;
import com.obrovex.mainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts: Android creates mainApp from the manifest, then the launcher starts
 * TMainActivity, which lays out the reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsOnTheReadingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof mainApp);

        // a mounted card, and the all-files access the app asks for on Android 11 and up granted
        TMainActivity activity = TestDevice.startReader().get();

        assertFalse(activity.isFinishing());
        assertSame(activity, mainApp.mainActivity);
        TMainTextView text = activity.getMainText();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getWidth() > 0 && text.getHeight() > 0);
        assertTrue(activity.getStatus().isShown() || activity.getHeader().isShown());
    }
}
