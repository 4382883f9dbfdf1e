/*
 * Drives the upgrade flow against a local UpgradeServer that serves three APKs built with aapt:
 * two builds of the app and one of another package. Dart-side calls on APP_CHANNEL check for the
 * newer build and install it, with waitFor spinning the main looper until a reply or a started
 * activity appears. Other tests call the library directly: test-server URL selection, a resumable
 * DownloadTask with an MD5 check, and the receiver that relaunches MainActivity after the app's
 * own package is replaced. aapt must be on the path.
 */
package com.sydelix.montage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.sydelix.upgrade.DownloadCallback;
import com.sydelix.upgrade.DownloadTask;
import com.sydelix.upgrade.UpgradeNetUtils;
import com.sydelix.upgrade.model.UpgradeAppInfo;
import com.sydelix.upgrade.utils.MD5Utils;
import com.sydelix.upgrade.utils.NetUtils;
import com.sydelix.upgrade.utils.SystemUtils;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Folder the server publishes; tests add or delete APKs here to change what checkUpgrade
     * finds.
     */
    private File apks;
    private UpgradeServer server;
    private MainActivity activity;
    private BinaryMessenger dart;

    @Before
    public void setUp() throws Exception {
        apks = tmp.newFolder("apks");
        // 18300 and 18302 lie on either side of the installed build; other.apk belongs to a
        // different package and, despite its higher code, is not offered for the app.
        apk("app-18300.apk", "com.sydelix.montage", 18300);
        apk("app-18302.apk", "com.sydelix.montage", 18302);
        apk("other.apk", "com.other.app", 99999);
        server = new UpgradeServer(apks, 0);
        System.setProperty(UpgradeNetUtils.SERVER_PROPERTY, server.url());
        // Built after the property is set, so the override is in place during start-up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    @After
    public void tearDown() {
        System.clearProperty(UpgradeNetUtils.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void checkOffersTheNewerBuildAndUpgradeHandsItToTheInstaller() throws Exception {
        Map<?, ?> info = (Map<?, ?>) call("checkUpgrade", null);
        File apk = new File(apks, "app-18302.apk");
        assertEquals(18302, info.get("versionCode"));
        // versionName comes from apk(): 18302 % 100 = 2, giving 1.83.02.
        assertEquals("1.83.02", info.get("versionName"));
        assertEquals(server.url() + "/apk/app-18302.apk", info.get("apkUrl"));
        assertEquals(apk.length(), info.get("apkSize"));

        // upgrade replies with null, and the install activity shows up later, so the test polls
        // for it.
        assertEquals(null, call("upgrade", info));
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the file through a content URI, so read access must be granted on
        // the intent.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.sydelix.montage.fileProvider", uri.getAuthority());
        assertEquals("upgrade", uri.getPathSegments().get(0));
        // The last path segment names the downloaded file under filesDir/upgrade, which must match
        // the served APK byte for byte.
        File downloaded = new File(app.getFilesDir(), "upgrade/" + uri.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));

        // The installed build (18301) is the newest once 18302 is gone.
        assertTrue(apk.delete());
        assertNull(call("checkUpgrade", null));

        // Another package is compared with its own installed version, not the app's.
        apk("small.apk", "com.small.app", 5);
        assertEquals(5, ((Map<?, ?>) call("checkUpgrade", Map.of("packageName", "com.small.app"))).get("versionCode"));
    }

    @Test
    public void theTestHostPropertyPicksTheTestUpgradeServerOnEveryAndroidVersion() {
        // Without the server override, the URL is chosen from the system properties, here the test
        // flag.
        System.clearProperty(UpgradeNetUtils.SERVER_PROPERTY);
        SystemUtils.setSystemProperties(NetUtils.TEST_FLAG, "yes");
        String test = "https://upgrade-test.example/appstore/api/checkupgrade";
        assertEquals(test, UpgradeNetUtils.getUrlRequestUpgrade());
        // Repeated at Android 10 to show the choice does not depend on the SDK level; finally
        // restores the level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            assertEquals(test, UpgradeNetUtils.getUrlRequestUpgrade());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void downloadResumesAPartialFileAndRefusesAWrongMd5() throws Exception {
        byte[] bytes = Files.readAllBytes(new File(apks, "app-18302.apk").toPath());
        String url = server.url() + "/apk/app-18302.apk";
        String md5 = MD5Utils.getFileMD5(new File(apks, "app-18302.apk"));
        File dest = new File(tmp.getRoot(), "app.apk");
        // The temp file holds the first 200 bytes, as a download cut off part way would leave it.
        Files.write(new File(dest + DownloadTask.SUFFIX_TEMP_FILE).toPath(), Arrays.copyOf(bytes, 200));

        List<String> outcome = new ArrayList<>();
        // run() is called directly and the assertions follow without waiting, so every callback is
        // expected before it returns.
        new DownloadTask("k", url, dest.getPath(), md5, false, bytes.length, new Outcome(outcome)).run();
        assertEquals(Arrays.asList("complete " + dest.getPath()), outcome);
        assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
        // Resuming asks only for the rest of the file; for a 1000-byte file the range would be
        // bytes=200-999.
        assertTrue(server.requests().toString(), server.requests().contains("GET /apk/app-18302.apk bytes=200-" + (bytes.length - 1)));

        outcome.clear();
        File bad = new File(tmp.getRoot(), "bad.apk");
        // A checksum different from the file's: the task must fail and remove both the target and
        // its temp file.
        new DownloadTask("k", url, bad.getPath(), "0123456789abcdef0123456789abcdef", false, bytes.length, new Outcome(outcome)).run();
        assertEquals(1, outcome.size());
        assertTrue(outcome.get(0), outcome.get(0).contains("checkMd5sum not equal"));
        assertFalse(bad.exists());
        assertFalse(new File(bad + DownloadTask.SUFFIX_TEMP_FILE).exists());
    }

    @Test
    public void receiverRelaunchesTheAppAfterItsUpgradeOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling onReceive directly with a boot action must start nothing.
        new UpgradeRestartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Sent as a real broadcast so the system delivers it to the receiver registered for it;
        // idle() runs that delivery.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Masked, so any other flags on the launch intent are allowed.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, launch.getFlags() & flags);
    }

    private void apk(String name, String packageName, int versionCode) throws Exception {
        // Each manifest goes into a new folder of its own, so repeated calls do not overwrite one
        // another's file.
        File manifest = new File(tmp.newFolder(), "AndroidManifest.xml");
        // versionName ends in versionCode % 100: 18300 gives 1.83.00, and 5 gives 1.83.05.
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"1.83.0" + versionCode % 100 + "\"/>");
        // aapt packages the bare manifest against the framework resources into the apks folder;
        // inheritIO shows its output, and a non-zero exit fails the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", new File(apks, name).getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
    }

    /** Dart's call on the app channel; the reply may come from another thread through the main looper. */
    private Object call(String method, Object args) {
        List<Object> reply = new ArrayList<>();
        dart.invokeJava(MainActivity.APP_CHANNEL, method, args, new StartTest.Reply(reply));
        // waitFor fails with "timed out" if no reply comes, so get(0) always has an element to
        // return.
        waitFor(() -> !reply.isEmpty());
        return reply.get(0);
    }

    /**
     * Spins for up to 10 s of real time. Each turn idles the main looper so replies posted there
     * are delivered, then yields so worker threads can progress. The last assert fails with "timed
     * out" if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * DownloadCallback that records only cancel, complete and failed as text; start, progress and
     * app info are ignored, and isPostToMainThread answers false.
     */
    private static class Outcome implements DownloadCallback {
        final List<String> out;

        Outcome(List<String> out) {
            this.out = out;
        }

        @Override public void setUpgradeAppInfo(UpgradeAppInfo info) { }
        @Override public boolean isPostToMainThread() { return false; }
        @Override public void onDownloadStart(String url) { }
        @Override public void onDownloadCancel(String url) { out.add("cancel"); }
        @Override public void onDownloadProgress(String url, long downloadedSize, long totalSize) { }
        @Override public void onDownloadComplete(String url, String filePath) { out.add("complete " + filePath); }
        @Override public void onDownloadFailed(String url, String reason) { out.add("failed " + reason); }
    }
}
