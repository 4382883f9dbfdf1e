/*
 * Connects the Flutter screen to native code over three channels: the app channel runs upgrade
 * checks, media parsing and video playback, the music channel drives MusicPlaybackManager, and the
 * event channel streams that manager's events back to Dart. A broadcast receiver passes
 * FlutterDataBridgeUtil's parse results to Dart through the app channel. Only the latest parse
 * request is answered with data, which parseInFlight keeps track of. The time between onResume and
 * onPause is reported as app use time.
 */
package com.sydelix.montage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evvinor.bigdatasdk.model.ActiveType;
import com.google.gson.Gson;
import com.sydelix.montage.utils.DataReportUtils;
import com.sydelix.montage.utils.FlutterDataBridgeUtil;
import com.sydelix.montage.music.MusicPlaybackManager;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.player.ui.videoplay.listener.IMediaParseListener;
import com.sydelix.player.ui.videoplay.softparse.MediaParseManager;
import com.sydelix.player.ui.videoplay.VideoPlayActivity;
import com.sydelix.upgrade.UpgradeManager;
import com.sydelix.upgrade.model.UpgradeAppInfo;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** The launcher: Flutter's screen, with the app's channels to the Dart side. */
public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";
    public static final String APP_CHANNEL = "com.sydelix.montage/app";
    private UpgradeManager upgradeManager;
    /**
     * elapsedRealtime at the last onResume; for example, resuming at 120000 and pausing at 185000
     * reports 65000 ms.
     */
    private long foregroundSince;
    public static final String MUSIC_CHANNEL = "com.sydelix.montage/music";
    public static final String MUSIC_EVENT_CHANNEL = "com.sydelix.montage/music_events";
    /**
     * Assigned before the receiver is registered, so onReceive always finds it set.
     */
    private MethodChannel appChannel;
    /** The Result of the parse that hasn't answered yet. */
    private MethodChannel.Result parseInFlight;
    /** FlutterDataBridgeUtil's broadcast: its parsed JSON goes on to Dart. */
    private final BroadcastReceiver parseMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a handler, so this runs on the main thread; an
            // Intent with no "data" extra sends null.
            appChannel.invokeMethod("onParseMedia", intent.getStringExtra("data"));
        }
    };

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Alog.i(TAG, "configureFlutterEngine");
        appChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), APP_CHANNEL);
        MtgApplication.getInstance().setMethodChannel(appChannel);
        appChannel.setMethodCallHandler(this::onAppMethodCall);
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, parseMediaReceiver,
                new IntentFilter(FlutterDataBridgeUtil.ACTION_PARSE_MEDIA), ContextCompat.RECEIVER_NOT_EXPORTED);
        upgradeManager = new UpgradeManager(this);
        MdnsDiscoveryPlugin.registerWith(flutterEngine, this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MUSIC_CHANNEL)
                .setMethodCallHandler(this::onMusicMethodCall);
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), MUSIC_EVENT_CHANNEL)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        // Dart has subscribed, so the manager's events go to this sink until
                        // onCancel clears it.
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
                // The whole argument object is passed through unchanged.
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
                // Dart integers can arrive as Integer or Long, hence Number; if the key is
                // missing, playback seeks to 0, so 90000 seeks to 90 s.
                music.seekTo(positionMs == null ? 0 : positionMs.intValue());
                break;
            case "stop":
                music.stop();
                break;
            case "resetPlayer":
                music.resetPlayer();
                break;
            case "getState":
                // Returns straight away so the shared success(null) below does not answer a second
                // time.
                result.success(music.getState());
                return;
            case "setVuMeterEnabled":
                // Missing, null or false all turn the meter off; only a true Boolean turns it on.
                music.setVuMeterEnabled(Boolean.TRUE.equals(call.argument("enabled")));
                break;
            default:
                result.notImplemented();
                return;
        }
        // Commands that return no value are acknowledged with null after the manager has been
        // called.
        result.success(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundSince = SystemClock.elapsedRealtime();
    }

    /** Leaving the foreground: reports the time in it (ms) as the app's use time. */
    @Override
    protected void onPause() {
        super.onPause();
        // Android always calls onResume before onPause, so foregroundSince has been set by now.
        DataReportUtils.reportActiveEvent(this, SystemClock.elapsedRealtime() - foregroundSince, ActiveType.APP_ACTIVE);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in configureFlutterEngine.
        unregisterReceiver(parseMediaReceiver);
        super.onDestroy();
    }

    /**
     * Replies to Dart on the main thread with what MediaParseManager gives on its pool thread. A new
     * parse cancels the one in flight (MediaParseManager keeps one task), so its Result gets an error.
     */
    private IMediaParseListener replyOnMain(MethodChannel.Result result) {
        // A Result must be answered exactly once; failing the older one lets its Dart future
        // complete.
        if (parseInFlight != null) {
            parseInFlight.error("PARSE_CANCELLED", "A newer parse replaced this one", null);
        }
        parseInFlight = result;
        // The identity check drops late results: if parse A is followed by parse B, A gets the
        // error when B starts, A's later result is ignored because parseInFlight is B, and B's
        // result is answered and clears the field.
        return parsed -> runOnUiThread(() -> {
            if (parseInFlight == result) {
                parseInFlight = null;
                result.success(parsed);
            }
        });
    }

    /** Dart's calls to the app. */
    private void onAppMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "checkUpgrade":
                // The reply comes on the network thread; Flutter takes it on the main thread.
                upgradeManager.startRequestUpgradeInfo(info -> runOnUiThread(
                        () -> result.success(info == null ? null : info.toMap())), call.argument("packageName"));
                break;
            case "upgrade":
                // With the info from checkUpgrade: download and install it; without: check, and
                // upgrade as the auto-upgrade settings allow.
                if (call.arguments == null) {
                    // Uses this app's own package name, and Dart gets null at once whatever the
                    // outcome.
                    upgradeManager.startRequestUpgradeInfo(getPackageName());
                } else {
                    Gson gson = new Gson();
                    // Round-tripping through JSON turns the channel's Map into an UpgradeAppInfo.
                    upgradeManager.startDoUpgrade(gson.fromJson(gson.toJson(call.arguments), UpgradeAppInfo.class));
                }
                result.success(null);
                break;
            case "parseMediaFile":
                // replyOnMain runs before the parse starts, so any earlier pending reply is
                // cancelled first.
                MediaParseManager.startParseMediaFile(this, call.argument("path"), replyOnMain(result));
                break;
            case "parseMediaFileSpeedMode":
                MediaParseManager.startParseMediaFileSpeedMode(this, call.argument("path"), replyOnMain(result));
                break;
            case "parseMusicFile":
                MediaParseManager.startParseMusicFile(this, call.argument("path"), replyOnMain(result));
                break;
            case "playVideo":
                // The media to play; Emby media as the map under "emby" that the Emby calls take.
                Intent intent = new Intent(this, VideoPlayActivity.class);
                Object emby = call.argument("emby");
                if (emby instanceof Map) {
                    // The copy is a HashMap, which is Serializable and so can be stored in the
                    // Intent.
                    intent.putExtra(VideoPlayActivity.EXTRA_EMBY, new HashMap<>((Map<?, ?>) emby));
                } else {
                    Gson gson = new Gson();
                    // Otherwise the whole argument map becomes a ScraperMedia through the same
                    // JSON round trip.
                    intent.putExtra(VideoPlayActivity.EXTRA_MEDIA, gson.fromJson(gson.toJson(call.arguments), ScraperMedia.class));
                }
                startActivity(intent);
                // Dart is answered once the activity is launched, not when playback ends.
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
