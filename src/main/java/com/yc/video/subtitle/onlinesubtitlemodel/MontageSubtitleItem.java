/*
 * Plain data holder for one subtitle entry: identifiers, display name, format, source, language,
 * download count and season and episode numbers, each with a getter and setter and no validation.
 * The static mapFormatToExt turns free-form format text into a file extension, and toString prints
 * every field for logging.
 */
package com.yc.video.subtitle.onlinesubtitlemodel;

public class MontageSubtitleItem {

    // 字幕id
    private String subtitleId;
    // 子id
    private String fileId;
    // 子标题
    private String subtitleName;
    // 字幕格式
    private String format;
    // 字幕来源
    private String source;
    // 语言包
    private String language;
    // 字幕下载次数
    private Integer downloadCount;
    /**
     * Boxed Integers, like downloadCount, so season and episode stay null until set rather than
     * defaulting to 0.
     */
    private Integer season;
    private Integer episode;

    public String getSubtitleId() {
        return subtitleId;
    }

    public void setSubtitleId(String subtitleId) {
        this.subtitleId = subtitleId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }

    public Integer getSeason() {
        return season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public Integer getEpisode() {
        return episode;
    }

    public void setEpisode(Integer episode) {
        this.episode = episode;
    }

    /**
     * format映射成文件后缀
     * @param format
     * @return
     */
    public static String mapFormatToExt (String format) {
        // A null or unrecognized format falls back to "srt". Matching is case-insensitive and by
        // substring, checked in the order srt, ssa, ass. So "SubRip SRT" gives "srt", "ASS" gives
        // "ass", "WebVTT" gives "srt", and text naming both srt and ass gives "srt".
        if (format == null) return "srt";
        String f = format.toLowerCase();
        if (f.contains("srt"))  return "srt";
        if (f.contains("ssa"))  return "ssa";
        if (f.contains("ass"))  return "ass";
        return "srt";
    }

    @Override
    public String toString() {
        return "MontageSubtitleItem{" +
                "subtitleId='" + subtitleId + '\'' +
                ", fileId='" + fileId + '\'' +
                ", subtitleName='" + subtitleName + '\'' +
                ", format='" + format + '\'' +
                ", source='" + source + '\'' +
                ", language='" + language + '\'' +
                ", downloadCount=" + downloadCount +
                ", season=" + season +
                ", episode=" + episode +
                '}';
    }
}
