/*
 * Boots the app the way a device does, sends one device_mdns discover call with a 1000 ms timeout,
 * then runs the main looper's clock past that timeout so the reply arrives. It asserts nothing:
 * the reply and the size of the log file under filesDir go to standard output for a person to
 * read.
 */
package com.sydelix.montage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app under Robolectric as Android does (MtgApplication, then MainActivity) and plays
 * the Dart side's part once: device_mdns discover, whose reply is printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, so the Flutter engine
        // exists before its messenger is taken.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> args = new HashMap<>();
        args.put("timeoutMs", 1000);
        dart.invokeJava("device_mdns", "discover", args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("discover -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("discover -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println("discover -> notImplemented");
            }
        });
        // 1500 ms of virtual time is 500 ms past the 1000 ms timeout, so the discover reply falls
        // due and is printed during this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        File log = new File(activity.getFilesDir(), "logs/montage");
        System.out.println("log file " + log + ": " + log.length() + " bytes");
    }
}
