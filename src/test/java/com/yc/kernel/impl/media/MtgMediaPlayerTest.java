package com.yc.kernel.impl.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.yc.kernel.impl.ijk.RawDataSourceProvider;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;
import com.yc.kernel.inter.VideoPlayerListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video kernel from MediaPlayerFactory on the engine stand-in, with a 2 s MKV (160x120 H.264 at
 * 25 fps, AAC "eng" and Opus "jpn" audio, an SRT track "chi") made once with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class MtgMediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> steps = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private MtgMediaPlayer player;
    private final String video = new File(getClass().getResource("/media/two_audio_one_sub.mkv").getPath()).getPath();

    @Before
    public void create() {
        player = MediaPlayerFactory.create().createPlayer(RuntimeEnvironment.getApplication(), false);
        player.initPlayer();
        player.setPlayerEventListener(new VideoPlayerListener() {
            @Override public void onError(int type, String error) { steps.add("error " + type + " " + error); }
            @Override public void onCompletion() { steps.add("completion"); }
            @Override public void onInfo(int what, int extra) { steps.add("info " + what); }
            @Override public void onPrepared() { steps.add("prepared"); }
            @Override public void onVideoSizeChanged(int width, int height) { steps.add("size " + width + "x" + height); }
        });
        player.setMtgTimedTextListener((mp, text) -> texts.add(now() + (text == null ? " -" : " " + text.getText())));
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private long open(String path) {
        player.setDataSource(path, null);
        player.prepareAsync();
        idle(0);
        return now();
    }

    @Test
    public void playsLocalVideoAndDescribesItsTracks() {
        open(video);
        assertEquals("[size 160x120, prepared, info 3]", steps.toString());
        assertTrue(player.isPlaying());
        assertEquals(2129, player.getDuration());
        assertEquals("160x120  25FPS   H.264", player.getCurrVideoInfo());

        StringBuilder tracks = new StringBuilder();
        for (IjkTrackInfo t : player.getIjkTrackInfo()) {
            tracks.append(t.getTrackType()).append(' ').append(t.getCodecName()).append(' ').append(t.getLanguage()).append("; ");
        }
        assertEquals("1 h264 und; 2 aac eng; 2 opus jpn; 3 subrip chi; ", tracks.toString());
        List<PaiSubtitle> subs = player.getSubtitleList();
        assertEquals(1, subs.size());
        assertEquals("中文", subs.get(0).getName());
        assertEquals("SRT", subs.get(0).getSubTypeName());
        assertEquals(4, subs.get(0).getStreamPid());

        idle(1000);
        assertEquals(1000, player.getCurrentPosition());
        idle(1129);
        assertEquals("completion", steps.get(steps.size() - 1));
        assertEquals(2129, player.getCurrentPosition());
        assertFalse(player.isPlaying());
    }

    @Test
    public void externalSrtGivesTimedTextAtItsTimesAndFollowsSpeed() throws Exception {
        File srt = tmp.newFile("movie.srt");
        Files.write(srt.toPath(), "1\n00:00:00,500 --> 00:00:01,000\nHello\n\n2\n00:00:01,400 --> 00:00:01,800\nWorld\n"
                .getBytes(StandardCharsets.UTF_8));
        long t0 = open(video);
        assertEquals(1, player.loadExternalSubtitle(new String[]{srt.getPath(), tmp.getRoot() + "/none.srt"}, 2));
        List<PaiSubtitle> subs = player.getSubtitleList();
        assertEquals(2, subs.size());
        PaiSubtitle external = subs.get(1);
        assertEquals("外挂字幕", external.getName());
        assertEquals(1000, external.getExternStreamId());
        player.setSubtitle(external);

        idle(1100);
        assertEquals("[" + (t0 + 500) + " Hello, " + (t0 + 1000) + " -]", texts.toString());
        player.setSpeed(2.0f);
        assertEquals(2.0f, player.getSpeed(), 0);
        idle(1000);
        // From 1100 ms on at twice the speed: "World" at 1400 ms of media is 150 ms later.
        assertEquals((t0 + 1250) + " World", texts.get(2));
        assertEquals((t0 + 1450) + " -", texts.get(3));
        assertEquals("completion", steps.get(steps.size() - 1));

        player.unSelSubtitle(external);
        player.seekTo(600);
        idle(0);
        assertEquals("info 4", steps.get(steps.size() - 1));
        assertEquals(4, texts.size());
        player.openExternalSubtitle(srt.getPath());
        idle(0);
        assertEquals(" Hello", texts.get(4).substring(texts.get(4).indexOf(' ')));
    }

    @Test
    public void innerSubtitleTrackGivesItsCuesAtTheirTimes() {
        long t0 = open(video);
        player.setSubtitle(player.getSubtitleList().get(0));
        idle(2200);
        assertEquals("[" + (t0 + 628) + " Hello, " + (t0 + 1328) + " -, " + (t0 + 1528) + " World, " + (t0 + 2028) + " -]",
                texts.toString());
    }

    @Test
    public void missingFileAndDiscsReportErrors() {
        open(tmp.getRoot() + "/missing.mkv");
        assertEquals("[error 3 监听异常1, extra: -1004]", steps.toString());

        assertTrue(player.openDVD(tmp.getRoot() + "/movie.iso") < 0);
        assertEquals(-1, player.getBlurayMainTitleId());
        assertNull(player.getIsoTitleInfo());
    }

    @Test
    public void smbSourceIsLoggedWithoutItsPassword() {
        player.setDataSource("smb://user:secret@nas/share/movie.mkv", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MtgMediaPlayer-super_hw");
        assertTrue(logs.stream().anyMatch(item -> item.msg.contains("smb://user:******@nas/share/movie.mkv")));
        assertFalse(logs.stream().anyMatch(item -> item.msg.contains("secret")));
    }

    @Test
    public void playerInitialisedAgainRightAfterReleasePlays() throws Exception {
        // The release runs on a thread of its own: each time it must end the old engine, not the new one.
        for (int i = 0; i < 10; i++) {
            player.release();
            player.initPlayer();
            Thread.sleep(50);
            steps.clear();
            open(video);
            assertEquals("[size 160x120, prepared, info 3]", steps.toString());
        }
    }

    @Test
    public void rawDataSourceReadsTheMediaToItsLastByte() throws Exception {
        File file = new File(video);
        RawDataSourceProvider source = RawDataSourceProvider.create(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        assertEquals(file.length(), source.getSize());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = source.readAt(read.size(), buffer, 0, buffer.length)) > 0; ) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), read.toByteArray());
    }
}
