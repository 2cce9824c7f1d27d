/*
 * Checks that a play/pause media key broadcast to this app is forwarded to TTSService only while
 * the ActivityManager lists that service as running. pressPlayPause sends the key and drains the
 * main looper, so the receiver has run before the test looks at started services. The test presses
 * once with no running services, then fakes TTSService as running and presses again, expecting a
 * service start that carries the same key event.
 */
package com.obrovex.ttsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TTSMediaButtonReceiverTest {

    private static void pressPlayPause(Application app) {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Restricting the broadcast to this package makes it reach the receiver declared in the
        // app's own manifest.
        press.setPackage(app.getPackageName());
        press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        app.sendBroadcast(press);
        // Broadcast delivery is queued on the main looper, so without this idle
        // getNextStartedService would be read before the receiver had run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The manifest's media button receiver hands the key to a reading TTSService, and starts
    // nothing while TTS is off.
    @Test
    public void mediaKeysReachOnlyARunningTtsService() {
        Application app = RuntimeEnvironment.getApplication();

        pressPlayPause(app);
        // The first press comes while no service is listed as running, so no service start may be
        // recorded.
        assertNull(shadowOf(app).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TTSService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The second press differs from the first only in this running-service list.
        shadowOf(am).setServices(Collections.singletonList(running));

        pressPlayPause(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TTSService.class.getName(), started.getComponent().getClassName());
        // The started intent must carry the original KeyEvent, with the same key code and action.
        KeyEvent key = started.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, key.getAction());
    }
}
