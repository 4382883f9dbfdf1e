/*
 * In this stub the engine is Java running on Robolectric's main looper. Prepare, ticks and
 * completion happen only when a test lets that looper run. The position moves only as
 * Robolectric's clock is advanced, since SystemClock.uptimeMillis reads that clock.
 */
package shadows;

import android.app.ActivityThread;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.sydelix.nativeplayer.IBlurayOverlay;
import com.sydelix.nativeplayer.IjkMediaPlayer;
import com.sydelix.nativeplayer.IjkTimedText;
import com.sydelix.nativeplayer.misc.IjkBlurayTitleInfo;
import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.sydelix.nativeplayer.utils.SubStyle;

import net.mediaarea.mediainfo.MediaInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native player engine behind IjkMediaPlayer (a Robolectric shadow of its native
 * methods). It decodes and renders nothing: prepare opens the source for real through MediaInfo's
 * C library (a local file or path, or what the library opens itself such as http), takes the
 * duration and tracks from it, and then plays on a clock: the position moves with
 * SystemClock.uptimeMillis() times the speed while started. Its work runs on the main looper and
 * it reports prepared, buffering, video size, rendering start, seek complete, completion, timed
 * text and errors through IjkMediaPlayer.postEventFromNative. Timed text comes from external .srt
 * subtitles and from a Matroska file's S_TEXT/UTF8 tracks (a small reader for those blocks alone;
 * other inner subtitle tracks show no text). smb:// and nfs:// sources are opened from the NAS
 * stand-in's folder (ShadowFileSystemJni). It can't open Blu-ray or DVD discs. What it plays of a
 * PCM WAV file, read from the file at the position, is the audio session's output that the
 * Visualizer stand-in (ShadowAudioVisualizer) captures.
 */
