/*
 * Mutable record of one directory entry or stat result, filled by native reads. The permission
 * masks follow the Unix owner, group and others read, write and execute bits, and the fileType
 * codes cover network items as well as directories, files and links. Readers reset an instance
 * before each native fill, skip entries that fail isReadableEntry, copy the remaining ones out and
 * sort them by name.
 */
package com.sydelix.nativeplayer.filesystem;

import android.text.TextUtils;

public class FileInfo implements Comparable<FileInfo> {
    public String name;
    public int permission;
    public int fileType;
    public long size;
    public long atime;//access time
    public long mtime;//modify time
    public long ctime;//status change time(Not creation time)
    public String parentPath;

    public final static int USER_READ = 0x0100;
    public final static int USER_WRITE = 0x0080;
    public final static int USER_EXECUTE = 0x0040;

    public final static int GROUP_READ = 0x0020;
    public final static int GROUP_WRITE = 0x0010;
    public final static int GROUP_EXECUTE = 0x0008;

    public final static int OTHERS_READ = 0x0004;
    public final static int OTHERS_WRITE = 0x0002;
    public final static int OTHERS_EXECUTE = 0x0001;

    public final static int FILE_TYPE_WORKGROUP = 1;
    public final static int FILE_TYPE_SERVER = 2;
    public final static int FILE_TYPE_FILE_SHARE = 3;
    public final static int FILE_TYPE_PRINTER_SHARE = 4;
    public final static int FILE_TYPE_COMMS_SHARE = 5;
    public final static int FILE_TYPE_IPC_SHARE = 6;
    public final static int FILE_TYPE_DIR = 7;
    public final static int FILE_TYPE_FILE = 8;
    public final static int FILE_TYPE_LINK = 9;

    @Override
    public String toString() {
        // timeMs is mtime multiplied by 1000, so mtime is treated as seconds here.
        return "{" +
                "name=" + name +
                ", path=" + getPath(parentPath) +
                ", type=" + fileType +
                ", size=" + size +
                ", timeMs=" + mtime * 1000 +
                '}';
    }

    public String typeToString(int type) {
        switch (type) {
            case FILE_TYPE_WORKGROUP:
                return "Workgroup";
            case FILE_TYPE_SERVER:
                return "Server";
            case FILE_TYPE_FILE_SHARE:
                return "File Share";
            case FILE_TYPE_PRINTER_SHARE:
                return "Printer Share";
            case FILE_TYPE_COMMS_SHARE:
                return "Comms Share";
            case FILE_TYPE_IPC_SHARE:
                return "IPC Share";
            case FILE_TYPE_DIR:
                return "Directory";
            case FILE_TYPE_FILE:
                return "File";
            case FILE_TYPE_LINK:
                return "Link";
            default:
                return "Unknown Type";
        }
    }

    /**
     * name becomes empty rather than null, so compareTo does not meet a null name after a reset.
     * parentPath goes back to null.
     */
    public void reset() {
        this.name = "";
        this.permission = 0;
        this.fileType = 0;
        this.size = 0;
        this.atime = 0;
        this.mtime = 0;
        this.ctime = 0;
        this.parentPath = null;
    }

    public void prepareForNativeRead() {
        this.reset();
    }

    /**
     * A null source gives a freshly reset object, not null. The String fields are shared, which
     * works because String is immutable.
     */
    public static FileInfo copyFrom(FileInfo source) {
        FileInfo target = new FileInfo();
        if (source == null) {
            target.prepareForNativeRead();
            return target;
        }
        target.name = source.name;
        target.permission = source.permission;
        target.fileType = source.fileType;
        target.size = source.size;
        target.atime = source.atime;
        target.mtime = source.mtime;
        target.ctime = source.ctime;
        target.parentPath = source.parentPath;
        return target;
    }

    /**
     * Rejects null or empty names and the "." and ".." entries. Every directory reader uses this
     * check to skip them.
     */
    public boolean isReadableEntry() {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Uses the argument rather than the field. An empty parent gives "" instead of the bare name,
     * and both "/music" and "/music/" with "a.flac" give "/music/a.flac".
     */
    public String getPath(String parentPath) {
        if (TextUtils.isEmpty(parentPath)) return "";
        return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
    }

    @Override
    public int compareTo(FileInfo fileInfo) {
        // Comparison is by UTF-16 code unit, so it is case-sensitive, and a null name on either
        // side throws NullPointerException.
        return this.name.compareTo(fileInfo.name);
    }
}
