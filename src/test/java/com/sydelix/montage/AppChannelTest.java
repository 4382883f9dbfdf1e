package com.sydelix.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydelix.montage.entities.ConnectionEntity;
import com.sydelix.montage.entities.PlayUrlInfo;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.player.ui.videoplay.listener.IGetConnectionListener;
import com.sydelix.player.ui.videoplay.listener.IGetPlayHistoryListener;
import com.sydelix.player.ui.videoplay.listener.IGetPlayUrlInfoListener;
import com.sydelix.player.ui.videoplay.listener.IGetPlayUrlListener;
import com.yc.video.entity.ExternalSubListItem;
import com.yc.video.entity.PlayListItem;
import com.yc.video.player.IGetPlayListListener;
import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleDetail;
import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleItem;
import com.yc.video.ui.listener.IGetExternalSubFileListListener;
import com.yc.video.ui.listener.IGetExternalSubFilePathListener;
import com.yc.video.ui.listener.IOnlineSubtitleDetailListener;
import com.yc.video.ui.listener.IOnlineSubtitleSearchListener;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** MtgApplication's calls to Dart over MainActivity's app channel, with the stand-in's Dart side answering. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    private static final Object NOT_IMPLEMENTED = new Object();
    private final Map<String, Object> answers = new HashMap<>();
    private final List<MethodCall> asked = new ArrayList<>();
    private final Rec rec = new Rec();
    private MainActivity activity;
    private MtgApplication app;

    /** Dart's error reply with this message. */
    private static final class Err {
        final String message;

        Err(String message) {
            this.message = message;
        }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = MtgApplication.getInstance();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().setDartHandler(MainActivity.APP_CHANNEL, (call, result) -> {
            asked.add(call);
            Object answer = answers.get(call.method);
            if (answer == NOT_IMPLEMENTED) {
                result.notImplemented();
            } else if (answer instanceof Err) {
                result.error("failed", ((Err) answer).message, null);
            } else {
                result.success(answer);
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a blocking call on another thread while the main looper turns. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idle();
            Thread.sleep(1);
        }
        return task.get();
    }

    private static ScraperMedia media(String path, String scraperType, String thirdPartId) {
        ScraperMedia media = new ScraperMedia();
        media.setPath(path);
        media.setScraperType(scraperType);
        media.setThirdPartId(thirdPartId);
        return media;
    }

    private Object last() {
        return rec.got.get(rec.got.size() - 1);
    }

    private String url(int index) {
        return ((PlayUrlInfo) rec.got.get(index)).getDownloadUrl();
    }

    @Test
    public void playAddressCallsReachDartAndBringItsAnswers() {
        ScraperMedia movie = media("/movies/a.mkv", "local", "m1");
        answers.put("getPlayUrl", "file:///movies/a.mkv");
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"http://127.0.0.1/a\"}");
        answers.put("delayInitAllPlayUrlInfo", "{\"downloadUrl\":\"http://127.0.0.1/b\"}");
        answers.put("getEmbyPlayUrl", "http://127.0.0.1/emby/1");
        app.getPlayUrl(movie, rec);
        app.getPlayUrlInfo(movie, rec);
        app.delayInitAllPlayUrlInfo(movie, true, rec);
        app.getEmbyPlayUrl(Map.of("itemId", "1"), rec);
        idle();

        assertEquals(Arrays.asList("file:///movies/a.mkv", 0, null, null), rec.got.get(0));
        assertEquals("http://127.0.0.1/a", url(1));
        assertEquals("http://127.0.0.1/b", url(2));
        assertEquals(Arrays.asList("http://127.0.0.1/emby/1", 0, null, null), rec.got.get(3));
        assertEquals("/movies/a.mkv", asked.get(2).argument("path"));
        assertEquals(true, asked.get(2).argument("initDownloadUrl"));
        assertEquals("1", asked.get(3).argument("itemId"));
    }

    @Test
    public void cache115ServesUnexpiredUrlsAndDropsTheLastFile() {
        long now = System.currentTimeMillis() / 1000;
        String u1 = "http://127.0.0.1/f1?t=" + (now + 3600);
        String u2 = "http://127.0.0.1/f2?t=" + (now + 3600);
        ScraperMedia f1 = media(null, "115", "f1");
        ScraperMedia f2 = media(null, "115", "f2");
        ScraperMedia f3 = media(null, "115", "f3");

        // Hit: the second request is answered from the cache, without Dart.
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + u1 + "\"}");
        app.getPlayUrlInfo(f1, rec);
        idle();
        app.getPlayUrlInfo(f1, rec);
        idle();
        assertEquals(1, asked.size());
        assertEquals(u1, url(1));

        // Expired (t passed) or without t: asked again each time.
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"http://127.0.0.1/f3?t=" + (now - 5) + "\"}");
        app.getPlayUrlInfo(f3, rec);
        idle();
        app.getPlayUrlInfo(f3, rec);
        idle();
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"http://127.0.0.1/f3\"}");
        app.getPlayUrlInfo(f3, rec);
        idle();
        app.getPlayUrlInfo(f3, rec);
        idle();
        assertEquals(5, asked.size());

        // The last file is the one last asked for, even when served from the cache.
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + u2 + "\"}");
        app.getPlayUrlInfo(f2, rec);
        idle();
        app.getPlayUrlInfo(f1, rec);
        idle();
        assertEquals(6, asked.size());
        app.clear115DownloadUrlCacheForLastFileId();
        assertNull(app.get115CachedDownloadUrl("f1"));
        assertEquals(u2, app.get115CachedDownloadUrl("f2"));

        // Removing another file keeps the marker; removing the marked one clears it.
        app.put115DownloadUrlCache("f1", u1);
        app.remove115DownloadUrlCache("f2");
        assertNull(app.get115CachedDownloadUrl("f2"));
        app.put115DownloadUrlCache("f2", u2);
        app.remove115DownloadUrlCache("f2");
        app.clear115DownloadUrlCacheForLastFileId();
        assertEquals(u1, app.get115CachedDownloadUrl("f1"));
    }

    @Test
    public void errorAndNotImplementedReplies() {
        ScraperMedia cloud = media(null, "115", "f1");
        ScraperMedia local = media("/movies/a.mkv", "local", "m1");
        answers.put("getPlayUrlInfo", new Err("quota"));
        app.getPlayUrlInfo(cloud, rec);
        app.getPlayUrlInfo(local, rec);
        answers.put("getPlayUrl", new Err("gone"));
        app.getPlayUrl(local, rec);
        answers.put("getHistory", new Err("db"));
        app.getPlayHistory(local, rec);
        answers.put("delayInitAllPlayUrlInfo", "not json");
        app.delayInitAllPlayUrlInfo(local, false, rec);
        answers.put("getDeviceConnection", new Err("offline"));
        app.getDeviceConnection(local, rec);
        idle();
        assertEquals(Arrays.asList("onError:quota", null, Arrays.asList(null, 0, null, null), 0,
                "onError:not json", null), rec.got);

        rec.got.clear();
        answers.put("getPlayUrlInfo", new Err(null));
        app.getPlayUrlInfo(cloud, rec);
        idle();
        answers.put("getPlayUrlInfo", NOT_IMPLEMENTED);
        answers.put("getPlayUrl", NOT_IMPLEMENTED);
        answers.put("getHistory", NOT_IMPLEMENTED);
        answers.put("getEmbyPlayUrl", NOT_IMPLEMENTED);
        app.getPlayUrlInfo(cloud, rec);
        app.getPlayUrlInfo(local, rec);
        app.getPlayUrl(local, rec);
        app.getPlayHistory(local, rec);
        app.getEmbyPlayUrl(new HashMap<>(), rec);
        idle();
        assertEquals(Arrays.asList("onError:", "onError:getPlayUrlInfo not implemented", null, 0,
                Arrays.asList(null, 0, null, null)), rec.got);
    }

    @Test
    public void embyPlayUrlReplyForms() {
        Map<String, Object> subtitle = new HashMap<>();
        subtitle.put("fileName", "a.srt");
        subtitle.put("url", "http://127.0.0.1/a.srt");
        subtitle.put("id", 7);
        Map<String, Object> reply = new HashMap<>();
        reply.put("playUrl", "http://127.0.0.1/emby/2");
        reply.put("playbackPositionMs", "1500");
        reply.put("AuthHeader", "Token x");
        reply.put("subtitles", Arrays.asList(subtitle, Map.of("fileName", "", "url", "u"), "junk"));
        answers.put("getEmbyPlayUrl", reply);
        app.getEmbyPlayUrl(new HashMap<>(), rec);
        idle();
        List<?> got = (List<?>) last();
        assertEquals(Arrays.asList("http://127.0.0.1/emby/2", 1500, "Token x"), got.subList(0, 3));
        List<?> subs = (List<?>) got.get(3);
        assertEquals(1, subs.size());
        ExternalSubListItem item = (ExternalSubListItem) subs.get(0);
        assertEquals("7", item.getThirdPartId());
        assertEquals("http://127.0.0.1/a.srt", item.getExternalUrl());
        assertEquals("emby", item.getExtType());

        reply.put("playbackPositionMs", 2000);
        reply.remove("subtitles");
        app.getEmbyPlayUrl(new HashMap<>(), rec);
        idle();
        assertEquals(Arrays.asList("http://127.0.0.1/emby/2", 2000, "Token x", List.of()), last());

        answers.put("getEmbyPlayUrl", 5);
        app.getEmbyPlayUrl(new HashMap<>(), rec);
        idle();
        assertEquals(Arrays.asList(null, 0, null, null), last());
    }

    @Test
    public void historyAndEmbyProgressReachDart() throws Exception {
        ScraperMedia movie = media("/movies/a.mkv", "local", "m1");
        answers.put("getHistory", 90_000L);
        Thread player = new Thread(() -> app.getPlayHistory(movie, rec));
        player.start();
        player.join();
        idle();
        assertEquals(List.of(90_000), rec.got);

        app.savePlayHistory(movie, 5000L, 60000L);
        app.reportStartEmbyPlay(new HashMap<>(Map.of("itemId", "e1")), 10);
        app.reportEmbyPlayProcess(new HashMap<>(Map.of("itemId", "e1")), 20, 100, "TimeUpdate");
        app.reportStopEmbyPlay(new HashMap<>(Map.of("itemId", "e1")), 30, 100);
        idle();
        assertEquals("saveHistory", asked.get(1).method);
        assertEquals(5000L, (long) asked.get(1).argument("position"));
        assertEquals(60000L, (long) asked.get(1).argument("duration"));
        assertEquals("/movies/a.mkv", asked.get(1).argument("path"));
        assertEquals(Map.of("itemId", "e1", "position", 10), asked.get(2).arguments);
        assertEquals(Map.of("itemId", "e1", "position", 20, "duration", 100, "eventName", "TimeUpdate"),
                asked.get(3).arguments);
        assertEquals(Map.of("itemId", "e1", "position", 30, "duration", 100), asked.get(4).arguments);
        assertEquals(Arrays.asList("getHistory", "saveHistory", "startEmbyPlay", "embyPlayProcess", "stopEmbyPlay"),
                asked.stream().map(c -> c.method).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void playListsAskForTheVideosDirectory() {
        answers.put("getPlayList", Arrays.asList("{\"episodeNumber\":\"1\"}", "{\"episodeNumber\":\"2\"}"));
        answers.put("getEmbyIdList", Arrays.asList("a", "b", "c"));
        answers.put("getEmbyNameList", Arrays.asList("x", "y", "z"));
        app.getPlayList(media("/tv/show/e01.mkv", "local", "e1"), rec);
        app.getEmbyPlayList(new HashMap<>(), rec);
        idle();
        assertEquals("/tv/show", asked.get(0).argument("path"));
        List<?> list = (List<?>) rec.got.get(0);
        assertEquals(2, list.size());
        assertEquals("2", ((PlayListItem) list.get(1)).getEpisodeNumber());
        // One answer per reply: the id list alone gives an empty list, both give the paired items.
        assertEquals(0, ((List<?>) rec.got.get(1)).size());
        List<?> emby = (List<?>) rec.got.get(2);
        assertEquals(3, emby.size());
        assertEquals("3", ((PlayListItem) emby.get(2)).getEpisodeNumber());

        // Before the channel is set, the call skips it and its listener.
        app.setMethodChannel(null);
        app.getEmbyPlayList(new HashMap<>(), rec);
        assertEquals(3, rec.got.size());
    }

    @Test
    public void embyMarkersBlockOffTheMainThread() throws Exception {
        Map<String, Object> emby = Map.of("itemId", "e1");
        Map<String, Object> skip = Map.of("introStart", 1, "introEnd", 90);
        answers.put("getEmbyCreditsStart", 12_999_999);
        answers.put("getEmbyIntroStart", 3_000_000_000L);
        answers.put("getEmbyIntroEnd", NOT_IMPLEMENTED);
        answers.put("getSmartSkipInfo", skip);
        assertEquals(12, (int) offMain(() -> app.getEmbyCreditsStart(activity, emby)));
        assertEquals(3000, (int) offMain(() -> app.getEmbyIntroStart(activity, emby)));
        assertEquals(0, (int) offMain(() -> app.getEmbyIntroEnd(activity, emby)));
        assertEquals(skip, offMain(() -> app.getSmartSkipInfo(activity, emby)));
        answers.put("getSmartSkipInfo", new Err("no"));
        assertNull(offMain(() -> app.getSmartSkipInfo(activity, emby)));
        assertEquals(emby, asked.get(0).arguments);
    }

    @Test
    public void deviceConnectionIsReadFromDartsJson() {
        answers.put("getDeviceConnection", "{\"host\":\"nas\"}");
        app.getDeviceConnection(media("smb://nas/share/a.mkv", "samba", "c1"), rec);
        idle();
        assertNotNull((ConnectionEntity) last());
        assertEquals("smb://nas/share/a.mkv", asked.get(0).argument("path"));
    }

    @Test
    public void subtitlesThroughDart() {
        ScraperMedia movie = media("smb://nas/share/movies/a.mkv", "samba", "m1");
        movie.setMediaType("movie");
        movie.setMediaId(5);
        answers.put("getExternalSubFileList", Arrays.asList("{\"fileName\":\"IPC$\",\"isDir\":1}",
                "{\"fileName\":\"subs\",\"isDir\":1}", "{\"fileName\":\"a.srt\",\"isDir\":0,\"thirdPartId\":\"s9\"}"));
        answers.put("getExternalSubFilePath", "/cache/a.srt");
        answers.put("searchOnlineSubtitle", Arrays.asList("{\"subtitleId\":\"o1\"}", "{\"format\":\"srt\"}"));
        answers.put("getOnlineSubtitleDetail", "{}");
        answers.put("matchOnlineSubtitle", "");
        app.getExternalSubtitleFileList(movie, null, rec);
        idle();
        List<?> files = (List<?>) rec.got.get(0);
        assertEquals(2, files.size());
        app.getExternalSubFilePath(movie, (ExternalSubListItem) files.get(1), rec);
        app.searchOnlineSubtitle(movie, "A", rec);
        idle();
        MontageSubtitleItem found = (MontageSubtitleItem) ((List<?>) rec.got.get(2)).get(0);
        app.getOnlineSubtitleDetail(movie, "A", null, rec);
        app.getOnlineSubtitleDetail(movie, "A", found, rec);
        app.matchOnlineSubtitle(movie, rec);
        ScraperMedia noEpisode = media("/tv/e.mkv", "local", "e1");
        noEpisode.setMediaType("tv");
        noEpisode.setMediaId(6);
        app.uploadLocalSubtitle(noEpisode, "/cache/b.srt");
        app.uploadLocalSubtitle(movie, "/cache/a.srt");
        idle();

        assertEquals("/share/movies", asked.get(0).argument("thirdPartId"));
        assertEquals("s9", asked.get(1).argument("thirdPartId"));
        assertEquals("/cache/a.srt", rec.got.get(1));
        assertEquals(1, ((List<?>) rec.got.get(2)).size());
        assertNull(rec.got.get(3));
        assertNotNull((MontageSubtitleDetail) rec.got.get(4));
        assertNull(rec.got.get(5));
        assertEquals("o1", asked.get(3).argument("subtitleId"));
        assertEquals("uploadLocalSubtitle", asked.get(5).method);
        assertEquals("/cache/a.srt", asked.get(5).argument("localFilePath"));
        assertEquals(6, asked.size());
    }

    /** Records what each listener is given, in order. */
    static final class Rec implements IGetPlayUrlListener, IGetPlayUrlInfoListener, IGetPlayHistoryListener,
            IGetConnectionListener, IGetPlayListListener, IGetExternalSubFileListListener,
            IGetExternalSubFilePathListener, IOnlineSubtitleSearchListener, IOnlineSubtitleDetailListener {
        final List<Object> got = new ArrayList<>();

        @Override public void onGetPlayUrl(String playUrl, int position, String authHeader, List<ExternalSubListItem> subs) {
            got.add(Arrays.asList(playUrl, position, authHeader, subs));
        }
        @Override public void onGetPlayUrlInfo(PlayUrlInfo info) { got.add(info); }
        @Override public void onError(String code) { got.add("onError:" + code); }
        @Override public void onGetPlayHistory(int progress) { got.add(progress); }
        @Override public void onGetConnection(ConnectionEntity entity) { got.add(entity); }
        @Override public void onGetPlayList(List<PlayListItem> list) { got.add(list); }
        @Override public void onGetExternalSubFileList(List<ExternalSubListItem> list) { got.add(list); }
        @Override public void onGetExternalSubFilePath(String path) { got.add(path); }
        @Override public void onSearchResult(List<MontageSubtitleItem> list) { got.add(list); }
        @Override public void onDetailResult(MontageSubtitleDetail detail) { got.add(detail); }
    }
}
