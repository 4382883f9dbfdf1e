/*
 * Holds a media file's container format and overall bit rate as plain strings. They are set only
 * through the setters and read back only through toString.
 */
package com.sydelix.player.ui.videoplay.softparse.model;

import java.io.Serializable;

/**
 * @Description: 文件整体信息
 */
public class GeneralInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String format;
    /**
     * The bit rate is stored as text exactly as given. No unit is parsed or added.
     */
    private String bitRate;

    public void setFormat(String format) {
        this.format = format;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

    @Override
    public String toString() {
        return "GeneralInfo{" +
                "format='" + format + '\'' +
                ", bitRate='" + bitRate + '\'' +
                '}';
    }
}
