/*
 * In this stub every call works on the local disk through java.io, with smb and nfs paths mapped
 * to the box folder. File and directory handles share one counter that reset leaves as it is, so a
 * handle number is never handed out twice.
 */
package shadows;

import com.sydelix.nativeplayer.filesystem.FileInfo;
import com.sydelix.nativeplayer.filesystem.FileSystemJni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native file system behind FileSystemJni (a Robolectric shadow). Local paths are
 * served from the disk. smb://[domain;][user:pass@]host/share/path and nfs://host/export/path are
 * served from a local folder standing for the NAS box: the system property "nas.box.dir" names the
 * folder, "nas.box.host" the host it answers at (default 127.0.0.1), and its top folders are the
 * shares and exports. smb://host (no share) and nfs://host:GetExportList list them as directories.
 * The login is not checked. Another host, or a share or path that is not there, fails like a
 * missing file: a 0 handle or a negative result.
 */
@Implements(FileSystemJni.class)
public class ShadowFileSystemJni {
    public static final String BOX_DIR = "nas.box.dir";
    public static final String BOX_HOST = "nas.box.host";

    private static final Map<Long, RandomAccessFile> files = new HashMap<>();
    private static final Map<Long, DirHandle> dirs = new HashMap<>();
    private static long nextHandle = 1;

    private static class DirHandle {
        final File dir;
        final List<String> names = new ArrayList<>();
        int next;

        DirHandle(File dir) {
            this.dir = dir;
        }
    }

    @Resetter
    public static synchronized void reset() {
        for (RandomAccessFile file : files.values()) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
        files.clear();
        dirs.clear();
    }

    /**
     * The local file a path stands for, or null for another host or a path it can't parse (the
     * engine stand-in opens smb/nfs sources through it too).
     */
    static File resolve(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String rest;
        if (path.startsWith("smb://")) {
            rest = path.substring(6);
            int slash = rest.indexOf('/');
            String authority = slash < 0 ? rest : rest.substring(0, slash);
            int cut = Math.max(authority.lastIndexOf('@'), authority.lastIndexOf(';'));
            rest = rest.substring(cut + 1);
        } else if (path.startsWith("nfs://")) {
            rest = path.substring(6);
            if (rest.endsWith(":GetExportList")) {
                rest = rest.substring(0, rest.length() - ":GetExportList".length());
            }
        } else {
            return new File(path);
        }
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String box = System.getProperty(BOX_DIR);
        if (box == null || !host.equalsIgnoreCase(System.getProperty(BOX_HOST, "127.0.0.1"))) {
            return null;
        }
        return slash < 0 ? new File(box) : new File(box, rest.substring(slash + 1));
    }

    private static boolean isBoxRoot(File file) {
        String box = System.getProperty(BOX_DIR);
        return box != null && file.getAbsoluteFile().toPath().normalize().equals(new File(box).getAbsoluteFile().toPath().normalize());
    }

