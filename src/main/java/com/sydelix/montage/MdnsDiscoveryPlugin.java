/*
 * Answers the Flutter method-channel call "discover" by browsing the local network with Android
 * NSD for one DNS-SD service type. After a timeout it replies with a list of maps holding ip, port
 * and name. Each call opens a DiscoverySession that owns the multicast lock, the discovery
 * listener and the collected results. Found services are resolved through the API 33 callback or
 * the legacy resolver, and addResult drops repeated ips. finishSession runs on the main looper
 * when the timer fires: it marks the session finished, copies its results, releases its resources
 * and replies, while a new call stops any running session before starting its own.
 */
package com.sydelix.montage;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sydelix.nativeplayer.Alog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 通过 Android NSD 发现视频机。
 *
 * 服务类型：`_xiaopai._tcp.`
 * 结果字段：name(服务名)、ip(已解析)、port(未提供时为 9529)
 *
 * 发现流程：discover(timeoutMs) →
 *   NSD.discoverServices() → onServiceFound 触发 resolveService
 *   → 解析后收集 ip/port → timeout 后回调批量结果
 */
public class MdnsDiscoveryPlugin {
    private static final String TAG = "MdnsDiscoveryPlugin";
    private static final String CHANNEL_NAME = "device_mdns";
    private static final String SERVICE_TYPE = "_xiaopai._tcp.";
    /**
     * Only onServiceFound checks this cap, before starting a resolve; resolutions already under
     * way still reach addResult.
     */
    private static final int MAX_RESULTS = 32;

    private final Context context;
    /**
     * Runs the timeout, the legacy resolve retries and the final reply on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one running session; a newer discover call replaces it. A replaced session is
     * still answered by its own timer, with what it found before it was replaced.
     */
    private final AtomicReference<DiscoverySession> currentSession = new AtomicReference<>(null);

    /**
     * State of one discover call; the session object itself is the lock that addResult and
     * finishSession take around results, seenIps and finished.
     */
    private static final class DiscoverySession {
        final NsdManager nsdManager;
        final WifiManager.MulticastLock multicastLock;
        /**
         * Entries in arrival order, each a map with the keys ip, port and name.
         */
        final List<Map<String, Object>> results = new ArrayList<>();
        /**
         * Ips already added; a second service at the same ip is dropped even if its port or name
         * differs.
         */
        final Set<String> seenIps = new HashSet<>();
        /**
         * Set by startDiscovery and cleared by cleanupQuietly, which may run from a newer discover
         * call or from the timer.
         */
        volatile NsdManager.DiscoveryListener listener;
        /**
         * Once true, onServiceFound, addResult and the legacy retry do nothing more for this
         * session.
         */
        volatile boolean finished = false;

        DiscoverySession(NsdManager nsdManager, WifiManager.MulticastLock multicastLock) {
            this.nsdManager = nsdManager;
            this.multicastLock = multicastLock;
        }

        boolean isFinished() {
            return finished;
        }

        /**
         * Stops discovery and releases the lock, logging failures instead of throwing. Repeat
         * calls do nothing: the listener is nulled after the first stop and isHeld guards the
         * release, which matters because both discover and finishSession call this on the same
         * session.
         */
        void cleanupQuietly() {
            NsdManager.DiscoveryListener current = listener;
            if (current != null) {
                try {
                    nsdManager.stopServiceDiscovery(current);
                } catch (Exception e) {
                    Alog.d(TAG, "stopServiceDiscovery: " + e.getMessage());
                }
                listener = null;
            }
            try {
                if (multicastLock.isHeld()) multicastLock.release();
            } catch (Exception e) {
                Alog.d(TAG, "release multicast lock: " + e.getMessage());
            }
        }
    }

