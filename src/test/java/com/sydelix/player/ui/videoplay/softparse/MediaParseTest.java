/*
 * Plays the Dart side of the app's method channel under Robolectric and checks what the media
 * parse calls answer. Every call goes through send, which puts a method with a "path" argument on
 * MainActivity.APP_CHANNEL and collects whatever answers into a list. await idles the main looper
 * while the parse runs elsewhere, and ask then requires exactly one answer. JSON answers are read
 * with Gson, and an error answer becomes "error " plus its code. The last test swaps in a shadow
 * engine whose first disc open fails, so the retry for disc images can be seen.
 */
package com.sydelix.player.ui.videoplay.softparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydelix.montage.MainActivity;
import com.sydelix.nativeplayer.IjkMediaPlayer;
import com.sydelix.nativeplayer.misc.IjkBlurayTitleInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shadows.ShadowIjkMediaPlayer;

/**
 * Dart's parse calls on MainActivity's app channel, answered by MediaParseManager over Debian's
 * libmediainfo: the 2 s MKV of the player tests and a 1 s MP3 with ID3 tags made once with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaParseTest {
    /**
     * Built anew for each test by start.
     */
    private MainActivity activity;
    private BinaryMessenger dart;

    /**
     * Turns a name under the test resources' /media/ folder into a file system path; the
     * missing-file tests build paths beside these resources from it.
     */
    private static String media(String name) {
        return new File(MediaParseTest.class.getResource("/media/" + name).getPath()).getPath();
    }

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its Flutter engine
        // exists before the messenger is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every call in this class goes out on this messenger.
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Dart's call with {"path": path}; its reply goes into replies (an error as "error " + code). */
    private void send(String method, String path, List<Object> replies) {
        // All three callbacks append to the same list, so the list keeps the order in which
        // answers arrived, which the cancellation test relies on.
        dart.invokeJava(MainActivity.APP_CHANNEL, method, Map.of("path", path), new MethodChannel.Result() {
            @Override public void success(Object o) { replies.add(o); }
            @Override public void error(String code, String message, Object details) { replies.add("error " + code); }
            @Override public void notImplemented() { replies.add("notImplemented"); }
        });
    }

    /** Runs the main looper until count replies have come from the pool thread. */
    private static void await(List<Object> replies, int count) throws InterruptedException {
        // Gives up after 10 s without failing, so callers check the count themselves, as ask does
        // with its assertEquals.
        for (long end = System.currentTimeMillis() + 10_000; replies.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            // Answers are delivered on the main looper, which under Robolectric only runs its
            // queued tasks when idled like this.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Object ask(String method, String path) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        send(method, path, replies);
        await(replies, 1);
        // The method name is the assertion message, so a timeout (size 0) or a double answer names
        // the call.
        assertEquals(method, 1, replies.size());
        return replies.get(0);
    }

    private JsonObject askJson(String method, String path) throws InterruptedException {
        // The cast fails if the answer was not a string, for example an error entry still reads as
        // a string but a null would not parse.
        return JsonParser.parseString((String) ask(method, path)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        // A key absent from the object gives null from get, and the call then fails with a
        // NullPointerException.
        return o.get(key).getAsString();
    }

    @Test
    public void videoFileGivesItsStreams() throws Exception {
        // Speed mode finds the streams with the shortest scan, and leaves later full parses as they were.
        JsonObject quick = askJson("parseMediaFileSpeedMode", media("two_audio_one_sub.mkv"));
        JsonObject quickVideo = quick.getAsJsonArray("videos").get(0).getAsJsonObject();
        assertEquals("AVC", str(quickVideo, "format"));
        // The quick scan leaves the frame rate empty, while the full parse of the same stream
        // below reports 25.000FPS.
        assertEquals("", str(quickVideo, "frameRate"));
        assertEquals(2, quick.getAsJsonArray("audios").size());

        JsonObject json = askJson("parseMediaFile", media("two_audio_one_sub.mkv"));
        assertTrue(str(json, "allInfo").contains("Matroska"));
        // Comparing the whole serialized object checks both the key order and that general carries
        // only these two keys.
        assertEquals("{\"format\":\"Matroska\",\"bitRate\":\"16.1kb/s\"}", json.get("general").toString());

        JsonObject video = json.getAsJsonArray("videos").get(0).getAsJsonObject();
        assertEquals(1, json.getAsJsonArray("videos").size());
        assertEquals("AVC", str(video, "format"));
        assertEquals("160", str(video, "width"));
        assertEquals("120", str(video, "height"));
        assertEquals("V_MPEG4/ISO/AVC", str(video, "codecId"));
        assertEquals("25.000FPS", str(video, "frameRate"));
        assertEquals("2 s 0 ms", str(video, "duration"));

        JsonArray audios = json.getAsJsonArray("audios");
        assertEquals(2, audios.size());
        // Audio entries follow the file's track order: AAC first, Opus second.
        JsonObject aac = audios.get(0).getAsJsonObject();
        JsonObject opus = audios.get(1).getAsJsonObject();
        assertEquals("AAC", str(aac, "format"));
        assertEquals("A_AAC-2", str(aac, "codecId"));
        assertEquals("1", str(aac, "channel"));
        assertEquals("8000Hz", str(aac, "samplingRate"));
        assertEquals("en", str(aac, "language"));
        assertEquals("Yes", str(aac, "isDefault"));
        assertEquals("Opus", str(opus, "format"));
        assertEquals("1", str(opus, "channel"));
        assertEquals("ja", str(opus, "language"));

        JsonArray subtitles = json.getAsJsonArray("subtitles");
        assertEquals(1, subtitles.size());
        assertEquals("UTF-8", str(subtitles.get(0).getAsJsonObject(), "format"));
        assertEquals("zh", str(subtitles.get(0).getAsJsonObject(), "language"));
    }

    @Test
    public void musicFileGivesItsTags() throws Exception {
        JsonObject music = askJson("parseMusicFile", media("tagged_song.mp3"));
        assertEquals("Test Song", str(music, "title"));
        assertEquals("Test Artist", str(music, "artist"));
        assertEquals("Test Album", str(music, "album"));
        // Unlike the video fields, duration arrives as a JSON number rather than a string.
        assertEquals(1152, music.get("duration").getAsInt());
        assertTrue(str(music, "rawInform").contains("MPEG Audio"));
    }

    @Test
    public void missingFiles() throws Exception {
        // A path in the resources folder that names no file.
        String missing = new File(media("tagged_song.mp3")).getParent() + "/missing";
        // MediaInfo opens nothing: the JSON has the empty general entry and no streams.
        assertEquals("{\"allInfo\":\"\",\"general\":{\"format\":\"\",\"bitRate\":\"\"}}",
                ask("parseMediaFile", missing + ".mkv"));
        // parseMusicFile gives null for a file that isn't there, reported as "".
        assertEquals("", ask("parseMusicFile", missing + ".mp3"));
        // A song on the NAS box, which MediaInfo can't open, gives the title from its name.
        File song = new File(Files.createTempDirectory("box").toFile(), "music/Song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        // Points nas.box.dir at the temp folder, so /music/Song.mp3 in the smb address matches the
        // empty file made there.
        System.setProperty("nas.box.dir", song.getParentFile().getParent());
        try {
            // The file is empty and has no tags, so the expected title is the file name without
            // its extension.
            assertEquals("Song", str(askJson("parseMusicFile", "smb://127.0.0.1/music/Song.mp3"), "title"));
        } finally {
            // Cleared in finally so no later test sees the property, even when the assertion
            // fails.
            System.clearProperty("nas.box.dir");
        }
    }

    @Test
    public void newerParseCancelsTheOneInFlight() throws Exception {
        List<Object> replies = new ArrayList<>();
        // Three parses go out back to back without waiting; the middle one names a file that does
        // not exist.
        for (String name : new String[] {"two_audio_one_sub.mkv", "missing.mp3", "tagged_song.mp3"}) {
            send("parseMusicFile", media("tagged_song.mp3").replace("tagged_song.mp3", name), replies);
        }
        await(replies, 3);
        // The cancelled parses may still finish: they answer no second time.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Both earlier calls end as PARSE_CANCELLED, so even the missing file, which alone would
        // answer "", is overtaken by the newer call.
        assertEquals(List.of("error PARSE_CANCELLED", "error PARSE_CANCELLED"), replies.subList(0, 2));
        // Still three after the extra 200 ms, so no cancelled parse added a late answer.
        assertEquals(3, replies.size());
        assertEquals("Test Song", str(JsonParser.parseString((String) replies.get(2)).getAsJsonObject(), "title"));
    }

    /** An engine whose first disc open fails, as with Blu-ray navigation on a DVD image, and later ones work. */
    @Implements(IjkMediaPlayer.class)
    public static class ShadowDiscPlayer extends ShadowIjkMediaPlayer {
        /**
         * Static, so the count survives across player instances and tests; each test that uses it
         * clears it first, since whether an open fails depends on its size.
         */
        static final List<String> opened = new ArrayList<>();
        private boolean open;

        @Implementation
        protected int native_openDVD(String path) {
            opened.add(path);
            // Only the first open since the last clear fails: size 1 gives -1, size 2 or more
            // gives 0.
            open = opened.size() > 1;
            return open ? 0 : -1;
        }

        @Implementation
        protected int native_getBlurayMainTitleId() {
            // Title id 3 once a disc is open, -1 otherwise.
            return open ? 3 : -1;
        }

        @Implementation
        protected IjkBlurayTitleInfo native_getBluraytTitleInfo(int titleId) {
            // With nothing open there is no title info to give.
            if (!open) {
                return null;
            }
            IjkBlurayTitleInfo info = new IjkBlurayTitleInfo();
            info.setTitleId(titleId);
            info.setTitleDuration(5_400_000);
            return info;
        }
    }

    @Test
    @Config(shadows = ShadowDiscPlayer.class)
    public void isoImageAnswersWithTitleInfoAfterTheRetry() throws Exception {
        // Cleared so this test's first open is the one that fails.
        ShadowDiscPlayer.opened.clear();
        Object reply = ask("parseMediaFile", "/mnt/usb/Film.ISO");
        // The same path opened twice: the failed attempt and the retry.
        assertEquals(List.of("/mnt/usb/Film.ISO", "/mnt/usb/Film.ISO"), ShadowDiscPlayer.opened);
        // The answer is the title info's toString text, not JSON like the file parses.
        assertEquals("IjkBlurayTitleInfo{titleId=3, titleDuration=5400000, videoInfos=[], audioInfos=[], "
                + "subtitleInfos=[], chapterInfos=[], albumInfos=[]}", reply);
        // An image on a share is opened by its whole address, login included.
        ShadowDiscPlayer.opened.clear();
        // After the clear above, this first open fails again, so the share address also takes the
        // retry path.
        ask("parseMediaFile", "smb://user:pw@nas/share/Film.iso");
        assertEquals(List.of("smb://user:pw@nas/share/Film.iso", "smb://user:pw@nas/share/Film.iso"), ShadowDiscPlayer.opened);
    }
}
