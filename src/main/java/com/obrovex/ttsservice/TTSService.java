/*
 * Runs read-aloud of the open book as an Android service. Commands arrive through start intents,
 * media-session callbacks, media keys, audio-focus changes and the headphone-unplug broadcast.
 * Each one becomes a change of three flags (running, paused, blocked), and applyState acts on the
 * result. Speech is driven by completion callbacks: every queued silence or utterance ends in
 * onDone, which calls SpeechController.advance to fetch the next text point from the book, queue
 * it and prefetch the one after. A sleep timer on the main looper pauses or stops reading after
 * the configured timeout, with warnings first. One static monitor, LOCK, guards the shared state;
 * Java monitors are reentrant, so the nested calls between these methods can take it again.
 */
package com.obrovex.ttsservice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.TtsPoint;
import com.obrovex.libservice.BaseService;
import com.obrovex.mainApp;
import com.obrovex.prefs.TInternalOptions;
import com.obrovex.prefs.TOptions;
import com.obrovex.prefs.TPref;
import com.obrovex.readbase.TBase;
import com.obrovex.text.CharClass;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TMainActivity;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements OnInitListener so the engine reports readiness in onInit, and MotionListener so the
 * motion detector can reset the sleep timer.
 */
@SuppressWarnings("deprecation")
public class TTSService extends BaseService implements TextToSpeech.OnInitListener, MotionListener {

    /**
     * Static, so every instance shares one monitor. The flags, the timer counters, the history and
     * both speech points are read and written under it.
     */
    private static final Object LOCK = new Object();

    /**
     * Values arrive as the serializable "command" extra of start intents and are dispatched in
     * onStartCommand. The speed and pitch commands only log; the engine takes new rate and pitch
     * values from the preferences in onDone.
     */
    public enum TTS_COOMAND {nothing, start, stop, playpause,  play, pause, next, prev, speed, pitch, requestvoices, setvoice, volume, registerwindow, unregisterwindow, requeststate};
    /**
     * Message kinds sent in the "message" extra of broadcastMessage. Each kind decides which other
     * extras go along with it.
     */
    public enum TTS_MESSAGE {nothing, newselected, exitnormal, volumechange, playerstate, listvoices, error};
    public enum TTS_STATE {play, paused, blocked};

    /**
     * Collapses the three flags into one state. Blocked wins whenever the service is blocked or
     * not running, so running=false with paused=false still reads as blocked. Every controller
     * command switches on this value.
     */
    private TTS_STATE currentState() {
        synchronized (LOCK) {
            if (blocked || !running)
                return TTS_STATE.blocked;
            if (paused) {
                return TTS_STATE.paused;
            } else {
                return TTS_STATE.play;
            }
        }
    }

    /********************
     * MOTION EVENTS
     */

    private final MotionDetector motionDetector = new MotionDetector();

    /**
     * Any motion reported by the detector counts as user activity. It restarts the sleep timer,
     * which also puts back a volume lowered by the alarm ramp.
     */
    @Override
    public void motionDetect(double val) {
        synchronized (LOCK) {
            restartTimer();
        }
    }

    /********************
     * VARIABLES
     */

    private String errorMessage = null;
    /**
     * Created in onCreate only after audio focus was granted, so it stays null on that error path.
     * It can be used only after onInit reports success.
     */
    private TextToSpeech tts = null;
    /**
     * Together with blocked and running this forms the player state. Apart from the start values
     * in onCreate and the failure branch of onInit, only applyState assigns these three.
     */
    private boolean paused = false;
    private boolean blocked = false;
    private boolean running = false;
    /**
     * Start offset from the start intent with the loop bit masked off. Broadcasts and
     * saveBookPosition never report a position below it.
     */
    private int startPosition = 0;
    /**
     * True while a reading window is registered. It decides whether selections are posted to the
     * UI and whether the service saves the book position itself.
     */
    private boolean ownerRegistered = false;
    /**
     * Time of the last owner-less save, or of the start or unregister command. onStart uses it to
     * save at most once per 60 s while no window is registered.
     */
    private long lastOwnerTime = 0;

    private String bookTitle = null;
    private String bookAuthor = null;

    /**
     * All three handlers use the main looper. Timer ticks, selection broadcasts and every engine
     * speak or silence call therefore run on the main thread, in the order they were posted.
     */
    private Handler mainHandler = null;
    private Handler speakHandler = null;

    /**
     * The listener and the request are kept so onDestroy can abandon focus with the same objects.
     * focusRequest is only built on API 26 and above.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
    private AudioFocusRequest focusRequest = null;
    private AudioAttributes audioAttributes = null;

    /**
     * Exists only on API 21 and above; every use is behind that version check or a null check.
     */
    private MediaSessionCompat mediaSession = null;
    /**
     * One builder is reused: applyState only changes the state, and the advertised transport
     * actions stay the same.
     */
    private final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

    private enum TtsResult {ok, error};

    /**
     * Written by setResult. An error value prevents creation of the engine in onCreate and the
     * unblocking in onInit, and it makes the start command stop the service.
     */
    private volatile TtsResult ttsResult = TtsResult.ok;

    private TtsResult getResult() {
        synchronized (LOCK) {
            return ttsResult;
        }
    }

    /**
     * A single controller is both the utterance listener of the engine and the target of every
     * transport command.
     */
    private final SpeechController controller = new SpeechController();

