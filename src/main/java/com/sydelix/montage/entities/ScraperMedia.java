/*
 * Serializable record describing one scraped media item. It holds the item's path, several title
 * fields, media type, season and episode numbers, external and connection ids, image sources and
 * local poster paths, and descriptive metadata such as overview, language, genres, dates, rating
 * and country. Every field is a String or a primitive, so Java serialization of the object works
 * without extra handling. toMap flattens all fields into a String-keyed map whose keys match the
 * field names. toString gives a shorter text form meant for reading.
 */
package com.sydelix.montage.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScraperMedia implements Serializable {

    private String path;
    private String title;
    private String name;
    private String originalTitle;
    private String mediaType;
    private boolean video;
    /**
     * Season and episode default to 0 when not set, so 0 cannot be told apart from an explicit 0.
     */
    private int season;
    private int episode;
    private String seasonName;
    private String scraperType;
    /**
     * thirdParentId and thirdPartId are two separate fields with their own accessors and map keys.
     * Keep them distinct when editing.
     */
    private String thirdParentId;
    private String thirdPartId;
    private String connectionId;
    private String logoUrl;
    private String backDropSrc;
    /**
     * An int, unlike the other id fields, which are Strings. It defaults to 0 when not set.
     */
    private int mediaId;
    private String overview;
    private String originalLanguage;
    /**
     * Genre ids are held as a single String. This class never splits or parses it.
     */
    private String genreIds;
    private String releaseDate;
    private String firstAirDate;
    /**
     * A double, so it keeps fractional ratings such as 7.5.
     */
    private double voteAverage;
    private String posterSrc;
    /**
     * Three poster fields are kept apart: posterSrc, posterLocalPath and posterUserPath. Each is
     * stored and exported on its own.
     */
    private String posterLocalPath;
    private String posterUserPath;
    private String country;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getScraperType() {
        return scraperType;
    }

    public void setScraperType(String scraperType) {
        this.scraperType = scraperType;
    }

    public String getThirdPartId() {
        return thirdPartId;
    }

    public void setThirdPartId(String thirdPartId) {
        this.thirdPartId = thirdPartId;
    }

    public String getThirdParentId() {
        return thirdParentId;
    }

    public void setThirdParentId(String thirdParentId) {
        this.thirdParentId = thirdParentId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBackDropSrc() {
        return backDropSrc;
    }

    public void setBackDropSrc(String backDropSrc) {
        this.backDropSrc = backDropSrc;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getGenreIds() {
        return genreIds;
    }

    public void setGenreIds(String genreIds) {
        this.genreIds = genreIds;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getFirstAirDate() {
        return firstAirDate;
    }

    public void setFirstAirDate(String firstAirDate) {
        this.firstAirDate = firstAirDate;
    }

    public double getVoteAverage() {
        return voteAverage;
    }

    public void setVoteAverage(double voteAverage) {
        this.voteAverage = voteAverage;
    }

    public String getPosterSrc() {
        return posterSrc;
    }

    public void setPosterSrc(String posterSrc) {
        this.posterSrc = posterSrc;
    }

    public String getPosterLocalPath() {
        return posterLocalPath;
    }

    public void setPosterLocalPath(String posterLocalPath) {
        this.posterLocalPath = posterLocalPath;
    }

    public String getPosterUserPath() {
        return posterUserPath;
    }

    public void setPosterUserPath(String posterUserPath) {
        this.posterUserPath = posterUserPath;
    }
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Builds a fresh HashMap on each call with exactly 26 entries, one per field, keyed by the
     * field name. Primitives are autoboxed: video becomes a Boolean, season, episode and mediaId
     * become Integer, and voteAverage becomes a Double. For example, season 2 gives Integer 2 and
     * a rating of 7.5 gives Double 7.5. Null strings are stored as null values, which HashMap
     * allows, so every key is always present. A field added to the class also needs a put here, or
     * it will be missing from the map.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("path", this.path);
        map.put("title", this.title);
        map.put("name", this.name);
        map.put("originalTitle", this.originalTitle);
        // Stored as a Boolean, so map readers must cast to Boolean, not compare against a string.
        map.put("video", this.video);
        map.put("mediaType", this.mediaType);
        map.put("season", this.season);
        map.put("episode", this.episode);
        map.put("seasonName", this.seasonName);
        map.put("scraperType", this.scraperType);
        map.put("thirdParentId", this.thirdParentId);
        map.put("thirdPartId", this.thirdPartId);
        map.put("connectionId", this.connectionId);
        map.put("logoUrl", this.logoUrl);
        map.put("backDropSrc", this.backDropSrc);
        map.put("mediaId", this.mediaId);
        map.put("overview", this.overview);
        map.put("originalLanguage", this.originalLanguage);
        map.put("genreIds", this.genreIds);
        map.put("releaseDate", this.releaseDate);
        map.put("firstAirDate", this.firstAirDate);
        // Stored as a Double even for whole ratings: 8 arrives as 8.0, so readers must not cast it
        // to Integer.
        map.put("voteAverage", this.voteAverage);
        map.put("posterSrc", this.posterSrc);
        map.put("posterLocalPath", this.posterLocalPath);
        map.put("posterUserPath", this.posterUserPath);
        map.put("country", this.country);
        return map;
    }

    @Override
    public String toString() {
        // Prints 18 of the 26 fields. It leaves out overview, originalLanguage, genreIds,
        // releaseDate, firstAirDate, posterLocalPath, posterUserPath and country, so use toMap
        // when every value is needed. Null strings print as the text null inside the quotes.
        return "ScraperMedia{" +
                "path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", originalTitle='" + originalTitle + '\'' +
                ", video=" + video +
                ", mediaType=" + mediaType +
                ", season=" + season +
                ", episode=" + episode +
                ", seasonName='" + seasonName + '\'' +
                ", scraperType='" + scraperType + '\'' +
                ", thirdParentId='" + thirdParentId + '\'' +
                ", thirdPartId='" + thirdPartId + '\'' +
                ", connectionId='" + connectionId + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", backDropSrc='" + backDropSrc + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", voteAverage=" + voteAverage +
                ", posterSrc='" + posterSrc + '\'' +
                '}';
    }
}
