package com.yc.video.player;

/**
 * What the playback info dialog shows of the playing media. An empty string means not known;
 * getCurrSubtitleInfo gives "null" while subtitles are off.
 */
public interface IPlaybackInfoProvider {
    long getDuration();

    long getFileSize();

    String getCurrVideoInfo();

    String getCurrAudioInfo();

    String getCurrSubtitleInfo();

    String getCurrBitRateInfo();

    String getCurHdrType();

    String getOutputResolution();

    String getPlayPath();
}
