/*
 * Data holder for the summary of one online subtitle: id, vote score, names, type, upload time,
 * release site, revision and a nested OnlineSubtitleLang, with plain getters and setters. Fields
 * are package-private and keep their underscore names, which the accessors mirror.
 */
package com.yc.video.subtitle.onlinesubtitlemodel;

public class OnlineSummarySubtitleInfo {
    /**
     * Primitive ints, so id, vote_score and revision read as 0 until set, while the String and
     * lang fields stay null.
     */
    int id; //字幕id
    int vote_score;
    String native_name;
    String videoname;//视频名
    String subtype;
    String upload_time;
    String release_site;//字幕来源
    int revision;
    OnlineSubtitleLang lang;//字幕语言

    public String getNative_name() {
        return native_name;
    }

    public void setNative_name(String native_name) {
        this.native_name = native_name;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVote_score() {
        return vote_score;
    }

    public void setVote_score(int vote_score) {
        this.vote_score = vote_score;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public String getRelease_site() {
        return release_site;
    }

    public void setRelease_site(String release_site) {
        this.release_site = release_site;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public OnlineSubtitleLang getLang() {
        return lang;
    }

    public void setLang(OnlineSubtitleLang lang) {
        this.lang = lang;
    }

    @Override
    public String toString() {
        // lang is appended through its own toString, which OnlineSubtitleLang does not override,
        // so the output shows an object reference rather than desc; null fields print as "null".
        return "OnlineSubtitleInfo [native_name=" + native_name
                + ", videoname=" + videoname + ", subtype=" + subtype
                + ", id=" + id + ", vote_score=" + vote_score
                + ", upload_time=" + upload_time + ", release_site="
                + release_site + ", revision=" + revision + ", lang=" + lang
                + "]";
    }
}
