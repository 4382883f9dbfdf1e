package com.sydelix.upgrade;

/**
 * What a download has come to: its status, sizes, outcome and last error. DownloadTask keeps it
 * up to date and hands it to its callbacks.
 */
public class DownloadStatus {
    protected int status;
    protected long totalSize;
    protected long downloadedSize;
    protected boolean success;
    protected String errorMsg;

    public DownloadStatus(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
