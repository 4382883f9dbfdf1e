/*
 * Checks three native helpers against plain Java results. The base64 encoder is compared with
 * java.util.Base64, the speed benchmark is run on a real 4 MiB file and on a missing one, and the
 * stat and directory readers are run on a temporary folder holding one file. Files made here are
 * only marked deleteOnExit, so they remain until the JVM exits.
 */
package com.sydelix.nativeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydelix.nativeplayer.ffmpeg.FFmpegApi;
import com.sydelix.nativeplayer.filesystem.DirControl;
import com.sydelix.nativeplayer.filesystem.FileControl;
import com.sydelix.nativeplayer.filesystem.FileSpeedBenchmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpersTest {
    @Test
    public void base64MatchesJava() {
        // 301 is not a multiple of 3, so the encoding ends in padding; i * 7 cast to byte wraps,
        // so values above 127 appear too.
        byte[] bytes = new byte[301];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        assertEquals(Base64.getEncoder().encodeToString(bytes), FFmpegApi.av_base64_encode(bytes));
    }

    @Test
    public void benchmarkMeasuresARealFileAndFailsForAMissingOne() throws Exception {
        File file = File.createTempFile("speed", ".bin");
        file.deleteOnExit();
        // 4 << 20 is 4,194,304 zero bytes.
        Files.write(file.toPath(), new byte[4 << 20]);
        FileSpeedBenchmark benchmark = new FileSpeedBenchmark();
        assertTrue(benchmark.start(file.getPath()));
        assertTrue(benchmark.getSpeed() > 0);
        assertTrue(benchmark.end());
        assertFalse(benchmark.isTesting());

        // A missing file makes start fail, leaves no test running and sets the speed to -1.
        assertFalse(benchmark.start(new File(file.getParentFile(), "missing.bin").getPath()));
        assertFalse(benchmark.isTesting());
        assertEquals(-1, benchmark.getSpeed());
    }

    @Test
    public void folderReadsEntryByEntryAndStatGivesTheModifiedTime() throws Exception {
        File dir = Files.createTempDirectory("dir").toFile();
        dir.deleteOnExit();
        File file = new File(dir, "a.txt");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[3]);
        // The access time differs from the modified time, so reading the wrong one would give 2000
        // instead of 1000 (1,000,000 ms is 1000 s).
        Files.setAttribute(file.toPath(), "lastModifiedTime", FileTime.fromMillis(1_000_000));
        Files.setAttribute(file.toPath(), "lastAccessTime", FileTime.fromMillis(2_000_000));
        // Seconds, as the native stat gives them.
        assertEquals(1000, FileControl.lastModified(file.getPath()));

        // "." and ".." come first and are passed over.
        DirControl dc = new DirControl();
        assertTrue(dc.OpenDir(dir.getPath()));
        assertEquals("a.txt", dc.ReadDir().name);
        // After the one file, the end of the folder reads as null.
        assertNull(dc.ReadDir());
        assertTrue(dc.CloseDir());
    }
}