    /** Fills st the way stat does: type 7 or 8, Unix mode bits, size and times in seconds. */
    private static boolean fill(File file, String name, FileInfo st) {
        if (!file.exists()) {
            return false;
        }
        st.name = name;
        st.fileType = file.isDirectory() ? FileInfo.FILE_TYPE_DIR : FileInfo.FILE_TYPE_FILE;
        st.size = file.isDirectory() ? 0 : file.length();
        try {
            // The unix attribute view exists only on POSIX file systems; elsewhere this throws
            // UnsupportedOperationException, which is caught below, so in this stub stat and
            // readdir fail for every entry on such a host.
            Map<String, Object> attrs = Files.readAttributes(file.toPath(), "unix:mode,lastAccessTime,lastModifiedTime,ctime");
            st.permission = ((Integer) attrs.get("mode")) & 0777;
            st.atime = ((FileTime) attrs.get("lastAccessTime")).toMillis() / 1000;
            st.mtime = ((FileTime) attrs.get("lastModifiedTime")).toMillis() / 1000;
            st.ctime = ((FileTime) attrs.get("ctime")).toMillis() / 1000;
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return true;
    }

    @Implementation
    protected static synchronized long nativeOpen(String filepath, boolean write) {
        File file = resolve(filepath);
        if (file == null || file.isDirectory() || (!write && !file.isFile())) {
            return 0;
        }
        try {
            // "rw" creates a missing file but does not truncate an existing one, so writing fewer
            // bytes than the file held leaves its old tail in place.
            files.put(nextHandle, new RandomAccessFile(file, write ? "rw" : "r"));
        } catch (IOException e) {
            return 0;
        }
        return nextHandle++;
    }

    @Implementation
    protected static synchronized int nativeRead(long handle, byte[] buf, int bytes) {
        RandomAccessFile file = files.get(handle);
        if (file == null) {
            return -1;
        }
        try {
            return Math.max(0, file.read(buf, 0, bytes));
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int nativeWrite(long handle, byte[] buf, int bytes) {
        RandomAccessFile file = files.get(handle);
        if (file == null) {
            return -1;
        }
        try {
            file.write(buf, 0, bytes);
            return bytes;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized long nativeLseek(long handle, long offset, int whence) {
        RandomAccessFile file = files.get(handle);
        if (file == null) {
            return -1;
        }
        try {
            long base = whence == 1 ? file.getFilePointer() : whence == 2 ? file.length() : 0;
            if (whence < 0 || whence > 2 || base + offset < 0) {
                return -1;
            }
            file.seek(base + offset);
            return base + offset;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int nativeClose(long handle) {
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

    @Implementation
    protected static int nativeStat(String fpath, FileInfo st) {
        File file = resolve(fpath);
        return file != null && fill(file, fpath, st) ? 0 : -1;
    }

    @Implementation
    protected static int nativeDelete(String fpath) {
        File file = resolve(fpath);
        return file != null && file.isFile() && file.delete() ? 0 : -1;
    }

    @Implementation
    protected static synchronized long nativeOpendir(String dpath) {
        File dir = resolve(dpath);
        String[] names = dir == null ? null : dir.list();
        if (names == null) {
            return 0;
        }
        DirHandle handle = new DirHandle(dir);
        if (isBoxRoot(dir)) {
            // The box's top level is its list of shares or exports: folders only.
            for (String name : names) {
                if (new File(dir, name).isDirectory()) {
                    handle.names.add(name);
                }
            }
        } else {
            handle.names.add(".");
            handle.names.add("..");
            handle.names.addAll(List.of(names));
        }
        dirs.put(nextHandle, handle);
        return nextHandle++;
    }

    @Implementation
    protected static synchronized int nativeReaddir(long handle, FileInfo st) {
        DirHandle dir = dirs.get(handle);
        while (dir != null && dir.next < dir.names.size()) {
            String name = dir.names.get(dir.next++);
            // An entry removed since opendir is skipped.
            if (fill(new File(dir.dir, name), name, st)) {
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected static synchronized String nativeReaddirs(long handle, int count) {
        try {
            if (!dirs.containsKey(handle)) {
                return new JSONObject().put("error", "invalid handle").toString();
            }
            JSONArray array = new JSONArray();
            FileInfo st = new FileInfo();
            while (array.length() < count && nativeReaddir(handle, st) >= 0) {
                // A batch counts real entries only, as ReadDirsByNative does.
                if (st.name.equals(".") || st.name.equals("..")) {
                    continue;
                }
                array.put(new JSONObject().put("name", st.name).put("type", st.fileType).put("size", st.size)
                        .put("permission", st.permission).put("atime", st.atime).put("mtime", st.mtime)
                        .put("ctime", st.ctime));
            }
            return new JSONObject().put("files", array).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected static synchronized int nativeClosedir(long handle) {
        return dirs.remove(handle) != null ? 0 : -1;
    }

    @Implementation
    protected static int nativeRmdir(String dpath) {
        File dir = resolve(dpath);
        return dir != null && dir.isDirectory() && dir.delete() ? 0 : -1;
    }

    @Implementation
    protected static int nativeMkdir(String dpath, int mode) {
        File dir = resolve(dpath);
        // The mode argument is ignored in this stub; the folder gets whatever permissions the
        // host's defaults give it.
        return dir != null && dir.mkdir() ? 0 : -1;
    }

    @Implementation
    protected static int nativeRename(String srcpath, String dstpath) {
        File src = resolve(srcpath);
        File dst = resolve(dstpath);
        // File.renameTo is platform-dependent and may fail when the target exists or lies on
        // another file system; this stub reports any such failure only as -1.
        return src != null && dst != null && src.renameTo(dst) ? 0 : -1;
    }
}
