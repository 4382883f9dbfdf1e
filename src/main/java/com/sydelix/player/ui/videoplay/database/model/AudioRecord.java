/*
 * Maps one row of the AudioRecord table: the scraperPath id plus the chosen audio track's index
 * and pid, which both start at 0 in a new object. RecordDbManager saves these rows and looks them
 * up by scraperPath.
 */
package com.sydelix.player.ui.videoplay.database.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 关于音轨的记录表
 */
@Table(name = "AudioRecord")
public class AudioRecord {

    /**
     * This is the id column, so saveOrUpdate replaces any earlier row for the same path.
     */
    @Column(isId = true, name = "scraperPath")
    private String scraperPath;

    @Column(name = "trackIndex")
    private int trackIndex = 0;

    @Column(name = "trackPid")
    private int trackPid = 0;

    public String getScraperPath() {
        return scraperPath;
    }

    public void setScraperPath(String scraperPath) {
        this.scraperPath = scraperPath;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getTrackPid() {
        return trackPid;
    }

    public void setTrackPid(int trackPid) {
        this.trackPid = trackPid;
    }

    @Override
    public String toString() {
        return "AudioRecord{" +
                " scraperPath:" + scraperPath +
                " trackIndex:" + trackIndex +
                " trackPid:" + trackPid +
                " }";
    }
}
