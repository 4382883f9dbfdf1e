package com.sydelix.device;

import android.text.TextUtils;

import com.sydelix.device.model.IPaiDevice;
import com.sydelix.device.model.PaiNfsDevice;
import com.sydelix.device.model.PaiSmbDevice;
import com.sydelix.montage.utils.SortByNameComparator;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.filesystem.DirControl;
import com.sydelix.nativeplayer.filesystem.FileControl;
import com.sydelix.nativeplayer.filesystem.FileInfo;
import com.sydelix.nativeplayer.utils.Curl;
import com.sydelix.nativeplayer.utils.LoaderJniLibray;
import com.sydelix.player.utils.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 提供接入Samba/Nfs设备的相关工具方法。
 *
 * 1. 启动挂载某一个设备 ----------------- startMountDevice
 * 2. 获取设备的目录列表 ----------------- getPaiSmbDirList getPaiNfsDirList
 * 3. 获取设备上剧集目录的列表 ---------- getPaiSmbDirListForEpisode  getPaiNfsDirListForEpisode
 */
public class PaiDeviceUtil
{
    private static final String TAG = "PaiDeviceUtil";

    /**
     * The static initializer runs once, when the class is first initialized, so the library load
     * happens before any static method here runs.
     */
    static
    {
        // 加载native库
        new LoaderJniLibray();
    }

    /**
     * 启动挂载某一个设备。
     */
    public static boolean startMountDevice(IPaiDevice device)
    {
        // A null device, or an IPaiDevice of any other class, is not mounted and yields false.
        if (device != null)
        {
            if (device instanceof PaiSmbDevice)
            {
                return connectToPaiSamba((PaiSmbDevice) device);
            }
            else if (device instanceof PaiNfsDevice)
            {
                return connectToPaiNfs((PaiNfsDevice) device);
            }
        }
        return false;
    }

