/*
 * Read-only record of one search result. Its fields have no setters here and are filled from
 * outside, such as by Gson. The getters hand them back, and getLanguages returns the stored list
 * itself.
 */
package com.yc.video.subtitle.onlinesubtitlemodel;

import java.util.List;

/**
 * One subtitle of the search service's answer (read by Gson).
 */
public class XunleiSubtitleItem {
    String cid;
    String name;
    String ext;
    String url;
    long duration;
    List<String> languages;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public List<String> getLanguages() {
        return languages;
    }
}
