/*
 * In this stub the benchmark is a Java read of the file from its start, at most 64 MB per call, so
 * a later call on the same handle may be served from the page cache.
 */
package shadows;

import com.sydelix.nativeplayer.filesystem.FileSpeedBenchmark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for FileSpeedBenchmark's native part (a Robolectric shadow): start opens a local file
 * under a new handle, getSpeed reads it from the start (up to 64 MB) and gives bytes per second,
 * end closes it. A file that can't be opened gives handle -1.
 */
@Implements(FileSpeedBenchmark.class)
public class ShadowFileSpeedBenchmark {
    private static final long MAX_READ = 64L << 20;
    private static final Map<Long, RandomAccessFile> files = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    @Resetter
    public static void reset() {
        for (long handle : files.keySet()) {
            nativeEnd(handle);
        }
    }

    @Implementation
    protected static long nativeStart(String filepath) {
        try {
            RandomAccessFile file = new RandomAccessFile(filepath, "r");
            long handle = lastHandle.incrementAndGet();
            files.put(handle, file);
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static long nativeGetSpeed(long handle) {
        RandomAccessFile file = files.get(handle);
        if (file == null) {
            return -1;
        }
        try {
            byte[] buffer = new byte[1 << 16];
            long total = 0;
            long start = System.nanoTime();
            file.seek(0);
            int n;
            while (total < MAX_READ && (n = file.read(buffer)) > 0) {
                total += n;
            }
            return total * 1_000_000_000L / Math.max(1, System.nanoTime() - start);
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static int nativeEnd(long handle) {
        RandomAccessFile file = files.remove(handle);
        if (file == null) {
            return -1;
        }
        try {
            file.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
