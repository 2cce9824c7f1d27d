package com.obrovex.viscomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.obrovex.mainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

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
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        TMainActivity activity = Robolectric.buildActivity(TMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertSame(activity, mainApp.mainActivity);
        TMainTextView text = activity.getMainText();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getWidth() > 0 && text.getHeight() > 0);
        assertTrue(activity.getStatus().isShown() || activity.getHeader().isShown());
    }
}