@Implements(IjkMediaPlayer.class)
public class ShadowIjkMediaPlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;
    /** android.media.MediaPlayer's codes for an unknown error on I/O. */
    private static final int MEDIA_ERROR_UNKNOWN = 1, MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3, MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    private static final int EXTERN_STREAM_ID_BASE = 1000;
    /** MediaInfo's format names as the engine's codec names. */
    private static final Map<String, String> CODECS = new HashMap<>();
    private static final Pattern SRT_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    static {
        String[] pairs = {"AVC", "h264", "HEVC", "hevc", "AV1", "av1", "VP9", "vp9", "MPEG-4 Visual", "mpeg4",
                "MPEG Video", "mpeg2video", "AAC", "aac", "AC-3", "ac3", "E-AC-3", "eac3", "MLP FBA", "truehd",
                "DTS", "dts", "MPEG Audio", "mp3", "FLAC", "flac", "Opus", "opus", "Vorbis", "vorbis",
                "PCM", "pcm_s16le", "UTF-8", "subrip", "ASS", "ass", "SSA", "ssa", "PGS", "hdmv_pgs_subtitle",
                "VobSub", "dvd_subtitle", "Timed Text", "mov_text"};
        for (int i = 0; i < pairs.length; i += 2) {
            CODECS.put(pairs[i], pairs[i + 1]);
        }
    }

    /** One subtitle of an external file or an inner text track, in milliseconds. */
    private static final class Cue {
        final long start;
        long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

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
    private boolean looping;
    /** The media's tracks, then the external subtitles with their cues (same order). */
    private final List<IjkTrackInfo> tracks = new ArrayList<>();
    private final List<IjkTrackInfo> externals = new ArrayList<>();
    private final List<List<Cue>> externalCues = new ArrayList<>();
    private IjkTrackInfo selectedAudio;
    private IjkTrackInfo selectedText;
    private List<Cue> selectedCues;
    private Cue shownCue;
    /** Kept for the renderer the stand-in doesn't have. */
    private Surface videoSurface;
    private Surface subtitleSurface;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private SubStyle subStyle;
    private IBlurayOverlay overlay;
    /** Live engines by audio session id, for the Visualizer stand-in. */
    private static final Map<Integer, ShadowIjkMediaPlayer> SESSIONS = new ConcurrentHashMap<>();
    /** A PCM WAV source's data chunk and format; wavBits is 0 for any other source. */
    private long wavData;
    private long wavDataSize;
    private int wavChannels;
    private int wavRate;
    private int wavBits;

    @Implementation
    protected synchronized void native_setup(Object weakThis) {
        weakPlayer = weakThis;
        AudioManager am = ActivityThread.currentApplication().getSystemService(AudioManager.class);
        audioSessionId = am.generateAudioSessionId();
        SESSIONS.put(audioSessionId, this);
    }

    /** The engine of an audio session, or null. */
    static ShadowIjkMediaPlayer forSession(int audioSession) {
        return SESSIONS.get(audioSession);
    }

    /**
     * Fills samples with what plays from the position on at the output's rate (Hz), mono in -1..1
     * at the volume: a PCM WAV source's samples while started (the nearest frame), else silence.
     */
    synchronized void playingSamples(float[] samples, int rate) {
        Arrays.fill(samples, 0f);
        if (state != STARTED || wavBits == 0) {
            return;
        }
        int sampleBytes = wavBits / 8;
        int frameBytes = wavChannels * sampleBytes;
        long offset = position() * wavRate / 1000 * frameBytes;
        long frames = (long) samples.length * wavRate / rate + 1;
        byte[] data = new byte[(int) Math.max(0, Math.min(frames * frameBytes, wavDataSize - offset))];
        try (RandomAccessFile in = new RandomAccessFile(localPath(source), "r")) {
            in.seek(wavData + offset);
            in.readFully(data);
        } catch (IOException e) {
            return;
        }
        float volume = (leftVolume + rightVolume) / 2;
        for (int i = 0; i < samples.length && (long) i * wavRate / rate < data.length / frameBytes; i++) {
            float sum = 0;
            for (int c = 0; c < wavChannels; c++) {
                int at = (int) ((long) i * wavRate / rate) * frameBytes + c * sampleBytes;
                int value = 0;
                for (int b = sampleBytes - 1; b >= 0; b--) {
                    value = value << 8 | (data[at + b] & 0xFF);
                }
                // 8-bit WAV samples are unsigned; wider ones are signed.
                sum += sampleBytes == 1 ? (value - 128) / 128f
                        : (value << (32 - wavBits) >> (32 - wavBits)) / (float) (1L << (wavBits - 1));
            }
            samples[i] = sum / wavChannels * volume;
        }
    }

    /** Finds a PCM WAV file's format and data chunk; leaves wavBits 0 for anything else. */
    private void readWavFormat(String path) {
        wavBits = 0;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return;
            }
            int format = 0;
            int bits = 0;
            byte[] chunk = new byte[16];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk, 0, 8);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                long next = in.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(id) && size >= 16) {
                    in.readFully(chunk);
                    ByteBuffer fmt = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                    format = fmt.getShort(0);
                    wavChannels = fmt.getShort(2);
                    wavRate = fmt.getInt(4);
                    bits = fmt.getShort(14);
                } else if ("data".equals(id)) {
                    if (format == 1 && wavChannels > 0 && bits % 8 == 0 && bits >= 8 && bits <= 32) {
                        wavData = in.getFilePointer();
                        wavDataSize = Math.min(size, in.length() - wavData);
                        wavBits = bits;
                    }
                    return;
                }
                in.seek(next);
            }
        } catch (IOException e) {
            wavBits = 0;
        }
    }

    @Implementation
    protected synchronized void _setOption(int category, String name, String value) {
        // The category is ignored in this stub: all options share one map by name, so a name set
        // in two categories keeps the last value, and options outlive reset.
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
        String path = localPath(source);
        MediaInfo mi = null;
        try {
            String fileType = options.get("file_type");
            if ("bluray".equals(fileType) || "dvd".equals(fileType) || "sacd".equals(fileType)) {
                throw new IOException("can't open a " + fileType + " disc: " + path);
            }
            if (!path.contains("://") && !new File(path).isFile()) {
                throw new IOException("no such file: " + path);
            }
            mi = new MediaInfo();
            if (mi.Open(path) == 0 || mi.Count_Get(MediaInfo.StreamKind.Audio) + mi.Count_Get(MediaInfo.StreamKind.Video) == 0) {
                throw new IOException("no playable stream in " + path);
            }
            duration = (long) number(mi.Get(MediaInfo.StreamKind.General, 0, "Duration", MediaInfo.InfoKind.Text));
            videoWidth = (int) number(mi.Get(MediaInfo.StreamKind.Video, 0, "Width", MediaInfo.InfoKind.Text));
            videoHeight = (int) number(mi.Get(MediaInfo.StreamKind.Video, 0, "Height", MediaInfo.InfoKind.Text));
            readTracks(mi);
            readWavFormat(path);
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
        // Of the options, this stub reads only file_type, prefer_audio_index, seek-at-start (in
        // milliseconds, clamped to the duration) and start-on-prepared, which starts playback
        // unless it is exactly "0".
        basePosition = Math.max(0, Math.min(duration, (long) number(options.get("seek-at-start"))));
        if (videoWidth > 0 && videoHeight > 0) {
            post(IjkMediaPlayer.MEDIA_SET_VIDEO_SIZE, videoWidth, videoHeight, null);
        }
        // Prepared and full buffering are reported together for every source here, network streams
        // included, so no gradual buffering is ever seen from this stub.
        post(IjkMediaPlayer.MEDIA_PREPARED, 0, 0, null);
        // A file is all there: buffered in full.
        post(IjkMediaPlayer.MEDIA_BUFFERING_UPDATE, 100, 0, null);
        if (!"0".equals(options.get("start-on-prepared"))) {
            _start();
        }
    }

    /** Video, audio and subtitle tracks in that order; the first audio track plays. */
    private void readTracks(MediaInfo mi) {
        tracks.clear();
        MediaInfo.StreamKind[] kinds = {MediaInfo.StreamKind.Video, MediaInfo.StreamKind.Audio, MediaInfo.StreamKind.Text};
        for (int k = 0; k < kinds.length; k++) {
            for (int i = 0; i < mi.Count_Get(kinds[k]); i++) {
                Map<String, String> format = new HashMap<>();
                if (kinds[k] == MediaInfo.StreamKind.Video) {
                    String width = mi.Get(kinds[k], i, "Width", MediaInfo.InfoKind.Text);
                    String height = mi.Get(kinds[k], i, "Height", MediaInfo.InfoKind.Text);
                    format.put("width", width);
                    format.put("height", height);
                    format.put("ijk-resolution-ui", width + " x " + height);
                    format.put("ijk-frame-rate-ui", plain(mi.Get(kinds[k], i, "FrameRate", MediaInfo.InfoKind.Text)));
                } else if (kinds[k] == MediaInfo.StreamKind.Audio) {
                    format.put("ijk-sample-rate-ui", plain(mi.Get(kinds[k], i, "SamplingRate", MediaInfo.InfoKind.Text)) + " Hz");
                    String channels = mi.Get(kinds[k], i, "Channels", MediaInfo.InfoKind.Text);
                    format.put("ijk-channel-ui", "1".equals(channels) ? "mono" : "2".equals(channels) ? "stereo" : channels + " channels");
                }
                String name = mi.Get(kinds[k], i, "Format", MediaInfo.InfoKind.Text);
                // Formats missing from CODECS pass through as lower-cased MediaInfo names.
                String codec = CODECS.containsKey(name) ? CODECS.get(name) : name.toLowerCase();
                String language = mi.Get(kinds[k], i, "Language/String3", MediaInfo.InfoKind.Text);
                tracks.add(new IjkTrackInfo(k + 1, codec, language.isEmpty() ? "und" : language,
                        mi.Get(kinds[k], i, "Title", MediaInfo.InfoKind.Text),
                        (int) number(mi.Get(kinds[k], i, "ID", MediaInfo.InfoKind.Text)), "", 0, format));
                if (selectedAudio == null && k + 1 == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    selectedAudio = tracks.get(tracks.size() - 1);
                }
            }
        }
        // The audio track the app prefers (its index among the tracks), when it names one.
        int prefer = options.containsKey("prefer_audio_index") ? (int) number(options.get("prefer_audio_index")) : -1;
        if (prefer >= 0 && prefer < tracks.size() && tracks.get(prefer).getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selectedAudio = tracks.get(prefer);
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
            // Rendering start is sent once per prepare: as video start when MediaInfo gave a
            // width, else as audio start.
            post(IjkMediaPlayer.MEDIA_INFO, videoWidth > 0 ? MEDIA_INFO_VIDEO_RENDERING_START : MEDIA_INFO_AUDIO_RENDERING_START, 0, null);
        }
        showText();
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
        // Reset keeps looping, volumes, options, surfaces and the session id; only the source,
        // clock, tracks, subtitles and WAV format are cleared.
        state = IDLE;
        source = null;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        basePosition = 0;
        speed = 1.0f;
        tracks.clear();
        externals.clear();
        externalCues.clear();
        selectedAudio = null;
        selectedText = null;
        selectedCues = null;
        shownCue = null;
        wavBits = 0;
    }

    @Implementation
    protected synchronized void _release() {
        _reset();
        state = END;
        // Release drops the session, so a Visualizer on it captures silence from then on.
        SESSIONS.remove(audioSessionId);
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
        // Seeks land on exactly msec, clamped to 0..duration, and SEEK_COMPLETE is posted within
        // this call.
        basePosition = Math.max(0, Math.min(duration, msec));
        baseTime = SystemClock.uptimeMillis();
        if (state == COMPLETED) {
            state = PAUSED;
        }
        post(IjkMediaPlayer.MEDIA_SEEK_COMPLETE, 0, 0, null);
        showText();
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

    @Implementation
    protected synchronized void _setSpeed(float newSpeed) {
        // Any positive speed is accepted here, with no upper limit; it only scales how fast the
        // position moves.
        if (!(newSpeed > 0)) {
            throw new IllegalArgumentException("speed " + newSpeed);
        }
        basePosition = position();
        baseTime = SystemClock.uptimeMillis();
        speed = newSpeed;
        schedule();
    }

    @Implementation
    protected synchronized float _getSpeed(float defaultValue) {
        // defaultValue is ignored in this stub: the held speed is returned, which is 1.0 after
        // reset.
        return speed;
    }

    @Implementation
    protected synchronized void setLooping(boolean loop) {
        looping = loop;
    }

    @Implementation
    protected synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    @Implementation
    protected synchronized void _setVideoSurface(Surface surface) {
        videoSurface = surface;
    }

    @Implementation
    protected synchronized void _setSubtitleSurface(Surface surface) {
        subtitleSurface = surface;
    }

    @Implementation
    protected synchronized void setSubtitleStyle(SubStyle style) {
        subStyle = style;
    }

    @Implementation
    protected synchronized void registerCallback(IBlurayOverlay callback) {
        overlay = callback;
    }

    @Implementation
    protected synchronized IjkTrackInfo[] _getTrackInfo() {
        List<IjkTrackInfo> all = new ArrayList<>(tracks);
        all.addAll(externals);
        return all.toArray(new IjkTrackInfo[0]);
    }

    @Implementation
    protected synchronized void _setStreamSelected(int stream, boolean select) {
        IjkTrackInfo track = null;
        List<Cue> cues = new ArrayList<>();
        int external = stream >= EXTERN_STREAM_ID_BASE ? stream - EXTERN_STREAM_ID_BASE : stream - tracks.size();
        if (external >= 0 && external < externals.size()) {
            track = externals.get(external);
            cues = externalCues.get(external);
        } else if (stream >= 0 && stream < tracks.size()) {
            track = tracks.get(stream);
            if (select && track.getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                cues = readMatroskaText(localPath(source), track.getStreamPid());
            }
        }
        if (track == null) {
            return;
        }
        if (track.getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO && select) {
            selectedAudio = track;
        } else if (track.getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
            if (select) {
                selectedText = track;
                selectedCues = cues;
            } else if (selectedText == track) {
                selectedText = null;
                selectedCues = null;
            }
            showText();
            schedule();
        }
    }

    @Implementation
    protected synchronized int loadExternalSubtitle(String[] urls, int size) {
        int loaded = 0;
        for (int i = 0; urls != null && i < Math.min(size, urls.length); i++) {
            List<Cue> cues = readSrt(urls[i]);
            if (cues == null) {
                continue;
            }
            Map<String, String> format = new HashMap<>();
            // External tracks get codec subrip and language und whatever the file holds; only SRT
            // timing lines are parsed, so a file without them is skipped.
            externals.add(new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, "subrip", "und",
                    new File(localPath(urls[i])).getName(), 0, "local", EXTERN_STREAM_ID_BASE + externals.size(), format));
            externalCues.add(cues);
            loaded++;
        }
        return loaded;
    }

    @Implementation
    protected synchronized void openExternalSubtitle(String path) {
        if (loadExternalSubtitle(new String[]{path}, 1) == 1) {
            _setStreamSelected(EXTERN_STREAM_ID_BASE + externals.size() - 1, true);
        }
    }

    @Implementation
    protected synchronized void closeExternalSubtitle() {
        if (selectedText != null && externals.contains(selectedText)) {
            selectedText = null;
            selectedCues = null;
            showText();
        }
        externals.clear();
        externalCues.clear();
    }

    @Implementation
    protected int native_openDVD(String path) {
        return -1;
    }

    @Implementation
    protected int native_closeDVD() {
        return 0;
    }

    @Implementation
    protected int native_getBlurayMainTitleId() {
        return -1;
    }

    @Implementation
    protected IjkBlurayTitleInfo native_getBluraytTitleInfo(int titleId) {
        return null;
    }

    @Implementation
    protected int native_getBlurayVideoStreamCount(int titleId) {
        return 0;
    }

    @Implementation
    protected IjkBlurayTitleInfo.TitleVideoInfo native_getBluaryVideoStreamInfo(int titleId, int index) {
        // No title is ever reported, so these stream-info calls throw for any index in this stub.
        throw new IllegalStateException("no disc open");
    }

    @Implementation
    protected int native_getBlurayAudioStreamCount(int titleId) {
        return 0;
    }

    @Implementation
    protected IjkBlurayTitleInfo.TitleAudioInfo native_getBluaryAudioStreamInfo(int titleId, int index) {
        throw new IllegalStateException("no disc open");
    }

    private long position() {
        if (state != STARTED) {
            return basePosition;
        }
        return Math.min(duration, basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed));
    }

    /** Posts the selected subtitle's cue at the position when it changed (null clears). */
    private void showText() {
        long pos = position();
        Cue cue = null;
        for (int i = 0; selectedCues != null && i < selectedCues.size(); i++) {
            if (selectedCues.get(i).start <= pos && pos < selectedCues.get(i).end) {
                cue = selectedCues.get(i);
            }
        }
        if (cue != shownCue) {
            shownCue = cue;
            // The cue's text goes out exactly as read, so markup in it such as SRT italic tags is
            // not parsed by this stub.
            post(IjkMediaPlayer.MEDIA_TIMED_TEXT, 0, 0, cue == null ? null : new IjkTimedText(cue.text, null, 0, 0));
        }
    }

    /** While started, wakes up at the next thing to report: a cue's start or end, or the end. */
    private void schedule() {
        engine.removeCallbacks(tick);
        if (state != STARTED) {
            return;
        }
        long pos = position();
        long next = duration;
        for (int i = 0; selectedCues != null && i < selectedCues.size(); i++) {
            Cue cue = selectedCues.get(i);
            if (cue.start > pos) {
                next = Math.min(next, cue.start);
            } else if (cue.end > pos) {
                next = Math.min(next, cue.end);
            }
        }
        engine.postDelayed(tick, Math.max(1, (long) Math.ceil((next - pos) / speed)));
    }

    private synchronized void tick() {
        if (state != STARTED) {
            return;
        }
        showText();
        if (position() >= duration) {
            if (looping) {
                // A loop restarts at 0 without a seek-complete or any other event, apart from a
                // cue change that showText posts.
                basePosition = 0;
                baseTime = SystemClock.uptimeMillis();
                showText();
            } else {
                basePosition = duration;
                state = COMPLETED;
                post(IjkMediaPlayer.MEDIA_PLAYBACK_COMPLETE, 0, 0, null);
                return;
            }
        }
        schedule();
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        IjkMediaPlayer.postEventFromNative(weakPlayer, what, arg1, arg2, obj);
    }

    /** A .srt file's cues by start time; null when it can't be read or holds none. */
    private static List<Cue> readSrt(String url) {
        try {
            String text = new String(Files.readAllBytes(new File(localPath(url)).toPath()), StandardCharsets.UTF_8);
            List<Cue> cues = new ArrayList<>();
            for (String block : text.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n")) {
                List<String> lines = new ArrayList<>(Arrays.asList(block.trim().split("\n")));
                while (!lines.isEmpty()) {
                    Matcher m = SRT_TIME.matcher(lines.remove(0));
                    if (m.find()) {
                        cues.add(new Cue(ms(m, 1), ms(m, 5), String.join("\n", lines)));
                        break;
                    }
                }
            }
            cues.sort((a, b) -> Long.compare(a.start, b.start));
            return cues.isEmpty() ? null : cues;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The cues of a Matroska file's S_TEXT/UTF8 track with this number, by start time: empty when
     * the file is no Matroska or has no such track. Masters are read through (their sizes unused);
     * a SimpleBlock, which has no duration, lasts until the next cue.
     */
    private static List<Cue> readMatroskaText(String path, long trackNumber) {
        List<Cue> cues = new ArrayList<>();
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            if (in.length() < 4 || in.readInt() != 0x1A45DFA3) {
                return cues;
            }
            in.seek(0);
            long scale = 1_000_000, cluster = 0, number = -1;
            String codec = "";
            boolean text = false;
            Cue last = null;
            while (in.getFilePointer() < in.length()) {
                long id = vint(in, false), size = vint(in, true), end = in.getFilePointer() + size;
                // Segment, Info, Tracks, TrackEntry, Cluster, BlockGroup: their children follow.
                if (id == 0x18538067 || id == 0x1549A966 || id == 0x1654AE6B || id == 0xAE || id == 0x1F43B675 || id == 0xA0) {
                    last = null;
                    if (id == 0xAE) {
                        number = -1;
                        codec = "";
                    }
                    continue;
                }
                if (id == 0x2AD7B1 || id == 0xD7 || id == 0xE7 || id == 0x9B) {
                    long value = 0;
                    for (long i = 0; i < size; i++) {
                        value = value << 8 | in.readUnsignedByte();
                    }
                    if (id == 0x2AD7B1) {
                        scale = value;
                    } else if (id == 0xD7) {
                        number = value;
                    } else if (id == 0xE7) {
                        cluster = value;
                    } else if (last != null) {
                        last.end = last.start + value * scale / 1_000_000;
                    }
                } else if (id == 0x86) {
                    byte[] name = new byte[(int) size];
                    in.readFully(name);
                    codec = new String(name, StandardCharsets.US_ASCII).trim();
                } else if ((id == 0xA3 || id == 0xA1) && text && vint(in, true) == trackNumber) {
                    long start = (cluster + in.readShort()) * scale / 1_000_000;
                    in.readByte();
                    byte[] data = new byte[(int) (end - in.getFilePointer())];
                    in.readFully(data);
                    Cue cue = new Cue(start, Long.MAX_VALUE, new String(data, StandardCharsets.UTF_8));
                    cues.add(cue);
                    last = id == 0xA1 ? cue : null;
                }
                text |= number == trackNumber && "S_TEXT/UTF8".equals(codec);
                in.seek(end);
            }
        } catch (IOException | RuntimeException e) {
            return new ArrayList<>();
        }
        cues.sort((a, b) -> Long.compare(a.start, b.start));
        for (int i = 0; i + 1 < cues.size(); i++) {
            cues.get(i).end = Math.min(cues.get(i).end, cues.get(i + 1).start);
        }
        return cues;
    }

    /** An EBML variable-size integer: an element id keeps its length marker, a size drops it. */
    private static long vint(RandomAccessFile in, boolean size) throws IOException {
        int first = in.readUnsignedByte();
        int length = Integer.numberOfLeadingZeros(first) - 23;
        if (length > 8) {
            throw new IOException("bad EBML number");
        }
        long value = size ? first & (0xFF >> length) : first;
        for (int i = 1; i < length; i++) {
            value = value << 8 | in.readUnsignedByte();
        }
        return value;
    }

    private static long ms(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }

    /** A file:// URL's path; an smb:// or nfs:// URL's file in the NAS stand-in's folder ("" if none). */
    private static String localPath(String url) {
        if (url.startsWith("smb://") || url.startsWith("nfs://")) {
            File file = ShadowFileSystemJni.resolve(url);
            return file == null ? "" : file.getPath();
        }
        return url.startsWith("file://") ? Uri.parse(url).getPath() : url;
    }

    /** A MediaInfo number such as "2128.000000"; 0 when empty or not a number. */
    private static double number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "25.000" as "25", "23.976" as it is. */
    private static String plain(String value) {
        try {
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
