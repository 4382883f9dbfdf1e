/*
 * Finds subtitle files that sit next to a network video. The public entry picks SMB or NFS by URL
 * scheme, and a regex splits the URL into connection parts and a relative path. The parent
 * directory is then listed through the device utility. Each plain file with a subtitle extension
 * whose base name contains the video's base name is turned back into a stream URL. An unparsable
 * URL, a failed listing or any exception gives an empty list, and no state is kept between calls.
 */
package com.sydelix.player.ui.videoplay;

import android.text.TextUtils;

import com.sydelix.device.PaiDeviceUtil;
import com.sydelix.device.model.PaiNfsDevice;
import com.sydelix.device.model.PaiSmbDevice;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.filesystem.FileInfo;
import com.yc.video.ui.listener.IGetNetworkSubFileListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从 SMB/NFS 网络视频所在目录中查找匹配的字幕文件。
 */
public class NetworkSubFileListHelper implements IGetNetworkSubFileListListener {

    private static final String TAG = "NetworkSubFileListHelper";

    /**
     * Tested with endsWith against the lowercased file name, so "Movie.SRT" matches ".srt".
     */
    private static final String[] SUBTITLE_EXTENSIONS = {
            ".sub", ".srt", ".ass", ".ssa", ".sup", ".smi", ".mks", ".idx", ".mpl"
    };

    @Override
    public List<String> getSubFileListFromParentDir(String mediaLocationUrl, String scraperMediaName) {
        List<String> subList = new ArrayList<>();
        if (TextUtils.isEmpty(mediaLocationUrl)) {
            return subList;
        }

        String lowerUrl = mediaLocationUrl.toLowerCase();
        try {
            if (lowerUrl.startsWith("smb")) {
                return getSmbSubFileList(mediaLocationUrl, scraperMediaName);
            } else if (lowerUrl.startsWith("nfs")) {
                return getNfsSubFileList(mediaLocationUrl, scraperMediaName);
            }
        } catch (Exception e) {
            Alog.w(TAG, "getSubFileListFromParentDir error:" + e);
        }
        return subList;
    }

    private List<String> getSmbSubFileList(String mediaLocationUrl, String scraperMediaName) {
        List<String> subList = new ArrayList<>();
        Pattern pattern = Pattern.compile("^smb://(?:([^;@/]*);)?(?:([^:@]*):([^@]*)@)?([^/]+)/+([^/]+)/*(.*)$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mediaLocationUrl);
        if (!matcher.find()) return subList;

        // Absent optional groups come back null, so they are turned into empty strings before
        // reaching the device constructor.
        String domain = nullToEmpty(matcher.group(1));
        String user = nullToEmpty(matcher.group(2));
        String pass = nullToEmpty(matcher.group(3));
        String host = nullToEmpty(matcher.group(4));
        String root = nullToEmpty(matcher.group(5));
        String path = nullToEmpty(matcher.group(6));
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(root)) return subList;

        PaiSmbDevice device = new PaiSmbDevice(host, domain, user, pass);
        device.setRootPath(root);
        // Lists the share-relative parent directory: path "a/b.mkv" lists "/a", while a video
        // directly in the share (path "b.mkv") lists "/".
        String listPath = "/";
        if (!TextUtils.isEmpty(path) && path.indexOf('/') >= 0) {
            listPath = "/" + path.substring(0, path.lastIndexOf('/'));
        }
        List<FileInfo> fileList = PaiDeviceUtil.getPaiSmbDirList(device, listPath);
        if (fileList == null) return subList;

        String baseName = getVideoBaseName(mediaLocationUrl, scraperMediaName);
        for (FileInfo item : fileList) {
            // Skips null entries, entries that are not plain files, and entries without a name.
            if (item == null || item.fileType != FileInfo.FILE_TYPE_FILE || TextUtils.isEmpty(item.name)) continue;
            String itemName = item.name;
            String itemLower = itemName.toLowerCase();
            for (String ext : SUBTITLE_EXTENSIONS) {
                if (!itemLower.endsWith(ext)) continue;
                // Strips only the last extension: "Film.en.srt" gives "Film.en", which contains
                // the video base name "Film".
                String itemBaseName = itemName.contains(".") ? itemName.substring(0, itemName.lastIndexOf('.')) : itemName;
                // An empty base name accepts every subtitle in the directory; otherwise
                // containment rather than equality is required, so language-suffixed names still
                // match.
                if (TextUtils.isEmpty(baseName) || itemBaseName.contains(baseName)) {
                    String fullPath = item.getPath(item.parentPath);
                    // The share name is prefixed to the path from getPath, adding a slash if it is
                    // missing, before the SMB stream URL is built.
                    String filePath = root + (fullPath.startsWith("/") ? fullPath : "/" + fullPath);
                    String streamUrl = PaiDeviceUtil.buildPaiSmbFilePath(device, filePath);
                    if (!TextUtils.isEmpty(streamUrl)) subList.add(streamUrl);
                }
                // Once an extension has matched, no other extension is tried, whether or not the
                // base name matched.
                break;
            }
        }
        return subList;
    }

