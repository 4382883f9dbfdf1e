/*
 * Wraps one native file handle per instance for open, read, write, seek and close, plus static
 * path queries that each run a fresh native stat into a new FileInfo. The instance I/O calls must
 * follow a successful Open and return -1 while no handle is held. syncCopyToLocal and
 * getFileStrContent call Open, then Read repeatedly into a 1024-byte buffer, then Close on the
 * same instance, so they replace any file already open on it. Nothing here is synchronized.
 */
package com.sydelix.nativeplayer.filesystem;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileControl extends FileSystemJni {
    private static String Tag = "MTGMEDIA-FileControl";

    /**
     * These are the whence values for Lseek, passed straight to native code: from the start, from
     * the current position and from the end.
     */
    public static final int SEEK_TYPE_SET = 0;
    public static final int SEEK_TYPE_CUR = 1;
    public static final int SEEK_TYPE_END = 2;

    /**
     * Zero means closed. Open, Close and each instance I/O method check this value.
     */
    private long mFileHandle = 0;

    public boolean Open(String fileName, boolean write) {
        // Opening again closes the current handle first, so one instance holds at most one file.
        if (0 != mFileHandle) {
            Close();
        }
        mFileHandle = nativeOpen(fileName, write);
        return 0 != mFileHandle;
    }

    public int Write(byte[] data) {
        if (0 == mFileHandle) {
            Log.i(Tag, "FileControl: Must open first.");
            return -1;
        }
        return nativeWrite(mFileHandle, data, data.length);
    }

    public int Write(String data) {
        if (0 == mFileHandle) {
            Log.i(Tag, "FileControl: Must open first.");
            return -1;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] dataByte = data.getBytes();
        Log.i(Tag, "FileControl: write, " + data);
        return nativeWrite(mFileHandle, dataByte, dataByte.length);
    }

    public long Lseek(long offset, int whence) {
        if (0 == mFileHandle) {
            Log.i(Tag, "FileControl: Must open first.");
            return -1;
        }
        return nativeLseek(mFileHandle, offset, whence);
    }

    public int Read(byte[] bytes) {
        if (0 == mFileHandle) {
            Log.i(Tag, "FileControl: Must open first.");
            return -1;
        }

        // Reads at most bytes.length bytes. The copy loops below keep calling until the result is
        // 0 or less.
        return nativeRead(mFileHandle, bytes, bytes.length);
    }

    public boolean Close() {
        if (0 == mFileHandle) {
            Log.i(Tag, "FileControl: already close , don't call again.");
            return false;
        }
        // On a negative native result the handle is kept and false is returned, so Close can be
        // called again.
        int result = nativeClose(mFileHandle);
        if (result < 0) {
            return false;
        }
        mFileHandle = 0;
        return true;
    }

    public static boolean Rename(String oldName, String newName) {
        int ret = nativeRename(oldName, newName);
        return ret >= 0;
    }

    /**
     * Only the owner write bit (USER_WRITE, 0x0080) is tested. Group or others write bits don't
     * count.
     */
    public static boolean CanWrite(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        if (ret < 0) {
            return false;
        }

        return (fileInfo.permission & FileInfo.USER_WRITE) != 0;
    }

    public static boolean Delete(String path) {
        int ret;
        // Directories go to rmdir. Everything else, including a path whose stat fails, goes to the
        // native delete.
        if (IsDirectory(path)) {
            ret= nativeRmdir(path);
        }else {
            ret = nativeDelete(path);
        }
        return ret >= 0;
    }

    /**
     * Existence means the native stat succeeded, so any stat failure, not only a missing path,
     * reads as false.
     */
    public static boolean Exits(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        return ret >= 0;
    }

    public static FileInfo newFileInfo(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        if (ret < 0) {
            return null;
        }
        String fileName = fileInfo.name;
        if (!TextUtils.isEmpty(fileName) && (fileName.startsWith("smb://") || fileName.startsWith("nfs://"))) {
            String fileNamePath = getFilePathByPaiFilePath(fileName);
            if (!TextUtils.isEmpty(fileNamePath) && fileNamePath.contains("/")) {
                // 拆分为父路径和文件名
                int lastSlash = fileNamePath.lastIndexOf("/");
                // For "/music/a.flac", lastSlash is 6: namePart "/a.flac" becomes "a.flac" and
                // parentPath becomes "/music". For "/a.flac", parentPath is "".
                String namePart = fileNamePath.substring(lastSlash);
                String parentPath = fileNamePath.substring(0, lastSlash);
                fileInfo.name = namePart.replaceFirst("/", "");
                fileInfo.parentPath = parentPath;
            }
        }
        return fileInfo;
    }

    private static String getFilePathByPaiFilePath(String paiFilePath) {
        // Finds four dot-separated groups of one to three digits and captures everything from the
        // slash that follows them. If a port or a host name comes after the digits, nothing
        // matches and the input is returned whole.
        String regex = "\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b(/.*)";
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(paiFilePath);

            String filePath = paiFilePath;
            if (matcher.find()) {
                filePath = matcher.group(1);
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paiFilePath;
    }

    public static boolean IsDirectory(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        if (ret < 0) {
            return false;
        }

        return fileInfo.fileType == FileInfo.FILE_TYPE_DIR;
    }

    public static boolean IsFile(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        if (ret < 0) {
            return false;
        }

        return fileInfo.fileType == FileInfo.FILE_TYPE_FILE;
    }

    /**
     * A failed stat returns 0, so a missing file and an empty file look the same.
     */
    public static long Length(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        if (ret < 0) {
            return 0;
        }

        return fileInfo.size;
    }

    public static long lastModified(String path) {
        FileInfo fileInfo = new FileInfo();
        int ret = nativeStat(path, fileInfo);
        if (ret < 0) {
            return 0;
        }

        // mtime is returned as stat stored it. FileInfo.toString treats it as seconds.
        return fileInfo.mtime;
    }

    /**
     * 传输文件到本地
     */
    public boolean syncCopyToLocal(String remoteFile, String localFile) {
        // copySize counts the bytes read so they can be compared with the remote stat size at the
        // end.
        int copySize = 0;//已经复制的数目
        long fileSize = Length(remoteFile);//文件大小
        //先判断本地是否已有此文件，如果有，则判断大小是否相同
        File file = new File(localFile);
        boolean fileExists = file.exists();
        if (fileExists) {
            long existFileSize = file.length();//已经存在的文件大小
            //大小相同则不进行文件传输
            if (existFileSize == fileSize) {
                return true; //存在此文件
            }
        }
        if (fileExists) {
            //删除文件
            file.delete();
        }

        byte[] bytes = new byte[1024];
        int len;
        FileOutputStream output = null;
        try {
            // If Open fails, Read returns -1 at once and nothing is copied. The result then
            // depends only on whether fileSize was 0.
            Open(remoteFile, false);
            output = new FileOutputStream(file);
            // Copies in chunks of up to 1024 bytes until Read returns 0 or less. If each read
            // fills the buffer, a 2500-byte file takes reads of 1024, 1024 and 452.
            while ((len = Read(bytes)) > 0) {
                copySize += len;
                output.write(bytes, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                // Close runs even after an exception, and any exception it throws is swallowed.
                Close();
            } catch (Exception ignored) {
            }
        }
        Log.i("FileControl", "syncCopyToLocal fileSize:" + fileSize + " copySize:" + copySize);
        // Success means the bytes copied equal the size reported by stat before the copy.
        boolean result = fileSize == copySize;
        Log.e("FileControl", "syncCopyToLocal result:" + result);
        return result;
    }

    public String getFileStrContent(String remoteFile) {
        byte[] bytes = new byte[1024];
        byte[] result = new byte[0];
        int len;
        try {
            Open(remoteFile, false);
            while ((len = Read(bytes)) > 0) {
                // Each chunk is appended by allocating an array of the combined length and copying
                // the earlier bytes and then the new chunk into it.
                byte[] mergedArray = new byte[result.length + len];
                System.arraycopy(result, 0, mergedArray, 0, result.length);
                System.arraycopy(bytes, 0, mergedArray, result.length, len);
                result = mergedArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                Close();
            } catch (Exception ignored) {
            }
        }
        // Decodes with the platform default charset. A failed Open gives an empty string.
        return new String(result);
    }
}
