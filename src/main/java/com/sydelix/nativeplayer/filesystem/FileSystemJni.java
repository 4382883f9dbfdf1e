/*
 * Declares the package's native file and directory calls as static methods. nativeOpen and
 * nativeOpendir return a long handle that the read, write, seek, fstat, readdir and close calls
 * take back. Most other calls return an int status.
 */
package com.sydelix.nativeplayer.filesystem;

public class FileSystemJni {
    /**
     * The protected constructor and protected methods keep these calls to this package and
     * subclasses; only nativeSetOption is public.
     */
    protected FileSystemJni() {
    }

    protected static native long nativeOpen(String filepath, boolean readOnly);

    protected static native int nativeRead(long handle, byte[] buf, int bytes);
    protected static native int nativeWrite(long handle, byte[] buf, int bytes);
    protected static native long nativeLseek(long handle, long offset, int whence);

    protected static native int nativeStat(String fpath, FileInfo st);
    protected static native int nativeFstat(long handle, FileInfo st);

    protected static native int nativeDelete(String fpath);

    protected static native int nativeGetId(String fpath);
    protected static native int nativeClose(long handle);

    protected static native long nativeOpendir(String dpath);
    protected static native int nativeReaddir(long handle, FileInfo st);
    protected static native String nativeReaddirs(long handle, int count);
    protected static native int nativeClosedir(long handle);

    protected static native int nativeRmdir(String dpath);
    protected static native int nativeMkdir(String dpath, int mode);

    protected static native int nativeRename(String srcpath, String dstpath);

    public static native int nativeSetOption(String option);
}