    private List<String> getNfsSubFileList(String mediaLocationUrl, String scraperMediaName) {
        List<String> subList = new ArrayList<>();
        Pattern pattern = Pattern.compile("^nfs://([^/]+)(?:/+)([^/]+)(?:/(.*))?$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mediaLocationUrl);
        if (!matcher.find()) return subList;

        String host = matcher.group(1);
        String exportDir = matcher.group(2);
        String path = matcher.group(3);
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(exportDir)) return subList;

        PaiNfsDevice device = new PaiNfsDevice(host, exportDir);
        // Unlike the SMB branch, the export directory is part of the listing path and no leading
        // slash is added: "a/b.mkv" lists "vol/a".
        String listPath = exportDir;
        if (!TextUtils.isEmpty(path) && path.indexOf('/') >= 0) {
            listPath = exportDir + "/" + path.substring(0, path.lastIndexOf('/'));
        }
        List<FileInfo> fileList = PaiDeviceUtil.getPaiNfsDirList(device, listPath);
        if (fileList == null) return subList;

        String baseName = getVideoBaseName(mediaLocationUrl, scraperMediaName);
        for (FileInfo item : fileList) {
            if (item == null || item.fileType != FileInfo.FILE_TYPE_FILE || TextUtils.isEmpty(item.name)) continue;
            String itemName = item.name;
            String itemLower = itemName.toLowerCase();
            for (String ext : SUBTITLE_EXTENSIONS) {
                if (!itemLower.endsWith(ext)) continue;
                String itemBaseName = itemName.contains(".") ? itemName.substring(0, itemName.lastIndexOf('.')) : itemName;
                if (TextUtils.isEmpty(baseName) || itemBaseName.contains(baseName)) {
                    // The path from getPath goes to the builder as is, with no export prefix added
                    // here.
                    String streamUrl = PaiDeviceUtil.buildPaiNfsFilePath(device, item.getPath(item.parentPath));
                    if (!TextUtils.isEmpty(streamUrl)) subList.add(streamUrl);
                }
                break;
            }
        }
        return subList;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Prefers the scraper name and otherwise takes the last URL segment, dropping only the final
     * extension: "Show.S01E02.mkv" gives "Show.S01E02". A name without a dot is kept whole, and
     * ".mkv" yields an empty base that matches every subtitle.
     */
    private static String getVideoBaseName(String mediaLocationUrl, String scraperMediaName) {
        String name = scraperMediaName;
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mediaLocationUrl)) {
            int index = mediaLocationUrl.lastIndexOf('/');
            name = index >= 0 ? mediaLocationUrl.substring(index + 1) : mediaLocationUrl;
        }
        if (TextUtils.isEmpty(name)) return "";
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
