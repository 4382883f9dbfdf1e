/*
 * Describes an NFS export by host ip and exported directory. Its uuid is rebuilt from those two
 * fields on each read, and its reported type is fixed at TYPE_PAI_NFS.
 */
package com.sydelix.device.model;

import java.io.Serializable;

/**
 * nfs://ip_addr/rootPath
 */
public class PaiNfsDevice implements IPaiDevice, Serializable {

    public static final String DOMAIN_SPLITE = "/";
    private int deviceType = TYPE_PAI_NFS;
    private String ip;
    private String rootPath; // nfs中指定的需要挂载的目录
    private String uuid;

    public PaiNfsDevice(String ip, String rootPath) {
        this.ip = ip;
        this.rootPath = rootPath;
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
        StringBuilder sb = new StringBuilder();
        sb.append("nfs://").append(ip).append(DOMAIN_SPLITE).append(rootPath);
        return sb.toString();
    }

    @Override
    public int getDeviceType() {
        return TYPE_PAI_NFS;
    }

    @Override
    public String toString() {
        return "{ PaiNfsDevice, ip:" + ip + ", rootPath:" + rootPath + ", uuid:" + getUuid() + ", deviceType:TYPE_PAI_NFS(" + deviceType + ") }";
    }

}
