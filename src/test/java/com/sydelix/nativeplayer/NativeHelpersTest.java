package com.sydelix.nativeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydelix.nativeplayer.ffmpeg.FFmpegApi;
import com.sydelix.nativeplayer.filesystem.FileSpeedBenchmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpersTest {
    @Test
    public void base64MatchesJava() {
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
        Files.write(file.toPath(), new byte[4 << 20]);
        FileSpeedBenchmark benchmark = new FileSpeedBenchmark();
        assertTrue(benchmark.start(file.getPath()));
        assertTrue(benchmark.getSpeed() > 0);
        assertTrue(benchmark.end());
        assertFalse(benchmark.isTesting());

        assertFalse(benchmark.start(new File(file.getParentFile(), "missing.bin").getPath()));
        assertFalse(benchmark.isTesting());
        assertEquals(-1, benchmark.getSpeed());
    }
}
