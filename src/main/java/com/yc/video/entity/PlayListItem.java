package com.yc.video.entity;

/**
 * One entry of a play list, read by Gson from the JSON that Flutter sends for getPlayList, or
 * built from the Emby id and name lists.
 */
public class PlayListItem {
    private String thirdPartId;
    private String name;
    private String originFileName;
    private String episodeNumber;
    private String seasonNumber;
    private String type;

    public String getThirdPartId() {
        return thirdPartId;
    }

    public void setThirdPartId(String thirdPartId) {
        this.thirdPartId = thirdPartId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginFileName() {
        return originFileName;
    }

    public void setOriginFileName(String originFileName) {
        this.originFileName = originFileName;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setType(String type) {
        this.type = type;
    }
}
