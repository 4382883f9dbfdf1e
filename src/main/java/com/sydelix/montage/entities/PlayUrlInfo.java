package com.sydelix.montage.entities;

/**
 * The play address of one media entry, read by Gson from the JSON that Flutter sends for
 * getPlayUrlInfo and delayInitAllPlayUrlInfo.
 */
public class PlayUrlInfo {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
