/*
 * Holds one subtitle stream's title, format, language and stream id, and builds the label shown
 * for it in a subtitle list. buildSubtitleShowInfo calls getLanguageShowInfo, which prefers the
 * title and otherwise translates the language code through TrackInfoUtil.
 */
package com.sydelix.player.ui.videoplay.softparse.model;

import android.text.TextUtils;

import com.sydelix.player.ui.videoplay.util.TrackInfoUtil;

import java.io.Serializable;

/**
 * @Description: 字幕信息
 */
public class SubtitleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String format;
    private String language;
    /**
     * Stays 0 until setStreamPid is called.
     */
    private int streamPid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getStreamPid() {
        return streamPid;
    }

    public void setStreamPid(int streamPid) {
        this.streamPid = streamPid;
    }

    /**
     * For example, title "Forced" and format "SRT" give "Forced  SRT". With no title or language
     * only the format remains, and with nothing set the result is an empty string.
     */
    public String buildSubtitleShowInfo(){
        String showInfo = "";
        String languageShowInfo = getLanguageShowInfo();
        if (!TextUtils.isEmpty(languageShowInfo)) {
            showInfo += languageShowInfo + "  ";
        }

        if (!TextUtils.isEmpty(format)) {
            showInfo += format ;
        }
        return showInfo;
    }

    public String getLanguageShowInfo() {
        try {
            String trackInfo = null;
            // A non-empty title wins outright, so the language is neither translated nor shown
            // when a title exists.
            if (!TextUtils.isEmpty(title)) {
                trackInfo = title;
            } else if (!TextUtils.isEmpty(language)){
                trackInfo = TrackInfoUtil.translateEngLanguageToChn(language);
            }

            return trackInfo;
        } catch (Exception e) {
            // Any failure in the translation lookup yields null, which buildSubtitleShowInfo
            // treats like an empty name.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "SubtitleInfo{" +
                "title='" + title + '\'' +
                ", format='" + format + '\'' +
                ", language='" + language + '\'' +
                ", streamPid='" + streamPid + '\'' +
                '}';
    }
}
