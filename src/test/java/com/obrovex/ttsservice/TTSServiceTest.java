package com.obrovex.ttsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obrovex.HostSpeech;
import com.obrovex.TestDevice;
import com.obrovex.book.TBook;
import com.obrovex.engbook.bookobj.AlBookEngTest;
import com.obrovex.mainApp;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Read aloud: the service started as UnitTTS starts it walks the open book, past its cover,
    // sentence by sentence, each finished utterance queueing the next one.
    @Test
    public void readsTheBookAloudSentenceBySentence() throws Exception {
        File f = new File(tmp.getRoot(), "t.fb2");
        // the book opens with its cover picture
        String fb2 = AlBookEngTest.fb2().replace("<lang>", "<coverpage><image l:href=\"#c.png\"/></coverpage><lang>")
                .replace("</FictionBook>", "<binary id=\"c.png\" content-type=\"image/png\">" + AlBookEngTest.png(40, 60, 0xff0000ff) + "</binary></FictionBook>");
        Files.write(f.toPath(), fb2.getBytes(StandardCharsets.UTF_8));
        TBook book = mainApp.book;
        assertTrue(book.openBook(f.getPath()));
        TestDevice.idleUntil(() -> book.bookInfo.opened);
        book.getCurrentPage(320, 480);

        Intent intent = new Intent(mainApp.appContext, TTSService.class);
        intent.putExtra("command", TTSService.TTS_COOMAND.start);
        intent.putExtra("posstart", 0);
        intent.putExtra("posend", book.bookInfo.size);
        Robolectric.buildService(TTSService.class, intent).create().startCommand(0, 1);

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric reports the end of each spoken text but not of the silences queued before
        // reading and before each paragraph, so their ends are reported here.
        List<String> spoken = tts.getSpokenTextList();
        for (int i = 0; i < 10 && spoken.size() < 4; i++) {
            tts.getUtteranceProgressListener().onDone("ServiceTTS");
            shadowOf(Looper.getMainLooper()).idle();
            spoken = tts.getSpokenTextList();
        }
        assertTrue(spoken.toString(), spoken.size() >= 4);
        assertEquals("Image.", spoken.get(0));
        assertEquals("Engine Test", spoken.get(1));
        assertEquals("Chapter One", spoken.get(2));
        assertEquals("Alpha bravo charlie opens the book.", spoken.get(3));
    }

    // With the sleep timer off, the spoken alarm choice adds no sleep warning to the text read.
    @Test
    public void noSleepWarningIsReadWhileTheSleepTimerIsOff() throws Exception {
        int timeOut = mainApp.prefs.options.ttsTimeOut, alarm = mainApp.prefs.options.ttsAlarm;
        mainApp.prefs.options.ttsTimeOut = 0;
        mainApp.prefs.options.ttsAlarm = 2;
        try {
            readsTheBookAloudSentenceBySentence();
        } finally {
            mainApp.prefs.options.ttsTimeOut = timeOut;
            mainApp.prefs.options.ttsAlarm = alarm;
        }
    }

    // Read aloud from the reader: "+" speeds the speech up, and one Back press while it reads
    // pauses it and leaves the read-aloud dialog open.
    @Test
    @Config(shadows = {HostSpeech.class, StartedServiceRuns.class})
    public void speedPlusSpeedsUpAndOneBackPressPauses() throws Exception {
        int speed = mainApp.prefs.options.ttsSpeed;
        try {
            TestDevice.startReader().get().clearActiveDialog();
            File f = new File(tmp.getRoot(), "t.fb2");
            Files.write(f.toPath(), AlBookEngTest.fb2().getBytes(StandardCharsets.UTF_8));
            assertTrue(mainApp.book.openBook(f.getPath()));
            TestDevice.idleUntil(() -> mainApp.book.bookInfo.opened);
            mainApp.commands.commandSystem(finit.ECOMMANDS.command_tts);
            shadowOf(Looper.getMainLooper()).idle();
            TBaseDialog dialog = mainApp.getActiveDialog();
            TextView play = dialog.getCustomView().findViewById(R.id.buttonAS);
            settle(500, () -> play.getText().toString().equals(dialog.getString(R.string.font_icon_pause)));
            assertEquals(dialog.getString(R.string.font_icon_pause), play.getText().toString());

            dialog.getCustomView().findViewById(R.id.buttonSpeedPlus).performClick();
            assertEquals(speed + 5, mainApp.prefs.options.ttsSpeed);

            View window = dialog.getDialog().getWindow().getDecorView();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // a slow press: whatever key-down set off reaches the dialog before key-up
            settle(10, () -> false);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle(10, () -> false);
            assertSame(dialog, mainApp.getActiveDialog());
            assertEquals(dialog.getString(R.string.font_icon_play_arrow), play.getText().toString());
        } finally {
            mainApp.prefs.options.ttsSpeed = speed;
        }
    }

    private ServiceController<TTSService> service;

    /** The host's part: starts the service the app asks for, and runs the main looper, until done or for rounds of 20 ms. */
    private void settle(int rounds, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < rounds && !done.call(); i++) {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(TTSService.class, next).create();
                service.withIntent(next).startCommand(0, i + 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A started service counts as running as soon as startService returns, as on Android. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class StartedServiceRuns extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = service.getComponent();
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
            return super.startService(service);
        }
    }
}
