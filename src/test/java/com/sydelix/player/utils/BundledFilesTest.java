/*
 * Checks that app start copies two bundled assets into the app's files folder and that each copy
 * matches its asset byte for byte. It then calls each class's private static initAssetsFile
 * through reflection: a copy that is unchanged keeps its modification time, and a changed copy is
 * written over with the asset again.
 */
package com.sydelix.player.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BundledFilesTest {
    /** Where both copies go: the path the code builds from the package name. */
    private static final File FILES = new File("/data/data/com.sydelix.montage/files");

    /**
     * Delete the two files before the folder, because File.delete does not remove a folder that
     * still has files in it.
     */
    @BeforeClass
    public static void installedAppWithoutCopies() {
        // Android makes the app's data folder at install; the copy makes files/ in it.
        new File(FILES, "model.bin").delete();
        new File(FILES, "ca-certificates.crt").delete();
        FILES.delete();
        // Keeps the data folder itself, so only files/ has to be created by the copy.
        FILES.getParentFile().mkdirs();
    }

    @Test
    public void startCopiesBothFilesAndKeepsAnUnchangedCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each job pairs the class whose initAssetsFile handles a file with that asset's name.
        Object[][] jobs = {{AudioInitUtil.class, "model.bin"}, {CrtInitUtil.class, "ca-certificates.crt"}};
        for (Object[] job : jobs) {
            byte[] asset;
            try (InputStream in = app.getAssets().open((String) job[1])) {
                asset = in.readAllBytes();
            }
            File copy = new File(FILES, (String) job[1]);
            // onCreate started the copy on its own thread.
            for (int i = 0; i < 100 && !(copy.exists() && copy.length() == asset.length); i++) {
                Thread.sleep(50);
            }
            assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

            Method init = ((Class<?>) job[0]).getDeclaredMethod("initAssetsFile", Context.class, String.class);
            init.setAccessible(true);
            // A known old time, so the next call can be seen not to rewrite a copy that already
            // matches.
            assertTrue(copy.setLastModified(1_000_000L));
            assertEquals(true, init.invoke(null, app, job[1]));
            assertEquals(1_000_000L, copy.lastModified());

            // Three bytes unlike the asset, so initAssetsFile has to detect the change and copy
            // again.
            Files.write(copy.toPath(), new byte[] {1, 2, 3});
            assertEquals(true, init.invoke(null, app, job[1]));
            assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
        }
    }
}
