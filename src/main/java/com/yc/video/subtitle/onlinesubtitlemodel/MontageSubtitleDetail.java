package com.yc.video.subtitle.onlinesubtitlemodel;

/**
 * The detail of one online subtitle, read by Gson from the JSON that Flutter sends for
 * getOnlineSubtitleDetail and matchOnlineSubtitle.
 */
public class MontageSubtitleDetail {
}
