/*
 * Runs VideoPlayActivity as the app opens it. A test invokes playVideo on MainActivity's app
 * channel and builds the screen from the activity intent the app started. Each call the screen
 * makes to Dart is answered from the answers map and recorded in asked. The main looper's clock
 * moves only when a test idles it, so positions, speeds and saved history can be checked to the
 * millisecond, while waitFor polls in real time for work done on other threads. Keys are
 * dispatched to the screen, and its menu and info dialog are read and clicked by walking the view
 * tree.
 */
package com.sydelix.player.ui.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sydelix.montage.MainActivity;
import com.sydelix.montage.MtgApplication;
import com.sydelix.montage.R;
import com.sydelix.player.ui.model.SkipRecord;
import com.sydelix.player.ui.videoplay.database.DbManager;
import com.sydelix.player.utils.MediaRecordManager;
import com.yc.video.entity.ScaleType;
import com.yc.video.subtitle.control.SubtitleSearchManager;
import com.yc.video.surface.SubtitleTextureView;
import com.yc.video.ui.utils.SubtitleExchange;
import com.yc.video.ui.view.EffectTextView;
import com.yc.video.ui.view.VideoMenuItemView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SubtitleServer;

/**
 * The player screen as Dart opens it from the running app, on the engine stand-in, with the Dart
 * side answering the app channel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each method's reply, looked up by name; a method with no entry is answered with a null
     * success.
     */
    private final Map<String, Object> answers = new HashMap<>();
    /** Dart's calls with their arguments as they came (the app changes its maps later). */
    private final List<MethodCall> asked = new ArrayList<>();
    /**
     * The bundled MKV as a file path, which needs the resource on the classpath as a real file.
     */
    private final String mkv = new File(getClass().getResource("/media/two_audio_one_sub.mkv").getPath()).getPath();
    private MainActivity main;
    private BinaryMessenger dart;
    /**
     * The latest screen's lifecycle; start() replaces it together with screen.
     */
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity screen;

    @Before
    public void start() {
        DbManager.closeManager();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        dart.setDartHandler(MainActivity.APP_CHANNEL, (call, result) -> {
            Object args = call.arguments instanceof Map ? new HashMap<>((Map<?, ?>) call.arguments) : call.arguments;
            asked.add(new MethodCall(call.method, args));
            result.success(answers.get(call.method));
        });
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Dart opens the screen; the app starts it as Android would. Nothing has been answered yet. */
    private void open(Map<String, Object> media) {
        // No callback, so the reply to playVideo is dropped; the test reads the intent the app
        // started instead.
        dart.invokeJava(MainActivity.APP_CHANNEL, "playVideo", media, null);
        start(shadowOf(main).getNextStartedActivity());
    }

    /** The app starts the screen as Android would. */
    private void start(Intent intent) {
        // Fails at once if the app started some other activity.
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        screen = controller.get();
    }

    /**
     * All events share one timestamp. The down events carry repeat counts 0 to repeat, so repeat 1
     * is a key held through one auto-repeat, and a single up then releases it. idle(0) runs what
     * the release posted, such as a held seek.
     */
    private void press(int keyCode, int repeat) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= repeat; i++) {
            screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, i));
        }
        screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        idle(0);
    }

    /**
     * Values of the given keys from each matching call, flattened in call order: two saveHistory
     * calls read with position and duration give [p1, d1, p2, d2].
     */
    private List<Object> calls(String method, String... keys) {
        List<Object> out = new ArrayList<>();
        for (MethodCall call : asked) {
            if (call.method.equals(method)) {
                for (String key : keys) {
                    out.add(call.argument(key));
                }
            }
        }
        return out;
    }

    /** 8-bit mono PCM at 1000 Hz: 1000 bytes a second. */
    private String wav(int seconds) throws Exception {
        // Unsigned 8-bit samples, where 0x80 is the midpoint, so the track is silent; 80 seconds
        // gives 80,000 bytes.
        byte[] pcm = new byte[1000 * seconds];
        Arrays.fill(pcm, (byte) 0x80);
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // The usual PCM header with 1 channel, 1000 Hz, byte rate 1000, block align 1 and 8 bits.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        // The name is fixed, so wav() can run only once per test; newFile throws if the file
        // exists.
        File file = tmp.newFile("movie.wav");
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    /** Runs the main looper (the clock stands still) until the app's threads have done it. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A real-time deadline of 10 s, polling every 5 ms; each idle(0) lets results posted from
        // other threads run on the main looper.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    /**
     * Depth-first, parent before children, appending every view of the type, the root included.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private <T extends View> T view(Class<T> type) {
        // The first match in that order; throws if the window has none.
        return views(screen.getWindow().getDecorView(), type, new ArrayList<>()).get(0);
    }

    /** The menu's rows and the list beside them, as shown: titles, "*" marking the chosen ones. */
    private List<String> menu() {
        List<String> shown = new ArrayList<>();
        // Rows are found by their VideoMenuItemView tag inside the player layout and are added
        // before any list entries. That is why the tests read list entries from index 6, after the
        // six rows.
        for (View row : views(screen.findViewById(R.id.player_main_layout), View.class, new ArrayList<>())) {
            if (row.getTag() instanceof VideoMenuItemView) {
                VideoMenuItemView item = (VideoMenuItemView) row.getTag();
                shown.add(item.getTitle() + (item.isSelected() ? "*" : ""));
            }
        }
        for (AbsListView list : views(screen.getWindow().getDecorView(), AbsListView.class, new ArrayList<>())) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a new cell, whose activated state
                // marks the chosen entry.
                View cell = list.getAdapter().getView(i, null, list);
                shown.add(((TextView) cell.findViewById(com.yc.video.R.id.tv_item_info)).getText() + (cell.isActivated() ? "*" : ""));
            }
        }
        return shown;
    }

    /** Chooses the entries with these titles, one after the other, in the menu or the list beside it. */
    private void choose(String... titles) {
        for (String title : titles) {
            boolean found = false;
            for (View row : views(screen.getWindow().getDecorView(), View.class, new ArrayList<>())) {
                // Only the first matching row is clicked, and found becomes true only if the click
                // ran a listener.
                if (!found && row.getTag() instanceof VideoMenuItemView && ((VideoMenuItemView) row.getTag()).getTitle().equals(title)) {
                    found = row.performClick();
                }
            }
            for (AbsListView list : views(screen.getWindow().getDecorView(), AbsListView.class, new ArrayList<>())) {
                // Lists are searched only when no row matched.
                for (int i = 0; !found && i < list.getAdapter().getCount(); i++) {
                    View cell = list.getAdapter().getView(i, null, list);
                    if (((TextView) cell.findViewById(com.yc.video.R.id.tv_item_info)).getText().toString().equals(title)) {
                        found = list.performItemClick(cell, i, i);
                    }
                }
            }
            // Fails naming the title when nothing handled it; idle(0) lets the menu update before
            // the next title.
            assertTrue(title, found);
            idle(0);
        }
    }

    private static File copy(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // A copy under a new name lets a test put sidecar files beside it; Files.copy fails if the
        // target exists.
        Files.copy(new File(VideoPlayActivityTest.class.getResource("/media/two_audio_one_sub.mkv").getPath()).toPath(), file.toPath());
        return file;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String toastText() {
        // Reads the text of the latest toast's custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void playsFromTheSavedPositionAndSavesItWhilePlayingAndAtTheEnd() throws Exception {
        String video = wav(80);
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + video + "\"}");
        // The saved position, in ms, that the screen resumes from.
        answers.put("getHistory", 5000);
        open(Map.of("path", video, "scraperType", "local", "title", "Movie"));
        TextView tips = (TextView) ((ViewGroup) screen.findViewById(R.id.player_main_layout)).getChildAt(1);
        // Read before any idle, while the screen still waits for its address.
        assertEquals("正在获取播放地址…", tips.getText().toString());

        idle(0);
        assertEquals(Arrays.asList(video, video), Arrays.asList(calls("getPlayUrlInfo", "path").get(0), calls("getHistory", "path").get(0)));
        assertTrue(screen.isPlaying());
        assertEquals(5000, screen.getCurrentPosition());
        assertEquals(View.GONE, tips.getVisibility());

        // From 5 s, a minute of play reaches 65 s, which is saved once with the 80 s duration.
        idle(60_000);
        assertEquals(Arrays.asList(65_000L, 80_000L), calls("saveHistory", "position", "duration"));
        // 20 s more passes the 80 s end.
        idle(20_000);
        // At the end: 10 s before it, and the screen closes without another save.
        assertEquals(Arrays.asList(65_000L, 80_000L, 70_000L, 80_000L), calls("saveHistory", "position", "duration"));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        idle(0);
        // Still two saves: closing after the end adds none.
        assertEquals(2, calls("saveHistory", "position").size());
    }

    @Test
    public void remoteKeysSeekAndPauseAndEmbyHearsOfIt() throws Exception {
        String video = wav(80);
        Map<String, Object> emby = new HashMap<>();
        emby.put("playUrl", video);
        // The resume point comes from this answer.
        emby.put("playbackPositionMs", 20_000);
        answers.put("getEmbyPlayUrl", emby);
        open(Map.of("emby", Map.of("itemId", "7")));
        idle(0);
        // The start is reported with item id "7" and position 0, although playback resumes at 20
        // s.
        assertEquals(Arrays.asList("7", 0), calls("startEmbyPlay", "itemId", "position"));
        assertEquals(20_000, screen.getCurrentPosition());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        // One press moves forward 10 s, from 20,000 to 30,000.
        assertEquals(30_000, screen.getCurrentPosition());
        // Held: the target moves 10 s a repeat, and the seek comes when the key is let go.
        press(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        // 30,000 less two steps of 10,000 gives 10,000.
        assertEquals(10_000, screen.getCurrentPosition());

        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertFalse(screen.isPlaying());
        idle(3000);
        // While paused, 3 s of looper time leave the position unchanged.
        assertEquals(10_000, screen.getCurrentPosition());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        assertTrue(screen.isPlaying());
        assertEquals(Arrays.asList("Pause", "Unpause"), calls("embyPlayProcess", "eventName"));

        // Back first hides the seek bar, then leaves; leaving reports where it stopped.
        press(KeyEvent.KEYCODE_BACK, 0);
        assertFalse(screen.isFinishing());
        press(KeyEvent.KEYCODE_BACK, 0);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        idle(0);
        List<Object> stop = calls("stopEmbyPlay", "position", "duration");
        assertEquals(80_000, stop.get(1));
        // The reported stop position may be off by up to 100 ms; the duration is the WAV's 80 s.
        assertEquals(10_000, (Integer) stop.get(0), 100);
    }

    @Test
    public void infoKeyShowsTheFilesDurationSizeVideoAndAudio() {
        // The play address arrives as a JSON string whose downloadUrl is the file itself.
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + mkv + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", mkv, "scraperType", "local"));
        idle(0);
        press(KeyEvent.KEYCODE_INFO, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup rows = dialog.findViewById(R.id.vp_info_layout);
        List<String> shown = new ArrayList<>();
        // Each row is read as its name text followed by its value text, in layout order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.info_name)).getText() + ""
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.info_value)).getText());
        }
        // Exact texts for the bundled file, including its 160x120 video and 8 kHz mono audio.
        assertEquals(Arrays.asList("文件大小：4.19KB", "码率：16.77kbps", "视频：160x120  25FPS   H.264",
                "音频：aac  8KHz  mono  eng  ", "字幕：关闭字幕", "时长：00:00:02", "输出分辨率：1080p60hz"), shown);
        assertEquals(mkv, ((TextView) dialog.findViewById(R.id.tech_path)).getText().toString());
    }

    @Test
    public void scrapedMediasInfoShowsTheTechnicalBlockBelowALongOverview() {
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + mkv + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", mkv, "scraperType", "local", "mediaId", 7, "title", "Movie", "overview", "A long story.\n".repeat(40)));
        idle(0);
        press(KeyEvent.KEYCODE_INFO, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View details = dialog.findViewById(R.id.media_details_layout);
        View tech = dialog.findViewById(R.id.tech_info_container);
        // The long overview must end below the poster, and the technical block must start at or
        // below it rather than overlap it.
        assertTrue(details.getBottom() > dialog.findViewById(R.id.media_poster).getBottom());
        assertTrue(tech.getTop() >= details.getBottom());
    }

    @Test
    public void noAddressOrAnUnplayableFileShowsTheErrorToastAndCloses() throws Exception {
        // A null reply stands for a missing address.
        answers.put("getPlayUrlInfo", null);
        open(Map.of("path", "/movies/gone.mkv", "scraperType", "local"));
        idle(0);
        assertEquals("获取播放地址失败", toastText());
        assertTrue(screen.isFinishing());

        File text = tmp.newFile("notes.mkv");
        Files.write(text.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + text + "\"}");
        answers.put("getHistory", 0);
        // A second screen on the same app, for a file with a video extension but text content.
        open(Map.of("path", text.getPath(), "scraperType", "local"));
        idle(0);
        assertEquals("视频播放出错", toastText());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuChoicesActOnPlaybackAndTheAudioAndSubtitleComeBack() throws Exception {
        File dir = tmp.newFolder("show");
        String video = copy(dir, "movie.mkv").getPath();
        // A two-second cue with override tags: only the text is shown, with bold over "Hello".
        write(new File(dir, "movie.srt"), "1\n00:00:00,000 --> 00:00:02,000\n{\\b1}Hello{\\b0}{\\u1} there\n");
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + video + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", video, "scraperType", "local"));
        idle(0);
        press(KeyEvent.KEYCODE_MENU, 0);
        // The six rows in order; list entries follow from index 6.
        assertEquals(Arrays.asList("倍速", "缩放", "选集", "音轨", "字幕", "播放信息"), menu());

        choose("倍速", "2.0X");
        assertEquals(2.0f, screen.getCurPlaySpeed(), 0);
        assertTrue(menu().contains("2.0X*"));
        long at = screen.getCurrentPosition();
        idle(500);
        // At 2.0X, 500 ms of looper time advances the video 1000 ms.
        assertEquals(at + 1000, screen.getCurrentPosition());

        // Zoom sets the scale of the video and its subtitles, and the app keeps it.
        View videoView = screen.findViewById(R.id.video_player);
        choose("缩放", "放大");
        assertEquals(ScaleType.FULLSCREEN, MtgApplication.getInstance().getScaleType());
        for (View v : Arrays.asList(videoView, view(SubtitleTextureView.class))) {
            // Measured at an exact 1600 x 900, the zoomed video and the subtitle view fill the
            // width.
            v.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            assertEquals(1600, v.getMeasuredWidth());
        }
        choose("还原");
        videoView.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        // Restored, the 4:3 picture of the 160x120 file fits the height: 900 × 4/3 = 1200 wide.
        assertEquals(Arrays.asList(1200, 900), Arrays.asList(videoView.getMeasuredWidth(), videoView.getMeasuredHeight()));

        choose("音轨");
        // Two audio tracks, with the first chosen at start.
        assertEquals(Arrays.asList("英语  aac*", "日语  opus"), menu().subList(6, 8));
        choose("日语  opus");
        assertEquals(Arrays.asList("英语  aac", "日语  opus*"), menu().subList(6, 8));
        // After the switch, the audio info reads the codec first and the language last.
        assertTrue(screen.getCurrAudioInfo(), screen.getCurrAudioInfo().startsWith("opus,") && screen.getCurrAudioInfo().endsWith(",jpn"));

        // The .srt beside the video is loaded off the main thread; its cues come styled.
        waitFor(() -> {
            // Chosen again on each poll, so the list is rebuilt until the sidecar file appears.
            choose("字幕");
            return menu().contains("外挂字幕 movie.srt");
        });
        // Subtitles start off; the list holds the embedded track, the sidecar file and two more
        // entries.
        assertEquals(Arrays.asList("关闭字幕*", "中文 Chinese", "外挂字幕 movie.srt", "外挂字幕", "在线字幕"), menu().subList(6, 11));
        choose("外挂字幕 movie.srt");
        assertTrue(menu().contains("外挂字幕 movie.srt*"));
        EffectTextView text = view(EffectTextView.class);
        assertEquals("Hello there", text.getText().toString());
        StyleSpan[] spans = ((Spanned) text.getText()).getSpans(0, 5, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        // The info gives the label of the external entries rather than the file name.
        assertEquals("外挂字幕", screen.getCurrSubtitleInfo());

        // Opened again: the same audio track and subtitle.
        waitFor(() -> MediaRecordManager.getSubtitle(video) != null);
        controller.pause().stop().destroy();
        open(Map.of("path", video, "scraperType", "local"));
        idle(0);
        // Reopened, the jpn track is chosen again.
        assertTrue(screen.getCurrAudioInfo().endsWith(",jpn"));
        waitFor(() -> "Hello there".equals(view(EffectTextView.class).getText().toString()));
        assertEquals("外挂字幕", screen.getCurrSubtitleInfo());
    }

    @Test
    public void smbVideoOnTheBoxPlaysAndTheSrtBesideItShows() throws Exception {
        File box = tmp.newFolder("box");
        // box/movies/movie.mkv matches the share and path in the smb URL below.
        copy(tmp.newFolder("box", "movies"), "movie.mkv");
        write(new File(box, "movies/movie.srt"), "1\n00:00:00,000 --> 00:00:02,000\nFrom the box\n");
        // Set for this test only and cleared in finally, so later tests run without it.
        System.setProperty("nas.box.dir", box.getPath());
        try {
            String video = "smb://guest:pw@127.0.0.1/movies/movie.mkv";
            answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + video + "\"}");
            answers.put("getHistory", 0);
            open(Map.of("path", video, "scraperType", "local"));
            idle(0);
            assertTrue(screen.isPlaying());
            press(KeyEvent.KEYCODE_MENU, 0);
            waitFor(() -> {
                choose("字幕");
                return menu().contains("外挂字幕 movie.srt");
            });
            choose("外挂字幕 movie.srt");
            assertEquals("From the box", view(EffectTextView.class).getText().toString());
        } finally {
            System.clearProperty("nas.box.dir");
        }
    }

    @Test
    public void episodeListComesFromDartAndPlaysTheChosenOne() {
        String dir = new File(mkv).getParent();
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + mkv + "\"}");
        answers.put("getHistory", 0);
        // Two episodes as JSON strings; the second has a name and a thirdPartId for the next
        // screen's lookup.
        answers.put("getPlayList", Arrays.asList("{\"episodeNumber\":\"1\",\"originFileName\":\"two_audio_one_sub.mkv\"}",
                "{\"episodeNumber\":\"2\",\"originFileName\":\"e2.mkv\",\"name\":\"Two\",\"thirdPartId\":\"42\"}"));
        open(Map.of("path", mkv, "scraperType", "local", "episode", 1));
        idle(0);
        press(KeyEvent.KEYCODE_MENU, 0);
        choose("选集");
        // The list is asked for by the file's directory.
        assertEquals(Arrays.asList(dir), calls("getPlayList", "path"));
        // Episode 1, the one opened, is marked.
        assertEquals(Arrays.asList("1*", "2"), menu().subList(6, 8));
        choose("2");
        // Choosing another episode closes this screen and starts a new one.
        assertTrue(screen.isFinishing());

        start(shadowOf(screen).getNextStartedActivity());
        idle(0);
        // Each getPlayUrlInfo call adds three values, so entries 3 to 5 belong to the second call:
        // the episode's file beside the first, its thirdPartId and its name.
        assertEquals(Arrays.asList(dir + "/e2.mkv", "42", "Two"), calls("getPlayUrlInfo", "path", "thirdPartId", "name").subList(3, 6));
        assertTrue(screen.isPlaying());
        assertEquals(2, screen.getPlayingEpisodeNum());
    }

    @Test
    public void defaultSpeedSkipsAndSmartSkipTakeEffectWhenTheScreenOpens() throws Exception {
        String video = wav(80);
        // Saved before opening, so the screen applies them when it starts: speed 1.5 and a skip
        // record of 10 and 20.
        MediaRecordManager.setDefaultPlaySpeed(main, 1.5f);
        MediaRecordManager.saveGlobalSkipRecord(main, new SkipRecord(true, 10, 20));
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + video + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", video, "scraperType", "local"));
        idle(0);
        assertEquals(1.5f, screen.getCurPlaySpeed(), 0);
        assertEquals(10_000, screen.getCurrentPosition());
        // 20 s before the end: 50 s of video at 1.5 times.
        idle(32_000);
        assertFalse(screen.isFinishing());
        // After 32 s the position is 10 + 32 × 1.5 = 58 s, short of 60 s; 2 s more gives 61 s.
        idle(2000);
        assertTrue(screen.isFinishing());

        // Emby's intro (0 to 5 s) and credits (from 30 s), in microseconds.
        MediaRecordManager.saveGlobalSkipRecord(main, new SkipRecord(false, 0, 0));
        MediaRecordManager.setSmartSkipHeadEndOn(main, true);
        // Answered here as a plain string, not a map.
        answers.put("getEmbyPlayUrl", video);
        answers.put("getEmbyIntroEnd", 5_000_000);
        answers.put("getEmbyCreditsStart", 30_000_000);
        open(Map.of("emby", Map.of("itemId", "7")));
        // The intro end arrives from Dart, so the test waits in real time for the jump to 5000 ms.
        waitFor(() -> screen.getCurrentPosition() == 5000);
        // With the default speed still 1.5, 15 s takes 5 s to 27.5 s, short of the 30 s credits; 3
        // s more gives 32 s.
        idle(15_000);
        assertFalse(screen.isFinishing());
        idle(3000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zhCnTrackNamesReadAsChinese() {
        assertEquals("中文", SubtitleExchange.getInstance(main).exchange("zh-CN"));
    }

    @Test
    public void subtitlesFoundOnlineOrListedByDartAreFetchedAndShown() throws Exception {
        File service = tmp.newFolder("service");
        write(new File(service, "movie.zh.srt"), "1\n00:00:00,000 --> 00:00:02,000\nOnline\n");
        write(new File(service, "remote.srt"), "1\n00:00:00,000 --> 00:00:02,000\nRemote\n");
        // Port 0 lets the server pick a free port, and getUrl gives its address.
        SubtitleServer server = new SubtitleServer(service, 0);
        // Points the online search at the local server; the property is cleared and the server
        // stopped in finally.
        System.setProperty(SubtitleSearchManager.SERVER_PROPERTY, server.getUrl());
        try {
            String video = copy(tmp.newFolder("videos"), "movie.mkv").getPath();
            answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + video + "\"}");
            answers.put("getHistory", 0);
            // Dart's own list of external files, and the address it gives for one of them.
            answers.put("getExternalSubFileList", Arrays.asList("{\"fileName\":\"remote.srt\",\"thirdPartId\":\"9\"}"));
            answers.put("getExternalSubFilePath", server.getUrl() + "/files/remote.srt");
            open(Map.of("path", video, "scraperType", "local"));
            idle(0);
            press(KeyEvent.KEYCODE_MENU, 0);

            choose("字幕", "在线字幕");
            waitFor(() -> menu().contains("movie.zh.srt"));
            choose("movie.zh.srt");
            waitFor(() -> "Online".equals(view(EffectTextView.class).getText().toString()));
            // The online file is stored under the video's base name in subs, and is then listed
            // and marked as the chosen external file.
            assertTrue(new File(main.getFilesDir(), "subs/movie.srt").isFile());
            assertTrue(menu().contains("外挂字幕 movie.srt*"));

            choose("外挂字幕", "remote.srt");
            waitFor(() -> "Remote".equals(view(EffectTextView.class).getText().toString()));
            // The fetch asked Dart for the path by the entry's thirdPartId.
            assertEquals("9", calls("getExternalSubFilePath", "thirdPartId").get(0));
            assertTrue(new File(main.getFilesDir(), "WebDavSubs/remote.srt").isFile());

            // Opened again: the file from Dart's list is loaded again, shown and marked.
            waitFor(() -> MediaRecordManager.getSubtitle(video).getSubtitlepath().endsWith("remote.srt"));
            controller.pause().stop().destroy();
            open(Map.of("path", video, "scraperType", "local"));
            idle(0);
            waitFor(() -> "Remote".equals(view(EffectTextView.class).getText().toString()));
            press(KeyEvent.KEYCODE_MENU, 0);
            choose("字幕");
            assertTrue(menu().toString(), menu().contains("外挂字幕 remote.srt*"));
        } finally {
            System.clearProperty(SubtitleSearchManager.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void moreInfoSendsThePlayingFilesDetailsToDart() throws Exception {
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + mkv + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", mkv, "scraperType", "local"));
        idle(0);
        press(KeyEvent.KEYCODE_INFO, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_more_info).performClick();
        // The parse runs off the main thread, so the test waits for the call to reach Dart.
        waitFor(() -> asked.stream().anyMatch(c -> c.method.equals("onParseMedia")));
        String json = (String) asked.stream().filter(c -> c.method.equals("onParseMedia")).findFirst().get().arguments;
        // The argument is a JSON string; its general block must carry the container format and bit
        // rate.
        assertTrue(json, json.contains("\"general\":{\"format\":\"Matroska\",\"bitRate\":\"16.1kb/s\"}"));
    }
}