    /**
     * Maps transport buttons to controller commands. onStop sets blocked first and then clears
     * running; that running-to-stopped change makes applyState stop the service.
     */
    private final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Only logs the intent, its key event and its data, then hands the event to the
            // default handling. The default handling turns media keys into the onPlay, onPause and
            // skip calls below.
            logMessage("GOT EVENT");
            try {
                logMessage(mediaButtonEvent.toString());
                KeyEvent ev = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (ev != null)
                    logMessage(ev.toString());
                if (mediaButtonEvent.getDataString() != null)
                    logMessage(mediaButtonEvent.getDataString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPlay() {
            logMessage("btn onPlay");
            controller.resumePlayback();
        }

        @Override
        public void onPause() {
            logMessage("btn onPause");
            controller.pausePlayback();
        }

        @Override
        public void onSkipToPrevious() {
            logMessage("btn onSkipToPrevious");
            controller.skipPrevious(false);
        }

        @Override
        public void onSkipToNext() {
            logMessage("btn onSkipToNext");
            controller.skipNext();
        }

        @Override
        public void onStop() {
            logMessage("btn onStop");
            setBlocked(true);
            setRunning(false);
        }
    };

    /**
     * Filled once in onCreate with title, author and any cover bitmaps, then set on the session.
     */
    private final MediaMetadataCompat.Builder metadataBuilderMM = new MediaMetadataCompat.Builder();


    /********************
     * TIMER
     */

    private int timerTicks = 0;
    private Handler timerHandler = null;
    /**
     * Makes the warning toast appear once per warning phase; restartTimer clears it.
     */
    private boolean timeoutWarned = false;
    /**
     * Music volume captured on the first warning tick when ttsAlarm is 3. Zero means there is
     * nothing to restore; restartTimer puts this volume back and then clears it.
     */
    private int savedVolume = 0;

    /**
     * One tick of the sleep countdown. Ticks come 30 s apart until the warning phase, then 10 s
     * apart. With ttsTimeOut 10, ticks 1 to 18 take 9 minutes and ticks 19 to 24 take one more
     * minute, so the final tick 24 (10*2+4) lands about 10 minutes after the last restart.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (LOCK) {
                // While paused or blocked the count never advances. The timer just restarts, so
                // every pause resets the whole timeout.
                if ((paused) || blocked)
                    restartTimer();
                else {
                    // Removes any other queued tick, so at most one tick is pending after this
                    // run.
                    cancelTimer();

                    if (running) {
                        TPref pref = mainApp.prefs;
                        if (pref.options.ttsTimeOut != 0) {
                            timerTicks++;
                            logMessage("TIMER " + timerTicks);

                            // Final tick: either stops the session, which ends the service through
                            // applyState, or only pauses it, depending on ttsStopAfterTimer.
                            if (timerTicks == pref.options.ttsTimeOut * 2 + 4) {
                                if (pref.options.ttsStopAfterTimer) {
                                    setRunning(false);
                                } else {
                                    // Pausing keeps the service alive. setPaused restarts the
                                    // timer, and later ticks keep restarting while paused, so the
                                    // countdown starts over only after playback resumes.
                                    setPaused(true);
                                }
                            } else {
                                // The warning phase starts two ticks before ttsTimeOut*2, at tick
                                // 18 for ttsTimeOut 10, and covers every tick up to
                                // 2*ttsTimeOut+3.
                                if (timerTicks >= pref.options.ttsTimeOut * 2 - 2) {
                                    if (!timeoutWarned) {
                                        mainApp.customDevice.showToast(getBaseContext(), R.string.tts_speak_warning_sleep_timer);
                                    }

                                    timeoutWarned = true;
                                    timerHandler.postDelayed(timerRunnable, 10000);
                                    // The argument is true on every warning tick except
                                    // 2*ttsTimeOut+3, and on that last tick playWarningSound picks
                                    // the other clip.
                                    playWarningSound(timerTicks != pref.options.ttsTimeOut * 2 + 3);
                                    rampAlarmVolume();
                                } else {
                                    timerHandler.postDelayed(timerRunnable, 30000);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Resets the countdown. restoreVolume runs before savedVolume is cleared because it reads that
     * field. The first tick is scheduled only for a positive timeout. The nothing message lets
     * listeners refresh the remaining time from the "time" extra.
     */
    private void restartTimer() {
        synchronized (LOCK) {
            cancelTimer();
            timeoutWarned = false;
            restoreVolume();
            timerTicks = 0;
            savedVolume = 0;
            logMessageFlagged("restart motion timer", true);
            if (mainApp.prefs.options.ttsTimeOut > 0) {
                timerHandler.postDelayed(timerRunnable, 30000);
            }
            sendMessage(TTS_MESSAGE.nothing);
        }
    }

    private void cancelTimer() {
        synchronized (LOCK) {
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    /********************
     * ALARM/WARNING
     */

    private void playWarningSound(boolean first) {
        // Plays a clip only in alarm mode 1. Mode 2 prepends a spoken warning in queueSpeech, and
        // mode 3 lowers the volume in rampAlarmVolume.
        if (mainApp.prefs.options.ttsAlarm == 1) {
            try {
                // Each player is released in its own completion listener, so every warning tick
                // creates and frees one player.
                final MediaPlayer sound = MediaPlayer.create(getApplicationContext(), first ? R.raw.pick : R.raw.warningsygnal);
                sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        sound.reset();
                        sound.release();
                       }
                 });
                sound.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the bundled silence clip once through a throwaway MediaPlayer that releases itself on
     * completion. restartSpeech calls it before the first restart on API 21 and above.
     */
    private void playSilenceClip() {
         try {
            final MediaPlayer sound = MediaPlayer.create(getApplicationContext(), R.raw.silence);

            sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                sound.reset();
                sound.release();

                }
            });
            sound.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************
     * STATE MACHINE
     */

    private void setResult(final TtsResult res, final String message) {
        // Records the outcome. A null message keeps the earlier error text, so a later
        // setResult(error, null) still reports the earlier reason in error and exitnormal
        // broadcasts.
        logMessage("setTtsRes");
        synchronized (LOCK) {
            ttsResult = res;
            if (message != null)
                errorMessage = message;
        }
    }

    /**
     * Each of the three setters calls applyState only on a real change, so a repeated command with
     * the same value does nothing.
     */
    private void setBlocked(boolean block) {
        synchronized (LOCK) {
            if (block != blocked) {
                applyState(paused, block, running);
            }
        }
    }

    private void setPaused(final boolean pause) {
        synchronized (LOCK) {
            if (pause != paused) {
                // Every pause or resume resets the sleep countdown before the state changes.
                restartTimer();
                applyState(pause, blocked, running);
            }
        }
    }

    private void setRunning(boolean start) {
        synchronized (LOCK) {
            if (start != running) {
                applyState(paused, blocked, start);
            }
        }
    }

    /**
     * Central transition. It captures what the old state allowed, stores the new flags, then acts
     * on the new state. When running, unblocked and unpaused it restarts speech from the current
     * point. When running, unblocked and paused it stops speech. In every other case it stops
     * speech, and on a running-to-stopped change it stops the service. Every transition ends with
     * a playerstate broadcast.
     */
    private void applyState(boolean pause, boolean block, boolean run) {
        logMessage("setState " + Boolean.toString(pause) + " " + Boolean.toString(block) + " " + Boolean.toString(run));

        synchronized (LOCK) {
            final boolean wasRunning = running;
            // isQualSave means speech was actually playing before this change; isQualRestore means
            // the session was active, paused or not.
            final boolean isQualSave = running && !paused && !blocked;
            final boolean isQualRestore = running && !blocked;

            paused = pause;
            blocked = block;
            running = run;

            // close2 is logged for each transition out of a playing state, and open for every
            // other transition.
            mainApp.book.ttsTimeAdd(isQualSave ? TBook.BOOKTIME_EVENT.close2 : TBook.BOOKTIME_EVENT.open);

            final boolean isQualPlay = running && !blocked;
            try {
                // The stream is set to the stored ttsVolume0 only when the session was inactive
                // both before and after the change. Leaving a playing state first stores the
                // volume to come back to, through saveVolume.
                if (!isQualRestore && !isQualPlay) {
                    applyTtsVolume();
                } else if (isQualSave) {
                    saveVolume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!blocked && running) {
                if (paused) {
                    logMessage("setPlaybackState STATE_PAUSED");

                    if (mediaSession != null)
                        mediaSession.setPlaybackState(playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1).build());
                    controller.stopSpeech();
                    if (isQualSave) {
                        // Saves only when leaving actual playback. saveBookPosition itself does
                        // nothing while a reading window is registered.
                        saveBookPosition(true);
                    }
                } else {
                    logMessage("setPlaybackState STATE_PLAYING");

                    if (mediaSession != null)
                        mediaSession.setPlaybackState(playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1).build());
                    // The state is already play here, so skipPrevious(true) skips the 5-second
                    // rewind. It sets current.end to start-1 and restarts, and the current
                    // sentence is read again from its beginning.
                    controller.skipPrevious(true);
                }
            } else {
                logMessage("setPlaybackState STATE_STOPPED");

                if (mediaSession != null)
                    mediaSession.setPlaybackState(playbackStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1, 3L).build());

                controller.stopSpeech();
                if (isQualSave) {
                    saveBookPosition(true);
                }
                // Only a running-to-stopped change ends the service. Blocking alone keeps it alive
                // for a later focus gain.
                if (wasRunning && !running)
                    stopSelf();
            }

            // Reports the new state with the current range, so a window can redraw its controls
            // after any transition.
            broadcastMessage(TTS_MESSAGE.playerstate, controller.current.start, controller.current.end, controller.current.viewPosition);
        }
    }

    /********************
     * TTS SETTINGS
     */

    private int speechSpeed = 0;
    /**
     * speechSpeed and speechPitch hold the values last sent to the engine, so onDone can tell when
     * the preferences changed.
     */
    private int speechPitch = 0;

    /**
     * Raw voice set of the engine and the filtered list sent to listeners in the "voices" extra.
     * Both are filled by scanVoices.
     */
    private Set<Voice> voiceSet = null;
    private final ArrayList<TTSUsedVoiced> usedVoices = new ArrayList<>();
    /**
     * Counts scan attempts; scanning stops after 5 attempts, and setting the count to 11 also ends
     * it.
     */
    private int voiceScanCount = 0;