    private MdnsDiscoveryPlugin(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds a new plugin instance, which keeps the application context, to the device_mdns channel
     * of the given engine.
     */
    public static void registerWith(FlutterEngine flutterEngine, Context context) {
        MdnsDiscoveryPlugin plugin = new MdnsDiscoveryPlugin(context);
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_NAME
        );
        channel.setMethodCallHandler((call, result) -> plugin.onMethodCall(call, result));
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only "discover" is handled. A missing, zero or negative timeoutMs falls back to 2500 ms,
        // e.g. timeoutMs 0 waits 2500 ms.
        if ("discover".equals(call.method)) {
            Integer argTimeout = call.argument("timeoutMs");
            int timeoutMs = argTimeout != null && argTimeout > 0 ? argTimeout : 2500;
            discover(timeoutMs, result);
        } else {
            result.notImplemented();
        }
    }

    private void discover(int timeoutMs, MethodChannel.Result result) {
        // 取消可能存在的上一次扫描
        DiscoverySession prev = currentSession.getAndSet(null);
        if (prev != null) {
            prev.cleanupQuietly();
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        NsdManager nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        // Without either system service the caller gets an empty list at once and no timer is set.
        if (wifiManager == null || nsdManager == null) {
            Alog.w(TAG, "WifiManager or NsdManager unavailable");
            result.success(new ArrayList<>());
            return;
        }

        WifiManager.MulticastLock lock;
        try {
            lock = wifiManager.createMulticastLock(TAG);
            // Not reference-counted, so the single release in cleanupQuietly frees it.
            lock.setReferenceCounted(false);
            lock.acquire();
        } catch (Exception e) {
            Alog.e(TAG, "acquire MulticastLock failed: " + e.getMessage());
            result.success(new ArrayList<>());
            return;
        }

        DiscoverySession session = new DiscoverySession(nsdManager, lock);
        currentSession.set(session);

        // The timer is posted before discovery starts, so even when discoverServices fails the
        // caller still gets an answer, an empty list, after timeoutMs.
        mainHandler.postDelayed(() -> finishSession(session, result), timeoutMs);
        startDiscovery(session);
    }

    private void startDiscovery(DiscoverySession session) {
        // The listener is stored on the session before discoverServices, so cleanupQuietly can
        // stop discovery with it.
        session.listener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Failures are only logged; the pending timer still replies with whatever was
                // collected.
                Alog.e(TAG, "onStartDiscoveryFailed: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Alog.e(TAG, "onStopDiscoveryFailed: " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Alog.d(TAG, "mDNS discovery started: " + serviceType);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Alog.d(TAG, "mDNS discovery stopped: " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // No new resolve starts once the session is finished or already holds MAX_RESULTS
                // items.
                if (session.isFinished() || session.results.size() >= MAX_RESULTS) return;
                Alog.d(TAG, "service found: " + serviceInfo.getServiceName() + " @ " + serviceInfo.getHost());
                resolveService(session, serviceInfo);
            }

            // Results already collected are kept when a service disappears.
            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }
        };

