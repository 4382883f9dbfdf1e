package com.sydelix.montage;

import androidx.annotation.NonNull;

import com.sydelix.montage.music.MusicPlaybackManager;
import com.sydelix.nativeplayer.Alog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The launcher: Flutter's screen, with the app's channels to the Dart side. */
public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";
    public static final String APP_CHANNEL = "com.sydelix.montage/app";
    public static final String MUSIC_CHANNEL = "com.sydelix.montage/music";
    public static final String MUSIC_EVENT_CHANNEL = "com.sydelix.montage/music_events";

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Alog.i(TAG, "configureFlutterEngine");
        MethodChannel appChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), APP_CHANNEL);
        MtgApplication.getInstance().setMethodChannel(appChannel);
        appChannel.setMethodCallHandler(this::onAppMethodCall);
        MdnsDiscoveryPlugin.registerWith(flutterEngine, this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MUSIC_CHANNEL)
                .setMethodCallHandler(this::onMusicMethodCall);
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MUSIC_EVENT_CHANNEL)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        MusicPlaybackManager.getInstance(MainActivity.this).setEventSink(events);
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        MusicPlaybackManager.getInstance(MainActivity.this).setEventSink(null);
                    }
                });
    }

    /** Dart's music player calls. */
    private void onMusicMethodCall(MethodCall call, MethodChannel.Result result) {
        MusicPlaybackManager music = MusicPlaybackManager.getInstance(this);
        switch (call.method) {
            case "play":
                music.play(call.arguments());
                break;
            case "pause":
                music.pause();
                break;
            case "resume":
                music.resume();
                break;
            case "seekTo":
                Number positionMs = call.argument("positionMs");
                music.seekTo(positionMs == null ? 0 : positionMs.intValue());
                break;
            case "stop":
                music.stop();
                break;
            case "resetPlayer":
                music.resetPlayer();
                break;
            case "getState":
                result.success(music.getState());
                return;
            case "setVuMeterEnabled":
                music.setVuMeterEnabled(Boolean.TRUE.equals(call.argument("enabled")));
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    /** Dart's calls to the app. */
    private void onAppMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            default:
                result.notImplemented();
        }
    }
}
