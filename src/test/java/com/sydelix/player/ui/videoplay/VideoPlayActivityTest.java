package com.sydelix.player.ui.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelix.montage.MainActivity;
import com.sydelix.montage.R;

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

/**
 * The player screen as Dart opens it from the running app, on the engine stand-in, with the Dart
 * side answering the app channel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Map<String, Object> answers = new HashMap<>();
    /** Dart's calls with their arguments as they came (the app changes its maps later). */
    private final List<MethodCall> asked = new ArrayList<>();
    private final String mkv = new File(getClass().getResource("/media/two_audio_one_sub.mkv").getPath()).getPath();
    private MainActivity main;
    private BinaryMessenger dart;
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity screen;

    @Before
    public void start() {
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
        dart.invokeJava(MainActivity.APP_CHANNEL, "playVideo", media, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        screen = controller.get();
    }

    private void press(int keyCode, int repeat) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= repeat; i++) {
            screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, i));
        }
        screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        idle(0);
    }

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
        byte[] pcm = new byte[1000 * seconds];
        Arrays.fill(pcm, (byte) 0x80);
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        File file = tmp.newFile("movie.wav");
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void playsFromTheSavedPositionAndSavesItWhilePlayingAndAtTheEnd() throws Exception {
        String video = wav(80);
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + video + "\"}");
        answers.put("getHistory", 5000);
        open(Map.of("path", video, "scraperType", "local", "title", "Movie"));
        TextView tips = (TextView) ((ViewGroup) screen.findViewById(R.id.player_main_layout)).getChildAt(1);
        assertEquals("正在获取播放地址…", tips.getText().toString());

        idle(0);
        assertEquals(Arrays.asList(video, video), Arrays.asList(calls("getPlayUrlInfo", "path").get(0), calls("getHistory", "path").get(0)));
        assertTrue(screen.isPlaying());
        assertEquals(5000, screen.getCurrentPosition());
        assertEquals(View.GONE, tips.getVisibility());

        idle(60_000);
        assertEquals(Arrays.asList(65_000L, 80_000L), calls("saveHistory", "position", "duration"));
        idle(20_000);
        // At the end: 10 s before it, and the screen closes without another save.
        assertEquals(Arrays.asList(65_000L, 80_000L, 70_000L, 80_000L), calls("saveHistory", "position", "duration"));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        idle(0);
        assertEquals(2, calls("saveHistory", "position").size());
    }

    @Test
    public void remoteKeysSeekAndPauseAndEmbyHearsOfIt() throws Exception {
        String video = wav(80);
        Map<String, Object> emby = new HashMap<>();
        emby.put("playUrl", video);
        emby.put("playbackPositionMs", 20_000);
        answers.put("getEmbyPlayUrl", emby);
        open(Map.of("emby", Map.of("itemId", "7")));
        idle(0);
        assertEquals(Arrays.asList("7", 0), calls("startEmbyPlay", "itemId", "position"));
        assertEquals(20_000, screen.getCurrentPosition());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        assertEquals(30_000, screen.getCurrentPosition());
        // Held: the target moves 10 s a repeat, and the seek comes when the key is let go.
        press(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        assertEquals(10_000, screen.getCurrentPosition());

        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertFalse(screen.isPlaying());
        idle(3000);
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
        assertEquals(10_000, (Integer) stop.get(0), 100);
    }

    @Test
    public void infoKeyShowsTheFilesDurationSizeVideoAndAudio() {
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + mkv + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", mkv, "scraperType", "local"));
        idle(0);
        press(KeyEvent.KEYCODE_INFO, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup rows = dialog.findViewById(R.id.vp_info_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.info_name)).getText() + ""
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.info_value)).getText());
        }
        assertEquals(Arrays.asList("文件大小：4.19KB", "码率：16.77kbps", "视频：160x120  25FPS   H.264",
                "音频：aac  8KHz  mono  eng  ", "字幕：关闭字幕", "时长：00:00:02", "输出分辨率：1080p60hz"), shown);
        assertEquals(mkv, ((TextView) dialog.findViewById(R.id.tech_path)).getText().toString());
    }

    @Test
    public void noAddressOrAnUnplayableFileShowsTheErrorToastAndCloses() throws Exception {
        answers.put("getPlayUrlInfo", null);
        open(Map.of("path", "/movies/gone.mkv", "scraperType", "local"));
        idle(0);
        assertEquals("获取播放地址失败", toastText());
        assertTrue(screen.isFinishing());

        File text = tmp.newFile("notes.mkv");
        Files.write(text.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        answers.put("getPlayUrlInfo", "{\"downloadUrl\":\"" + text + "\"}");
        answers.put("getHistory", 0);
        open(Map.of("path", text.getPath(), "scraperType", "local"));
        idle(0);
        assertEquals("视频播放出错", toastText());
        assertTrue(screen.isFinishing());
    }
}
