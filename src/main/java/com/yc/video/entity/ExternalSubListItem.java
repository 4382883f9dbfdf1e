/*
 * Holds one external subtitle list entry as plain mutable fields with getters and setters, and
 * derives a file extension from the stored file name for getFileType and toString.
 */
package com.yc.video.entity;

import android.text.TextUtils;

public class ExternalSubListItem {

    /**
     * 文件名
     */
    private String fileName;
    /**
     * 标识
     */
    private String thirdPartId;
    /**
     * Kept as a raw int rather than a boolean; nothing in this class reads or checks its value.
     */
    private int isDir;
    /**
     * 文件的类型
     */
    private String extType;
    /**
     * 视频基本名
     */
    private String videoBaseName;

    /**
     * 远程字幕的访问地址
     */
    private String externalUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThirdPartId() {
        return thirdPartId;
    }

    public void setThirdPartId(String thirdPartId) {
        this.thirdPartId = thirdPartId;
    }

    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
    }

    public String getExtType() {
        return extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public String getVideoBaseName() {
        return videoBaseName;
    }

    public void setVideoBaseName(String videoBaseName) {
        this.videoBaseName = videoBaseName;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * Returns the text after the last dot, e.g. "movie.en.srt" gives "srt"; a null or empty name,
     * or one without a dot, gives "", and a name ending in a dot also gives "" because substring
     * then starts at the string's length.
     */
    public String getFileType() {
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return "";
        }
        try {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        // Also reports the derived file type, so each call runs getFileType on the current file
        // name.
        return "ExternalSubListItem{" +
                " fileName=" + fileName +
                ", thirdPartId=" + thirdPartId +
                ", isDir=" + isDir +
                ", extType=" + extType +
                ", videoBaseName=" + videoBaseName +
                ", externalUrl=" + externalUrl +
                ", fileType=" + getFileType() +
                " }";
    }

}
