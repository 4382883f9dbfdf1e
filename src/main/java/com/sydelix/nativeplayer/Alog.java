/*
 * Forwards log lines and log-file settings to native methods. The level methods each pass a fixed
 * priority whose values equal android.util.Log's VERBOSE through ASSERT. Return codes come
 * straight from the native side, except that setSavePath returns -1 itself on bad input.
 * setSavePath checks its arguments and creates the directory before handing a full file path to
 * native code.
 */
package com.sydelix.nativeplayer;

import android.text.TextUtils;

import java.io.File;

public class Alog {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    private static native int native_println(int priority, String tag, String msg);

    private static native int native_mtglog_setsavepath(String path);

    private static native int native_mtglog_setmaxsize(int size);

    private static native int native_mtglog_setmaxcount(int count);

    private static native void native_mtglog_setlevel(int level);

    private static native int native_mtglog_getlevel();

    public static int v(String tag, String text) {
        return native_println(VERBOSE, tag, text);
    }

    public static int d(String tag, String text) {
        return native_println(DEBUG, tag, text);
    }

    public static int i(String tag, String text) {
        return native_println(INFO, tag, text);
    }

    public static int w(String tag, String text) {
        return native_println(WARN, tag, text);
    }

    public static int e(String tag, String text) {
        return native_println(ERROR, tag, text);
    }

    public static int setSavePath(String path, String name) {
        // A null or empty path or name returns -1, and native code is never called.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) return -1;
        String dstPath = path.trim();
        // Only one trailing slash or backslash is removed, e.g. "/sdcard/logs/" with "app.log"
        // becomes "/sdcard/logs/app.log".
        if (dstPath.endsWith("/") || dstPath.endsWith("\\")) {
            dstPath = dstPath.substring(0, dstPath.length() - 1);
        }
        File dstFile = new File(dstPath);
        if (!dstFile.exists()) {
            // If the directory is missing and cannot be created, this returns -1 without touching
            // the native save path.
            if (!dstFile.mkdirs()) {
                return -1;
            }
        }
        String file = TextUtils.isEmpty(dstPath) ? name : (dstPath  + File.separator +name);
        return native_mtglog_setsavepath(file);
    }

    public static int setMaxSize(int size) {
        return native_mtglog_setmaxsize(size);
    }

    public static int setMaxCount(int count) {
        return native_mtglog_setmaxcount(count);
    }

    public static void setLevel(int level) {
        native_mtglog_setlevel(level);
    }


    public static int getLevel() {
        return native_mtglog_getlevel();
    }

    }
