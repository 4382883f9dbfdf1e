/*
 * Wraps a native directory handle. Instance methods share mDirHandle under mLock, so OpenDir must
 * succeed before ReadDir, ReadDirsByNative or ReadDirsByJson return anything, and CloseDir
 * releases the handle. The static getDirList opens, reads, closes and sorts with its own local
 * handle. MakeDir and RemoveDir turn a native result of zero or more into true. Every reader skips
 * entries that fail FileInfo.isReadableEntry.
 */
package com.sydelix.nativeplayer.filesystem;

import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirControl extends FileSystemJni {
    private static String Tag = "MTGMEDIA-DirControl";
    /**
     * Every instance method that touches mDirHandle holds this lock, so open, read and close never
     * interleave on one native handle.
     */
    private final Object mLock = new Object();
    /**
     * Zero means no directory is open, and each reader checks for zero before it calls native
     * code.
     */
    private long mDirHandle = 0;

    public boolean OpenDir(String directory) {
        if (TextUtils.isEmpty(directory)) {
            return false;
        }
        synchronized (mLock) {
            // Closing first means reopening releases the earlier handle instead of overwriting it.
            // If the new open fails, the old handle is already gone and mDirHandle stays 0.
            closeDirLocked();
            long dirHandle = nativeOpendir(directory);
            if (dirHandle == 0) {
                Alog.e(Tag, "OpenDir failed: " + directory);
                return false;
            }
            mDirHandle = dirHandle;
            return true;
        }
    }

    public FileInfo ReadDir() {
        synchronized (mLock) {
            if (mDirHandle == 0) {
                return null;
            }
            FileInfo fileInfo = new FileInfo();
            int nativeResult;
            // Start from reset values so fields the native read leaves untouched read as empty or
            // zero. "." and ".." entries are passed over, so null means the end of the directory.
            do {
                fileInfo.prepareForNativeRead();
                nativeResult = nativeReaddir(mDirHandle, fileInfo);
            } while (nativeResult >= 0 && !fileInfo.isReadableEntry());
            // Any negative native result, whether it marks the end or an error, yields null.
            if (nativeResult < 0) {
                return null;
            }
            return FileInfo.copyFrom(fileInfo);
        }
    }

    public List<FileInfo> ReadDirsByNative(int maxCount) {
        // A count of zero or less falls back to a batch of 20 entries.
        if (maxCount <= 0) {
            maxCount = 20;
        }
        synchronized (mLock) {
            if (mDirHandle == 0) {
                Alog.w(Tag, "ReadDirsByNative: invalid handle");
                return null;
            }
            List<FileInfo> fileInfos = new ArrayList<>();
            // One scratch FileInfo is reused for each native read and copied before it is stored,
            // so the list entries don't alias each other.
            FileInfo dir = new FileInfo();
            // 只统计实际加入的条目，跳过的 "." / ".." 不计数
            for (int i = 0; i < maxCount; ) {
                dir.prepareForNativeRead();
                int nativeResult = nativeReaddir(mDirHandle, dir);
                // A negative result ends the batch early: with maxCount 20 and 5 readable entries
                // left, those 5 are returned.
                if (nativeResult < 0) {
                    break;
                }
                if (!dir.isReadableEntry()) {
                    continue;
                }
                fileInfos.add(FileInfo.copyFrom(dir));
                ++i;
            }
            // An empty batch gives null rather than an empty list, so callers test for null to
            // detect the end.
            return fileInfos.isEmpty() ? null : fileInfos;
        }
    }

    public List<FileInfo> ReadDirsByJson(int maxCount) {
        if (maxCount <= 0) {
            maxCount = 20;
        }
        synchronized (mLock) {
            if (mDirHandle == 0) {
                Alog.w(Tag, "ReadDirsByJson: invalid handle");
                return null;
            }
            // maxCount is passed to the native call, which returns the batch as JSON text. The
            // parsing below expects an object with either an "error" key or a "files" array.
            String json = nativeReaddirs(mDirHandle, maxCount);
            if (json == null || json.isEmpty()) {
                Alog.w(Tag, "ReadDirsByJson: empty response");
                return null;
            }
            try {
                JSONObject root = new JSONObject(json);
                if (root.has("error")) {
                    Alog.e(Tag, "ReadDirsByJson error: " + root.optString("error"));
                    return null;
                }
                JSONArray files = root.optJSONArray("files");
                if (files == null) {
                    Alog.w(Tag, "ReadDirsByJson: no files array");
                    return null;
                }
                List<FileInfo> fileInfos = new ArrayList<>();
                for (int i = 0; i < files.length(); ++i) {
                    // Items that are not objects are skipped. Missing keys default to an empty
                    // name or zero, so an item without a name is dropped by the readable-entry
                    // check.
                    JSONObject item = files.optJSONObject(i);
                    if (item == null) continue;
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.name = item.optString("name", "");
                    fileInfo.fileType = item.optInt("type", 0);
                    fileInfo.size = item.optLong("size", 0);
                    fileInfo.permission = item.optInt("permission", 0);
                    fileInfo.atime = item.optLong("atime", 0);
                    fileInfo.mtime = item.optLong("mtime", 0);
                    fileInfo.ctime = item.optLong("ctime", 0);
                    if (!fileInfo.isReadableEntry()) {
                        continue;
                    }
                    fileInfos.add(fileInfo);
                }
                return fileInfos.isEmpty() ? null : fileInfos;
            } catch (JSONException e) {
                Alog.e(Tag, "ReadDirsByJson parse error: " + e.getMessage());
                return null;
            }
        }
    }

    public boolean CloseDir() {
        synchronized (mLock) {
            return closeDirLocked();
        }
    }

    /**
     * Caller must hold mLock. The native close result is ignored, so this always returns true, and
     * with no open handle it does nothing.
     */
    private boolean closeDirLocked() {
        if (mDirHandle != 0) {
            nativeClosedir(mDirHandle);
            mDirHandle = 0;
        }
        return true;
    }


    /**
     * Static synchronization locks the class rather than mLock. The method works on its own local
     * handle and leaves any instance's open directory alone.
     */
    public static synchronized List<FileInfo> getDirList(String directory){
        if (TextUtils.isEmpty(directory)){
            return null;
        }

        long dirHandle=nativeOpendir(directory);

        Alog.d(Tag,"getDirList dirHandle:"+dirHandle);

        if (dirHandle==0){
            return null;
        }
        List<FileInfo> fileInfos=new ArrayList<>();
        FileInfo dir=new FileInfo();
        try {
            while (true){
                dir.prepareForNativeRead();
                int nativeResult = nativeReaddir(dirHandle, dir);
                if (nativeResult < 0) {
                    break;
                }
                if (!dir.isReadableEntry()) {
                    continue;
                }
                // Only directory and regular-file types are kept, so links, shares and the other
                // types are dropped.
                if (dir.fileType==FileInfo.FILE_TYPE_DIR||dir.fileType==FileInfo.FILE_TYPE_FILE){
                    fileInfos.add(FileInfo.copyFrom(dir));
                }
            }
        } finally {
            // The finally block closes the local handle even when a native read throws.
            nativeClosedir(dirHandle);
        }
        if (fileInfos.isEmpty()){
            Alog.w(Tag, "getDirList: empty");
            return null;
        }
        // Sorting goes through FileInfo.compareTo, which compares names with String.compareTo and
        // so is case-sensitive: "B" sorts before "a".
        Collections.sort(fileInfos);
        return fileInfos;
    }

    public static boolean MakeDir(String path){
        // 0777 is an octal literal (decimal 511), the same value as all nine USER, GROUP and
        // OTHERS bits in FileInfo combined.
        int ret= nativeMkdir(path, 0777);
        return ret>=0;
    }

    public static boolean RemoveDir(String path){
        int ret= nativeRmdir(path);
        return ret>=0;
    }

}
