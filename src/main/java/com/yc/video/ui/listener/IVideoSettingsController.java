/*
 * Switches for which buttons and the network warning to show, subtitle auto-match and
 * auto-download flags, and the default subtitle and audio preferences. Only auto-match has a
 * setter; every other value is read-only here.
 */
package com.yc.video.ui.listener;

public interface IVideoSettingsController {
    boolean showSpeedButton();

    boolean showNetWarning();

    boolean showDefinitionButton();

    boolean showAudioButton();

    boolean showSubtitleButton();

    boolean showPlayListButton();

    boolean isAutoMatchSubtitle();

    void setAutoMatchSubtitle(boolean autoMatchSubtitle);

    boolean isAutoDownloadOnlineSubtitleTv();

    boolean isAutoDownloadOnlineSubtitle();

    boolean getLoadExternalSubFirst();
    String getDefaultSubtitleFirst();
    String getDefaultAudioFirst();
}
