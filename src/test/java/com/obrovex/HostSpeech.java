package com.obrovex;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * The launcher's text-to-speech stand-in (the host's part, not the app's): a plain engine that SPEAKS NOTHING ALOUD.
 * It reports onInit SUCCESS, offers one voice, and plays its queue on the main looper: each speak (20 ms a character)
 * and playSilentUtterance (its length) gets onStart when the item before it is done and onDone when its time is up,
 * so the app's TTSService reads on as with a real engine.
 */
@Implements(TextToSpeech.class)
public class HostSpeech extends ShadowTextToSpeech {

	/** How long a text "takes": a quick reader's pace, so that a page is read in some seconds. */
	private static final long MS_PER_CHAR = 20;
	private static final Voice VOICE = new Voice("stand-in", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false,
			Collections.<String>emptySet());

	private final Handler main = new Handler(Looper.getMainLooper());
	private long busyUntil;

	@Implementation
	@Override
	protected void __constructor__(android.content.Context context, TextToSpeech.OnInitListener listener, String engine,
			String packageName, boolean useFallback) {
		super.__constructor__(context, listener, engine, packageName, useFallback);
		if (listener != null)
			main.post(() -> listener.onInit(TextToSpeech.SUCCESS));
	}

	@Implementation
	@Override
	protected Voice getVoice() {
		return VOICE;
	}

	@Implementation
	@Override
	protected Set<Voice> getVoices() {
		return Collections.singleton(VOICE);
	}

	@Implementation
	@Override
	protected int speak(CharSequence text, int queueMode, android.os.Bundle params, String utteranceId) {
		return queue(utteranceId, queueMode, MS_PER_CHAR * text.length());
	}

	@Implementation
	protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
		return queue(utteranceId, queueMode, durationInMs);
	}

	@Implementation
	protected boolean isSpeaking() {
		return busyUntil > SystemClock.uptimeMillis();
	}

	@Implementation
	@Override
	protected int stop() {
		main.removeCallbacksAndMessages(this);
		busyUntil = 0;
		return super.stop();
	}

	@Implementation
	@Override
	protected void shutdown() {
		stop();
		super.shutdown();
	}

	/** Plays the items one after another, as an engine's queue does: each starts when the one before it is done. */
	private int queue(String id, int queueMode, long ms) {
		if (queueMode == TextToSpeech.QUEUE_FLUSH) stop();
		long start = Math.max(SystemClock.uptimeMillis(), busyUntil);
		busyUntil = start + ms;
		main.postAtTime(() -> {
			UtteranceProgressListener l = getUtteranceProgressListener();
			if (l != null) l.onStart(id);
		}, this, start);
		main.postAtTime(() -> {
			UtteranceProgressListener l = getUtteranceProgressListener();
			if (l != null) l.onDone(id);
		}, this, busyUntil);
		return TextToSpeech.SUCCESS;
	}
}
