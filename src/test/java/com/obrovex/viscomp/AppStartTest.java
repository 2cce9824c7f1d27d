package com.obrovex.viscomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.obrovex.TestDevice;
import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.viscomp.dialogs.TBaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    // Share of a selection on a host with an app that takes SEND text/plain and none that takes PROCESS_TEXT.
    @Test
    public void shareOpensTheChooserWithTheSendApp() throws Exception {
        TestDevice.startReader().get().clearActiveDialog();
        PackageInfo mail = new PackageInfo();
        mail.packageName = "org.example.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
        ComponentName send = new ComponentName(mail.packageName, "org.example.mail.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(send);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(send, filter);

        assertTrue(mainApp.customDevice.openExternal("a selection", TCustomDevice.SHARE_OBJECT.text, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TBaseDialog.TYPE_DIALOG.sharechooser, mainApp.getActiveDialog().getTypeDialog());
    }

    // A first start: without all-files access the app sends the user to the settings screen; back with it, the app
    // copies its startup assets, opens the quick guide and draws the day skin.
    @Test
    public void theFirstStartOpensTheQuickGuideOnTheDaySkin() throws Exception {
        TestDevice.mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<TMainActivity> controller = Robolectric.buildActivity(TMainActivity.class).setup();
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().stop().restart().resume();

        TestDevice.idleUntil(() -> mainApp.book.bookInfo.opened);
        assertEquals("AlReaderX_quick_guide.zip", mainApp.book.bookInfo.fileName);
        assertEquals("Quick guide", mainApp.book.bookInfo.title);
        assertEquals(0xF3E7C9, mainApp.book.getCurrentPage(320, 480).bmp.getPixel(160, 470) & 0xFFFFFF);
    }

    // The file dialog's header label shows a new text that differs from the old one only in letter case.
    @Test
    public void theHeaderLabelTakesATextThatDiffersOnlyInCase() {
        MyEllipsizingTextView label = new MyEllipsizingTextView(RuntimeEnvironment.getApplication());
        label.setText("/sdcard/books");
        label.setText("/sdcard/Books");
        assertEquals("/sdcard/Books", label.getContentDescription().toString());
    }
}
