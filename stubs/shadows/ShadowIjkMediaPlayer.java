package shadows;

import android.app.ActivityThread;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sydelix.nativeplayer.IjkMediaPlayer;

import net.mediaarea.mediainfo.MediaInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native player engine behind IjkMediaPlayer (a Robolectric shadow of its native
 * methods). It decodes and renders nothing: prepare opens the source for real through MediaInfo's
 * C library (a local file or path, or what the library opens itself such as http), takes the
 * duration and streams from it, and then plays on a clock: the position moves with
 * SystemClock.uptimeMillis() times the speed while started. Its work runs on the main looper and
 * it reports prepared, buffering, video size, rendering start, seek complete, completion and
 * errors through IjkMediaPlayer.postEventFromNative.
 */
@Implements(IjkMediaPlayer.class)
public class ShadowIjkMediaPlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;
    /** android.media.MediaPlayer's codes for an unknown error on I/O. */
    private static final int MEDIA_ERROR_UNKNOWN = 1, MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3, MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    private final Handler engine = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Map<String, String> options = new HashMap<>();
    private Object weakPlayer;
    private int audioSessionId;
    private int state = IDLE;
    private String source;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private boolean renderingStarted;
    /** The position is basePosition at baseTime, moving at speed while STARTED. */
    private long basePosition;
    private long baseTime;
    private float speed = 1.0f;

    @Implementation
    protected synchronized void native_setup(Object weakThis) {
        weakPlayer = weakThis;
        AudioManager am = ActivityThread.currentApplication().getSystemService(AudioManager.class);
        audioSessionId = am.generateAudioSessionId();
    }

    @Implementation
    protected synchronized void _setOption(int category, String name, String value) {
        options.put(name, value);
    }

    @Implementation
    protected synchronized void _setOption(int category, String name, long value) {
        options.put(name, Long.toString(value));
    }

    @Implementation
    protected synchronized int _getAudioSessionId() {
        return audioSessionId;
    }

    @Implementation
    protected synchronized void _setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        source = path;
        state = INITIALIZED;
    }

    @Implementation
    protected synchronized void _prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        engine.post(this::open);
    }

    /** Opens the source with MediaInfo and reports prepared or an error. */
    private synchronized void open() {
        if (state != PREPARING) {
            return;
        }
        String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
        boolean local = !path.contains("://");
        MediaInfo mi = null;
        try {
            if (local && !new File(path).isFile()) {
                throw new IOException("no such file: " + path);
            }
            mi = new MediaInfo();
            if (mi.Open(path) == 0 || mi.Count_Get(MediaInfo.StreamKind.Audio) + mi.Count_Get(MediaInfo.StreamKind.Video) == 0) {
                throw new IOException("no playable stream in " + path);
            }
            duration = (long) number(mi.Get(MediaInfo.StreamKind.General, 0, "Duration", MediaInfo.InfoKind.Text));
            videoWidth = (int) number(mi.Get(MediaInfo.StreamKind.Video, 0, "Width", MediaInfo.InfoKind.Text));
            videoHeight = (int) number(mi.Get(MediaInfo.StreamKind.Video, 0, "Height", MediaInfo.InfoKind.Text));
        } catch (IOException | RuntimeException | LinkageError e) {
            state = ERROR;
            post(IjkMediaPlayer.MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO, e.getMessage());
            return;
        } finally {
            if (mi != null) {
                mi.Close();
                mi.dispose();
            }
        }
        state = PREPARED;
        renderingStarted = false;
        basePosition = Math.max(0, Math.min(duration, (long) number(options.get("seek-at-start"))));
        if (videoWidth > 0 && videoHeight > 0) {
            post(IjkMediaPlayer.MEDIA_SET_VIDEO_SIZE, videoWidth, videoHeight, null);
        }
        post(IjkMediaPlayer.MEDIA_PREPARED, 0, 0, null);
        // A file is all there: buffered in full.
        post(IjkMediaPlayer.MEDIA_BUFFERING_UPDATE, 100, 0, null);
        if (!"0".equals(options.get("start-on-prepared"))) {
            _start();
        }
    }

    @Implementation
    protected synchronized void _start() {
        if (state == COMPLETED) {
            basePosition = 0;
        } else if (state != PREPARED && state != PAUSED && state != STARTED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state != STARTED) {
            baseTime = SystemClock.uptimeMillis();
            state = STARTED;
        }
        if (!renderingStarted) {
            renderingStarted = true;
            post(IjkMediaPlayer.MEDIA_INFO, videoWidth > 0 ? MEDIA_INFO_VIDEO_RENDERING_START : MEDIA_INFO_AUDIO_RENDERING_START, 0, null);
        }
        schedule();
    }

    @Implementation
    protected synchronized void _pause() {
        if (state != STARTED && state != PAUSED) {
            throw new IllegalStateException("pause in state " + state);
        }
        basePosition = position();
        state = PAUSED;
        engine.removeCallbacks(tick);
    }

    @Implementation
    protected synchronized void _stop() {
        if (state >= PREPARING && state <= COMPLETED) {
            basePosition = position();
            state = STOPPED;
        }
        engine.removeCallbacks(tick);
    }

    @Implementation
    protected synchronized void _reset() {
        engine.removeCallbacksAndMessages(null);
        state = IDLE;
        source = null;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        basePosition = 0;
        speed = 1.0f;
    }

    @Implementation
    protected synchronized void _release() {
        _reset();
        state = END;
    }

    @Implementation
    protected synchronized boolean isPlaying() {
        return state == STARTED;
    }

    @Implementation
    protected synchronized void seekTo(long msec) {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) {
            throw new IllegalStateException("seekTo in state " + state);
        }
        basePosition = Math.max(0, Math.min(duration, msec));
        baseTime = SystemClock.uptimeMillis();
        if (state == COMPLETED) {
            state = PAUSED;
        }
        post(IjkMediaPlayer.MEDIA_SEEK_COMPLETE, 0, 0, null);
        schedule();
    }

    @Implementation
    protected synchronized long getCurrentPosition() {
        return position();
    }

    @Implementation
    protected synchronized long getDuration() {
        return state >= PREPARED && state <= STOPPED ? duration : 0;
    }

    private long position() {
        if (state != STARTED) {
            return basePosition;
        }
        return Math.min(duration, basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed));
    }

    /** While started, wakes up at the next thing to report: the end. */
    private void schedule() {
        engine.removeCallbacks(tick);
        if (state == STARTED) {
            engine.postDelayed(tick, (long) Math.ceil((duration - position()) / speed));
        }
    }

    private synchronized void tick() {
        if (state != STARTED) {
            return;
        }
        if (position() >= duration) {
            basePosition = duration;
            state = COMPLETED;
            post(IjkMediaPlayer.MEDIA_PLAYBACK_COMPLETE, 0, 0, null);
            return;
        }
        schedule();
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        IjkMediaPlayer.postEventFromNative(weakPlayer, what, arg1, arg2, obj);
    }

    /** A MediaInfo number such as "2128.000000"; 0 when empty or not a number. */
    private static double number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
