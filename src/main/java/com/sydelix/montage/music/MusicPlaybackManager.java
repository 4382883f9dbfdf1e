/*
 * Runs audio playback for a Flutter app through one shared IjkMediaPlayer. Public calls and player
 * listeners keep four phase flags and the track fields current. Each change is sent as a state
 * snapshot to the Flutter event sink on the main thread. Transitions also update a
 * MediaSessionCompat, a partial wake lock and MusicPlaybackService through SYNC and STOP intents,
 * and buildNotification turns the same fields into the service's notification. An optional meter
 * attaches a Visualizer to the player's audio session and turns waveform and FFT captures into
 * gain-adjusted dB levels and 20 spectrum bands. pause, resume and seekTo return early until
 * play() has run.
 */
package com.sydelix.montage.music;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.sydelix.montage.R;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.IMediaPlayer;
import com.sydelix.nativeplayer.IjkMediaPlayer;

import io.flutter.plugin.common.EventChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MusicPlaybackManager {
    private static final String TAG = "MusicPlaybackManager";

    /**
     * Created lazily by getInstance and never cleared, so every caller shares one player, session
     * and set of flags.
     */
    private static MusicPlaybackManager instance;

    /**
     * The application context is stored instead of the caller's, so the singleton does not keep an
     * activity alive. It serves the services, the power manager and the media session.
     */
    private final Context appContext;

    /**
     * Both handlers run on the main looper. mainHandler delivers events to the Flutter sink, and
     * progressHandler drives the one-second progress loop.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    private EventChannel.EventSink eventSink;
    private IjkMediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;
    private PowerManager.WakeLock wakeLock;

    /**
     * initialized is set by play() and cleared only by stopInternal. While it is false, pause,
     * resume and seekTo do nothing, and position and duration reads return 0 or the cached value.
     * The other three flags describe the current phase and are reset together on pause, stop,
     * completion and error.
     */
    private boolean initialized;
    private boolean preparing;
    private boolean buffering;
    private boolean playing;

    /**
     * Stays -1 until a play() call supplies currentIndex. A later play() without that key keeps
     * the previous index.
     */
    private int currentIndex = -1;
    private int durationMs;
    private String url = "";
    private String title = "";
    private String artist = "";
    private String album = "";
    private String coverUrl = "";
    private String rawInform = "";
    private ArrayList<String> lyricsLines = new ArrayList<>();
    /**
     * Empty means no error. play() clears it and onPlaybackError sets it.
     */
    private String lastError = "";

    private MusicPlaybackManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that threads racing on the first call still share one instance. The context
     * argument only matters on that first call.
     */
    public static synchronized MusicPlaybackManager getInstance(Context context) {
        if (instance == null) {
            instance = new MusicPlaybackManager(context);
        }
        return instance;
    }

    /**
     * Self-rescheduling loop. Each run emits a "progress" snapshot and reposts itself one second
     * later while playing, preparing or buffering is true. It therefore ends by itself once all
     * three are false, for example after pause or completion.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && initialized) {
                emitEvent("progress", buildStateSnapshot());
            }
            if (playing || preparing || buffering) {
                progressHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * A non-null sink immediately receives a "state" snapshot, so a newly attached listener is in
     * sync without waiting for the next change.
     */
    public void setEventSink(EventChannel.EventSink sink) {
        this.eventSink = sink;
        if (sink != null) {
            emitEvent("state", buildStateSnapshot());
        }
    }

    /**
     * Starts a new track. Missing keys become empty strings, durationMs defaults to 0 and
     * currentIndex keeps its value. The foreground service is started and a BUFFERING state is
     * published before prepareAsync, whose result arrives in onPrepared.
     */
    public void play(Map<String, Object> args) {
        ensurePlayer();
        acquireWakeLock();

        preparing = true;
        buffering = false;
        playing = false;
        // Setting initialized here makes snapshots read position and duration from the player
        // while it prepares.
        initialized = true;
        lastError = "";

        url = getString(args, "url");
        title = getString(args, "title");
        artist = getString(args, "artist");
        album = getString(args, "album");
        coverUrl = getString(args, "coverUrl");
        rawInform = getString(args, "rawInform");
        currentIndex = getInt(args, "currentIndex", currentIndex);
        // Copied, so later changes to the list passed in cannot alter the stored lyrics.
        lyricsLines = new ArrayList<>(getStringList(args, "lyricsLines"));
        durationMs = getInt(args, "durationMs", 0);

        startService();
        updateMediaSessionState(PlaybackStateCompat.STATE_BUFFERING);
        emitEvent("state", buildStateSnapshot());

        try {
            // The player is reused across tracks, so it is reset and its options are applied again
            // before the new data source is set. The listeners attached in ensurePlayer stay in
            // place.
            mediaPlayer.reset();
            configurePlayer(mediaPlayer);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Alog.e(TAG, "play error:" + e.getMessage());
            onPlaybackError(-1, 0, e.getMessage());
        }
    }

    /**
     * The flags and side effects follow the player call. If that call throws
     * IllegalStateException, everything below is skipped and the flags keep their old values.
     */
    public void pause() {
        if (mediaPlayer == null || !initialized) {
            return;
        }

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playing = false;
            buffering = false;
            preparing = false;
            stopProgressUpdates();
            releaseWakeLock();
            updateMediaSessionState(PlaybackStateCompat.STATE_PAUSED);
            syncService();
            emitEvent("paused", buildStateSnapshot());
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * The wake lock is taken before start. If start fails, onPlaybackError releases the lock
     * again.
     */
    public void resume() {
        if (mediaPlayer == null || !initialized) {
            return;
        }

        try {
            acquireWakeLock();
            mediaPlayer.start();
            playing = true;
            buffering = false;
            preparing = false;
            startService();
            startProgressUpdates();
            updateMediaSessionState(PlaybackStateCompat.STATE_PLAYING);
            emitEvent("resumed", buildStateSnapshot());
        } catch (IllegalStateException e) {
            onPlaybackError(-1, 0, e.getMessage());
        }
    }

    /**
     * The immediate "state" event may still carry the old position. onSeekComplete emits another
     * snapshot once the seek has finished.
     */
    public void seekTo(int positionMs) {
        if (mediaPlayer == null || !initialized) {
            return;
        }

        try {
            mediaPlayer.seekTo(positionMs);
            emitEvent("state", buildStateSnapshot());
        } catch (IllegalStateException ignored) {
        }
    }

    public void stop() {
        stopInternal(true);
    }

    /**
     * Unlike stop(), this keeps initialized true and leaves the wake lock and the foreground
     * service as they are. It removes the visualizer, resets the player and zeroes the duration.
     */
    public void resetPlayer() {
        releaseVuVisualizer();
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states where it is not allowed. The
                // exception is swallowed so that reset() below still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.reset();
        }

        preparing = false;
        buffering = false;
        playing = false;
        durationMs = 0;
        stopProgressUpdates();
        updateMediaSessionState(PlaybackStateCompat.STATE_STOPPED);
        emitEvent("state", buildStateSnapshot());
    }

    /**
     * Performs the same teardown as stop() but sends no STOP intent to MusicPlaybackService.
     */
    void stopFromService() {
        stopInternal(false);
    }

    /**
     * Decides by the playing flag only. While preparing or buffering, playing is false, so a tap
     * calls resume().
     */
    public void toggleFromNotification() {
        if (playing) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Each call builds a fresh map, so the caller may modify it.
     */
    public Map<String, Object> getState() {
        return buildStateSnapshot();
    }

    // --- VU Meter support ---

    private Visualizer vuVisualizer;
    /**
     * vuEnabled becomes true only after a Visualizer has been created and enabled, and the capture
     * callbacks drop data while it is false. vuRequested keeps the caller's request so that
     * onPrepared can attach a new Visualizer for each track.
     */
    private boolean vuEnabled;
    private int vuCallbackCount;
    private boolean vuRequested;

    /**
     * Enabling is deferred without error when no player or valid session exists yet. The request
     * stays in vuRequested and onPrepared tries again.
     */
    public void setVuMeterEnabled(final boolean enabled) {
        vuRequested = enabled;
        Alog.i(TAG, "setVuMeterEnabled: " + enabled);
        if (enabled) {
            enableVuMeter();
        } else {
            releaseVuVisualizer();
        }
    }

    /**
     * Enable VU metering using Visualizer.
     * If the player or its audio session id isn't ready yet, this is retried from onPrepared.
     */
    private void enableVuMeter() {
        // Returns if the meter is already running, because re-creating it would reset the gain and
        // the level history.
        if (vuEnabled) {
            return;
        }
        // Drops any Visualizer object left from an earlier failed attempt.
        releaseVuVisualizer();
        final IjkMediaPlayer player = mediaPlayer;
        if (player == null) {
            Alog.w(TAG, "enableVuMeter: player not ready, will retry onPrepared");
            return;
        }
        int sessionId;
        try {
            sessionId = player.getAudioSessionId();
        } catch (Exception e) {
            Alog.w(TAG, "enableVuMeter: getAudioSessionId failed: " + e.getMessage());
            sessionId = 0;
        }
        Alog.i(TAG, "enableVuMeter: sessionId=" + sessionId);
        // Visualizer session 0 would attach to the global output mix rather than this player, so
        // only positive ids are used.
        if (sessionId <= 0) {
            Alog.w(TAG, "enableVuMeter: invalid sessionId, will retry onPrepared");
            return;
        }
        try {
            vuVisualizer = new Visualizer(sessionId);

            // setScalingMode, getScalingMode and setMeasurementMode are called through reflection.
            // Each failure is only logged, so the meter still starts with the Visualizer's
            // defaults.
            try {
                vuVisualizer.getClass().getMethod("setScalingMode", int.class)
                        .invoke(vuVisualizer, Visualizer.SCALING_MODE_AS_PLAYED);
            } catch (Exception e) {
                Alog.w(TAG, "enableVuMeter: setScalingMode failed: " + e.getMessage());
            }
            try {
                Object m = vuVisualizer.getClass().getMethod("getScalingMode")
                        .invoke(vuVisualizer);
                Alog.i(TAG, "enableVuMeter: scalingMode=" + m);
            } catch (Exception ignored) {
            }

            try {
                vuVisualizer.getClass().getMethod("setMeasurementMode", int.class)
                        .invoke(vuVisualizer, Visualizer.MEASUREMENT_MODE_PEAK_RMS);
            } catch (Exception e) {
                Alog.w(TAG, "enableVuMeter: setMeasurementMode failed: " + e.getMessage());
            }

            // Uses the largest supported capture size, which gives the FFT callback the narrowest
            // bins.
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            vuVisualizer.setCaptureSize(captureSize);

            // Both waveform and FFT capture are requested at the maximum rate. Each waveform
            // callback emits a "vu" event and each FFT callback emits a "spectrum" event.
            vuVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                    if (!vuEnabled) return;

                    // Prefer API 29 measurement path when available.
                    float[] meas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getMeasurementPeakRms(visualizer) : null;
                    // measSource only labels the log line.
                    String measSource = (meas != null) ? "peak" : "rms";
                    if (meas == null) {
                        meas = calculateStereoRmsVu(waveform);
                    }

                    // Always compute waveform peak as a parallel signal.
                    float[] wave = calculateWaveformPeakVu(waveform);

                    // Source selector: if measurement levels freeze after history fills,
                    // fall back to waveform-derived levels.
                    float measStereo = Math.max(meas[0], meas[1]);
                    float waveStereo = Math.max(wave[0], wave[1]);
                    // Both sources feed the history on every callback, including the one not in
                    // use, so the selector can switch back later.
                    updateLevelSourceSelection(measStereo, waveStereo);

                    float left = useWaveLevel ? wave[0] : meas[0];
                    float right = useWaveLevel ? wave[1] : meas[1];

                    // While not playing, the gain control sees -96 dB, which is below
                    // AGC_SILENCE_DB, so the gain decays toward 0 instead of boosting silence.
                    float stereoDb = playing ? Math.max(left, right) : -96f;
                    float gain = updateAgcGain(stereoDb);
                    // For example, a raw -15 dB with 12 dB of gain gives -3 dB. A raw -40 dB with
                    // the same gain gives -28, clamped to -20. A result of 5 dB is clamped to 3.
                    left = Math.max(VU_MIN, Math.min(VU_MAX, left + gain));
                    right = Math.max(VU_MIN, Math.min(VU_MAX, right + gain));

                    // Keep playback-alive UI from being dropped by extremely-low values.
                    if (playing) {
                        // VU_MIN + 1 is -19 dB.
                        if (left <= VU_MIN) left = VU_MIN + 1f;
                        if (right <= VU_MIN) right = VU_MIN + 1f;
                    }

                    vuCallbackCount++;
                    // Logs callbacks 1, 21, 41 and so on.
                    if (vuCallbackCount % 20 == 1) {
                        Alog.i(TAG, "vu #" + vuCallbackCount
                                + " L=" + left + "dB, R=" + right + "dB, src="
                                + (useWaveLevel ? "wave" : "meas-" + measSource)
                                + ", raw=" + (useWaveLevel ? wave[0] : meas[0]) + "dB, agc=+" + gain + "dB");
                    }

                    HashMap<String, Object> vuData = new HashMap<>();
                    vuData.put("left", left);
                    vuData.put("right", right);
                    emitEvent("vu", vuData);
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    if (!vuEnabled) return;
                    // Reuses the gain computed on the waveform path, converted from dB to a linear
                    // factor. For example, 12 dB gives 10^(12/20) ≈ 3.98, and 0 dB gives 1.
                    float linGain = (float) Math.pow(10.0, vuAgcGainDb / 20.0);
                    // The Visualizer reports samplingRate in milliHertz, so dividing by 1000 gives
                    // Hz, for example 44100000 becomes 44100.
                    float[] bands = calculateSpectrumBands(fft, linGain, samplingRate / 1000f);
                    if (bands == null) return;
                    spectrumCallbackCount++;
                    if (spectrumCallbackCount % 20 == 1) {
                        Alog.i(TAG, "spectrum #" + spectrumCallbackCount + ", agc=+" + vuAgcGainDb + "dB");
                    }
                    List<Double> bandsList = new ArrayList<>(bands.length);
                    for (float b : bands) bandsList.add((double) b);
                    HashMap<String, Object> spectrumData = new HashMap<>();
                    spectrumData.put("bands", bandsList);
                    emitEvent("spectrum", spectrumData);
                }
            }, Visualizer.getMaxCaptureRate(), true, true);

            // The gain clock and level history are reset here, so each new Visualizer starts from
            // zero gain and an empty history. A capture that arrives before vuEnabled is set is
            // dropped by the check in the callbacks.
            vuVisualizer.setEnabled(true);
            vuEnabled = true;
            vuCallbackCount = 0;
            vuAgcGainDb = 0f;
            vuAgcLastMs = 0L;
            levelHistIdx = 0;
            levelHistCount = 0;
            useWaveLevel = false;
            Alog.i(TAG, "enableVuMeter: Visualizer enabled");
        } catch (Exception e) {
            Alog.e(TAG, "enableVuMeter error: " + e.getMessage());
            releaseVuVisualizer();
        }
    }

    /**
     * Can be called repeatedly. vuEnabled is cleared first so pending callbacks stop emitting, and
     * a null visualizer is skipped.
     */
    private void releaseVuVisualizer() {
        vuEnabled = false;
        if (vuVisualizer != null) {
            try {
                vuVisualizer.setEnabled(false);
                vuVisualizer.release();
            } catch (Exception ignored) {
            }
            vuVisualizer = null;
        }
    }

    /**
     * Reads the API 29 peak measurement through reflection. mPeak is in millibels, so dividing by
     * 100 gives dB, for example -600 becomes -6.0. The single peak is returned for both channels.
     * A non-zero status or any reflection failure returns null, and the caller then falls back to
     * RMS.
     */
    private float[] getMeasurementPeakRms(Visualizer visualizer) {
        try {
            Class<?> peakRmsClass = Class.forName("android.media.audiofx.Visualizer$MeasurementPeakRms");
            Object measurement = peakRmsClass.newInstance();
            int result = (int) visualizer.getClass()
                    .getMethod("getMeasurementPeakRms", peakRmsClass)
                    .invoke(visualizer, measurement);
            if (result == 0) {
                int mPeak = (int) peakRmsClass.getField("mPeak").get(measurement);
                float level = mPeak / 100.0f;
                return new float[]{level, level};
            } else {
                Alog.w(TAG, "getMeasurementPeakRms failed: result=" + result);
            }
        } catch (Exception e) {
            Alog.w(TAG, "getMeasurementPeakRms error: " + e.getMessage());
        }
        return null;
    }

    // RMS fallback: byte interleaved L/R
    private static float[] calculateStereoRmsVu(byte[] data) {
        // Bytes are unsigned 8-bit samples centred on 128, with even indexes as left and odd
        // indexes as right. For example, every byte 192 gives 64/128 = 0.5 RMS, about -6.02 dB,
        // while every byte 128 gives RMS 0, reported as -96. An RMS at or below 0.001, which is
        // -60 dB, is also reported as -96.
        if (data == null || data.length < 2) {
            return new float[]{-96f, -96f};
        }
        double sumSqLeft = 0;
        double sumSqRight = 0;
        int countLeft = 0;
        int countRight = 0;

        for (int i = 0; i < data.length; i++) {
            int sample = (data[i] & 0xFF) - 128;
            double normalized = sample / 128.0;
            if (i % 2 == 0) {
                sumSqLeft += normalized * normalized;
                countLeft++;
            } else {
                sumSqRight += normalized * normalized;
                countRight++;
            }
        }
        float rmsLeft = countLeft > 0 ? (float) Math.sqrt(sumSqLeft / countLeft) : 0f;
        float rmsRight = countRight > 0 ? (float) Math.sqrt(sumSqRight / countRight) : 0f;
        return new float[]{
                rmsLeft > 0.001f ? (float) (20.0 * Math.log10(rmsLeft)) : -96f,
                rmsRight > 0.001f ? (float) (20.0 * Math.log10(rmsRight)) : -96f
        };
    }

    /**
     * vuAgcLastMs of 0 marks the first call after enableVuMeter, whose time step is taken as 0.
     */
    private float vuAgcGainDb = 0f;
    private long vuAgcLastMs = 0L;
    private static final float AGC_TARGET_DB = -3.0f;
    private static final float AGC_MAX_GAIN_DB = 30.0f;
    private static final float AGC_ATTACK_DB_PER_SEC = 30.0f;
    private static final float AGC_RELEASE_DB_PER_SEC = 20.0f;
    private static final float AGC_SILENCE_DB = -45.0f;

    /**
     * Moves the gain toward the value that lifts the input to -3 dB, limited to 0–30 dB. Falling
     * gain changes at 30 dB/s and rising gain at 20 dB/s, and at or below -45 dB the gain drains
     * at 60 dB/s. For example, an input of -15 dB wants 12 dB. Starting from 0 with 50 ms since
     * the last call, the gain becomes 1 dB and reaches 12 after about 0.6 s.
     */
    private float updateAgcGain(float inputAmplitudeDb) {
        long nowMs = System.currentTimeMillis();
        float dt = vuAgcLastMs > 0 ? (nowMs - vuAgcLastMs) / 1000.0f : 0f;
        // Clamped so that a backwards clock step cannot move the gain the wrong way.
        dt = Math.max(0f, dt);
        vuAgcLastMs = nowMs;
        if (inputAmplitudeDb <= AGC_SILENCE_DB) {
            vuAgcGainDb = Math.max(0f, vuAgcGainDb - dt * 60f);
            return vuAgcGainDb;
        }
        float desired = AGC_TARGET_DB - inputAmplitudeDb;
        desired = Math.max(0f, Math.min(AGC_MAX_GAIN_DB, desired));
        if (desired <= vuAgcGainDb) {
            vuAgcGainDb = Math.max(desired, vuAgcGainDb - dt * AGC_ATTACK_DB_PER_SEC);
        } else {
            vuAgcGainDb = Math.min(desired, vuAgcGainDb + dt * AGC_RELEASE_DB_PER_SEC);
        }
        return vuAgcGainDb;
    }

    /**
     * Emitted meter levels are clamped to -20..3 dB.
     */
    private static final float VU_MIN = -20.0f;
    private static final float VU_MAX = 3.0f;

    /**
     * Ring buffers of the last 40 stereo levels from each source. They are used to detect a
     * measurement that stops changing.
     */
    private static final int LEVEL_HIST_SIZE = 40;
    private final float[] measHist = new float[LEVEL_HIST_SIZE];
    private final float[] waveHist = new float[LEVEL_HIST_SIZE];
    private int levelHistIdx = 0;
    private int levelHistCount = 0;
    private boolean useWaveLevel = false;

    /**
     * Computes each channel's peak deviation from 128, in dB relative to 128, with even bytes as
     * left and odd bytes as right. For example, a peak byte of 64 or 192 (deviation 64) gives
     * about -6.02 dB. Byte 0 (deviation 128) gives 0 dB, and a flat 128 signal gives -96.
     */
    private static float[] calculateWaveformPeakVu(byte[] data) {
        if (data == null || data.length < 2) {
            return new float[]{-96f, -96f};
        }
        int peakL = 0;
        int peakR = 0;
        for (int i = 0; i < data.length; i++) {
            int sample = data[i] & 0xFF;
            int abs = Math.abs(sample - 128);
            if ((i & 1) == 0) {
                if (abs > peakL) peakL = abs;
            } else {
                if (abs > peakR) peakR = abs;
            }
        }
        float dbL = peakL > 0 ? (float) (20.0 * Math.log10(peakL / 128.0)) : -96f;
        float dbR = peakR > 0 ? (float) (20.0 * Math.log10(peakR / 128.0)) : -96f;
        return new float[]{dbL, dbR};
    }

    /**
     * Records both levels and decides nothing until all 40 slots are filled. It switches to
     * waveform when the measurement spread is below 0.5 dB and the waveform spread is above 1.5
     * dB, and switches back when the reverse holds. The gap between the two thresholds keeps the
     * choice from flipping on every callback.
     */
    private void updateLevelSourceSelection(float measStereoDb, float waveStereoDb) {
        measHist[levelHistIdx] = measStereoDb;
        waveHist[levelHistIdx] = waveStereoDb;
        // After slot 39 the index wraps to 0, so the oldest entry is overwritten next.
        levelHistIdx = (levelHistIdx + 1) % LEVEL_HIST_SIZE;
        if (levelHistCount < LEVEL_HIST_SIZE) {
            levelHistCount++;
            return;
        }

        float measMin = Float.MAX_VALUE;
        float measMax = -Float.MAX_VALUE;
        float waveMin = Float.MAX_VALUE;
        float waveMax = -Float.MAX_VALUE;
        for (int i = 0; i < LEVEL_HIST_SIZE; i++) {
            float m = measHist[i];
            if (m < measMin) measMin = m;
            if (m > measMax) measMax = m;

            float w = waveHist[i];
            if (w < waveMin) waveMin = w;
            if (w > waveMax) waveMax = w;
        }

        float measRange = measMax - measMin;
        float waveRange = waveMax - waveMin;

        if (!useWaveLevel && measRange < 0.5f && waveRange > 1.5f) {
            useWaveLevel = true;
            Alog.i(TAG, "vu level source -> waveform (measurement frozen, measRange=" + measRange + "dB, waveRange=" + waveRange + "dB)");
        } else if (useWaveLevel && waveRange < 0.5f && measRange > 1.5f) {
            useWaveLevel = false;
            Alog.i(TAG, "vu level source -> measurement (measRange=" + measRange + "dB, waveRange=" + waveRange + "dB)");
        }
    }

    /**
     * Centre frequencies of the 20 bands, spaced roughly logarithmically from 50 Hz to 20 kHz.
     */
    private static final float[] SPECTRUM_BAND_FREQS = {
            50, 69, 94, 129, 176, 241, 331, 453,
            620, 850, 1200, 1600, 2200, 3000, 4100, 5600,
            7700, 11000, 14000, 20000
    };
    private static final int SPECTRUM_BAND_COUNT = 20;
    private int spectrumCallbackCount;

    /**
     * Returns null for fewer than 4 bytes. Otherwise it returns 20 values in [0, 1]. Bin k is read
     * from bytes 2k (re) and 2k+1 (im), and bin 0 is skipped. With 1024 bytes at 44.1 kHz the bins
     * are about 43.07 Hz wide.
     */
    private static float[] calculateSpectrumBands(byte[] fft, float linGain, float sampleRate) {
        if (fft == null || fft.length < 4) return null;
        int fftSize = fft.length / 2 - 1;
        if (fftSize <= 0) return null;
        float binWidth = sampleRate / fft.length;
        float[] bands = new float[SPECTRUM_BAND_COUNT];
        for (int b = 0; b < SPECTRUM_BAND_COUNT; b++) {
            float freq = SPECTRUM_BAND_FREQS[b];
            // Each band runs from its centre divided by 1.414 to its centre multiplied by 1.414,
            // about one octave, so neighbouring bands overlap. With 43.07 Hz bins, the 1200 Hz
            // band covers 848.6–1696.8 Hz, which is bins 19 to 39. The 50 Hz band covers only bin
            // 1 because binLo is raised to 1.
            float freqLo = freq / 1.414f;
            float freqHi = freq * 1.414f;
            int binLo = Math.max(1, (int) (freqLo / binWidth));
            // Capped at fftSize, which is 511 for 1024 bytes. The im check below also keeps reads
            // inside the array.
            int binHi = Math.min(fftSize, (int) (freqHi / binWidth));
            float energy = 0f;
            int count = 0;
            for (int k = binLo; k <= binHi; k++) {
                int re = k * 2;
                int im = k * 2 + 1;
                if (im >= fft.length) break;
                // Bytes are signed, so a bin's magnitude is at most about sqrt(128²+128²) ≈ 181.
                float mag = (float) Math.sqrt(fft[re] * fft[re] + fft[im] * fft[im]);
                energy += mag;
                count++;
            }
            // The average magnitude is scaled by the gain factor, divided by 120 and capped at 1.
            // For example, an average of 30 with gain 2 gives 0.5. A band that covers no bins
            // stays 0.
            if (count > 0) energy /= count;
            energy *= linGain;
            bands[b] = Math.min(1.0f, energy / 120f);
        }
        return bands;
    }

    /**
     * Builds a new builder from the current fields on each call, so callers must rebuild it to
     * show a state change. The three request codes differ, which keeps the PendingIntents
     * separate. The toggle and stop actions send TOGGLE and STOP intents to MusicPlaybackService.
     */
    public NotificationCompat.Builder buildNotification(Context context) {
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                1001,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                pendingIntentFlags(false)
        );

        Intent toggleIntent = new Intent(context, MusicPlaybackService.class);
        toggleIntent.setAction("com.sydelix.montage.music.TOGGLE");
        PendingIntent togglePendingIntent = PendingIntent.getService(
                context,
                1002,
                toggleIntent,
                pendingIntentFlags(false)
        );

        Intent stopIntent = new Intent(context, MusicPlaybackService.class);
        stopIntent.setAction("com.sydelix.montage.music.STOP");
        PendingIntent stopPendingIntent = PendingIntent.getService(
                context,
                1003,
                stopIntent,
                pendingIntentFlags(false)
        );

        NotificationCompat.Action toggleAction = new NotificationCompat.Action(
                playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                playing ? "Pause" : "Play",
                togglePendingIntent
        );

        Bitmap largeIcon = resolveLargeIcon(context);
        // The notification is ongoing only while a track is active, so a paused or stopped one can
        // be swiped away, which sends a media-button STOP. Compact-view indices 0 and 1 are the
        // toggle and stop actions, in the order they are added. The content text falls back to the
        // album when the artist is empty.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "music_playback_channel")
                .setSmallIcon(R.mipmap.launcher_icon)
                .setContentTitle(title.isEmpty() ? "Music" : title)
                .setContentText(artist.isEmpty() ? album : artist)
                .setOnlyAlertOnce(true)
                .setOngoing(playing || preparing || buffering)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1))
                .addAction(toggleAction)
                .addAction(new NotificationCompat.Action(
                        android.R.drawable.ic_menu_close_clear_cancel,
                        "Stop",
                        stopPendingIntent
                ));

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder;
    }

    /**
     * Creates the player once. Listeners are attached only here, so later play() calls keep them
     * across reset.
     */
    private void ensurePlayer() {
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new IjkMediaPlayer();
        configurePlayer(mediaPlayer);
        initListeners(mediaPlayer);
    }

    /**
     * Applied at creation and again after each reset in play(). The values are passed to the
     * native player as given, and model_path points at model.bin in this app's private files
     * directory.
     */
    private void configurePlayer(IjkMediaPlayer player) {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOption(4, "iformat", "ijklas");
        player.setOption(4, "find_stream_info", 1);
        player.setOption(4, "mediacodec", 0);
        player.setOption(4, "mediacodec-all-videos", 0);
        player.setOption(4, "start-on-prepared", 0);
        player.setOption(1, "http-detect-range-support", 0);
        player.setOption(2, "skip_loop_filter", 48);
        player.setOption(4, "soundtouch", 0);
        player.setOption(4, "overlay-format", 842225234L);
        player.setOption(1, "analyzeduration", 5000000);
        player.setOption(1, "probesize", 10L * 1024 * 1024);
        player.setOption(1, "dns_cache_clear", 1);
        player.setOption(4, "framedrop", 1);
        player.setOption(4, "enable-accurate-seek", 1);
        player.setOption(4, "passthrough", 0);
        player.setOption(2, "audio_passthrough", 0);
        player.setOption(4, "passthrough_raw", 0);
        player.setOption(4, "packet-buffering", 1);
        player.setOption(1, "use_nav", 0);
        player.setOption(4, "platform_name", "");
        player.setOption(4, "adecoder_mode", 0);
        player.setOption(2, "model_path", "/data/data/" + appContext.getPackageName() + "/files/model.bin");
    }

    /**
     * Each listener updates the flags, the media session and the service, then emits an event.
     * onPrepared is where playback moves from preparing to playing after prepareAsync.
     */
    private void initListeners(IjkMediaPlayer player) {
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                preparing = false;
                buffering = false;
                playing = true;
                durationMs = (int) mp.getDuration();
                try {
                    mp.start();
                } catch (IllegalStateException ignored) {
                }
                // Enable VU after playback has started, so audio session id is valid.
                if (vuRequested) {
                    // releaseVuVisualizer clears vuEnabled so that enableVuMeter does not return
                    // early. It also drops the Visualizer bound to the previous session before a
                    // new one is attached.
                    releaseVuVisualizer();
                    enableVuMeter();
                }
                startProgressUpdates();
                // Metadata is pushed here, once the duration is known, so the session shows the
                // track length.
                updateMediaSessionMetadata();
                updateMediaSessionState(PlaybackStateCompat.STATE_PLAYING);
                syncService();
                emitEvent("prepared", buildStateSnapshot());
            }
        });

        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Completion leaves initialized true, so snapshots still read the position from
                // the player.
                playing = false;
                buffering = false;
                preparing = false;
                stopProgressUpdates();
                releaseWakeLock();
                updateMediaSessionState(PlaybackStateCompat.STATE_STOPPED);
                syncService();
                emitEvent("completed", buildStateSnapshot());
            }
        });

        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Only the duration is refreshed. The percent value is neither stored nor emitted.
                durationMs = (int) mp.getDuration();
                emitEvent("buffering", buildStateSnapshot());
            }
        });

        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                emitEvent("state", buildStateSnapshot());
            }
        });

        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // A stall start clears playing and sets buffering, and its end sets playing again.
                // Both update the session, the service and the UI.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    preparing = false;
                    playing = false;
                    updateMediaSessionState(PlaybackStateCompat.STATE_BUFFERING);
                    syncService();
                    emitEvent("buffering", buildStateSnapshot());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    playing = true;
                    preparing = false;
                    updateMediaSessionState(PlaybackStateCompat.STATE_PLAYING);
                    syncService();
                    emitEvent("resumed", buildStateSnapshot());
                }
                return false;
            }
        });

        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Every native error goes to onPlaybackError with a generic message, and returning
                // true marks it as handled.
                onPlaybackError(what, extra, "Playback error");
                return true;
            }
        });
    }

    /**
     * Shared by native errors and by exceptions from play() and resume(). Playback is treated as
     * stopped, but initialized stays true. A null message becomes "Playback error". The event map
     * gets an extra "message" key with the codes appended, for example "Playback error (-1,0)".
     */
    private void onPlaybackError(int what, int extra, String message) {
        preparing = false;
        buffering = false;
        playing = false;
        lastError = message == null ? "Playback error" : message;

        stopProgressUpdates();
        releaseWakeLock();
        updateMediaSessionState(PlaybackStateCompat.STATE_ERROR);
        syncService();

        Map<String, Object> data = buildStateSnapshot();
        data.put("message", lastError + " (" + what + "," + extra + ")");
        emitEvent("error", data);
    }

    /**
     * Removing before posting keeps a single loop running even when this is called repeatedly, for
     * example from resume() and then onPrepared.
     */
    private void startProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * startService and syncService send the same SYNC intent through startForegroundService. On
     * Android 8 and later, this obliges the service to call startForeground shortly after it
     * starts.
     */
    private void startService() {
        Intent intent = new Intent(appContext, MusicPlaybackService.class);
        intent.setAction("com.sydelix.montage.music.SYNC");
        ContextCompat.startForegroundService(appContext, intent);
    }

    private void syncService() {
        Intent intent = new Intent(appContext, MusicPlaybackService.class);
        intent.setAction("com.sydelix.montage.music.SYNC");
        ContextCompat.startForegroundService(appContext, intent);
    }

    /**
     * Tears down the visualizer, player, flags, progress loop and wake lock. With initialized
     * cleared, later snapshots report position 0 and the cached duration, which is zeroed here.
     * When stopService is true, a STOP intent goes to the service through plain startService.
     */
    private void stopInternal(boolean stopService) {
        releaseVuVisualizer();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.reset();
        }

        preparing = false;
        buffering = false;
        playing = false;
        initialized = false;
        durationMs = 0;
        stopProgressUpdates();
        releaseWakeLock();
        updateMediaSessionState(PlaybackStateCompat.STATE_STOPPED);
        emitEvent("state", buildStateSnapshot());

        if (stopService) {
            Intent intent = new Intent(appContext, MusicPlaybackService.class);
            intent.setAction("com.sydelix.montage.music.STOP");
            appContext.startService(intent);
        }
    }

    /**
     * The "event" key is written into the caller's map even when no sink is attached. Delivery is
     * posted to the main looper because Flutter requires sink calls on the platform thread. The
     * sink is read once, so a later setEventSink does not redirect an event already queued. A map
     * passed here must not be changed afterwards.
     */
    private void emitEvent(String event, Map<String, Object> data) {
        data.put("event", event);
        EventChannel.EventSink sink = eventSink;
        if (sink == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    sink.success(data);
                } catch (Exception e) {
                    Alog.e(TAG, "emitEvent failed:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a new map on each call. Position and duration are read from the player at build time,
     * and the lyrics list is copied, so a sent snapshot does not change later.
     */
    private Map<String, Object> buildStateSnapshot() {
        HashMap<String, Object> state = new HashMap<>();
        state.put("initialized", initialized);
        state.put("preparing", preparing);
        state.put("buffering", buffering);
        state.put("playing", playing);
        state.put("currentIndex", currentIndex);
        state.put("positionMs", getCurrentPositionSafe());
        state.put("durationMs", getDurationSafe());
        state.put("url", url);
        state.put("title", title);
        state.put("artist", artist);
        state.put("album", album);
        state.put("coverUrl", coverUrl);
        state.put("rawInform", rawInform);
        state.put("lyricsLines", new ArrayList<>(lyricsLines));
        state.put("error", lastError);
        return state;
    }

    private int getCurrentPositionSafe() {
        if (mediaPlayer == null || !initialized) {
            return 0;
        }
        try {
            return (int) mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Also caches the player's duration in durationMs, where it stays until a stop or reset zeroes
     * it. An IllegalStateException leaves the cached value in place.
     */
    private int getDurationSafe() {
        if (mediaPlayer == null || !initialized) {
            return durationMs;
        }
        try {
            durationMs = (int) mediaPlayer.getDuration();
        } catch (IllegalStateException ignored) {
        }
        return durationMs;
    }

    /**
     * Created and activated on first use by the notification, metadata or state updates.
     * Controller commands call the same public methods the app uses. The seek position is narrowed
     * from long to int.
     */
    private MediaSessionCompat getMediaSession() {
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(appContext, "MontageMusicPlayback");
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    resume();
                }

                @Override
                public void onPause() {
                    pause();
                }

                @Override
                public void onStop() {
                    stop();
                }

                @Override
                public void onSeekTo(long pos) {
                    seekTo((int) pos);
                }
            });
            mediaSession.setActive(true);
        }
        return mediaSession;
    }

    private void updateMediaSessionMetadata() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDurationSafe());

        Bitmap largeIcon = resolveLargeIcon(appContext);
        if (largeIcon != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, largeIcon);
        }

        getMediaSession().setMetadata(builder.build());
    }

    /**
     * The same actions are offered in every state. Speed is 1 while playing and 0 otherwise, and
     * the position is read at the moment of the update.
     */
    private void updateMediaSessionState(int state) {
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_SEEK_TO
                )
                .setState(state, getCurrentPositionSafe(), playing ? 1.0f : 0.0f)
                .build();
        getMediaSession().setPlaybackState(playbackState);
    }

    /**
     * Decodes the launcher icon on each call. Any exception yields null, and callers then skip the
     * large icon or album art.
     */
    private Bitmap resolveLargeIcon(Context context) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.launcher_icon);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One wake lock is reused, and it is acquired only when not held, so repeated play/resume
     * calls do not stack holds. It is released in pause, stop, at completion and on error.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Montage:MusicPlayback");
            }
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Checks isHeld, so repeated releases from pause, stop, completion and error do nothing after
     * the first.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Missing or null keys give "". Other values give their trimmed toString, for example 12 gives
     * "12" and "  Song " gives "Song".
     */
    private static String getString(Map<String, Object> args, String key) {
        Object value = args.get(key);
        return value == null ? "" : value.toString().trim();
    }

    /**
     * Numbers are truncated by intValue, for example 3.9 gives 3. Other values are parsed from
     * their text, so "7" gives 7 while "7.5" or "abc" fall back to defaultValue.
     */
    private static int getInt(Map<String, Object> args, String key, int defaultValue) {
        Object value = args.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString());
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * Returns an empty list when the value is not a List. Null items and items that are blank
     * after trimming are dropped, for example ["a", null, "  ", " b "] gives ["a", "b"].
     */
    private static List<String> getStringList(Map<String, Object> args, String key) {
        Object value = args.get(key);
        ArrayList<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) {
                    String text = item.toString().trim();
                    if (!text.isEmpty()) {
                        result.add(text);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Every call in this class passes false, so all three notification intents are immutable.
     * FLAG_UPDATE_CURRENT makes a rebuild refresh an existing matching intent instead of creating
     * a new one.
     */
    private static int pendingIntentFlags(boolean mutable) {
        return (mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE)
                | PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
