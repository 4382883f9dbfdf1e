package com.sydelix.nativeplayer.utils;

import android.text.TextUtils;

/**
 * A media location for the native player and file system: protocol, host, share and file, with the
 * login for SMB. toUrlString gives it back in the forms the app parses again:
 * smb://[domain;][user:pass@]host/share/file, nfs://host/export/file, and the plain path or URL for
 * the other protocols.
 */
public class Curl {
    public static final String PROTOCAL_LOCAL_FILE = "file";
    public static final String PROTOCAL_HTTP = "http";
    public static final String PROTOCAL_HTTPS = "https";
    public static final String PROTOCAL_SAMBA = "smb";
    public static final String PROTOCAL_NFS = "nfs";

    public static final String FILE_TYPE_DVD = "dvd";
    public static final String FILE_TYPE_BLURAY = "bluray";
    public static final String FILE_TYPE_SACD = "sacd";

    private final String protocal;
    private String domain;
    private String userName;
    private String password;
    private String hostName;
    private String shareName;
    private String fileName;
    private String fileType;

    public Curl(String protocal) {
        this.protocal = protocal;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String toUrlString() {
        if (PROTOCAL_SAMBA.equals(protocal)) {
            StringBuilder url = new StringBuilder("smb://");
            if (!TextUtils.isEmpty(domain)) {
                url.append(domain).append(';');
            }
            if (!TextUtils.isEmpty(userName)) {
                url.append(userName).append(':').append(password == null ? "" : password).append('@');
            }
            return url.append(hostName).append(sharePath()).toString();
        }
        if (PROTOCAL_NFS.equals(protocal)) {
            return "nfs://" + hostName + sharePath();
        }
        return fileName;
    }

    /** "/share/file", with the file's leading slashes dropped; "/share/" for the share's root. */
    private String sharePath() {
        String file = fileName == null ? "" : fileName.replaceFirst("^/+", "");
        return TextUtils.isEmpty(shareName) ? "/" + file : "/" + shareName + "/" + file;
    }

    @Override
    public String toString() {
        return toUrlString();
    }
}