    /**
     * 查看Samba设备能否链接成功。
     */
    public static boolean isPaiSmbUsable(final PaiSmbDevice paiSmbDevice)
    {
        if (paiSmbDevice != null)
        {
            try
            {
                DirControl dc = new DirControl();
                // Probes the share by opening the path built from "/" plus buildPaiSmbPath(),
                // using whatever root path the device holds now. The directory is closed straight
                // away, so only OpenDir's success counts. Any exception ends in false.
                boolean result = dc.OpenDir(buildPaiSmbFilePath(paiSmbDevice, "/" + paiSmbDevice.buildPaiSmbPath()));
                dc.CloseDir();
                Alog.i(TAG, "isPaiSmbUsable result:" + result);
                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判断某一个nfs设备是否可用
     */
    public static boolean isPaiNfsUsable(PaiNfsDevice pnd)
    {
        if (pnd != null)
        {
            try
            {
                DirControl dc = new DirControl();
                boolean result = dc.OpenDir(buildPaiNfsFilePath(pnd, pnd.getRootPath()));
                dc.CloseDir();
                Alog.i(TAG, "isPaiNfsUsable result:" + result);
                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取Samba设备上指定目录下的文件列表。
     */
    public static List<FileInfo> getPaiSmbDirList(PaiSmbDevice paiSmbDevice, String dirPath)
    {
        Alog.i(TAG, "getPaiSmbDirList --------------- dirPath:" + dirPath);
        List<FileInfo> fileList = null;
        if (paiSmbDevice != null)
        {
            try
            {
                new DirControl();
                String paiDirPath = buildPaiSmbFilePath(paiSmbDevice, dirPath);
                fileList = DirControl.getDirList(paiDirPath);
                if (fileList != null)
                {
                    for (FileInfo dirInfo : fileList)
                    {
                        dirInfo.parentPath = dirPath;
                    }
                }
                if (fileList != null)
                {
                    // Sorting happens after parentPath is set. A null list, from a null device, a
                    // failed listing or an exception thrown by getDirList, is returned as null.
                    Collections.sort(fileList, new SortByNameComparator());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        Alog.w(TAG, "fileList:" + (fileList == null ? null : "size:" + fileList.size()));
        return fileList;
    }

    /**
     * 获取某一个指定目录路径下的视频列表数据。
     */
    public static List<FileInfo> getPaiSmbDirListForEpisode(PaiSmbDevice paiSmbDevice, String dirPath)
    {
        List<FileInfo> fileList = null;
        Alog.i(TAG, "getPaiSmbDirListForEpisode dirPath:" + dirPath);
        if (!TextUtils.isEmpty(dirPath))
        {
            // A path that FileUtil.isVideo accepts is treated as a single file, giving a
            // one-element list with FileControl's info, or null when that info is null. Other
            // paths are listed as a directory. An empty or null dirPath returns null without
            // touching the device.
            if (!FileUtil.isVideo(dirPath))
            {
                fileList = getPaiSmbDirList(paiSmbDevice, dirPath);
            }
            else
            {
                // With a null device, buildPaiSmbFilePath returns dirPath unchanged, so the file
                // info is looked up on the raw path.
                FileInfo fileInfo = FileControl.newFileInfo(buildPaiSmbFilePath(paiSmbDevice, dirPath));
                if (fileInfo != null)
                {
                    fileList = new ArrayList<FileInfo>();
                    fileList.add(fileInfo);
                }
            }
        }
        Alog.w(TAG, "fileList:" + (fileList == null ? null : "size:" + fileList.size()));
        return fileList;
    }

    /**
     * 获取Nfs设备上指定目录下的文件列表。
     */
    public static List<FileInfo> getPaiNfsDirList(PaiNfsDevice paiNfsDevice, String dirPath)
    {
        Alog.i(TAG, "getPaiNfsDirList --------------- dirPath:" + dirPath);
        List<FileInfo> fileList = null;
        if (paiNfsDevice != null)
        {
            try
            {
                new DirControl();
                String paiDirPath = buildPaiNfsFilePath(paiNfsDevice, dirPath);
                Alog.i(TAG, "getPaiNfsDirList nfsPath:" + paiDirPath);
                fileList = DirControl.getDirList(paiDirPath);
                if (fileList != null)
                {
                    for (FileInfo dirInfo : fileList)
                    {
                        dirInfo.parentPath = dirPath;
                    }
                }
                if (fileList != null)
                {
                    Collections.sort(fileList, new SortByNameComparator());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        Alog.w(TAG, "fileList:" + (fileList == null ? null : "size:" + fileList.size()));
        return fileList;
    }

    /**
     * 获取Nfs设备上指定目录下的剧集列表。
     */
    public static List<FileInfo> getPaiNfsDirListForEpisode(PaiNfsDevice paiNfsDevice, String dirPath)
    {
        List<FileInfo> fileList = null;
        Alog.i(TAG, "getPaiNfsDirListForEpisode dirPath:" + dirPath);
        if (!TextUtils.isEmpty(dirPath))
        {
            // Same split as the Samba variant: a path that looks like a video yields a one-element
            // list, others are listed as directories, and an empty path gives null.
            if (!FileUtil.isVideo(dirPath))
            {
                fileList = getPaiNfsDirList(paiNfsDevice, dirPath);
            }
            else
            {
                FileInfo fileInfo = FileControl.newFileInfo(buildPaiNfsFilePath(paiNfsDevice, dirPath));
                if (fileInfo != null)
                {
                    fileList = new ArrayList<FileInfo>();
                    fileList.add(fileInfo);
                }
            }
        }
        Alog.w(TAG, "fileList:" + (fileList == null ? null : "size:" + fileList.size()));
        return fileList;
    }

    /**
     * 链接到PaiSamba设备。
     */
    public static boolean connectToPaiSamba(PaiSmbDevice paiSmbDevice)
    {
        boolean result = false;
        if (paiSmbDevice != null)
        {
            DirControl dc = new DirControl();
            // The probe runs before setRootPath, so it uses the root path the device already had
            // as the share name. setRootPath then runs whether or not the probe succeeded, so
            // Samba paths built afterwards treat buildPaiSmbPath() as the share. Exceptions are
            // not caught here.
            result = dc.OpenDir(buildPaiSmbFilePath(paiSmbDevice, "/" + paiSmbDevice.buildPaiSmbPath()));
            dc.CloseDir();
            Alog.w(TAG, "connectToPaiSamba ----------- result:" + result);
            paiSmbDevice.setRootPath(paiSmbDevice.buildPaiSmbPath());  // 设置paiSmb设备的根目录地址
        }
        return result;
    }

    /**
     * 链接到PaiNfs设备。
     */
    public static boolean connectToPaiNfs(PaiNfsDevice paiNfsDevice)
    {
        if (paiNfsDevice != null)
        {
            DirControl dc = new DirControl();
            // Same probe as isPaiNfsUsable, but exceptions are not caught and reach the caller,
            // and the device's root path is left as it is.
            boolean result = dc.OpenDir(buildPaiNfsFilePath(paiNfsDevice, paiNfsDevice.getRootPath()));
            dc.CloseDir();
            Alog.w(TAG, "connectToPaiNfs ----------- result:" + result);
            return result;
        }
        return false;
    }

    /**
     * 通过某一个Samba设备获取对应的Samba共享目录列表。
     */
    public static List<String> getSmbShareFolders(PaiSmbDevice paiSmbDevice)
    {
        // Always returns a list, never null; it stays empty for a null device, a failed listing or
        // an exception.
        List<String> shareDirs = new ArrayList<String>();
        if (paiSmbDevice == null)
        {
            return shareDirs;
        }
        String paiSmbPath;
        if (paiSmbDevice == null || TextUtils.isEmpty(paiSmbDevice.getDomain()))
        {
            paiSmbPath = "smb://;";
        }
        else
        {
            paiSmbPath = "smb://" + paiSmbDevice.getDomain() + ";";
        }
        if (!TextUtils.isEmpty(paiSmbDevice.getUserName()))
        {
            paiSmbPath += (doTranscribe(paiSmbDevice.getUserName()) + ":" + doTranscribe(paiSmbDevice.getPassword()));
        }
        else
        {
            paiSmbPath += ":";
        }
        paiSmbPath += "@" + paiSmbDevice.getIp();
        Alog.d(TAG, "paiSmbPath host=" + paiSmbDevice.getIp());
        try
        {
            List<FileInfo> items = DirControl.getDirList(paiSmbPath);
            Alog.d(TAG, "items:" + (items == null ? null : "size:" + items.size()));
            if (items != null && items.size() > 0)
            {
                for (FileInfo item : items)
                {
                    Alog.i(TAG, "info:" + item);
                    // Only directory entries with a non-empty name count as shares; null entries
                    // and other file types are skipped.
                    if (item != null && item.fileType == FileInfo.FILE_TYPE_DIR)
                    {
                        if (!TextUtils.isEmpty(item.name))
                        {
                            if (!item.name.contains("$"))  // 过滤掉包含"$"的目录
                            {
                                shareDirs.add(item.name);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return shareDirs;
    }

    /**
     * 通过主机地址获取对应的Nfs共享目录列表。
     */
    public static List<String> getNfsSharedFolders(String host)
    {
        List<String> shareDirs = new ArrayList<String>();

        try
        {
            new DirControl();
            String nfsPath = "nfs://" + host + ":" + "GetExportList";
            List<FileInfo> items = DirControl.getDirList(nfsPath);
            if (items != null && items.size() > 0)
            {
                for (FileInfo item : items)
                {
                    // Unlike getSmbShareFolders, every entry's name is added, with no type,
                    // empty-name or "$" filter.
                    shareDirs.add(item.name);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return shareDirs;
    }

    /**
     * 检测某一个设备上的某一个媒体文件是否存在。
     *
     * @param paiDevice  Samba或Nfs设备
     * @param filePath   媒体文件路径
     * @return      true 或 false
     */
    public static boolean isPaiFileExits(IPaiDevice paiDevice, String filePath)
    {
        if (paiDevice != null)
        {
            String paiFilePath = null;
            // Only Samba and NFS devices get a URL. For any other class paiFilePath stays null and
            // the method returns false. The check runs on the calling thread with no time limit,
            // unlike isSmbOrNfsFileExits.
            if (paiDevice instanceof PaiSmbDevice)
            {
                paiFilePath = buildPaiSmbFilePath((PaiSmbDevice) paiDevice, filePath);
            }
            else if (paiDevice instanceof PaiNfsDevice)
            {
                paiFilePath = buildPaiNfsFilePath((PaiNfsDevice) paiDevice, filePath);
            }
            if (!TextUtils.isEmpty(paiFilePath))
            {
                return FileControl.Exits(paiFilePath);
            }
        }
        return false;
    }

    /**
     * 根据IPaiDevice和普通文件路径来构建最终的文件路径。
     */
    public static String buildPaiFilePath(IPaiDevice paiDevice, String rawFilePath)
    {
        String paiFilePath = rawFilePath;
        // A null device, or one of another class, leaves the raw path unchanged, so the result may
        // be a plain path rather than a URL.
        if (paiDevice != null)
        {
            if (paiDevice instanceof PaiSmbDevice)
            {
                paiFilePath = buildPaiSmbFilePath((PaiSmbDevice) paiDevice, rawFilePath);
            }
            else if (paiDevice instanceof PaiNfsDevice)
            {
                paiFilePath = buildPaiNfsFilePath((PaiNfsDevice) paiDevice, rawFilePath);
            }
        }
        return paiFilePath;
    }

    /**
     * Maps null and empty to "", so the fallback Samba URL never gets the text "null" for a
     * missing password.
     */
    private static String valueOfInfo(String info)
    {
        if (TextUtils.isEmpty(info))
        {
            return "";
        }
        return info;
    }

    /**
     * 根据PaiSmbDevice对象和媒体文件路径来构建Samba文件路径。
     */
    public static String buildPaiSmbFilePath(PaiSmbDevice psd, String rawFilePath)
    {
        String paiSmbFilePath = rawFilePath;
        if (psd != null)
        {
            try
            {
                // Curl assembles the URL in toUrlString. The user name and password are
                // percent-escaped by doTranscribe first, while the domain and host are passed as
                // they are.
                Curl curl = new Curl(Curl.PROTOCAL_SAMBA);
                curl.setDomain(psd.getDomain());
                curl.setUserName(doTranscribe(psd.getUserName()));
                curl.setPassword(doTranscribe(psd.getPassword()));
                curl.setHostName(psd.getIp());

                String rootPath = psd.getRootPath();   /* rootPath对应Samba的共享名 */
                Alog.i(TAG, "rootPath-1:" + rootPath);
                // Trimming one leading "/" or "//" and one trailing "/" turns the stored root path
                // into the bare share name compared below.
                String shareName = clearFilePathStartEndSlash(rootPath);
                Alog.i(TAG, "rootPath-2:" + shareName);

                String newFilePath = clearFilePathStartEndSlash(rawFilePath);
                Alog.i(TAG, "newFilePath:" + newFilePath);
                // Worked example: root path "/movies/" and raw path "/movies/tv/a.mkv" become
                // share "movies" and file "tv/a.mkv". A raw path equal to the share name becomes
                // "/", which is the share's root. The prefix test takes the share name only as a
                // whole first segment, so "movies 2/a.mkv" is kept whole.
                if (newFilePath.equals(shareName))
                {
                    newFilePath = "/";
                }
                else
                {
                    // After the cut, the leftover leading "/" (for example "/tv/a.mkv") is removed
                    // by the next line.
                    if (!TextUtils.isEmpty(shareName) && newFilePath.startsWith(shareName + "/") && newFilePath.length() > shareName.length())
                    {
                        newFilePath = newFilePath.substring(shareName.length());
                    }
                    newFilePath = clearFilePathStartEndSlash(newFilePath);
                }

                curl.setShareName(shareName);
                curl.setFileName(newFilePath);
                paiSmbFilePath = curl.toUrlString();
                Alog.w(TAG, "buildPaiSmbFilePath ------ shareName:" + shareName + " fileName:" + newFilePath);
            }
            catch (Exception e)
            {
                // Any exception, including the one raised when a null rawFilePath reaches equals,
                // falls back to the string-built URL instead of returning the raw path.
                Alog.w(TAG, "buildPaiSmbFilePath Exception:" + e);
                paiSmbFilePath = buildPaiSmbFilePathOld(psd, rawFilePath);
            }
        }
        return paiSmbFilePath;
    }

    /**
     * 根据PaiSmbDevice对象和媒体文件路径来构建Samba文件路径。
     * buildPaiSmbFilePath出错时作为备用。
     */
    public static String buildPaiSmbFilePathOld(PaiSmbDevice paiSmbDevice, String rawFilePath)
    {
        // Without a device, the raw path is returned unchanged.
        String paiSmbFilePath = rawFilePath;
        if (paiSmbDevice != null)
        {
            if (TextUtils.isEmpty(paiSmbDevice.getDomain()))
            {
                paiSmbFilePath = "smb://";
            }
            else
            {
                paiSmbFilePath = "smb://" + paiSmbDevice.getDomain() + ";";
            }
            if (!TextUtils.isEmpty(paiSmbDevice.getUserName()))
            {
                paiSmbFilePath += (valueOfInfo(paiSmbDevice.getUserName()) + ":" + valueOfInfo(paiSmbDevice.getPassword()));
                paiSmbFilePath += "@";
            }
            paiSmbFilePath += paiSmbDevice.getIp() + "/" + clearFilePathStartSlash(rawFilePath);
            Alog.w("MountManger", "buildPaiSmbFilePathOld ------ host:" + paiSmbDevice.getIp()
                    + " file:" + clearFilePathStartSlash(rawFilePath));
        }
        return paiSmbFilePath;
    }

    /**
     * 根据PaiNfsDevice对象和媒体文件路径来构建Nfs文件路径。
     */
    public static String buildPaiNfsFilePath(PaiNfsDevice pnd, String rawFilePath)
    {
        String paiNfsFilePath = rawFilePath;
        if (pnd != null)
        {
            paiNfsFilePath = "nfs://" + pnd.getIp() + "/" + clearFilePathStartSlash(rawFilePath);
        }
        return paiNfsFilePath;
    }

    /**
     * 去掉文件路径开始处的“/”符号。
     *
     * @param filePath  文件路径。
     * @return  返回去掉“/”符号之后的文件路径。
     */
    private static String clearFilePathStartSlash(String filePath)
    {
        // Removes at most one leading "//" or "/", so "///a" becomes "/a". A trailing "/" is kept,
        // and null or empty input comes back as given.
        if (!TextUtils.isEmpty(filePath))
        {
            try
            {
                if (filePath.startsWith("//"))
                {
                    return filePath.substring(2);
                }
                else if (filePath.startsWith("/"))
                {
                    return filePath.substring(1);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * 去掉文件路径开始处的“/”符号和文件路径结束的“/”。
     *
     * @param filePath 文件路径。
     * @return 返回去掉“/”符号之后的文件路径。
     */
    private static String clearFilePathStartEndSlash(String filePath)
    {
        Alog.i(TAG, "clearFilePathStartEndSlash filePath:" + filePath);
        if (!TextUtils.isEmpty(filePath))
        {
            try
            {
                String newFilePath = filePath;
                // Strips one leading "//" or "/", then one trailing "/": "/movies/" becomes
                // "movies" and "//movies//" becomes "movies/". If nothing is left, as for "/" or
                // "//", the original input is returned rather than "". This is why
                // buildPaiSmbFilePath gets "/" back for a raw "/" path.
                if (newFilePath.startsWith("//"))
                {
                    newFilePath = newFilePath.substring(2);
                }
                else if (newFilePath.startsWith("/"))
                {
                    newFilePath = newFilePath.substring(1);
                }
                Alog.i(TAG, "clearFilePathStartEndSlash newFilePath-1:" + newFilePath);
                if (newFilePath.endsWith("/"))
                {
                    try
                    {
                        newFilePath = newFilePath.substring(0, newFilePath.length() - 1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Alog.i(TAG, "clearFilePathStartEndSlash newFilePath-2:" + newFilePath);
                if (!TextUtils.isEmpty(newFilePath))
                {
                    Alog.i(TAG, "clearFilePathStartEndSlash return newFilePath:" + filePath);
                    return newFilePath;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        Alog.i(TAG, "clearFilePathStartEndSlash return filePath:" + filePath);
        return filePath;
    }

    /**
     * 转义一些特殊符号。
     */
    private static String doTranscribe(String src)
    {
        // Percent-escapes @ ; ! ? space # & = in user names and passwords before they enter a URL,
        // so "a b@c" becomes "a%20b%40c". Only "?" is escaped in the pattern, because replaceAll
        // takes a regular expression. Each step adds only "%" and hex digits, which no later step
        // matches, so the order does not change the result. Null and empty are returned as given.
        if (!TextUtils.isEmpty(src))
        {
            try
            {
                if (src.contains("@"))
                {
                    src = src.replaceAll("@", "%40");
                }
                if (src.contains(";"))
                {
                    src = src.replaceAll(";", "%3B");
                }
                if (src.contains("!"))
                {
                    src = src.replaceAll("!", "%21");
                }
                if (src.contains("?"))
                {
                    src = src.replaceAll("\\?", "%3F");
                }
                if (src.contains(" "))
                {
                    src = src.replaceAll(" ", "%20");
                }
                if (src.contains("#"))
                {
                    src = src.replaceAll("#", "%23");
                }
                if (src.contains("&"))
                {
                    src = src.replaceAll("&", "%26");
                }
                if (src.contains("="))
                {
                    src = src.replaceAll("=", "%3D");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return src;
    }

    /**
     * 判断某一个Samba或Nfs文件路径指向的文件是否存在，最多等待3秒。
     *
     * @return  true: 存在  false: 不存在
     */
    public static boolean isSmbOrNfsFileExits(final String paiFilePath)
    {
        if (!TextUtils.isEmpty(paiFilePath) &&
                (paiFilePath.startsWith("smb://") || paiFilePath.startsWith("nfs://")))
        {
            // The result travels through a one-element array because the anonymous Runnable can
            // capture only final locals. The latch lets the caller wait for the check with a time
            // bound.
            final boolean[] result = new boolean[1];
            final CountDownLatch latch = new CountDownLatch(1);
            Thread checker = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        result[0] = FileControl.Exits(paiFilePath);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // countDown also runs after a caught exception, so a failing check releases
                    // the waiter at once with false instead of holding it for the full timeout.
                    latch.countDown();
                }
            });
            checker.start();
            try
            {
                // await returns after 3 seconds even if the check is still running, and the thread
                // is not stopped. The method then returns false unless the check has already
                // stored true. An interrupt is caught and likewise returns the value held at that
                // moment.
                latch.await(3, TimeUnit.SECONDS);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result[0];
        }
        return false;
    }
}