        try {
            session.nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, session.listener);
        } catch (Exception e) {
            Alog.e(TAG, "discoverServices failed: " + e.getMessage());
        }
    }

    private void resolveService(DiscoverySession session, NsdServiceInfo serviceInfo) {
        // API 33 and above use the service-info callback; older releases use the deprecated
        // resolveService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveViaCallback(session, serviceInfo);
        } else {
            resolveViaLegacy(session, serviceInfo);
        }
    }

    /**
     * API 33+：使用 ServiceInfoCallback 解析。
     * onServiceUpdated 记录结果后立刻 unregister。
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private void resolveViaCallback(DiscoverySession session, NsdServiceInfo serviceInfo) {
        try {
            NsdManager.ServiceInfoCallback callback = new NsdManager.ServiceInfoCallback() {
                @Override
                public void onServiceInfoCallbackRegistrationFailed(int errorCode) {
                    Alog.e(TAG, "ServiceInfoCallback reg failed: " + errorCode);
                }

                @Override
                public void onServiceUpdated(NsdServiceInfo updated) {
                    InetAddress host = updated.getHost();
                    if (host != null) {
                        int port = updated.getPort();
                        // A port of 0 or less is replaced by 9529, e.g. a record with port 0 is
                        // reported as 9529.
                        if (port <= 0) port = 9529;
                        addResult(session, host.getHostAddress(), port, updated.getServiceName());
                        // Unregistering after the first address makes each callback add at most
                        // one result; the IllegalArgumentException raised for a callback that is
                        // no longer registered is ignored.
                        try {
                            session.nsdManager.unregisterServiceInfoCallback(this);
                        } catch (IllegalArgumentException ignored) { }
                    }
                }

                @Override
                public void onServiceLost() {
                    try {
                        // A lost service only drops the callback; nothing is removed from the
                        // results.
                        session.nsdManager.unregisterServiceInfoCallback(this);
                    } catch (IllegalArgumentException ignored) { }
                }

                @Override
                public void onServiceInfoCallbackUnregistered() { }
            };
            // Callback methods run on the main thread through the context's main executor.
            session.nsdManager.registerServiceInfoCallback(serviceInfo, context.getMainExecutor(), callback);
        } catch (Exception e) {
            Alog.e(TAG, "registerServiceInfoCallback failed: " + e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    private void resolveViaLegacy(DiscoverySession session, NsdServiceInfo serviceInfo) {
        try {
            session.nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Alog.d(TAG, "resolve failed: " + serviceInfo.getServiceName() + " err=" + errorCode);
                    // The legacy resolver takes one service at a time: one refused while another
                    // resolves is tried again until the session finishes.
                    if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE && !session.isFinished()) {
                        mainHandler.postDelayed(() -> resolveViaLegacy(session, serviceInfo), 100);
                    }
                }

                @Override
                public void onServiceResolved(NsdServiceInfo resolved) {
                    InetAddress host = resolved.getHost();
                    // A resolution without an address adds nothing.
                    if (host == null) return;
                    int port = resolved.getPort();
                    // Same fallback as the callback path: a port of 0 or less becomes 9529.
                    if (port <= 0) port = 9529;
                    addResult(session, host.getHostAddress(), port, resolved.getServiceName());
                }
            });
        } catch (Exception e) {
            Alog.e(TAG, "resolveService failed: " + e.getMessage());
        }
    }

    private void addResult(DiscoverySession session, String ip, int port, String name) {
        // finished is checked outside the lock as a quick exit. Inside the lock, seenIps.add both
        // tests and records the ip, so two callbacks reporting the same ip add only one entry.
        if (session.isFinished() || ip == null || ip.isEmpty()) return;
        synchronized (session) {
            if (!session.seenIps.add(ip)) return;
            Map<String, Object> item = new HashMap<>();
            item.put("ip", ip);
            item.put("port", port);
            item.put("name", name);
            session.results.add(item);
            Alog.d(TAG, "device resolved: " + ip + ":" + port + " (" + name + ")");
        }
    }

    private void finishSession(DiscoverySession session, MethodChannel.Result result) {
        // Clears currentSession only if it still points at this session, so a newer session
        // started in the meantime stays current.
        currentSession.compareAndSet(session, null);
        List<Map<String, Object>> snapshot;
        // The reply gets a copy taken under the session lock, so entries appended to results later
        // are not part of it.
        synchronized (session) {
            session.finished = true;
            snapshot = new ArrayList<>(session.results);
        }
        session.cleanupQuietly();
        Alog.d(TAG, "mDNS discovery finished, devices=" + snapshot.size());
        // The reply is posted to the main thread. An exception from success, e.g. when this Result
        // was already answered, is logged and swallowed.
        mainHandler.post(() -> {
            try {
                result.success(snapshot);
            } catch (Exception e) {
                Alog.d(TAG, "result already consumed: " + e.getMessage());
            }
        });
    }
}
