package com.yc.video.subtitle.control;

/**
 * Told when an online subtitle download ends: the file's path relative to the app's data dir,
 * its absolute path, and whether the download succeeded.
 */
public interface ISubtitleFileDownloadListener {
    void downloadEnd(String filePath, String localFilePath, boolean isDownloaded);
}
