package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger: the engine and its Dart side can't be had here.
 * Channels talk in-process. Java handlers come from MethodChannel and EventChannel; code standing
 * in for Dart uses the "Dart side" methods. Like the engine, it expects calls on the main thread,
 * and a call from Java reaches Dart on a later turn of the main looper.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> javaHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Methods marked with @UiThread must be executed on the main thread.");
        }
    }

    /** Dart side: answers the app's invokeMethod calls on this channel (null removes it). */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: calls the Java handler of a channel; a channel without one answers notImplemented. */
    public void invokeJava(String channel, String method, Object arguments, MethodChannel.Result result) {
        checkMainThread();
        deliver(javaHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    /** Dart side: listens on an event channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        checkMainThread();
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onListen(arguments, events);
    }

    /** Dart side: cancels its listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        checkMainThread();
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onCancel(arguments);
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        checkMainThread();
        mainHandler.post(() -> deliver(dartHandlers.get(channel), call, result));
    }

    /** As the engine does, an uncaught exception in a handler becomes an error reply. */
    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            @Override public void success(Object o) { }
            @Override public void error(String code, String message, Object details) { }
            @Override public void notImplemented() { }
        };
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }
}
