/*
 * Checks that start-up follows the Android order and that both channels work from the Dart side.
 * The application must be the MtgApplication singleton, and a Dart handler on APP_CHANNEL must
 * answer the app's getPlayUrl. A discover call with no arguments must be answered within 3 s, and
 * the log file must record both classes. Reply turns any channel result into a list entry and is
 * shared with the other test classes.
 */
package com.sydelix.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydelix.montage.entities.ScraperMedia;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRunsApplicationThenMainActivityAndJoinsTheChannels() throws Exception {
        MtgApplication app = (MtgApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test body runs, so getInstance must
        // already return that same object.
        assertSame(app, MtgApplication.getInstance());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

        // The app channel reaches Dart: getPlayUrl is asked there and its answer comes back.
        List<String> asked = new ArrayList<>();
        // Acts as the Dart side: it records the method asked and answers success with a file URL.
        dart.setDartHandler(MainActivity.APP_CHANNEL, (call, result) -> {
            asked.add(call.method);
            result.success("file:///movie.mkv");
        });
        // A one-slot array, because the lambda can only write through an effectively final
        // reference.
        String[] url = new String[1];
        app.getPlayUrl(new ScraperMedia(), (playUrl, position, authHeader, subtitles) -> url[0] = playUrl);

        List<Object> discovered = new ArrayList<>();
        dart.invokeJava("device_mdns", "discover", null, new Reply(discovered));
        // 3 s covers discover's default 2500 ms timeout and lets queued channel messages run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(List.of("getPlayUrl"), asked);
        assertEquals("file:///movie.mkv", url[0]);
        assertEquals(1, discovered.size());

        File log = new File(app.getFilesDir(), "logs/montage");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("MainActivity: configureFlutterEngine"));
        assertTrue(text, text.contains("MtgApplication: getPlayUrl"));
    }

    /**
     * MethodChannel.Result that appends success values as they are, error codes alone, and the
     * string notImplemented, so a test can compare one list to see which outcome came.
     */
    static class Reply implements MethodChannel.Result {
        final List<Object> out;

        Reply(List<Object> out) {
            this.out = out;
        }

        @Override
        public void success(Object result) {
            out.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            out.add(errorCode);
        }

        @Override
        public void notImplemented() {
            out.add("notImplemented");
        }
    }
}