    /**
     * Activates the session on API 21 and above and registers the receiver component for media
     * buttons. Called after focus is granted and again on every focus gain.
     */
    private void registerMediaButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(true);
        }
        try {
            APIWrap.getAU().registerMediaButtonEventReceiver(new ComponentName(mainApp.appContext.getPackageName(),
                    TTSMediaButtonReceiver.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterMediaButton() {
        try {
            APIWrap.getAU().unregisterMediaButtonEventReceiver(new ComponentName(mainApp.appContext.getPackageName(),
                    TTSMediaButtonReceiver.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
        }
    }

    /**
     * Builds the usable voice list, at most 5 times, and only while no list exists yet and the
     * service is not blocked. It runs from onInit and from every advance. The engine's current
     * voice is always listed; other voices are listed only when their feature set is present and
     * lacks "notInstalled". When the list is non-empty, the stored preference is matched against
     * the engine's default voice and then broadcast.
     */
    private void scanVoices() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if ((voiceSet == null || usedVoices.size() == 0) && voiceScanCount < 5) {
                    synchronized (LOCK) {
                        if (blocked)
                            return;
                    }

                    voiceScanCount++;
                    usedVoices.clear();
                    TTSUsedVoiced.beforeScan();
                    logMessage("start scan voices");
                    String defaultVoiceName;
                    Voice defaultVoice = tts.getVoice();
                    voiceSet = tts.getVoices();
                    if (voiceSet != null) {
                        Iterator<Voice> i = voiceSet.iterator();
                        while (i.hasNext()) {
                            Voice v = i.next();
                            logMessage("voices found: " + v.getName());
                            if (defaultVoice != null && defaultVoice.getName() == null) {
                                continue;
                            }
                            Set<String> features = v.getFeatures();
                            if (defaultVoice != null && defaultVoice.getName().contentEquals(v.getName())) {
                                TTSUsedVoiced.addVoiceToArray(usedVoices, v);
                                logMessage("voices available def: " + v.getName());
                                continue;
                            }
                            // skip voices explicitly marked as not installed
                            if (features != null) {
                                if (!features.contains("notInstalled")) {
                                    TTSUsedVoiced.addVoiceToArray(usedVoices, v);
                                    logMessage("voices available: " + v.getName());
                                }
                            }
                        }
                    } else {
                        logMessageFlagged("scan voices null", true);
                    }
                    logMessage("end scan voices");
                    TTSUsedVoiced.afterScan(usedVoices);
                    logMessage("end scan voices - available " + usedVoices.size());
                    defaultVoiceName = (defaultVoice != null) ? defaultVoice.getName() : null;
                    logMessage("Default voice " + ((defaultVoiceName != null) ? defaultVoiceName : "null"));

                    if (usedVoices.size() > 0) {
                        TPref pref = mainApp.prefs;
                        String v = pref.intopt.ttsVoice;
                        logMessage("set voice: " + ((v != null) ? v : "null"));
                        if (v != null && v.length() > 0) {
                            // A stored name equal to the default, or a default with no name, needs
                            // no change. A stored voice found in the set is applied to the engine.
                            if (defaultVoiceName == null || v.contentEquals(defaultVoiceName)) {
                                voiceScanCount = 11;
                            } else {
                                Voice voice = TTSUsedVoiced.getVoice(voiceSet, v);
                                if (voice != null) {
                                    logMessage("set voice: " + voice.getName());
                                    tts.setVoice(voice);
                                    voiceScanCount = 11;
                                }
                            }
                        } else {
                            // An empty or missing stored name adopts the default voice's name, so
                            // later selections have a starting value.
                            voiceScanCount = 11;
                            pref.intopt.ttsVoice = defaultVoiceName;
                        }
                        sendMessage(TTS_MESSAGE.listvoices);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the music stream to the stored ttsVolume0 when ttsVolumeControl is on. The value must
     * lie above the stream minimum and at most at the maximum, so a stored 0 leaves the volume
     * untouched.
     */
    private void applyTtsVolume() {
        if (APIWrap.getAU() == null)
            return;

        final int minVolume = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? APIWrap.getAU().getStreamMinVolume(AudioManager.STREAM_MUSIC) : 0;
        final int maxVolume = APIWrap.getAU().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final TPref pref = mainApp.prefs;
        int val = pref.intopt.ttsVolume0;
        if (pref.options.ttsVolumeControl) {
            synchronized (LOCK) {
                if ((val > minVolume) && (val <= maxVolume))
                    APIWrap.getAU().setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
            }
            logMessage("SETVOL:" + val);
        }
    }

    /**
     * Puts back the volume captured by the alarm ramp, under the same range check as
     * applyTtsVolume. Zero means nothing was captured.
     */
    private void restoreVolume() {
        if (savedVolume != 0) {
            if (APIWrap.getAU() == null)
                return;

            final int minVolume = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? APIWrap.getAU().getStreamMinVolume(AudioManager.STREAM_MUSIC) : 0;
            final int maxVolume = APIWrap.getAU().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            synchronized (LOCK) {
                if ((savedVolume > minVolume) && (savedVolume <= maxVolume))
                    APIWrap.getAU().setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
            logMessage("SETVOL:" + savedVolume);
        }
    }

    /**
     * Alarm mode 3 lowers the music volume step by step across the warning ticks.
     */
    private void rampAlarmVolume() {
        TPref pref = mainApp.prefs;
        if (pref.options.ttsAlarm == 3) {
            AudioManager au = APIWrap.getAU();
            if (au == null)
                return;

            // The volume is captured only on the first warning tick, so every later tick scales
            // from the same base.
            if (timerTicks == pref.options.ttsTimeOut * 2 - 2)
                savedVolume = au.getStreamVolume(AudioManager.STREAM_MUSIC);

            // The factor falls by 0.1 per tick: 0.3 + 6*0.1 on the first warning tick, clamped to
            // 0.9, down to 0.4 on tick 2*ttsTimeOut+3. With a base of 10 that gives roughly 9, 8,
            // 7, 6, 5 and 4 after truncation to int.
            float per = 0.3f + (pref.options.ttsTimeOut * 2 + 4 - timerTicks) * (float) 0.1;
            if (per > 0.9)
                per = (float) 0.9;
            if (per < 0.1)
                per = (float) 0.1;

            final int minVolume = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? APIWrap.getAU().getStreamMinVolume(AudioManager.STREAM_MUSIC) : 0;
            final int maxVolume = APIWrap.getAU().getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            int volume = (int) (savedVolume * per);
            synchronized (LOCK) {
                if ((volume > minVolume) && (volume <= maxVolume))
                    APIWrap.getAU().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }
    }

    /**
     * Stores into ttsVolume0 the volume to come back to: the pre-ramp volume when the alarm
     * lowered it, otherwise the current stream volume.
     */
    private void saveVolume() {
        synchronized (LOCK) {
            AudioManager au = APIWrap.getAU();
            if (au != null) {
                TInternalOptions options = mainApp.prefs.intopt;
                options.ttsVolume0 = savedVolume != 0 ? savedVolume : au.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * Handles the setvoice command. The stored preference wins over the engine's current voice
     * when it names a voice in voiceSet. The name finally in use is written back and the list is
     * broadcast. Does nothing until a scan has found voices.
     */
    private void saveVoiceSelection() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (usedVoices.size() > 0) {
                    String v = tts.getVoice().getName();
                    TPref pref = mainApp.prefs;
                    String storedVoice = pref.intopt.ttsVoice;
                    if (storedVoice != null && storedVoice.length() > 0) {
                        if (v != null && !storedVoice.contentEquals(v)) {
                            Voice voice = TTSUsedVoiced.getVoice(voiceSet, storedVoice);
                            if (voice != null) {
                                v = storedVoice;
                                tts.setVoice(voice);
                            }
                        }
                    }

                    pref.intopt.ttsVoice = v;

                    sendMessage(TTS_MESSAGE.listvoices);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************
     * TTS CALLBACKS
     */

    private class SpeechController extends UtteranceProgressListener implements TextToSpeech.OnUtteranceCompletedListener {
        /**
         * current is the point being read and pending is the prefetched next point, whose audio is
         * already queued behind it. Both are filled by the book's getNextPointTTS. In flags, bit 1
         * marks the text as queued and bit 2 marks the pause silence as queued, so advance never
         * queues the same audio twice.
         */
        public final TtsPoint current = new TtsPoint();
        public final TtsPoint pending = new TtsPoint();
        /**
         * Points already read, newest last, capped at 512 entries by pushHistory. skipPrevious,
         * skipNext and looping walk this list.
         */
        private final ArrayList<MotionRange> history = new ArrayList<>(256);
        /**
         * -1 means the list is not being browsed. Any other value is the entry a paused user
         * stepped to.
         */
        private int historyIndex = -1;
        /**
         * A skip command within 200 ms of the previous one is ignored, so a burst of key events
         * moves only once.
         */
        private long lastCommandTime = 0;

        /**
         * Makes the silence clip play once per controller, on the first restart on API 21 and
         * above.
         */
        private boolean firstRun = true;
        /**
         * Stream maximum, read lazily on the first volume command and cached; it sets the step
         * size.
         */
        private int maxVolume = -1;

        /**
         * Appends a point unless the newest entry starts at the same offset, so re-reading a
         * sentence does not duplicate it. Above 512 entries the oldest is dropped.
         */
        public void pushHistory(TtsPoint point) {
            if (history.size() > 0 && history.get(history.size() - 1).minValue == point.start)
                return;

            MotionRange newPoint = new MotionRange();

            newPoint.minValue = point.start;
            newPoint.maxValue = point.end;
            newPoint.currentValue = point.viewPosition;
            newPoint.description = point.text;
            history.add(newPoint);

            if (history.size() > 512)
                history.remove(0);
        }

        /**
         * pausePlayback, resumePlayback and togglePlayback act only on the matching state. Nothing
         * happens while blocked, because the state reads blocked whenever the session is not
         * running or focus is lost.
         */
        public void pausePlayback() {
            logMessage("commandPause");
            synchronized (LOCK) {
                TTS_STATE st = currentState();
                switch (st) {
                    case play:
                        setPaused(true);
                        break;
                    case blocked:
                    case paused:
                        break;
                }
            }
        }

        public void resumePlayback() {
            logMessage("commandPlay");
            synchronized (LOCK) {
                TTS_STATE st = currentState();
                switch (st) {
                    case paused:
                        setPaused(false);
                        break;
                    case blocked:
                    case play:
                        break;
                }
            }
        }

        public void togglePlayback() {
            logMessage("commandPlayPause");
            synchronized (LOCK) {
                TTS_STATE st = currentState();
                switch (st) {
                    case play:
                        setPaused(true);
                        break;
                    case paused:
                        setPaused(false);
                        break;
                    case blocked:
                        break;
                }
            }
        }

        /**
         * Steps back in reading. When paused it only moves the selection through history, one
         * entry per call, without speaking. When playing it restarts speech, either at the
         * previous history entry or at the start of the current sentence.
         */
        public void skipPrevious(boolean find) {
            logMessage("commandPrev");
            synchronized (LOCK) {
                long now = System.currentTimeMillis();
                if (now - lastCommandTime > 200) {
                    int targetIndex = -1;
                    if (historyIndex == -1) {
                        historyIndex = history.size() - 1;
                    }
                    // Searches down from historyIndex for the first entry that starts before
                    // current.start. If none exists, nothing changes.
                    if (currentState() == TTS_STATE.paused) {
                        for (int i = historyIndex; i >= 0; i--) {
                            MotionRange pnt = history.get(i);
                            if (pnt.minValue < current.start) {
                                historyIndex = i;
                                current.start = pnt.minValue;
                                current.end = pnt.maxValue;
                                current.viewPosition = pnt.currentValue;
                                current.ready = true;
                                current.flags = 0;
                                current.pauseCount = 0;

                                if (ownerRegistered)
                                    postSelection(current.start, current.end, current.viewPosition);
                                break;
                            }
                        }
                    } else if (currentState() == TTS_STATE.play) {
                        // Within 5 s of a sentence starting, a press goes to the latest earlier
                        // entry. Example: history ends 300, 400, 500, reading 500 for 3 s; the
                        // target is 400, history is cut to end at 300, and 400 is re-added when
                        // spoken. After 5 s the same press restarts 500.
                        if (!find && System.currentTimeMillis() - current.startTime < 5000) {
                            for (int i = history.size() - 1; i >= 0; i--) {
                                MotionRange pnt = history.get(i);
                                if (pnt.minValue < current.start) {
                                    current.start = pnt.minValue;
                                    // end is set to start-1 so that advance, which continues at
                                    // end+1, begins exactly at the chosen start.
                                    current.end = pnt.minValue - 1;
                                    current.ready = true;
                                    current.flags = 0;
                                    current.pauseCount = 0;
                                    targetIndex = i;
                                    break;
                                }
                            }
                        }

                        if (targetIndex == -1) {
                            current.end = current.start - 1;
                            current.ready = true;
                            current.flags = 0;
                            current.pauseCount = 0;
                        } else {
                            // Drops the target entry and everything after it; pushHistory adds
                            // them back as they are read again.
                            while (history.size() > targetIndex) {
                                history.remove(history.size() - 1);
                            }
                        }

                        restartSpeech();
                    }
                    lastCommandTime = now;
                }
            }
        }

        /**
         * Steps forward. When paused it can only return through history the user stepped back
         * over. When playing it abandons the rest of the current point and restarts; since end is
         * unchanged, advance continues at end+1, the next point.
         */
        public void skipNext() {
            logMessage("commandNext");
            synchronized (LOCK) {
                long now = System.currentTimeMillis();
                if (now - lastCommandTime > 200) {
                    if (currentState() == TTS_STATE.paused) {
                        if (historyIndex != -1) {
                            if (historyIndex < history.size() - 1) {
                                historyIndex++;
                                MotionRange pnt = history.get(historyIndex);
                                current.start = pnt.minValue;
                                current.end = pnt.maxValue;
                                current.viewPosition = pnt.currentValue;
                                current.ready = true;
                                current.flags = 0;
                                current.pauseCount = 0;

                                if (ownerRegistered)
                                    postSelection(current.start, current.end, current.viewPosition);
                            }
                        }
                    } else if (currentState() == TTS_STATE.play) {
                        current.ready = true;
                        current.flags = 0;
                        current.pauseCount = 0;
                        restartSpeech();
                    }

                    lastCommandTime = now;
                }
            }
        }

        private void adjustSpeed() {
            logMessage("commandSetSpeed");
        }

        private void adjustPitch() {
            logMessage("commandSetPitch");
        }

        /**
         * A negative v lowers the volume by one step and any other value raises it. Nothing
         * happens while blocked, when lowering at volume 1 or below, or when raising at the
         * maximum. The new level and the cached maximum go out as a volumechange broadcast.
         */
        private void adjustVolume(int v) {
            logMessage("commandSetVolume");
            synchronized (LOCK) {
                if (APIWrap.getAU() != null && currentState() != TTS_STATE.blocked) {
                    int volume;
                    if (v < 0) {
                        volume = APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (maxVolume == -1)
                            maxVolume = APIWrap.getAU().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        if (volume > 1) {
                            volume = lowerVolume(volume);
                            APIWrap.getAU().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                            broadcastMessage(TTS_MESSAGE.volumechange, APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC), maxVolume, -1);
                        }
                    } else {
                        volume = APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (maxVolume == -1)
                            maxVolume = APIWrap.getAU().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        if (volume < maxVolume) {
                            volume = raiseVolume(volume);
                            APIWrap.getAU().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                            broadcastMessage(TTS_MESSAGE.volumechange, APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC), maxVolume, -1);
                        }
                    }
                }
            }
        }

        /**
         * The step grows with the stream's range: 10 above 200, 5 above 100, else 1. With maximum
         * 15, volume 5 becomes 4, and the result never drops below 1.
         */
        private int lowerVolume(int v) {
            int step = (maxVolume > 200) ? 10 : ( (maxVolume > 100) ? 5 : 1);
            if (v - step < 1) return 1; else return v - step;
        }

        /**
         * Same steps upward, capped at maxVolume. With maximum 150, volume 148 becomes 150, not
         * 153.
         */
        private int raiseVolume(int v) {
            int step = (maxVolume > 200) ? 10 : ( (maxVolume > 100) ? 5 : 1);
            if (v + step > maxVolume) return maxVolume; else return v + step;
        }

        /**
         * Converts a pause count into milliseconds. The base ttsPauseTime is doubled for ttsPause
         * 2 and tripled for ttsPause 3, scaled by the count and divided by a damped speed. A
         * non-zero result is at least 160 ms, and every result is at most 5000 ms.
         */
        private long computePauseMs(int n) {
            final TOptions options = mainApp.prefs.options;
            float pauseMs = options.ttsPauseTime;
            switch (options.ttsPause) {
                case 2:
                    pauseMs *= 2.0;
                    break;
                case 3:
                    pauseMs *= 3.0;
                    break;
            }
            // Example: speed 200 gives a divisor of 200 - 100/2.5 = 160; a count of 2 with base 10
            // and ttsPause 2 gives 2*20*100/160 = 250 ms. At speed 100 the divisor is 100, so a
            // count of 1 with base 5 yields 5 and is raised to 160.
            long result = (long) (n * pauseMs * 100.f / (float) (options.ttsSpeed - (options.ttsSpeed - 100.f) / 2.5));
            if ((n > 0) && (result < 160)) {
                result = 160;
            }

            if (result > 5000) {
                result = 5000;
            }

            return result;
        }

        private void notifySelection(final int start, final int end, final int viewPosition) {
            broadcastMessage(TTS_MESSAGE.newselected, start, end, viewPosition);
        }

        /**
         * Defers the broadcast to the main looper, where it runs after the current locked step, in
         * order with the speech calls posted there.
         */
        private void postSelection(final int start, final int end, final int viewPosition) {
            Runnable r = () -> notifySelection(start, end, viewPosition);
            mainHandler.post(r);
        }

        /**
         * Stops the engine and waits until it reports silence. It leaves history browsing and
         * shows the paused notification. On API 21 and above the loop polls every 10 ms, taking
         * LOCK only for each check, so other threads can proceed between polls.
         */
        private void stopSpeech() {
            logMessage("stop enter");
            synchronized (LOCK) {
                try {
                    if (tts != null && tts.isSpeaking()) {
                        tts.stop();
                    }
                    historyIndex = -1;
                } catch (Exception ignored) {
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    APIWrap.createTTSServiceNotification(TTSService.this, mediaSession, PlaybackStateCompat.STATE_PAUSED);
            }
            // Sub-points are tied to the interrupted point and are discarded with it.
            current.subPoints = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (; ; ) {
                    try {
                        synchronized (LOCK) {
                            if (tts == null || !tts.isSpeaking()) {
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            logMessage("stop leave");
        }

        /**
         * Clears the prefetched point, stops the engine and waits until it is silent. If the user
         * stepped back in history, the entries from that index on are dropped. Then it queues 150
         * ms of silence; the completion of that silence fires onDone, and advance fetches and
         * queues the text.
         */
        private void restartSpeech() {
            logMessage("restart enter");

            synchronized (LOCK) {
                pending.ready = false;
                pending.flags = 0;

                // play a silent clip once, before the first restart
                if (firstRun) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        firstRun = false;
                        playSilenceClip();
                    }
                }

                try {
                    if (tts.isSpeaking())
                        tts.stop();
                } catch (Exception ignored) {
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (; ; ) {
                        try {
                            if (!tts.isSpeaking()) {
                                break;
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Truncates from the browsed index. With 10 entries and historyIndex 6, entries 6
                // to 9 go, and they are re-added as reading passes them again.
                if (historyIndex != -1 && historyIndex != history.size() - 1) {
                    while (history.size() > historyIndex) {
                        history.remove(history.size() - 1);
                    }
                }

                historyIndex = -1;
                queueSilence(150);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    APIWrap.createTTSServiceNotification(TTSService.this, mediaSession, PlaybackStateCompat.STATE_PLAYING);
            }
            logMessage("restart leave");
        }

        /**
         * With no window registered, the service saves the position itself, at most once per 60 s
         * of utterance starts.
         */
        @Override
        public void onStart(String utteranceId) {
            logMessage("Listener onStart");
            synchronized (LOCK) {
                if (!ownerRegistered) {
                    if (System.currentTimeMillis() - lastOwnerTime > 60000) {
                        saveBookPosition(true);
                        lastOwnerTime = System.currentTimeMillis();
                    }
                }
            }
        }

        /**
         * Called on each completed utterance or silence while playing. One call either finishes a
         * pending pause, or moves to the next point (the prefetched one if present), or asks the
         * book for it. Then it queues what this point still needs and prefetches the following
         * point, queuing its pause and text at once so the engine never runs dry between points.
         */
        private void advance(String utteranceId) {
            synchronized (LOCK) {
                if (currentState() != TTS_STATE.play)
                    return;


                scanVoices();

                // A positive count here means this point's pause silence has just played. Clearing
                // it lets the speaking branch below run on this same call.
                if (current.pauseCount > 0) {
                    current.pauseCount = 0;
                } else if (current.ready) {
                    // The next point starts right after the current one. A prefetched pending
                    // point is preferred, because its audio is already queued and its flags stop
                    // it from being queued again.
                    current.start = current.end + 1;
                    if (pending.ready) {
                        pending.subPoints = null;
                        current.start = pending.start;
                        current.end = pending.end;
                        current.pauseCount = pending.pauseCount;
                        current.text = pending.text;
                        current.flags = pending.flags;
                        current.savePosition = pending.savePosition;
                        current.viewPosition = pending.viewPosition;
                        logMessage(">" + current.text);
                        pushHistory(current);
                        if (ownerRegistered)
                            postSelection(current.start, current.end, current.viewPosition);
                    } else if (!mainApp.book.getNextPointTTS(current)) {
                        // A looped session jumps back to the oldest history entry, which requires
                        // at least one entry in history.
                        if (current.looped) {
                            MotionRange pnt = history.get(0);
                            historyIndex = 0;
                            current.start = pnt.minValue;
                            current.end = pnt.maxValue;
                            current.viewPosition = pnt.currentValue;
                            current.text = pnt.description;
                            current.ready = true;
                            current.flags = 0;
                            current.pauseCount = 0;

                            if (ownerRegistered)
                                postSelection(current.start, current.end, current.viewPosition);
                        } else {
                            // A non-looped end records an error with message "*" and ends the
                            // session, so the exitnormal broadcast carries that message.
                            setResult(TtsResult.error, "*");
                            setRunning(false);
                            return;
                        }
                    } else {
                        logMessage(current.text);
                        // With ttsPause 0 each point's pause count is reduced by one, so a pause
                        // of one step is dropped and longer ones get shorter.
                        if (mainApp.prefs.options.ttsPause == 0) {
                            if (current.pauseCount > 0) current.pauseCount--;
                        }
                        current.flags = 0;
                        pushHistory(current);
                        if (ownerRegistered)
                            postSelection(current.start, current.end, current.viewPosition);
                    }

                    current.ready = false;
                    current.startTime = System.currentTimeMillis();
                }

                // A point with a pause first queues its silence, once, guarded by bit 2. The text
                // waits for the next call, after the silence has completed.
                if (current.pauseCount != 0) {
                    if ((current.flags & 2) == 0) {
                        long time = computePauseMs(current.pauseCount);

                        logMessage("pause " + Long.toString(time));
                        queueSilence(time);
                        current.flags |= 2;
                    }
                } else {
                    TPref prefs = mainApp.prefs;
                    // The start of every point that reaches the speaking branch is stored in the
                    // preferences as the last read position.
                    prefs.intopt.ttsLastPoint1 = current.start;
                    if ((current.flags & 1) == 0) {
                        queueSpeech(current.text);
                        current.flags |= 1;
                    }
                    current.ready = true;

                    // Prefetch: pending inherits maxLength, limit and the sub-point list. Its
                    // text, and any pause before it, is queued right behind the current text.
                    pending.ready = false;
                    pending.maxLength = current.maxLength;
                    if (current.subPoints != null) {
                        // With sub-points the next piece starts at current.end instead of end+1.
                        // Example: a current range of 100 to 180 gives 180 with sub-points and 181
                        // without.
                        pending.start = pending.end = current.end;
                    } else {
                        pending.start = pending.end = current.end + 1;
                    }
                    pending.limit = current.limit;
                    pending.subPoints = current.subPoints;
                    pending.ready = mainApp.book.getNextPointTTS(pending);

                    if (pending.ready) {
                        if (prefs.options.ttsPause == 0) {
                            if (pending.pauseCount > 0) pending.pauseCount--;
                        }
                        if (pending.pauseCount != 0) {
                            long time = computePauseMs(pending.pauseCount);

                            logMessage("pause " + pending.pauseCount + "/" + Long.toString(time));
                            queueSilence(time);
                            pending.flags |= 2;
                        }
                        queueSpeech(pending.text);
                        pending.flags |= 1;
                    }
                    // hand the sub-point list back to the current point
                    current.subPoints = pending.subPoints;
                    pending.subPoints = null;
                }
            }
        }

        /**
         * Engine errors queue a 10 ms silence. Its completion calls onDone and then advance, so
         * the chain of completions goes on instead of stopping at the failed utterance.
         */
        @Override
        public void onError(String utteranceId) {
            logMessageFlagged("Listener onError", true);
            synchronized (LOCK) {
                queueSilence(10);
            }
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            logMessageFlagged("Listener onError 2 (" + Integer.toString(errorCode) + ")", true);
            synchronized (LOCK) {
                queueSilence(10);
            }
        }

        @Override
        public void onRangeStart(String utteranceId,
                                 int start,
                                 int end,
                                 int frame) {
            super.onRangeStart(utteranceId, start, end, frame);
        }

        @Override
        public void onStop(String utteranceId,
                           boolean interrupted) {
            logMessage("Listener onStop");
        }

        @Override
        public void onUtteranceCompleted(String utteranceId) {
            advance(utteranceId);
        }

        /**
         * Before advancing, newer speed and pitch preferences are pushed to the engine, as
         * value/100 (for example 150 becomes rate 1.5), so they apply to the utterances queued
         * from here on.
         */
        @Override
        public void onDone(String utteranceId) {
            logMessage("Listener onDone");
            mainApp.book.ttsTimeAdd(TBook.BOOKTIME_EVENT.pageTurn);
            if (speechSpeed != mainApp.prefs.options.ttsSpeed) {
                speechSpeed = mainApp.prefs.options.ttsSpeed;
                tts.setSpeechRate(speechSpeed / 100f);
            }
            if (speechPitch != mainApp.prefs.intopt.ttsPitch) {
                speechPitch = mainApp.prefs.intopt.ttsPitch;
                tts.setPitch(speechPitch / 100f);
            }

            advance(utteranceId);
        }
    }

    /**
     * Posts rather than calling the engine directly, so every queue call runs on the main looper
     * in posting order. The null check covers a post that runs after onDestroy cleared the engine.
     */
    private void queueSilence(final long duration) {
        logMessage("silence " + duration);
        Runnable silenceRunnable = new Runnable() {
            @Override
            public void run() {
                if (tts != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tts.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, "ServiceTTS");
                    } else {
                        tts.playSilence(duration, TextToSpeech.QUEUE_ADD, ttsParams);
                    }
                }
            }
        };

        speakHandler.post(silenceRunnable);
    }



    /**
     * Utterance parameters used only below API 21; onInit fills the stream and the utterance id.
     */
    private final HashMap<String, String> ttsParams = new HashMap<>();

    /**
     * Cleans the text and queues it. A space is inserted before any '.' whose preceding character
     * passes CharClass.needsSpaceBeforeDot. A run of identical characters is cut to 7, so
     * "!!!!!!!!!!" becomes "!!!!!!!". The text must not be empty, because both passes read
     * charAt(0) unconditionally.
     */
    private void queueSpeech(final String speech) {
        StringBuilder sb = new StringBuilder(speech.length());

        sb.append(speech.charAt(0));
        for (int i = 1; i < speech.length(); i++) {
            if (speech.charAt(i) == '.' && CharClass.needsSpaceBeforeDot(speech.charAt(i - 1))) {
                sb.append(' ');
            }
            sb.append(speech.charAt(i));
        }
        String text = sb.toString();

        sb.setLength(0);
        sb.append(text.charAt(0));
        int cnt = 0;
        for (int i = 1; i < text.length(); i++) {
            // cnt counts repeats of the previous character and starts at 0 for a new one, so up to
            // six repeats, seven characters in all, are kept.
            if (text.charAt(i) == text.charAt(i - 1)) cnt++; else cnt = 0;
            if (cnt <= 6) sb.append(text.charAt(i));
        }
        text = sb.toString();

        // Alarm mode 2 speaks the sleep warning before each text queued during the warning phase.
        if (mainApp.prefs.options.ttsTimeOut != 0 && timerTicks >= mainApp.prefs.options.ttsTimeOut * 2 - 2 && mainApp.prefs.options.ttsAlarm == 2) {
            text = getString(R.string.tts_speak_warning_sleep_timer) + " " + text;
        }
        logMessage("speak " + text);

        String utterance = text;
        Runnable speechRunnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(utterance, TextToSpeech.QUEUE_ADD, null, "ServiceTTS");
                } else {
                    tts.speak(utterance, TextToSpeech.QUEUE_ADD, ttsParams);
                }
            }
        };

        speakHandler.post(speechRunnable);
    }

    /*************
     * TTS START
     */

    @Override
    public void onCreate() {
        // Sets up in this order: wake lock, book title and author, main-looper handlers, media
        // session (API 21 and above), focus listener and request, media buttons, headphone
        // receiver, notification, motion detector, and last the engine. Creating the engine is
        // skipped, and an error message is sent instead, when audio focus was not granted.
        mainApp.appStarted = true;
        srvName = "ARX_TTS_SERVICE";

        super.onCreate();

        try {
            acquireWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bookTitle = mainApp.book.getStatusInfo(finit.ESTATUSINFO.title);
        bookAuthor = mainApp.book.getStatusInfo(finit.ESTATUSINFO.author, false);

        if (bookAuthor == null)
            bookAuthor = getString(R.string.dialog_library_withoutauthor);

        // The service starts blocked, paused and not running. Whichever of onInit and the start
        // command comes second moves it to playing; the first one only passes through the stopped
        // branch of applyState without stopping the service.
        blocked = true;
        paused = true;
        running = false;
        timerHandler = new Handler(Looper.getMainLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        speakHandler = new Handler(Looper.getMainLooper());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSessionCompat(this, TTSService.this.getClass().getSimpleName());

            if (mainApp.book.bookInfo.hasCover) {
                // cover art for the media session
                try {
                    Bitmap art = mainApp.book.getArt();
                    if (art != null) {
                        metadataBuilderMM.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, art);
                    }
                    Bitmap thumb = mainApp.book.getThumb();
                    if (thumb != null) {
                        metadataBuilderMM.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, thumb);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            metadataBuilderMM.putString(MediaMetadataCompat.METADATA_KEY_TITLE, bookTitle);
            metadataBuilderMM.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, bookAuthor);
            mediaSession.setMetadata(metadataBuilderMM.build());

            // control buttons
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mediaSession.setCallback(mediaCallback);
            Intent intent = new Intent(getApplicationContext(), TMainActivity.class);

            // Android 12 and above requires an explicit mutability flag on PendingIntents; older
            // versions use no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                mediaSession.setSessionActivity(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            else
                mediaSession.setSessionActivity(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));

            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1).build());

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null, getApplicationContext(), TTSMediaButtonReceiver.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            else
                mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0));
        }

        // Focus changes are handled under focusLock and LOCK. A change after the session stopped
        // only ends the service.
        afChangeListener = focusChange -> {
            synchronized (focusLock) {
                synchronized (LOCK) {
                    if (!running) {
                        stopSelf();
                        return;
                    }
                }

                // Permanent loss ends the session. Stopping speech first, then blocking, then
                // clearing running makes applyState stop the service.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_LOSS "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                    controller.stopSpeech();
                    setBlocked(true);
                    setRunning(false);
                    unregisterMediaButton();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_LOSS_TRANSIENT "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                    setBlocked(true);
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_GAIN_TRANSIENT "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    logMessage("OnAudioFocusChangeListener AUDIOFOCUS_GAIN "  + Integer.toString(APIWrap.getAU().getStreamVolume(AudioManager.STREAM_MUSIC)));
                    registerMediaButton();
                    setBlocked(false);
                }
            }
        };

        if (APIWrap.getAU() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioAttributes =
                                new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .build();
            }

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                focusRequest =
                                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                        .setOnAudioFocusChangeListener(afChangeListener)
                                        .setAcceptsDelayedFocusGain(false)
                                        .setWillPauseWhenDucked(true)
                                        .setAudioAttributes(audioAttributes)
                                        .build();

                int res;
                synchronized (focusLock) {
                    res = APIWrap.getAU().requestAudioFocus(focusRequest);
                }
                // Focus must be granted; any other answer is recorded as an error, which later
                // prevents creating the engine.
                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    setResult(TtsResult.ok, null);
                } else {
                    setResult(TtsResult.error, getString(R.string.tts_error_audionmanager));
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (APIWrap.getAU().requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN)
                        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    setResult(TtsResult.ok, null);
                } else {
                    setResult(TtsResult.error, getString(R.string.tts_error_audionmanager));
                }
            } else {
                //noinspection deprecation
                if (APIWrap.getAU().requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN)
                        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    setResult(TtsResult.ok, null);
                } else {
                    setResult(TtsResult.error, getString(R.string.tts_error_audionmanager));
                }
            }

            // Normal audio mode and media buttons are set up only when focus was granted.
            if (getResult() != TtsResult.error) {
                APIWrap.getAU().setMode(AudioManager.MODE_NORMAL);
                registerMediaButton();
            }
        } else {
            setResult(TtsResult.error, getString(R.string.tts_error_audionmanager));
        }

        APIWrap.getAU().registerMediaButtonEventReceiver(new ComponentName(mainApp.appContext.getPackageName(),
                TTSMediaButtonReceiver.class.getName()));

        // Unplugging headphones raises this broadcast, and noisyReceiver pauses reading.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            APIWrap.createTTSServiceNotification(this, mediaSession, PlaybackStateCompat.STATE_STOPPED);
        else
            APIWrap.createTTSServiceNotificationOld(this, bookTitle, bookAuthor);

        final TPref pref = mainApp.prefs;
        TOptions options = pref.options;
        // Motion detection runs only when a sleep timeout is set and motion use is enabled;
        // onDestroy checks the same two options before stopping it.
        if (options.ttsTimeOut != 0) {
            if (options.ttsUseMotion) {
                motionDetector.startMotionDetection(this, options.ttsMotionValue);
            }
        }

        if (getResult() != TtsResult.error) {
            try {
                tts = new TextToSpeech(getApplicationContext(), this);
                if (pref.options.ttsKeepBacklight) {
                    mainApp.customDevice.setKeepScreen2(false,true);
                }
            } catch (Exception e) {
                setResult(TtsResult.error, getString(R.string.tts_error_notcreate));
            }
        } else {
            sendMessage(TTS_MESSAGE.error);
        }
    }

    /**
     * Engine ready: applies rate and pitch, sizes points, attaches the controller, scans voices,
     * sets the audio stream, and finally unblocks and unpauses unless an error was recorded.
     */
    @Override
    public void onInit(int status) {
        // check for successful instantiation
        if (status == TextToSpeech.SUCCESS) {
            TPref pref = mainApp.prefs;
            speechSpeed = pref.options.ttsSpeed;
            tts.setSpeechRate(speechSpeed / 100f);
            speechPitch = pref.intopt.ttsPitch;
            tts.setPitch(speechPitch / 100f);

            // The point length is the larger of 1024 and the engine limit, halved: an engine limit
            // of 4000 gives 2000. With ttsReadAllParagraph, ttsMaxLen is clamped to 128..2048 and
            // the cap becomes min(that, ttsMaxLen*2), so 500 gives min(2000, 1000) = 1000.
            controller.current.maxLength = 1024;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                controller.current.maxLength = Math.max(TextToSpeech.getMaxSpeechInputLength(), controller.current.maxLength);
            }
            controller.current.maxLength = controller.current.maxLength >> 1;
            if (pref.options.ttsReadAllParagraph) {
                pref.options.ttsMaxLen = Math.max(pref.options.ttsMaxLen, 128);
                pref.options.ttsMaxLen = Math.min(pref.options.ttsMaxLen, 2048);
                controller.current.maxLength = Math.min(controller.current.maxLength, pref.options.ttsMaxLen * 2);
            }

            tts.setOnUtteranceProgressListener(controller);

            scanVoices();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.setAudioAttributes(audioAttributes);
            } else {
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ServiceTTS");
            }

            // Unblocking before unpausing means that, when the start command already set running,
            // the state passes through paused and then reaches play.
            if (getResult() != TtsResult.error) {
                setBlocked(false);
                setPaused(false);
            }
        } else {
            setResult(TtsResult.error, getString(R.string.tts_error_notinit));
            // Setting running directly makes the following setRunning(false) a real
            // running-to-stopped change, so applyState stops the service and broadcasts the state.
            running = true;
            setRunning(false);
        }
    }

    /**
     * Tears down in this order: backlight, block (which stops speech), position save, motion
     * detector, media buttons and receivers, audio focus, session, wake lock, engine,
     * notifications, timer. Each step has its own try, so one failure does not skip the rest. The
     * final exitnormal broadcast carries any recorded error text.
     */
    @Override
    public void onDestroy() {
        TPref pref = mainApp.prefs;
        if (pref.options.ttsKeepBacklight) {
            mainApp.customDevice.setKeepScreen2(true, true);
        }
        // Blocking stops speech through applyState and, if playing, saves the position. Running is
        // not changed, so this does not call stopSelf again.
        setBlocked(true);

        saveBookPosition(true);

        if (pref.options.ttsTimeOut != 0) {
            if (pref.options.ttsUseMotion) {
                motionDetector.stopMotionDetection();
            }
        }

        try {
            unregisterMediaButton();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setCallback(null);
                mediaSession.setMediaButtonReceiver(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(noisyReceiver);
            APIWrap.getAU().unregisterMediaButtonEventReceiver(new ComponentName(mainApp.appContext.getPackageName(),
                    TTSMediaButtonReceiver.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (APIWrap.getAU() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    APIWrap.getAU().abandonAudioFocusRequest(focusRequest);
                } else {
                    APIWrap.getAU().abandonAudioFocus(afChangeListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            releaseWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Don't forget to shutdown!
            if (tts != null) {
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            NotificationManagerCompat.from(this).cancelAll();
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelTimer();

        sendMessage(TTS_MESSAGE.exitnormal);
        tts = null;


        super.onDestroy();
        mainApp.appStarted = false;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every non-null intent restarts the sleep timer, so any command counts as activity. Without a
     * "command" extra, a media-key ACTION_DOWN is mapped to a command. Playback commands on a
     * session that is not running stop the service and return at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)  {
            TTS_COOMAND cmd = (TTS_COOMAND) intent.getSerializableExtra("command");

            restartTimer();

            if (cmd == null) {
                KeyEvent ev = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (ev != null && ev.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (ev.getKeyCode()) {
                        default:
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            cmd = TTS_COOMAND.next;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            cmd = TTS_COOMAND.prev;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            cmd = TTS_COOMAND.stop;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            cmd = TTS_COOMAND.pause;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            cmd = TTS_COOMAND.play;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            cmd = TTS_COOMAND.playpause;
                            break;
                    }
                }
            }

            if (cmd != null) {
                switch (cmd) {
                    case nothing:
                        sendMessage(TTS_MESSAGE.nothing);
                        break;

                    // A repeated start while running is ignored. The start intent registers the
                    // window as owner and sets up the first point from the "posstart" and "posend"
                    // extras.
                    case start:
                        synchronized (LOCK) {
                            if (running)
                                break;

                            ownerRegistered = true;
                        }

                        Log.e(srvName, "onStartCommand: " );

                        controller.current.start = intent.getIntExtra("posstart", -1);
                        startPosition = controller.current.start;
                        // The sign bit of "posstart" requests looping and is masked off:
                        // Integer.MIN_VALUE | 100 gives start 100 with looped set.
                        if ((startPosition & Integer.MIN_VALUE) != 0) {
                            startPosition = controller.current.start = startPosition & Integer.MAX_VALUE;

                            controller.current.looped = true;
                        }

                        // end is set to start-1 so that the first advance, which continues at
                        // end+1, begins exactly at start.
                        controller.current.end = controller.current.start - 1;
                        controller.current.limit = intent.getIntExtra("posend", -1);
                        controller.current.pauseCount = 0;
                        controller.current.ready = true;
                        controller.current.flags = 0;
                        controller.pending.ready = false;
                        controller.pending.flags = 0;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            APIWrap.createTTSServiceNotification(this, mediaSession, PlaybackStateCompat.STATE_STOPPED);
                        else
                            APIWrap.createTTSServiceNotificationOld(this, bookTitle, bookAuthor);

                        mainApp.book.getNextPointTTS(null);

                        // The session starts only without a recorded error and with both extras
                        // present; a missing extra reads as -1 and stops the service.
                        if (getResult() != TtsResult.error && controller.current.start != -1 && controller.current.limit != -1) {
                            lastOwnerTime = System.currentTimeMillis();
                            setRunning(true);
                        } else {
                            setResult(TtsResult.error, null);
                            stopSelf();
                        }

                        break;

                    case stop:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                // START_NOT_STICKY, so the system does not recreate the
                                // service after killing it.
                                return START_NOT_STICKY;
                            }
                        }

                        controller.stopSpeech();
                        setRunning(false);
                        break;

                    case playpause:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.togglePlayback();
                        break;

                    case pause:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.pausePlayback();
                        break;

                    case play:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.resumePlayback();
                        break;

                    case speed:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.adjustSpeed();
                        break;

                    case pitch:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.adjustPitch();
                        break;

                    case volume:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }
                        int v = intent.getIntExtra("val", 0);
                        controller.adjustVolume(v);

                        break;

                    case next:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.skipNext();
                        break;

                    case prev:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        controller.skipPrevious(false);
                        break;

                    // Voice requests and setvoice work in any state, without the running check the
                    // playback commands use.
                    case requestvoices:
                        if (!mainApp.prefs.options.ttsSimpleMenu) {
                            sendMessage(TTS_MESSAGE.listvoices);
                        }
                        break;

                    case setvoice:
                        saveVoiceSelection();
                        break;

                    case requeststate:
                        synchronized (LOCK) {
                            if (!running) {
                                stopSelf();
                                return START_NOT_STICKY;
                            }
                        }

                        broadcastMessage(TTS_MESSAGE.playerstate, controller.current.start, controller.current.end, controller.current.viewPosition);
                        break;

                    // The window registers so selections are posted to it. Unregistering restarts
                    // the 60 s save interval used by onStart.
                    case registerwindow:
                        synchronized (LOCK) {
                            logMessage("register Owner");
                            ownerRegistered = true;
                        }
                        break;

                    case unregisterwindow:
                        synchronized (LOCK) {
                            lastOwnerTime = System.currentTimeMillis();
                            ownerRegistered = false;
                            logMessage("unregister Owner");
                        }
                        break;
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Serializes the focus request in onCreate with the focus listener, so a callback cannot run
     * in the middle of the request.
     */
    final Object focusLock = new Object();

    /**
     * Only without a registered window: the position is max(startPosition, savePosition), skipped
     * when savePosition is -1 or the position is at or beyond the book size. Engine calls then
     * store it as the last book.
     */
    private void saveBookPosition(final boolean force) {
        synchronized (LOCK) {
            if (!ownerRegistered) {
                if (controller.current.savePosition != -1) {
                    logMessage("save without Owner");
                    int pos = Math.max(startPosition, controller.current.savePosition);
                    if (pos < mainApp.book.bookInfo.size) {
                        TBase engBookEngine = mainApp.baseEngine;
                        engBookEngine.updateLastBook(force, false, pos);
                        mainApp.book.gotoPosWithoutStackEqualTTS(pos);
                        engBookEngine.realExit();
                    }
                }
            }
        }
    }

    /**
     * Builds and sends one broadcast on the action package name plus ".ttsbroadcast". Each message
     * kind adds its own extras. newselected with a start of -1 sends nothing at all.
     */
    private void broadcastMessage(final TTS_MESSAGE m, final int p1, final int p2, final int p3) {
        synchronized (LOCK) {
            Intent it = new Intent(getPackageName() + ".ttsbroadcast");
            it.putExtra("message", m);
            // "time" is -1 while running with no timeout; otherwise it is (ttsTimeOut*10 -
            // timerTicks)/10 in integer math, so ttsTimeOut 10 with 5 ticks gives 9.
            if (running && mainApp.prefs.options.ttsTimeOut == 0)
                it.putExtra("time", -1);
            else
                it.putExtra("time", (mainApp.prefs.options.ttsTimeOut * 10 - timerTicks) / 10);

            switch (m) {
                default:
                    break;
                case error:
                case exitnormal:
                    if (errorMessage != null) {
                        it.putExtra("error", errorMessage);
                    }
                    break;

                case listvoices:
                    it.putExtra("voices", usedVoices);
                    break;
                case volumechange:
                    it.putExtra("start", p1);
                    it.putExtra("stop", p2);
                    break;

                case playerstate:
                    if (p1 != -1) {
                        // A start below startPosition is raised to it, so listeners never see a
                        // position before where reading began.
                        it.putExtra("start", Math.max(startPosition, p1));
                        it.putExtra("stop", p2);
                    }
                    it.putExtra("state", currentState());
                    break;
                case newselected:
                    if (p1 == -1)
                        return;
                    it.putExtra("start", Math.max(startPosition, p1));
                    it.putExtra("stop", p2);
                    it.putExtra("view", p3);
                    break;
            }

            sendBroadcast(it);
        }
    }

    /**
     * Shorthand for messages that carry no range: all three numbers are -1, so playerstate omits
     * start and stop.
     */
    private void sendMessage(final TTS_MESSAGE m) {
        broadcastMessage(m, -1, -1, -1);
    }

    /**
     * Pauses on the headphone-unplug broadcast; pausePlayback acts only while playing.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logMessage("becomingNoisyReceiver " );
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                controller.pausePlayback();
            }
        }
    };

}
