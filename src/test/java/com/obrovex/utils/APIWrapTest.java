/*
 * Checks two platform wrappers in APIWrap. Setting useNotch1 to 1 must make the reader window ask
 * for short-edge cutout layout. Creating the download notification must put a real DownloadService
 * in the foreground on a low-importance channel with no sound, under the class's channel and
 * notification ids. The channel is read back from NotificationManager and the notification from
 * the service's shadow, so both checks depend on the helper having run first.
 */
package com.obrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.WindowManager;

import com.obrovex.TestDevice;
import com.obrovex.downloadservice.DownloadService;
import com.obrovex.mainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIWrapTest {

    // The notch option of the settings decides whether the reading window uses the cutout.
    @Test
    public void theNotchOptionLetsThePageIntoTheCutout() {
        // The option is set before startReader so that the activity created there starts with it.
        mainApp.prefs.options.useNotch1 = 1;
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                TestDevice.startReader().get().getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    // A foreground service's status line goes to its own silent channel.
    @Test
    public void serviceNotificationsUseASilentChannel() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        APIWrap.createDownloadServiceNotification(service, "Download", "a.fb2");

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager returns null for a channel that was never created, so a missing
        // channel fails on the next line with a NullPointerException rather than an assertion.
        NotificationChannel channel = nm.getNotificationChannel(APIWrap.SERVICE_DOWNLOAD_CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNull(channel.getSound());

        // The shadow records a notification here only when startForeground was called, so this
        // also shows the helper put the service in the foreground.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(APIWrap.SERVICE_DOWNLOAD_CHANNEL_ID, n.getChannelId());
        assertEquals(APIWrap.SERVICE_DOWNLOAD_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
    }
}
