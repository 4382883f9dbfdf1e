/*
 * Small string, file and stream helpers for the upgrade code. checkMd5sum ties them together: it
 * rejects missing, empty or wrongly sized files and a blank expected hash before asking MD5Utils
 * for the file digest, with isStringInvalid as the shared blank test.
 */
package com.sydelix.upgrade.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * A null argument is ignored, and an IOException from close is only logged, so callers can use
     * it in a finally block without it throwing.
     */
    public static void silentClose(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        }catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public static boolean isStringInvalid(String str) {
        // True for null, empty or whitespace-only input; for example, "  " trims to length 0 and
        // counts as invalid.
        return !(null != str && str.trim().length() > 0);
    }

    public static boolean isValidHttpUrl(String url) {
        // Accepts any non-blank string; no scheme or format check is made here.
        return !CommonUtils.isStringInvalid(url);
    }

    public static boolean checkMd5sum(String filePath, String md5, long totalSize) {
        final File file = new File(filePath);
        if (!file.exists() || file.isDirectory() || 0 == file.length()) {
            Log.w(TAG, "checkMd5sum failed. filePath: " + filePath + ", exists: " + file.exists() + ", directory: " + file.isDirectory() + ", file length: " + file.length());
            return false;
        }
        // A negative totalSize skips the size check; a size mismatch fails before the costlier
        // hash is computed.
        if (totalSize >= 0 && file.length() != totalSize) {
            Log.w(TAG, "checkMd5sum failed. size not satisfy. filePath: " + filePath + ", file length: " + file.length() + ", totalSize: " + totalSize);
            return false;
        }
        if (CommonUtils.isStringInvalid(md5)) {
            Log.w(TAG, "checkMd5sum failed because md5 is invalid. filePath: " + filePath);
            return false;
        }
        final String fileMd5 = MD5Utils.getFileMD5(file);
        if (CommonUtils.isStringInvalid(fileMd5)) {
            Log.w(TAG, "checkMd5sum failed because fileMd5 is invalid. filePath: " + filePath);
            return false;
        }
        // MD5Utils produces lowercase hex, so the case-insensitive compare also accepts an
        // uppercase expected value.
        return fileMd5.equalsIgnoreCase(md5);
    }

    public static String getFileNameWithoutExtension(String fileName) {
        if (isStringInvalid(fileName)) {
            return "";
        }

        final int lastDotIndex = fileName.lastIndexOf(".");
        // A leading dot (".hidden"), a trailing dot ("name.") or no dot returns the name
        // unchanged; "a.b.apk" gives "a.b".
        if (-1 == lastDotIndex || 0 == lastDotIndex || fileName.length() == (lastDotIndex + 1)) {
            return fileName;
        }
        return fileName.substring(0, lastDotIndex);
    }

    public static String getFileExtension(String fileName) {
        if (isStringInvalid(fileName)) {
            return "";
        }
        final int lastDotIndex = fileName.lastIndexOf(".");
        if (-1 == lastDotIndex) {
            return "";
        }
        if (0 == lastDotIndex || fileName.length() == (lastDotIndex + 1)) {
            return "";
        }
        // The result keeps the dot: "update.apk" gives ".apk", while ".hidden" and "name." return
        // "" above.
        return fileName.substring(lastDotIndex);
    }
}
