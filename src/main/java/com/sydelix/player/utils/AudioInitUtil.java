/*
 * Copies the bundled asset model.bin into the app's files directory on a background thread and
 * verifies the copy by MD5. doInitEvent starts a thread that calls initAssetsFile, which hashes
 * the asset, keeps an existing file whose hash matches, and otherwise rewrites the file with
 * copyAssetsToExternalStorage and hashes it again. The outcome is only logged, so callers get no
 * result and cannot tell when the copy has finished.
 */
package com.sydelix.player.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import me.goldze.mvvmhabit.utils.KLog;

public class AudioInitUtil {
    private static final String TAG = "AudioInitUtil";

    /**
     * Returns at once, and each call starts one more thread through doCopyEvent.
     */
    public static void doInitEvent(Context context) {
        doCopyEvent(context);
    }

    private static void doCopyEvent(Context context) {
        // A plain thread keeps asset hashing and file writing off the caller's thread; its boolean
        // result is only written to the log.
        new Thread(() -> {
            boolean result = initAssetsFile(context, "model.bin");
            KLog.i("doCopyEvent result1:" + result);
        }).start();
    }

    /**
     * Returns true only when the file at destFilePath ends up with the same MD5 hex string as the
     * asset, compared without regard to case. If the asset hash is null or empty, an existing file
     * is neither kept nor deleted, and the copy is written over it.
     */
    private static boolean initAssetsFile(Context context, String assetName) {
        // The destination comes from a fixed path rather than from the Context: a package name p
        // gives /data/data/p/files/model.bin.
        String path = "/data/data/" + context.getPackageName() + "/files/";
        String destFilePath = path + assetName;
        String assetsMd5 = calculateAssetFileMD5(context, assetName);
        KLog.i("initAssetsFile fileName:" + assetName + "  assetsMd5:" + assetsMd5);
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                // mkdir creates only the last path level, so the package's data directory must
                // already exist.
                dir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keep an existing copy only if it matches the bundled asset
        File destFile = new File(destFilePath);
        // A null local hash never equals the asset hash under equalsIgnoreCase, so an unreadable
        // file is deleted and rewritten.
        if (destFile.exists()) {
            String localMd5 = calculateFileMD5(destFilePath);
            KLog.w("initAssetsFile ----- localMd5:" + localMd5);
            if (!TextUtils.isEmpty(assetsMd5)) {
                if (assetsMd5.equalsIgnoreCase(localMd5)) {
                    return true;
                } else {
                    new File(destFilePath).delete();
                }
            }
        }
        // Reached when no file exists, when its hash did not match, or when the asset hash is
        // empty; FileOutputStream truncates any file still at destFilePath.
        boolean result = copyAssetsToExternalStorage(context, assetName, destFilePath);
        KLog.i("result:" + result);
        if (result) {
            String localMd5 = calculateFileMD5(destFilePath);
            KLog.w("initAssetsFile ===== localMd5:" + localMd5);
            // Hashing the written file again confirms it is complete and byte-identical to the
            // asset before success is reported.
            return assetsMd5.equalsIgnoreCase(localMd5);
        }
        return false;
    }

    /**
     * Read chunk size for both hashing methods; the copy uses its own 1024-byte buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Returns the file's MD5 as 32 lowercase hex characters, or null on any failure such as a
     * missing file; try-with-resources closes the stream.
     */
    private static String calculateFileMD5(String filePath) {
        try (FileInputStream inputStream = new FileInputStream(new File(filePath))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((count = inputStream.read(buffer)) > 0) {
                md.update(buffer, 0, count);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
                // 0x0A gives "10a" then "0a", and byte -1 masks to 0xFF, gives "1ff" then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            KLog.e(TAG, "Failed to calculate MD5 hash for file: " + filePath + " e:" + e);
            return null;
        }
    }

    /**
     * Same digest loop as calculateFileMD5 but read from the app's assets; returns null if the
     * asset is absent or unreadable, and closes the stream in finally because it is opened inside
     * the try.
     */
    private static String calculateAssetFileMD5(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(assetName);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((count = inputStream.read(buffer)) > 0) {
                md.update(buffer, 0, count);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            KLog.e(TAG, "Failed to calculate MD5 hash for asset file: " + assetName + " e:" + e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    KLog.e(TAG, "Failed to close input stream, e:" + e);
                }
            }
        }
    }

    /**
     * Streams the asset into destFilePath, overwriting it; returns true once every byte has been
     * read and written, and false after any exception, which is printed.
     */
    private static boolean copyAssetsToExternalStorage(Context context, String assetName, String destFilePath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            File destFile = new File(destFilePath);
            outputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    // flush and close run after the return value is chosen and their IOExceptions
                    // are ignored, so the later MD5 check in initAssetsFile is what detects an
                    // incomplete file.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
