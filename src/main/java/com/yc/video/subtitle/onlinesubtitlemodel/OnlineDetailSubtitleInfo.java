package com.yc.video.subtitle.onlinesubtitlemodel;

/**
 * Detail of one online subtitle; OnlineDetailSubtitleRarInfo adds the files of its archive.
 */
public class OnlineDetailSubtitleInfo {
}
