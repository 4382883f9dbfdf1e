/*
 * Exercises library code bundled with the app against a local UpgradeServer on a free port, whose
 * URL is passed in through a system property. The tests cover reaching a host, HTTP DNS host
 * replacement, which stored dex jars count as oldest and latest, a use-time report sent when the
 * activity pauses, and snake_case JSON mapping. Results that come back on other threads are
 * awaited in real time, by a queue poll or a sleep loop, rather than by idling the looper alone.
 */
package com.sydelix.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvinor.bigdatasdk.dynamicload.DexdbManager;
import com.evvinor.bigdatasdk.dynamicload.model.Dexjarlib;
import com.evvinor.bigdatasdk.hosttest.HostTestConnect;
import com.evvinor.bigdatasdk.hosttest.IHostConnectListener;
import com.evvinor.bigdatasdk.httpdns.HttpDNS;
import com.evvinor.tools.JsonParser;
import com.sydelix.upgrade.UpgradeNetUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Serves from the temporary folder; its request log and its received reports are what several
     * tests assert on.
     */
    private UpgradeServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; url() carries that port, which later tests
        // parse back out.
        server = new UpgradeServer(tmp.getRoot(), 0);
        // Set before the activity is built, so the override is already in place during start-up.
        System.setProperty(UpgradeNetUtils.SERVER_PROPERTY, server.url());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Cleared so the override does not carry over into later tests in the same JVM.
        System.clearProperty(UpgradeNetUtils.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void hostTestConnectSucceedsForTheServerAndFailsForAClosedPort() throws Exception {
        assertEquals("success " + server.url(), testHost(server.url()));
        int closed;
        // Binding port 0 picks a free port, and the try closes the socket again, so a connection
        // to that port is expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String host = "http://127.0.0.1:" + closed;
        // Only the prefix is checked, because the error text after the host depends on how the
        // connection failed.
        assertTrue(testHost(host).startsWith("failed " + host));
    }

    @Test
    public void replaceHostResolvesThroughHttpDnsOnceAnUnknownHostIsFlagged() {
        HttpDNS dns = HttpDNS.getInstance();
        int port = URI.create(server.url()).getPort();
        String url = "http://localhost:" + port + "/a?b=c";
        // Until an unknown-host failure is flagged, the URL is returned unchanged.
        assertEquals(url, dns.replaceHost(url));
        dns.setUnknowHostHappend(true);
        try {
            // A filter that accepts localhost keeps its host from being replaced, and no getIp
            // lookup reaches the server.
            dns.setDegradationFilter("localhost"::equals);
            assertEquals(url, dns.replaceHost(url));
            assertFalse(server.requests().toString().contains("getIp"));

            // Without the filter, the failed lookup is tried again after 30 minutes.
            dns.setDegradationFilter(null);
            // 31 virtual minutes is past the 30 minute retry, so the lookup runs again on the next
            // replaceHost.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            assertEquals("http://127.0.0.1:" + port + "/a?b=c", dns.replaceHost(url));
            assertTrue(server.requests().contains("GET /httpdns/publicInterface/getIp?dn=localhost&isp=dianxing"));
        } finally {
            // HttpDNS comes from getInstance and is shared, so its flag and filter are reset even
            // when an assertion fails.
            dns.setUnknowHostHappend(false);
            dns.setDegradationFilter(null);
        }
    }

    @Test
    public void dexdbManagerKeepsTheOldestAndTheLatestForBase10014() {
        DexdbManager db = new DexdbManager();
        // Saved in the order 3, 1, 5, 7. The oldest is 1 (base 10013), but the latest is 5 rather
        // than 7, whose base is 10015.
        db.save(jar(3, 10014));
        db.save(jar(1, 10013));
        db.save(jar(5, 10014));
        db.save(jar(7, 10015));
        assertEquals(4, db.obtainCountOfDexjar());
        assertEquals(1, db.obtainOldDexjarlib().getSdkimplversion());
        assertEquals(5, db.obtainLatestDexjarlib().getSdkimplversion());
        // Deleting the old jar removes 1, so 3 becomes the oldest.
        db.deleteOldDexjar();
        assertEquals(3, db.obtainOldDexjarlib().getSdkimplversion());
    }

    @Test
    public void leavingTheForegroundReportsTheUseTime() throws Exception {
        // Five seconds on the main looper's clock pass as foreground time before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause();
        long end = System.currentTimeMillis() + 10000;
        // The report is not sent on the test thread, so the loop sleeps in real time for up to 10
        // s until it shows up.
        while (server.reports().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, server.reports().size());
        JSONObject report = new JSONObject(server.reports().get(0));
        assertEquals("APP_ACTIVE", report.getString("activeType"));
        long useTime = new JSONObject(report.getString("data")).getLong("useTime");
        // 5 s were advanced, so useTime must be at least 5000 ms and below 5500 ms.
        assertTrue("useTime " + useTime, useTime >= 5000 && useTime < 5500);
    }

    @Test
    public void jsonParserWritesSnakeCaseKeysAndReadsThemBackIntoANestedBean() {
        Box box = new Box();
        box.setIpList(List.of("127.0.0.1"));
        // With true, the camelCase ipList is written as ip_list, and parse maps it back into the
        // bean.
        String json = JsonParser.toJsonString(box, true);
        assertEquals("{\"ip_list\":[\"127.0.0.1\"]}", json);
        assertEquals(List.of("127.0.0.1"), JsonParser.parse(json, Box.class).getIpList());
    }

    /**
     * Bean with one list property, used for the JsonParser round trip.
     */
    public static class Box {
        private List<String> ipList;

        public List<String> getIpList() {
            return ipList;
        }

        public void setIpList(List<String> ipList) {
            this.ipList = ipList;
        }
    }

    /**
     * Runs the host test and turns either callback into text: "success <host>" or "failed <host>
     * <message>". poll waits up to 30 s and returns null if neither callback came.
     */
    private static String testHost(String host) throws InterruptedException {
        BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        HostTestConnect.testAppUpgradeHost(new IHostConnectListener() {
            @Override
            public void onConnectServerSuccess(String host) {
                outcome.add("success " + host);
            }

            @Override
            public void onConnectServerFailed(String host, String errorMsg) {
                outcome.add("failed " + host + " " + errorMsg);
            }
        }, host);
        return outcome.poll(30, TimeUnit.SECONDS);
    }

    /**
     * Dex jar record with only the impl and base versions set, the two fields the DexdbManager
     * test compares.
     */
    private static Dexjarlib jar(int implVersion, int baseVersion) {
        Dexjarlib jar = new Dexjarlib();
        jar.setSdkimplversion(implVersion);
        jar.setSdkbaseversion(baseVersion);
        return jar;
    }
}
