/*
 * Groups argument-free getters for playback position, duration, play status, whether history needs
 * saving, and the current media's details behind one interface.
 */
package com.sydelix.player.ui.videoplay.listener;

import com.sydelix.montage.entities.ScraperMedia;

import java.util.Map;

/**
 * 播放状态控制器,播放状态的获取统一放在这里
 */
public interface IPlayStateController {

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    boolean isNeedSaveHistory();

    ScraperMedia getScraperMedia();

    Map<String, Object> getEmbyInfo();
}
