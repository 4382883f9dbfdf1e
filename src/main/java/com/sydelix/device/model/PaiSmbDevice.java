package com.sydelix.device.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * smb://ip_addr/rootPath
 */
public class PaiSmbDevice implements IPaiDevice, Serializable {

    public static final String DOMAIN_SPLITE = "/";
    private String uuid;
    private int deviceType = TYPE_PAI_SMB;
    private String ip;
    private String domain;
    private String rootPath;
    private String userName;
    private String password;

    public PaiSmbDevice(String ip, String domain, String userName, String password) {
        this.ip = ip;
        this.domain = domain;
        this.userName = userName;
        this.password = password;
        this.rootPath = DOMAIN_SPLITE;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getRootPath() {
        return rootPath;
    }

    @Override
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getUuid() {
        // Derived from ip and rootPath on every call; the uuid field is only printed by toString.
        StringBuilder sb = new StringBuilder();
        sb.append("smb://").append(ip).append(DOMAIN_SPLITE).append(rootPath);
        return sb.toString();
    }

    /**
     * Returns rootPath with its quoting removed; a null or empty path, or one starting with
     * neither a quote nor "/'", comes back unchanged.
     */
    public String buildPaiSmbPath() {
        String dir = this.rootPath;
        if (!TextUtils.isEmpty(dir)) {
            if (dir.startsWith("'")) { // smb://ip_addr/'DIR/SUB_DIR' 第一个目录为'开始
                // Every quote in the path is removed, e.g. 'DIR/SUB' becomes DIR/SUB.
                dir = dir.replace("'", ""); // 去除dir中的'
                if (dir.endsWith("'")) {  // smb://ip_addr/'DIR/SUB_DIR'/ 后面加了/的情况
                    int index = dir.lastIndexOf("'");
                    dir = dir.substring(0, index);
                }
            } else if (dir.startsWith(DOMAIN_SPLITE + "'")) {
                // Every "/'" pair is removed, then a trailing "'/" is cut off: /'DIR/SUB'/ becomes
                // DIR/SUB'/ and then DIR/SUB. Without the trailing slash, /'DIR/SUB' ends as
                // DIR/SUB' with its quote kept.
                dir = dir.replace(DOMAIN_SPLITE + "'", "");
                if (dir.endsWith("'/")) { // smb://ip_addr/DIR/'SUB_DIR' 以后目录为'开始
                    int index = dir.lastIndexOf("'/");
                    dir = dir.substring(0, index);
                }
            }
        }
        return dir;
    }

    @Override
    public String toString() {
        return "PaiSmbDevice {, uuid:" + uuid + ", ip:" + ip + ", domain:" + domain + ", rootPath:" + rootPath + ", userName:" + userName + ", password:" + password + ", deviceType:TYPE_PAI_SMB(" + deviceType + ") }";
    }
}
