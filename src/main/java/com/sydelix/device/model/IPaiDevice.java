/*
 * Common contract for mountable storage devices: each has a type code from the constants below, an
 * identifying uuid and a root path, and is Serializable.
 */
package com.sydelix.device.model;

import java.io.Serializable;

public interface IPaiDevice extends Serializable {

    int TYPE_UNKNOWN = 255;
    int TYPE_UDISC = 1;
    int TYPE_DLNA = 2;
    int TYPE_SMB = 3;
    int TYPE_NFS = 4;
    int TYPE_SHARE = 5;
    int TYPE_ALIST = 6;
    int TYPE_CLOUD_DRIVE = 7;
    int TYPE_PAI_SMB = 8; // 服务器内置smb服务
    int TYPE_PAI_NFS = 9; // 服务器内置nfs服务

    // 阿里云
    int TYPE_ALI = 19;
    // 百度网盘
    int TYPE_BAIDU = 20;
    // 115云盘
    int TYPE_115 = 21;

    void setUuid(String uuid);

    String getUuid();

    int getDeviceType();

    void setRootPath(String rootPath);

    /**
     * 挂载 device 后返回根目录地址
     */
    String getRootPath();
}
