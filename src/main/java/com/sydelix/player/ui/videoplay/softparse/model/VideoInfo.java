/*
 * Holds one video track's properties as strings, such as size, frame rate, codec and color
 * details, and builds the short line shown for that track. Every field is set and read through
 * plain accessors. buildVideoTrackShowInfo reads only width, height, frame rate and format.
 * IjkMediaParser fills width, height and format from player track data, and the remaining fields
 * are carried for toString and for callers that read them directly.
 */
package com.sydelix.player.ui.videoplay.softparse.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @Description: 视频信息
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String format;
    /**
     * Width and height are kept as text. IjkMediaParser parses them back with Integer.parseInt, so
     * they must be plain digits to earn a resolution label.
     */
    private String width;
    private String height;
    private String bitRate;
    private String frameRate;
    private String duration;

    /**
     * These two fields have package access, unlike the others, so classes in the same package can
     * read them without the getters.
     */
    String formatString;
    String formatText;
    private String codecId;
    private String displayAspectRatio;
    private String colorSpace;
    private String chromaSubsampling;
    private String bitDepth;


    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBitRate() {
        return bitRate;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }

    public String getFormatText() {
        return formatText;
    }

    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    public String getCodecId() {
        return codecId;
    }

    public void setCodecId(String codecId) {
        this.codecId = codecId;
    }

    public String getDisplayAspectRatio() {
        return displayAspectRatio;
    }

    public void setDisplayAspectRatio(String displayAspectRatio) {
        this.displayAspectRatio = displayAspectRatio;
    }

    public String getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(String colorSpace) {
        this.colorSpace = colorSpace;
    }

    public String getChromaSubsampling() {
        return chromaSubsampling;
    }

    public void setChromaSubsampling(String chromaSubsampling) {
        this.chromaSubsampling = chromaSubsampling;
    }

    public String getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(String bitDepth) {
        this.bitDepth = bitDepth;
    }

    /**
     * Segments are separated by two spaces and skipped when empty. For example, width "1920",
     * height "1080", frameRate "23.976" and format "HEVC" give "1920x1080  23.976  HEVC".
     */
    public String buildVideoTrackShowInfo() {
        String showInfo = "";
        // Size is shown only when both dimensions are present. When it is skipped, a following
        // frame rate or format makes the result start with the two separator spaces.
        if (!(TextUtils.isEmpty(width) || TextUtils.isEmpty(height))) {
            showInfo += width + "x" + height;
        }

        if (!TextUtils.isEmpty(frameRate)) {
            showInfo += "  " + frameRate;
        }

        if (!TextUtils.isEmpty(format)) {
            showInfo += "  " + format;
        }
        return showInfo;
    }


    /**
     * Lists every field except duration.
     */
    @Override
    public String toString() {
        return "VideoInfo{" +
                "format='" + format + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", bitRate='" + bitRate + '\'' +
                ", frameRate='" + frameRate + '\'' +
                ", formatString='" + formatString + '\'' +
                ", formatText='" + formatText + '\'' +
                ", codecId='" + codecId + '\'' +
                ", displayAspectRatio='" + displayAspectRatio + '\'' +
                ", colorSpace='" + colorSpace + '\'' +
                ", chromaSubsampling='" + chromaSubsampling + '\'' +
                ", bitDepth='" + bitDepth + '\'' +
                '}';
    }
}
