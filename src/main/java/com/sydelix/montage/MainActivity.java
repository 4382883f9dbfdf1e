package com.sydelix.montage;

import androidx.annotation.NonNull;

import com.sydelix.nativeplayer.Alog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The launcher: Flutter's screen, with the app's channels to the Dart side. */
public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";
    public static final String APP_CHANNEL = "com.sydelix.montage/app";

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Alog.i(TAG, "configureFlutterEngine");
        MethodChannel appChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), APP_CHANNEL);
        MtgApplication.getInstance().setMethodChannel(appChannel);
        appChannel.setMethodCallHandler(this::onAppMethodCall);
        MdnsDiscoveryPlugin.registerWith(flutterEngine, this);
    }

    /** Dart's calls to the app. */
    private void onAppMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            default:
                result.notImplemented();
        }
    }
}
