/*
 * Gathers the full MediaInfo text and the general, video, audio and subtitle details of one file.
 * Setters fill it. Only the video and audio lists can be read back, and toString prints every
 * field except allInfo.
 */
package com.sydelix.player.ui.videoplay.softparse.model;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 媒体文件详细信息（MediaInfo 全文与各流信息），以 Gson 转为 JSON
 */
public class PaiMediaDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String allInfo;
    private GeneralInfo general;
    private List<VideoInfo> videos;
    private List<AudioInfo> audios;
    private List<SubtitleInfo> subtitles;

    public void setAllInfo(String allInfo) {
        this.allInfo = allInfo;
    }

    public void setGeneral(GeneralInfo general) {
        this.general = general;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public List<AudioInfo> getAudios() {
        return audios;
    }

    public void setAudios(List<AudioInfo> audios) {
        this.audios = audios;
    }

    public void setSubtitles(List<SubtitleInfo> subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * allInfo is left out, so the output stays short even when the full report is long. Each list
     * prints through its elements' own toString, and an unset list prints as "null".
     */
    @Override
    public String toString() {
        return "PaiMediaDetailInfo{" +
                "general=" + general +
                ", videos=" + videos +
                ", audios=" + audios +
                ", subtitles=" + subtitles +
                '}';
    }
}
