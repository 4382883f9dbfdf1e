package com.sydelix.upgrade.model;

/** The upgrade server's reply to a check: status 0 is success; data is the newer build, if any. */
public class CheckUpgradeResult {
    private int status;
    private UpgradeAppInfo data;

    public int getStatus() {
        return status;
    }

    public UpgradeAppInfo getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CheckUpgradeResult{status=" + status + ", data=" + data + "}";
    }
}
