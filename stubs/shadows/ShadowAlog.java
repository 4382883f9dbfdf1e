/*
 * In this stub the native logger is plain Java. Lines below the level are dropped. The rest go to
 * logcat through android.util.Log and, once a save path is set, are appended to that file. The
 * file rotates first when the new line would pass the size.
 */
package shadows;

import android.util.Log;

import com.sydelix.nativeplayer.Alog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Alog's native logger (a Robolectric shadow): each line goes to logcat and, once a
 * save path is set, to that file. A file that would pass the maximum size is rotated to
 * name.1, name.2, ..., keeping at most the maximum count of files.
 */
@Implements(Alog.class)
public class ShadowAlog {
    private static File saveFile;
    private static int maxSize;
    private static int maxCount = 1;
    private static int level = Alog.VERBOSE;

    @Resetter
    public static synchronized void reset() {
        saveFile = null;
        maxSize = 0;
        maxCount = 1;
        level = Alog.VERBOSE;
    }

    @Implementation
    protected static synchronized int native_println(int priority, String tag, String msg) {
        if (priority < level) {
            return 0;
        }
        Log.println(priority, tag, String.valueOf(msg));
        if (saveFile == null) {
            return 0;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - 2))) + "/" + tag + ": " + msg + "\n";
        if (maxSize > 0 && saveFile.length() > 0 && saveFile.length() + line.length() > maxSize) {
            rotate();
        }
        try (Writer writer = new FileWriter(saveFile, true)) {
            writer.write(line);
        } catch (IOException e) {
            return -1;
        }
        return line.length();
    }

    private static void rotate() {
        String path = saveFile.getPath();
        new File(path + "." + (maxCount - 1)).delete();
        for (int i = maxCount - 2; i >= 1; i--) {
            new File(path + "." + i).renameTo(new File(path + "." + (i + 1)));
        }
        if (maxCount > 1) {
            saveFile.renameTo(new File(path + ".1"));
        } else {
            saveFile.delete();
        }
    }

    @Implementation
    protected static synchronized int native_mtglog_setsavepath(String path) {
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            return -1;
        }
        saveFile = file;
        return 0;
    }

    @Implementation
    protected static synchronized int native_mtglog_setmaxsize(int size) {
        maxSize = size;
        return 0;
    }

    @Implementation
    protected static synchronized int native_mtglog_setmaxcount(int count) {
        maxCount = Math.max(1, count);
        return 0;
    }

    @Implementation
    protected static synchronized void native_mtglog_setlevel(int newLevel) {
        level = newLevel;
    }

    @Implementation
    protected static synchronized int native_mtglog_getlevel() {
        return level;
    }
}
