package com.obrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;

import com.obrovex.downloadservice.DownloadService;
import com.obrovex.mainApp;
import com.obrovex.viscomp.TMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class APIWrapTest {

    private static TMainActivity startReader() {
        Application app = RuntimeEnvironment.getApplication();
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        TMainActivity a = Robolectric.buildActivity(TMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    // The notch option of the settings decides whether the reading window uses the cutout.
    @Test
    public void theNotchOptionLetsThePageIntoTheCutout() {
        mainApp.prefs.options.useNotch1 = 1;
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                startReader().getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    // A foreground service's status line goes to its own silent channel.
    @Test
    public void serviceNotificationsUseASilentChannel() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        APIWrap.createDownloadServiceNotification(service, "Download", "a.fb2");

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel(APIWrap.SERVICE_DOWNLOAD_CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNull(channel.getSound());

        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(APIWrap.SERVICE_DOWNLOAD_CHANNEL_ID, n.getChannelId());
        assertEquals(APIWrap.SERVICE_DOWNLOAD_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
    }
}
