/*
 * Checks the device_mdns discover call against Robolectric's NSD and Wi-Fi shadows. Each test
 * starts MainActivity and invokes discover through the engine's messenger with a StartTest.Reply
 * that appends to replies. It then feeds found and resolved services into the listeners the app
 * registered, and advances the main looper's virtual clock. A call is expected to reply only when
 * its timeout elapses, with one list of ip/port/name maps that names each box once. Further tests
 * cover the older resolve-listener path and its retry, the default timeout, and overlapping calls.
 */
package com.sydelix.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Dart's discover on device_mdns, with the network played through Robolectric's NSD and Wi-Fi shadows. */
@RunWith(RobolectricTestRunner.class)
public class MdnsDiscoveryTest {
    /**
     * Service type used both to build the test infos and to look up the app's discovery listeners;
     * getDiscoveryListeners returns null when none is registered for it.
     */
    private static final String TYPE = "_xiaopai._tcp.";
    /**
     * Every reply of every call in a test is appended here in arrival order, so its size counts
     * the answered calls.
     */
    private final List<Object> replies = new ArrayList<>();
    private BinaryMessenger dart;

    @Before
    public void start() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor()
                .getBinaryMessenger();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, which is how the
     * discover timeouts are reached.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * With a null ip only name and type are set, the shape of a service that has just been found;
     * otherwise host and port are filled in as for a resolved one.
     */
    private static NsdServiceInfo service(String name, String ip, int port) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(TYPE);
        if (ip != null) {
            info.setHost(InetAddress.getByName(ip));
            info.setPort(port);
        }
        return info;
    }

    /** A box announces itself and resolves to ip:port (port 0: none given). */
    private static void announce(ShadowNsdManager nsd, String name, String ip, int port) throws Exception {
        // The found info carries no address, and this same object is used to look up the callbacks
        // the app registered for it.
        NsdServiceInfo found = service(name, null, 0);
        // getDiscoveryListeners gives null before discover has registered a listener, so announce
        // must follow the discover call.
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
        NsdServiceInfo resolved = service(name, ip, port);
        for (NsdManager.ServiceInfoCallback callback : nsd.getServiceInfoCallbacks(found)) {
            callback.onServiceUpdated(resolved);
        }
    }

    @Test
    public void discoverReturnsEachAnnouncedBoxOnceAfterTheTimeout() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> permissions = Arrays.asList(pm.getPackageInfo("com.sydelix.montage",
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(permissions.contains(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE));
        assertTrue(permissions.contains(Manifest.permission.INTERNET));

        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        dart.invokeJava("device_mdns", "discover", Map.of("timeoutMs", 1000), new StartTest.Reply(replies));
        // Discover holds one Wi-Fi lock while it runs; the count is checked again after the reply.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        announce(nsd, "box-a", "192.0.2.10", 8080);
        // Port 0 means no port was resolved; the expected reply gives box-b port 9529.
        announce(nsd, "box-b", "192.0.2.11", 0);
        // A repeated announcement of box-a must not add a second entry to the reply.
        announce(nsd, "box-a", "192.0.2.10", 8080);
        // At 999 of the 1000 ms nothing is answered yet; the reply comes at exactly 1000.
        idleFor(999);
        assertEquals(List.of(), replies);
        idleFor(1);
        assertEquals(List.of(List.of(Map.of("ip", "192.0.2.10", "port", 8080, "name", "box-a"),
                Map.of("ip", "192.0.2.11", "port", 9529, "name", "box-b"))), replies);
        // Once the reply is sent, the lock is released and the discovery listener unregistered, so
        // nothing goes on browsing past the timeout.
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        assertNull(nsd.getDiscoveryListeners(TYPE));
    }

    @Test
    public void beforeAndroid13ABoxRefusedWhileAnotherResolvesIsResolvedAgain() throws Exception {
        // Lowering SDK_INT makes the app resolve through resolve listeners; finally puts the level
        // back even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
            dart.invokeJava("device_mdns", "discover", Map.of("timeoutMs", 1000), new StartTest.Reply(replies));
            NsdServiceInfo a = service("box-a", null, 0);
            NsdServiceInfo b = service("box-b", null, 0);
            nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(a);
            nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(b);
            // b's resolve is refused with FAILURE_ALREADY_ACTIVE while a's resolve is still
            // outstanding.
            nsd.getResolveListeners(b).get(0).onResolveFailed(b, NsdManager.FAILURE_ALREADY_ACTIVE);
            nsd.getResolveListeners(a).get(0).onServiceResolved(service("box-a", "192.0.2.10", 8080));
            // 100 ms after a resolves, a second resolve listener for b shows that the refused
            // resolve was retried; index 1 is that retry.
            idleFor(100);
            assertEquals(2, nsd.getResolveListeners(b).size());
            nsd.getResolveListeners(b).get(1).onServiceResolved(service("box-b", "192.0.2.11", 8080));
            // 100 + 900 ms reaches the 1000 ms timeout, and both boxes arrive in one reply.
            idleFor(900);
            assertEquals(List.of(List.of(Map.of("ip", "192.0.2.10", "port", 8080, "name", "box-a"),
                    Map.of("ip", "192.0.2.11", "port", 8080, "name", "box-b"))), replies);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void unknownMethodDefaultTimeoutAndAnOverlappingDiscover() {
        // An unknown method name is answered with notImplemented straight away, without any
        // idling.
        dart.invokeJava("device_mdns", "scan", null, new StartTest.Reply(replies));
        assertEquals(List.of("notImplemented"), replies);
        // Missing, then non-positive timeoutMs: 2500 ms each.
        for (Map<String, Integer> args : Arrays.asList(null, Map.of("timeoutMs", 0))) {
            replies.clear();
            dart.invokeJava("device_mdns", "discover", args, new StartTest.Reply(replies));
            // In each round nothing has arrived at 2499 ms, and at 2500 an empty list arrives
            // because no service was announced.
            idleFor(2499);
            assertEquals(List.of(), replies);
            idleFor(1);
            assertEquals(List.of(List.of()), replies);
        }
        // A second discover before the first one's timeout: each call is answered at its own.
        replies.clear();
        // The first call, at t=0, is due at t=1000; the second, at t=500, is due at t=1500. So at
        // t=1000 only one empty list has arrived, and at t=1500 both have.
        dart.invokeJava("device_mdns", "discover", Map.of("timeoutMs", 1000), new StartTest.Reply(replies));
        idleFor(500);
        dart.invokeJava("device_mdns", "discover", Map.of("timeoutMs", 1000), new StartTest.Reply(replies));
        idleFor(500);
        assertEquals(List.of(List.of()), replies);
        idleFor(500);
        assertEquals(List.of(List.of(), List.of()), replies);
    }
}
