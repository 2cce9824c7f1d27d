package com.obrovex.ttsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.obrovex.TestDevice;
import com.obrovex.book.TBook;
import com.obrovex.engbook.bookobj.AlBookEngTest;
import com.obrovex.mainApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
}
