/*
 * Plain record of one subtitle file: id, download URL, file name, format, duration and language,
 * filled through setters. Only the URL and the name can be read back, and toString prints all six.
 */
package com.yc.video.subtitle.onlinesubtitlemodel;

/**
 * One downloadable subtitle file of a search result.
 */
public class OnlineDetailSubtitleRarFileInfo {
    int id;
    String url;
    String f;//文件名
    String type;//字幕格式
    long duration;//字幕时长
    String language;//语种，多个用&连接

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Fields print in a different order from their declaration, with url last.
     */
    @Override
    public String toString() {
        return "OnlineDetailSubtitleRarFileInfo [id=" + id + ", f=" + f + ", type=" + type
                + ", duration=" + duration + ", language=" + language + ", url=" + url + "]";
    }
}
