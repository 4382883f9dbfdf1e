/*
 * Copies the bundled asset ca-certificates.crt into the app's files directory on a background
 * thread and verifies it by MD5. doInitEvent starts a thread that runs initAssetsFile, which
 * hashes the asset, keeps an existing file with a matching hash, and otherwise writes the asset
 * out with copyAssetsToExternalStorage and hashes the result. Success or failure is only logged,
 * so callers cannot wait for the file or learn whether it is valid.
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

public class CrtInitUtil {
    private static final String TAG = "CrtInitUtil";

    /**
     * Returns immediately; each call starts one more copy thread through doCopyEvent.
     */
    public static void doInitEvent(Context context) {
        doCopyEvent(context);
    }

    private static void doCopyEvent(Context context) {
        // The file work runs on a new thread so the caller is not blocked by hashing and copying;
        // the boolean outcome goes only to the log.
        new Thread(() -> {
            boolean result = initAssetsFile(context, "ca-certificates.crt");
            KLog.i("doCopyEvent result1:" + result);
        }).start();
    }

    /**
     * Returns true only when the file at destFilePath has the same MD5 as the asset, with hex
     * strings compared ignoring case. When the asset hash is null or empty, an existing file is
     * not checked or deleted, and the copy proceeds over it.
     */
    private static boolean initAssetsFile(Context context, String assetName) {
        // The destination path is fixed rather than asked from the Context: package name p yields
        // /data/data/p/files/ca-certificates.crt.
        String path = "/data/data/" + context.getPackageName() + "/files/";
        String destFilePath = path + assetName;
        String assetsMd5 = calculateAssetFileMD5(context, assetName);
        KLog.i("initAssetsFile fileName:" + assetName + "  assetsMd5:" + assetsMd5);
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                // mkdir creates only the final directory, so the package's data directory must
                // already exist.
                dir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keep an existing copy only if it matches the bundled asset
        File destFile = new File(destFilePath);
        // A null local hash never equals the asset hash, so a file that cannot be read is deleted
        // and written again.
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
        // Reached when the file is absent, when its hash differs, or when the asset hash is empty;
        // FileOutputStream truncates whatever remains at destFilePath.
        boolean result = copyAssetsToExternalStorage(context, assetName, destFilePath);
        KLog.i("result:" + result);
        if (result) {
            String localMd5 = calculateFileMD5(destFilePath);
            KLog.w("initAssetsFile ===== localMd5:" + localMd5);
            // Rehashing the written file confirms it matches the asset byte for byte before true
            // is returned.
            return assetsMd5.equalsIgnoreCase(localMd5);
        }
        return false;
    }

    /**
     * Read chunk size shared by both hashing methods; copying uses a separate 1024-byte buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Returns the MD5 of the file as 32 lowercase hex characters, or null if the file cannot be
     * opened or read.
     */
    private static String calculateFileMD5(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((count = inputStream.read(buffer)) > 0) {
                md.update(buffer, 0, count);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The + 0x100 keeps every byte at three hex digits so substring(1) leaves exactly
                // two: 0x05 gives "105" then "05", and byte -128 masks to 0x80, gives "180" then
                // "80".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            KLog.e(TAG, "Failed to calculate MD5 hash for file: " + filePath + " e:" + e);
            return null;
        }
    }

    /**
     * Hashes the asset with the same loop as calculateFileMD5; returns null if the asset is
     * missing or unreadable, and the finally block closes the stream opened inside the try.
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
     * Copies the asset into destFilePath, replacing any existing contents; returns true after the
     * whole stream is written and false after any exception, which is printed.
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
                    // Any IOException from flush or close is ignored after the return value is
                    // set, so initAssetsFile relies on its second MD5 check to detect a partial
                    // file.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
