/*
 * Events of one download, each carrying its URL. setUpgradeAppInfo attaches the build being
 * fetched, completion delivers the saved file's path, and failure delivers a reason string.
 */
package com.sydelix.upgrade;

import com.sydelix.upgrade.model.UpgradeAppInfo;

/** The download's progress and outcome, as UpgradeManager follows them. */
public interface DownloadCallback {
    void setUpgradeAppInfo(UpgradeAppInfo info);

    boolean isPostToMainThread();

    void onDownloadStart(String url);

    void onDownloadCancel(String url);

    void onDownloadProgress(String url, long downloadedSize, long totalSize);

    void onDownloadComplete(String url, String filePath);

    void onDownloadFailed(String url, String reason);
}
