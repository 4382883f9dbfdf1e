/*
 * Reads tag metadata (title, artist, album, duration) from a music file with the MediaInfo library
 * and packs it into a MusicMediaInfo. parseMusicFile handles local paths and smb/nfs URIs: it
 * first checks that the target is a file, then opens it in MediaInfo and passes the open handle to
 * buildMusicMediaInfo. If opening fails or throws, it falls back to a title-only object derived
 * from the file name. parseMusicFileByUrl does the same for http/https URLs, but it returns an
 * empty object rather than null or a name-based title. Both methods close and dispose the
 * MediaInfo instance in finally, so every field must be read from it before the method returns.
 */
package com.sydelix.player.utils;

import android.text.TextUtils;

import com.sydelix.nativeplayer.filesystem.FileControl;
import com.sydelix.nativeplayer.filesystem.FileSystemJni;

import java.io.File;

import me.goldze.mvvmhabit.utils.KLog;

import net.mediaarea.mediainfo.MediaInfo;

/**
 * 音乐媒体信息解析工具类
 * 使用 MediaInfo 解析音乐文件的标签信息（标题、演唱者、专辑等）
 */
public class MusicMediaInfoUtil {
    private static final String TAG = "MusicMediaInfoUtil";

    /** smb:// / nfs:// 等远程入口，不可用 File 判定存在性，应使用 {@link FileControl#IsFile} */
    private static boolean isRemoteFilesystemUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.startsWith("smb://") || lower.startsWith("nfs://");
    }

    /** 取路径末段（文件名），用于远程路径解析首次元数据，避免 {@code new File(uri)} 误判不存在 */
    private static String extractLastPathSegment(String pathAndQuery) {
        if (TextUtils.isEmpty(pathAndQuery)) {
            return "";
        }
        String segment = pathAndQuery;
        // The query is cut off first, so a '/' inside the query cannot be taken as the last path
        // separator.
        int queryStart = segment.indexOf('?');
        if (queryStart >= 0) {
            segment = segment.substring(0, queryStart);
        }
        int slash = segment.lastIndexOf('/');
        if (slash >= 0 && slash < segment.length() - 1) {
            segment = segment.substring(slash + 1);
        }
        return segment;
    }

    /**
     * 音乐媒体信息；MediaInfo 打开失败时可仅含由文件名推导的标题。
     */
    public static class MusicMediaInfo {
        private String title;
        private String artist;
        private String album;
        /**
         * The duration is parsed from MediaInfo's General "Duration" text. It stays 0 when that
         * value is missing or is not an integer.
         */
        private int duration;
        /**
         * Holds the full Inform() report. It is an empty string in the file-name fallback.
         */
        private String rawInform;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getAlbum() {
            return album;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public String getRawInform() {
            return rawInform;
        }

        public void setRawInform(String rawInform) {
            this.rawInform = rawInform;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * 解析本地或 smb/nfs 等音乐文件的媒体信息
     *
     * @param filePath 文件路径或远程 URI
     * @return 音乐媒体信息；仅能从文件名得到标题时仍返回对象；不可解析时返回 null
     */
    public static MusicMediaInfo parseMusicFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Remote URIs are checked through FileControl.IsFile, and every other path goes through
        // java.io.File. A missing target or a non-file target returns null before MediaInfo is
        // created.
        if (isRemoteFilesystemUri(filePath)) {
            if (!FileControl.IsFile(filePath)) {
                KLog.w(TAG, "parseMusicFile remote uri not found or not a file (FileControl): " + filePath);
                return null;
            }
        } else {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                KLog.w(TAG, "parseMusicFile file not exists or not file: " + filePath);
                return null;
            }
        }

        MediaInfo mediaInfo = null;
        try {
            mediaInfo = new MediaInfo();
            // MediaInfo's Open returns 0 when nothing was opened. The fallback title is built
            // here, before finally closes the handle.
            if (mediaInfo.Open(filePath) == 0) {
                return buildFallbackFromFileName(filePath);
            }

            String full = mediaInfo.Inform();
            KLog.i(TAG, "========== MusicMediaInfo FULL Inform() output for: " + filePath + " ==========");
            KLog.i(TAG, full);
            KLog.i(TAG, "========== End of MusicMediaInfo Inform() ==========");

            // buildMusicMediaInfo must run inside the try, before finally closes and disposes
            // mediaInfo.
            return buildMusicMediaInfo(mediaInfo);
        } catch (Throwable e) {
            KLog.e(TAG, "parseMusicFile error: " + filePath + e);
            return buildFallbackFromFileName(filePath);
        } finally {
            if (mediaInfo != null) {
                try {
                    mediaInfo.Close();
                    mediaInfo.dispose();
                } catch (Throwable ignored) {
                }
            }
        }
    }




    /**
     * 解析网络音乐文件的媒体信息
     *
     * @param url 音乐文件HTTP/HTTPS URL
     * @return 音乐媒体信息
     */
    public static MusicMediaInfo parseMusicFileByUrl(String url) {
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            KLog.w(TAG, "parseMusicFileByUrl invalid url: " + url);
            return new MusicMediaInfo();
        }
        KLog.i(TAG, "httpUrl: " + url);
        MediaInfo mediaInfo = null;
        try {
            mediaInfo = new MediaInfo();

            // The option is set on this MediaInfo instance before Open, so it applies to this
            // parse.
            mediaInfo.Option("File_ParseSpeed", "0.000000");
            // 根据URL设置特定的请求头
            if (!TextUtils.isEmpty(url)) {
                // For two host prefixes, a header block is pushed to the native filesystem layer
                // before Open. Several headers are joined with CRLF, as in the second branch.
                // Other URLs get no extra option.
                if (url.startsWith("https://cdnfhn")) {
                    FileSystemJni.nativeSetOption("User-Agent:proapi.115.com");
                } else if (url.startsWith("https://d.pcs.baidu")) {
                    FileSystemJni.nativeSetOption("Host:d.pcs.baidu.com\r\nUser-Agent:pan.baidu.com");
                }
            }
            mediaInfo.Open(url);

            // 获取完整的Inform()输出并打印
            String full = mediaInfo.Inform();
            KLog.i(TAG, "========== MusicMediaInfo FULL Inform() output for: " + url + " ==========");
            KLog.i(TAG, full);
            KLog.i(TAG, "========== End of MusicMediaInfo Inform() ==========");

            return buildMusicMediaInfo(mediaInfo);
        } catch (Throwable e) {
            KLog.e(TAG, "parseMusicFileByUrl error: " + e.getMessage());
            return new MusicMediaInfo();
        } finally {
            if (mediaInfo != null) {
                try {
                    mediaInfo.Close();
                    mediaInfo.dispose();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Smb/nfs URIs take the text after the last slash, paths containing / or \ use File.getName,
     * and anything else is used as is. An empty or null name becomes "unknown" before FileNameUtil
     * derives the title from it.
     */
    private static MusicMediaInfo buildFallbackFromFileName(String source) {
        String nameSource;
        if (isRemoteFilesystemUri(source)) {
            nameSource = extractLastPathSegment(source);
        } else if (source != null && (source.contains("/") || source.contains("\\"))) {
            nameSource = new File(source).getName();
        } else {
            nameSource = source != null ? source : "";
        }
        String stem = FileNameUtil.getFileNameWithOutEndSuffix(
                TextUtils.isEmpty(nameSource) ? "unknown" : nameSource);
        MusicMediaInfo fallback = new MusicMediaInfo();
        fallback.setTitle(stem);
        // The strings are set to empty rather than left null, so fallback results have non-null
        // artist, album and raw report.
        fallback.setArtist("");
        fallback.setAlbum("");
        fallback.setRawInform("");
        return fallback;
    }

    private static MusicMediaInfo buildMusicMediaInfo(MediaInfo mediaInfo) {
        // Every field is read from General stream 0 as text. A tag that is absent is not turned
        // into a placeholder here.
        String title = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Track", MediaInfo.InfoKind.Text);
        String artist = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Performer", MediaInfo.InfoKind.Text);
        // The artist falls back through the Composer, Director and Artist tags, and the first
        // non-empty value wins. For example, an empty Performer with Composer "X" gives "X".
        if (TextUtils.isEmpty(artist)) {
            artist = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Composer", MediaInfo.InfoKind.Text);
        }
        if (TextUtils.isEmpty(artist)) {
            artist = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Director", MediaInfo.InfoKind.Text);
        }
        if (TextUtils.isEmpty(artist)) {
            artist = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Artist", MediaInfo.InfoKind.Text);
        }
        String album = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Album", MediaInfo.InfoKind.Text);
        String durationMs = mediaInfo.Get(MediaInfo.StreamKind.General, 0, "Duration", MediaInfo.InfoKind.Text);

        KLog.i(TAG, "title: " + title + " artist: " + artist + " album: " + album + " duration: " + durationMs);
        int duration;
        try {
            // Integer.parseInt throws NumberFormatException for null or for non-digit text such as
            // "215.5", and both map to 0.
            duration = Integer.parseInt(durationMs);
        } catch (NumberFormatException e) {
            duration = 0;
        }

        MusicMediaInfo musicInfo = new MusicMediaInfo();
        musicInfo.setTitle(title);
        musicInfo.setArtist(artist);
        musicInfo.setAlbum(album);
        musicInfo.setDuration(duration);
        // Inform() is called again here to fill rawInform, so each successful parse generates the
        // report twice.
        musicInfo.setRawInform(mediaInfo.Inform());
        return musicInfo;
    }

}
