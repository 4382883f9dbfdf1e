/*
 * Tests MediaRecordManager's stored choices for each video, the removal of old subtitle records
 * and the kept settings. The first test opens a real file with an external SRT in the player,
 * saves audio and subtitle choices, reads them back, and opens the file again to see that the
 * restored subtitle shows its cue. Subtitle records are read through await, which polls, so the
 * test tolerates a record that appears or goes away only after a short while. The purge test
 * backdates records by writing them straight through RecordDbManager.
 */
package com.sydelix.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sydelix.player.ui.model.SkipRecord;
import com.sydelix.player.ui.videoplay.database.DbManager;
import com.sydelix.player.ui.videoplay.database.RecordDbManager;
import com.sydelix.player.ui.videoplay.database.model.AudioRecord;
import com.yc.kernel.impl.media.MediaPlayerFactory;
import com.yc.kernel.impl.media.MtgMediaPlayer;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;
import com.yc.kernel.inter.VideoPlayerListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The player's per-video records (record.db through xUtils) and its kept settings. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecordManagerTest {
    /**
     * Milliseconds in one day, used to backdate records.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final String video = new File(getClass().getResource("/media/two_audio_one_sub.mkv").getPath()).getPath();
    /**
     * Collects every timed-text callback; "-" stands for a callback with no text.
     */
    private final List<String> texts = new ArrayList<>();

    @Before
    public void freshDatabase() {
        // Each test has its own files dir, so the record database is opened anew there.
        DbManager.closeManager();
    }

    /**
     * Creates and prepares a player for the test video; the main looper is idled after
     * prepareAsync so preparing has finished before the external SRT is loaded.
     */
    private MtgMediaPlayer open(String srt) {
        MtgMediaPlayer player = MediaPlayerFactory.create().createPlayer(app, false);
        player.initPlayer();
        player.setPlayerEventListener(new VideoPlayerListener() {
            @Override public void onError(int type, String error) { }
            @Override public void onCompletion() { }
            @Override public void onInfo(int what, int extra) { }
            @Override public void onPrepared() { }
            @Override public void onVideoSizeChanged(int width, int height) { }
        });
        player.setMtgTimedTextListener((mp, text) -> texts.add(text == null ? "-" : text.getText()));
        player.setDataSource(video, null);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        player.loadExternalSubtitle(new String[]{srt}, 1);
        return player;
    }

    /**
     * Polls up to 100 × 50 ms for the value to become non-null (wantNull false) or null (wantNull
     * true) and returns the last value read, without failing on a timeout.
     */
    private static <T> T await(Supplier<T> read, boolean wantNull) throws InterruptedException {
        T value = read.get();
        for (int i = 0; i < 100 && (value == null) != wantNull; i++) {
            Thread.sleep(50);
            value = read.get();
        }
        return value;
    }

    @Test
    public void audioAndSubtitleChoicesComeBackWhenTheSameVideoOpensAgain() throws Exception {
        File srt = tmp.newFile("two_audio_one_sub.srt");
        // One cue, "Hello", shown from 0.5 s to 1.0 s.
        Files.write(srt.toPath(), "1\n00:00:00,500 --> 00:00:01,000\nHello\n".getBytes(StandardCharsets.UTF_8));
        MtgMediaPlayer first = open(srt.getPath());
        PaiSubtitle chosen = null;
        for (PaiSubtitle s : first.getSubtitleList()) {
            // External subtitles carry stream ids from 1000 up; the last one found is chosen, and
            // with one SRT the restored record has id 1000.
            if (s.getExternStreamId() >= 1000) chosen = s;
        }
        first.setSubtitle(chosen);
        MediaRecordManager.saveSubtitle(video, chosen);
        MediaRecordManager.saveAudioTrack(video, 2, 0x101);
        first.release();

        AudioRecord audio = MediaRecordManager.getAudioRecord(video);
        assertEquals(2, audio.getTrackIndex());
        assertEquals(0x101, audio.getTrackPid());
        // Neither a path with no record nor an empty path has an audio record.
        assertNull(MediaRecordManager.getAudioRecord("/other.mkv"));
        assertNull(MediaRecordManager.getAudioRecord(""));

        PaiSubtitle restored = await(() -> MediaRecordManager.getSubtitle(video), false);
        assertNotNull(restored);
        assertNull(MediaRecordManager.getSubtitle("/other.mkv"));
        assertEquals(chosen.getKey(), restored.getKey());
        assertEquals(chosen.getName(), restored.getName());
        assertEquals(1000, restored.getExternStreamId());
        assertEquals(chosen.getExternStreamType(), restored.getExternStreamType());
        assertEquals(chosen.getMediaPlayType(), restored.getMediaPlayType());
        assertEquals(video, restored.getFilePath());

        // Opened again, the restored choice selects the same subtitle: its cue shows.
        MtgMediaPlayer second = open(srt.getPath());
        second.getSubtitleList();
        // Cleared so only cues that follow the restored choice are counted.
        texts.clear();
        second.setSubtitle(restored);
        // 700 ms of looper time passes the cue start at 500 ms but not its end at 1000 ms, so
        // exactly one "Hello" and no cleared entry is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(List.of("Hello"), texts);
        second.release();

        // Choosing no subtitle drops the record.
        MediaRecordManager.saveSubtitle(video, null);
        assertNull(await(() -> MediaRecordManager.getSubtitle(video), true));
    }

    @Test
    public void purgeDropsSubtitleChoicesOlderThanNinetyDays() {
        // Written straight through the database so the record time can be set in the past.
        RecordDbManager records = DbManager.getInstance().getRecordDbManager();
        for (int days : new int[]{91, 89}) {
            PaiSubtitle sub = new PaiSubtitle();
            sub.setName("sub" + days);
            sub.setFilePath("/v" + days + ".mkv");
            // 91 and 89 days back lie on either side of the ninety-day limit.
            sub.setRecordTime(System.currentTimeMillis() - days * DAY);
            records.saveOrUpdate(sub, "/v" + days + ".mkv");
        }
        // An audio record for the old video shows that the purge leaves audio records alone.
        MediaRecordManager.saveAudioTrack("/v91.mkv", 1, 7);

        DbManager.getInstance().clearDbRecord();

        assertNull(MediaRecordManager.getSubtitle("/v91.mkv"));
        assertEquals("sub89", MediaRecordManager.getSubtitle("/v89.mkv").getName());
        assertEquals(1, MediaRecordManager.getAudioRecord("/v91.mkv").getTrackIndex());
    }

    @Test
    public void settingsKeepSkipTimesAndDiskCache() {
        // Defaults: skipping off with a head of 0, and no record at all for video 42.
        SkipRecord global = MediaRecordManager.getGlobalSkipRecord(app);
        assertFalse(global.isOpen());
        assertEquals(0, global.getSkipHead());
        assertNull(MediaRecordManager.getSkipRecord(app, 42));

        // The asserts below read the arguments as open, head time and end time.
        MediaRecordManager.saveGlobalSkipRecord(app, new SkipRecord(true, 90, 120));
        MediaRecordManager.saveSkipRecord(app, 42, new SkipRecord(false, 30, 60));
        global = MediaRecordManager.getGlobalSkipRecord(app);
        assertTrue(global.isOpen());
        assertEquals(90, global.getSkipHead());
        assertEquals(120, global.getSkipEnd());
        SkipRecord own = MediaRecordManager.getSkipRecord(app, 42);
        assertFalse(own.isOpen());
        assertEquals(60, own.getSkipEnd());
        MediaRecordManager.clearSkipRecord(app, 42);
        assertNull(MediaRecordManager.getSkipRecord(app, 42));

        // The disk cache starts off, with 512 MiB (512 << 20 bytes).
        assertFalse(MediaRecordManager.isDiskCacheOn(app));
        assertEquals(512L << 20, MediaRecordManager.getDiskCacheCapacity(app));
        MediaRecordManager.setDiskCacheOn(app, true);
        // Reading back 256 MiB after asking for 100 MiB, and 4 GiB after asking for 8 GiB, shows
        // the capacity is held between those two bounds.
        MediaRecordManager.setDiskCacheCapacity(app, 100L << 20);
        assertTrue(MediaRecordManager.isDiskCacheOn(app));
        assertEquals(256L << 20, MediaRecordManager.getDiskCacheCapacity(app));
        MediaRecordManager.setDiskCacheCapacity(app, 8L << 30);
        assertEquals(4L << 30, MediaRecordManager.getDiskCacheCapacity(app));
    }
}
