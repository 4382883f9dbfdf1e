package io.flutter.plugin.common;

/** Stand-in for Flutter's MethodChannel over the in-process BinaryMessenger. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.javaHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Unlike Flutter, no codec encodes the call: arguments reach the Dart-side handler as the same
     * Java objects, unchecked.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToDart(name, new MethodCall(method, arguments), callback);
    }
}
