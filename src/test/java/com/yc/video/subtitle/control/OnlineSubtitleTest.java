/*
 * Runs SubtitleSearchManager, SubtitleSyncManager and DownloadUtil against a local SubtitleServer
 * that serves the subtitle files setUp writes into a temporary folder. setUp points
 * SubtitleSearchManager.SERVER_PROPERTY at the server's URL before any manager is built. tearDown
 * clears that property and OnlineSubtitleDns.ADDRESS_PROPERTY and stops the server, so no test
 * sees another's settings. The search and download helpers turn the managers' callbacks into
 * blocking results by completing a CompletableFuture and waiting up to ten seconds. The Player
 * field stands for the screen and counts how often the shown subtitle is closed.
 */
package com.yc.video.subtitle.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yc.video.entity.ExternalSubListItem;
import com.yc.video.subtitle.listener.IPlayerSubControl;
import com.yc.video.subtitle.onlinesubtitlemodel.OnlineDetailSubtitleRarFileInfo;
import com.yc.video.ui.utils.DownloadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import server.SubtitleServer;

/** Online subtitles the way the player screen drives them, against the search service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSubtitleTest {
    /**
     * The last cue ends at 01:35:00, which is 95 × 60,000 = 5,700,000 ms; the search test expects
     * exactly that duration for a file with this text.
     */
    private static final String LONG_SRT = "1\n00:00:01,000 --> 00:00:03,000\nHello\n\n2\n01:34:58,000 --> 01:35:00,000\nBye\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SubtitleServer server;
    private Context context;
    /**
     * JUnit builds a new test instance per method, so the count starts at zero in each test but
     * adds up across downloads within one test.
     */
    private final Player player = new Player();

    /** The screen's side: counts how often the shown subtitle is closed. */
    static class Player implements IPlayerSubControl {
        int unselected;

        @Override
        public String getExtSubFilePath(ExternalSubListItem subtitleItem) {
            return null;
        }

        @Override
        public void unSelSubtitle() {
            unselected++;
        }
    }

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("service");
        // The ".zh.en" part of this name is what the search reports as the language "zh&en".
        write(new File(dir, "Movie.2019.zh.en.srt"), LONG_SRT);
        // Its only cue ends at 00:10:02, which is 602,000 ms, far shorter than the videos the
        // tests set.
        write(new File(dir, "Movie.2019.short.srt"), "1\n00:10:00,000 --> 00:10:02,000\nHi\n");
        // Its dialogue ends at 1:40:00, which is 6,000,000 ms, the longest of the served files.
        write(new File(dir, "Movie.2019.zh.ass"), "[Events]\nDialogue: 0,1:39:58.00,1:40:00.00,Default,,0,0,0,,End\n");
        // Same text as the movie's file but a name no movie title matches; the sync and DNS tests
        // fetch it by URL.
        write(new File(dir, "Other.en.srt"), LONG_SRT);
        // Port 0 lets the system pick a free port; getUrl reports the address to use.
        server = new SubtitleServer(dir, 0);
        System.setProperty(SubtitleSearchManager.SERVER_PROPERTY, server.getUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(SubtitleSearchManager.SERVER_PROPERTY);
        System.clearProperty(OnlineSubtitleDns.ADDRESS_PROPERTY);
        server.stop();
    }

    @Test
    public void searchKeepsFilesFittingTheVideoThenDownloadsTheChosenIntoFilesSubs() throws Exception {
        SubtitleSearchManager manager = new SubtitleSearchManager(context);
        manager.initVideoPath("http://box/media/Movie.2019.mkv", null);
        // 6,000,000 ms is 100 minutes; the .ass ends exactly there and the zh.en .srt ends at 95
        // minutes, so both are kept while the 10-minute file is dropped.
        manager.setVideoDuration(6_000_000);
        // Two candidate titles find the same files: each comes once; the 10-minute one is too short.
        List<OnlineDetailSubtitleRarFileInfo> found = search(manager, "Movie 2019", "movie.2019");
        // Matched files come back ordered with the .ass ahead of the .srt.
        assertEquals(Arrays.asList("Movie.2019.zh.ass", "Movie.2019.zh.en.srt"), names(found));
        assertTrue(found.get(1).toString(), found.get(1).toString().contains("duration=5700000, language=zh&en"));

        File subs = new File(context.getFilesDir(), "subs");
        // Seeds files/subs with 100 old files whose modified times rise by one second each, so
        // old0 is the oldest.
        subs.mkdirs();
        for (int i = 0; i < 100; i++) {
            File old = new File(subs, "old" + i + ".srt");
            write(old, "x");
            old.setLastModified(1_000_000_000_000L + i * 1000L);
        }
        String[] end = download(manager, found.get(1));
        File local = new File(subs, "Movie.2019.srt");
        // The callback gets a path relative to the app's data folder, the absolute local path and
        // the success flag; the local name drops the language parts, so Movie.2019.zh.en.srt
        // becomes Movie.2019.srt.
        assertArrayEquals(new String[]{"./files/subs/Movie.2019.srt", local.getAbsolutePath(), "true"}, end);
        assertEquals(LONG_SRT, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // The folder held 100 files and gained one, yet still holds 100 because the oldest one,
        // old0, was removed.
        assertEquals(100, subs.list().length);
        assertFalse(new File(subs, "old0.srt").exists());
        assertTrue(new File(subs, "old1.srt").exists());
        // The first download replaces nothing the player shows, so the subtitle is not closed.
        assertEquals(0, player.unselected);

        // Downloading again replaces the file the player shows: it is closed first.
        assertEquals("true", download(manager, found.get(1))[2]);
        assertEquals(1, player.unselected);
    }

    @Test
    public void searchFallsBackToTheLongestAndAnswersNullWithoutMatch() throws Exception {
        SubtitleSearchManager manager = new SubtitleSearchManager(context);
        manager.initVideoPath("http://box/media/Movie.2019.mkv", null);
        // 9,000,000 ms is 150 minutes; no file is that long, so the result falls back to the
        // single longest file, the .ass at 100 minutes.
        manager.setVideoDuration(9_000_000);
        assertEquals(Arrays.asList("Movie.2019.zh.ass"), names(search(manager, "Movie 2019")));
        // A title matching no file answers null, not an empty list.
        assertNull(search(manager, "Nothing Here"));

        // A missing file fails the download and leaves no file behind.
        OnlineDetailSubtitleRarFileInfo gone = new OnlineDetailSubtitleRarFileInfo();
        // The server has no Gone.srt, so this request fails.
        gone.setUrl(server.getUrl() + "/files/Gone.srt");
        gone.setF("Gone.srt");
        String[] end = download(manager, gone);
        assertEquals("false", end[2]);
        assertFalse(new File(end[1]).exists());
    }

    @Test
    public void syncFetchesARemoteFileUnderAFreshName() throws Exception {
        SubtitleSyncManager sync = new SubtitleSyncManager(context);
        String url = server.getUrl() + "/files/Other.en.srt";
        File dir = new File(context.getFilesDir(), "WebDavSubs");
        // The first fetch keeps the given name inside files/WebDavSubs.
        assertEquals(new File(dir, "Other.srt").getPath(), sync.startDownloadSubtitleSync(url, "Other.srt", "WebDavSubs", player));
        String second = sync.startDownloadSubtitleSync(url, "Other.srt", "WebDavSubs", player);
        // The name is taken now, so "-1" goes before the extension rather than overwriting the
        // first file.
        assertEquals(new File(dir, "Other-1.srt").getPath(), second);
        assertEquals(LONG_SRT, new String(Files.readAllBytes(new File(second).toPath()), StandardCharsets.UTF_8));
        // A failed fetch answers null and leaves no file, so the folder ends with only the two
        // good copies.
        assertNull(sync.startDownloadSubtitleSync(server.getUrl() + "/files/Gone.srt", "Gone.srt", "WebDavSubs", player));
        assertEquals(2, dir.list().length);
    }

    @Test
    public void specialCasedSubtitleHostIsResolvedByOnlineSubtitleDns() throws Exception {
        // Loopback is where OnlineSubtitleDns sends the special-cased host while this property is
        // set.
        System.setProperty(OnlineSubtitleDns.ADDRESS_PROPERTY, "127.0.0.1");
        // The caller's client resolves nothing, so only OnlineSubtitleDns can reach the file.
        OkHttpClient refusing = new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build();
        File target = new File(tmp.getRoot(), "a.srt");
        // Keeps the colon with the port, for example ":41234", so it can be appended straight to
        // the host.
        String port = server.getUrl().substring(server.getUrl().lastIndexOf(':'));
        // Passes only if the request bypasses the refusing client's DNS and reaches the local
        // server through OnlineSubtitleDns.
        assertTrue(DownloadUtil.downloadFileByUrl(refusing, "http://file1.assrt.net" + port + "/files/Other.en.srt", target.getPath(), player));
        assertEquals(LONG_SRT, new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void stalledServerEndsTheSearchAndTheSyncDownloadWithinSeconds() throws Exception {
        // A server that takes connections and never answers.
        try (ServerSocket stalled = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + stalled.getLocalPort();
            System.setProperty(SubtitleSearchManager.SERVER_PROPERTY, url);
            SubtitleSearchManager manager = new SubtitleSearchManager(context);
            manager.initVideoPath("http://box/media/Movie.2019.mkv", null);
            CompletableFuture<List<OnlineDetailSubtitleRarFileInfo>> found = new CompletableFuture<>();
            manager.startSearchNetSubtitleByMaybeTitle(Arrays.asList("Movie 2019"), found::complete);
            // The sync download blocks, so it runs on another thread while the search waits on its
            // own callback.
            CompletableFuture<String> synced = CompletableFuture.supplyAsync(() ->
                    new SubtitleSyncManager(context).startDownloadSubtitleSync(url + "/files/Other.en.srt", "Other.srt", "WebDavSubs", player));
            // Both must answer null within ten seconds; a later answer makes get throw a
            // TimeoutException and fails the test.
            assertNull(found.get(10, TimeUnit.SECONDS));
            assertNull(synced.get(10, TimeUnit.SECONDS));
        }
    }

    private static List<OnlineDetailSubtitleRarFileInfo> search(SubtitleSearchManager manager, String... titles) throws Exception {
        CompletableFuture<List<OnlineDetailSubtitleRarFileInfo>> result = new CompletableFuture<>();
        // The callback may deliver null, which is returned as it is.
        manager.startSearchNetSubtitleByMaybeTitle(Arrays.asList(titles), result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    private String[] download(SubtitleSearchManager manager, OnlineDetailSubtitleRarFileInfo sub) throws Exception {
        CompletableFuture<String[]> result = new CompletableFuture<>();
        // Packs the callback's three arguments into one array, with the flag as "true" or "false".
        manager.startDownloadOnlineSubtitle(player, sub, (filePath, localFilePath, isDownloaded) ->
                result.complete(new String[]{filePath, localFilePath, String.valueOf(isDownloaded)}));
        return result.get(10, TimeUnit.SECONDS);
    }

    private static List<String> names(List<OnlineDetailSubtitleRarFileInfo> list) {
        List<String> names = new ArrayList<>();
        for (OnlineDetailSubtitleRarFileInfo sub : list) {
            // getF holds the file name the search reported.
            names.add(sub.getF());
        }
        return names;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
