/*
 * Drives the music player through the app's method channel the way Dart does, and checks the maps
 * it pushes on the event channel. Each test clears the manager's singleton, builds MainActivity
 * and records every event map in the order it arrives. call() sends one method and idles the
 * paused main looper once, so the reply and the events it caused are in place before any
 * assertion. Time moves only through idle(ms), which keeps positions exact. Audio comes from short
 * WAV files in a temporary folder, and the foreground service is run by hand from the start
 * request the manager made.
 */
package com.sydelix.montage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Notification;
import android.content.Intent;
import android.os.Looper;


import com.sydelix.montage.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dart's music player through MainActivity's channels, on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every event map from the music event channel, oldest first; last() scans it from the end and
     * firstVuLevel() empties it.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private BinaryMessenger dart;

    @Before
    public void startApp() throws Exception {
        // The manager is a process-wide singleton; each test starts from a new app.
        java.lang.reflect.Field instance = MusicPlaybackManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; the second null empties it, so no player
        // from an earlier test is left in it.
        instance.set(null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Subscribes with null arguments; each event is cast to a map and kept, while errors and
        // end of stream are ignored.
        dart.listen(MainActivity.MUSIC_EVENT_CHANNEL, null, new EventChannel.EventSink() {
            @SuppressWarnings("unchecked")
            @Override public void success(Object event) { events.add((Map<String, Object>) event); }
            @Override public void error(String code, String message, Object details) { }
            @Override public void endOfStream() { }
        });
    }

    /** A mono 16-bit 8 kHz WAV of the given length: a 440 Hz sine of the given amplitude (0 is silence). */
    private String wav(int ms, double amplitude) throws IOException {
        // 8000 samples a second at 2 bytes each, multiplied before dividing so integer division
        // cuts nothing early: 3000 ms gives 48,000 bytes.
        int data = 8000 * 2 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus data, which is the file length less 8. Then comes a 16-byte fmt
        // chunk with format 1 (PCM), 1 channel, 8000 Hz, byte rate 16,000 (8000 × 2), block align
        // 2 and 16 bits, and finally the data chunk with its length.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        // One sample per 2 bytes, scaled to 16-bit full scale: amplitude 0.9 peaks near 29,490,
        // and 0 writes all zeros.
        for (int i = 0; i < data / 2; i++) {
            b.putShort((short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        // The amplitude in the name keeps two WAVs in one test apart, since newFile throws when
        // the file already exists.
        File f = tmp.newFile("song" + amplitude + ".wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f.getPath();
    }

    /**
     * The reply goes into a one-slot array because the anonymous Result cannot assign a local.
     * Errors come back as "error " plus the message, and unknown methods as "notImplemented", so a
     * test sees them as values. idle(0) runs the tasks already posted without moving the clock; a
     * method that never replies leaves null.
     */
    private Object call(String method, Object args) {
        Object[] reply = new Object[1];
        dart.invokeJava(MainActivity.MUSIC_CHANNEL, method, args, new MethodChannel.Result() {
            @Override public void success(Object o) { reply[0] = o; }
            @Override public void error(String code, String message, Object details) { reply[0] = "error " + message; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        });
        idle(0);
        return reply[0];
    }

    private void play(String url) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("title", "Song");
        args.put("artist", "Band");
        args.put("currentIndex", 2);
        call("play", args);
    }

    /**
     * Advances the paused looper's clock by ms and runs each task that falls due; 0 runs only what
     * is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scanning backwards makes repeated events such as progress give their latest value; returns
     * null if none matched.
     */
    private Map<String, Object> last(String event) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (event.equals(events.get(i).get("event"))) return events.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> state() {
        return (Map<String, Object>) call("getState", null);
    }

    /** The service as Android would start it from the manager's last start request. */
    private ServiceController<MusicPlaybackService> service;

    private MusicPlaybackService runService(Intent intent) {
        // Created only for the first intent; later intents reach the same instance through
        // startCommand, as repeated start requests reach a running service.
        if (service == null) service = Robolectric.buildService(MusicPlaybackService.class, intent).create();
        return service.withIntent(intent).startCommand(0, 1).get();
    }

    private Intent nextServiceIntent() {
        // Takes the next recorded start request off Robolectric's list; the assertion fails the
        // test if there is none.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void playsToCompletionWithProgressPauseResumeAndSeek() throws IOException {
        play(wav(3000, 0));
        Map<String, Object> first = events.get(1);
        assertEquals("state", first.get("event"));
        assertEquals(true, first.get("preparing"));
        Map<String, Object> prepared = last("prepared");
        assertNotNull(prepared);
        assertEquals(3000, prepared.get("durationMs"));
        assertEquals(true, prepared.get("playing"));
        assertEquals(2, prepared.get("currentIndex"));

        // Running the requested ACTION_SYNC intent puts the service in the foreground with its
        // notification.
        Intent sync = nextServiceIntent();
        assertEquals(MusicPlaybackService.ACTION_SYNC, sync.getAction());
        MusicPlaybackService svc = runService(sync);
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(MusicPlaybackService.NOTIFICATION_ID, shadowOf(svc).getLastForegroundNotificationId());
        assertFalse(shadowOf(svc).isForegroundStopped());

        // One second of looper time gives exactly 1000 ms of progress, because the clock moves
        // only here.
        idle(1000);
        assertEquals(1000, last("progress").get("positionMs"));

        call("pause", null);
        assertEquals(false, last("paused").get("playing"));
        idle(1000);
        assertEquals(1000, state().get("positionMs"));

        call("resume", null);
        assertEquals(true, last("resumed").get("playing"));
        Map<String, Object> seek = new HashMap<>();
        seek.put("positionMs", 2500);
        call("seekTo", seek);
        assertEquals(2500, state().get("positionMs"));
        // Checked before idling, so the completion seen next comes from reaching the end and not
        // from the seek.
        assertNull(last("completed"));
        idle(500);
        Map<String, Object> completed = last("completed");
        assertNotNull(completed);
        assertEquals(3000, completed.get("positionMs"));
        assertEquals(false, completed.get("playing"));
        // The most recently created wake lock must be released once playback completes.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void notificationTogglesAndStops() throws Exception {
        play(wav(5000, 0));
        MusicPlaybackService svc = runService(nextServiceIntent());
        Notification n = shadowOf(svc).getLastForegroundNotification();
        // Action 0 is the play/pause toggle, titled for what it will do; action 1 is stop.
        assertEquals("Pause", n.actions[0].title.toString());

        // The intent saved in the action's PendingIntent goes to the running service, as a tap
        // would send it.
        runService(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertEquals(false, state().get("playing"));
        assertNotNull(last("paused"));
        n = shadowOf(svc).getLastForegroundNotification();
        assertEquals("Play", n.actions[0].title.toString());

        runService(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertEquals(true, state().get("playing"));

        // Stop makes the service stop itself, leave the foreground and reset the player's state.
        runService(shadowOf(n.actions[1].actionIntent).getSavedIntent());
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertTrue(shadowOf(svc).isForegroundStopped());
        Map<String, Object> s = state();
        assertEquals(false, s.get("initialized"));
        assertEquals(false, s.get("playing"));
        assertEquals(0, s.get("durationMs"));
    }

    /** The left level of the first vu event after enabling the meter, before its AGC moves. */
    private float firstVuLevel() {
        // Cleared first, so the loop below sees only events from the 200 ms after the meter is
        // enabled.
        events.clear();
        call("setVuMeterEnabled", Map.of("enabled", true));
        idle(200);
        for (Map<String, Object> event : events) {
            if ("vu".equals(event.get("event"))) return (Float) event.get("left");
        }
        throw new AssertionError("no vu event");
    }

    @Test
    public void vuMeterFollowsThePlayingWav() throws IOException {
        play(wav(3000, 0.9));
        // Within 0.5, the expected levels match 20·log10 of the peak: 20·log10(0.9) ≈ -0.92 here,
        // and 20·log10(0.2) ≈ -13.98 below.
        assertEquals(-0.9, firstVuLevel(), 0.5);
        @SuppressWarnings("unchecked")
        List<Double> bands = (List<Double>) last("spectrum").get("bands");
        assertEquals(20, bands.size());
        // 440 Hz fills the bands around 331 and 453 Hz, not the one around 5.6 kHz.
        assertTrue(bands.get(6) > 0.05 && bands.get(7) > 0.05 && bands.get(15) < 0.01);

        call("pause", null);
        idle(200);
        assertEquals(-20f, (Float) last("vu").get("left"), 0.01);
        call("setVuMeterEnabled", Map.of("enabled", false));
        // Cleared after disabling, so events from the call itself do not count; the empty list
        // then shows nothing at all is pushed while paused with the meter off.
        events.clear();
        idle(200);
        assertTrue(events.isEmpty());

        // A quieter file replaces the first one while the meter is off; enabling the meter again
        // must read the new level.
        play(wav(3000, 0.2));
        assertEquals(-14, firstVuLevel(), 0.5);
    }

    @Test
    public void missingFileGivesErrorEvent() {
        play(tmp.getRoot() + "/missing.mp3");
        Map<String, Object> error = last("error");
        assertNotNull(error);
        // The event carries the error codes in its message, while getState keeps only the text
        // before them.
        assertEquals("Playback error (1,-1004)", error.get("message"));
        assertEquals(false, error.get("playing"));
        assertEquals("Playback error", state().get("error"));
    }
}
