package com.yc.video.player;

/**
 * Implemented by the player screen: the 1-based number of the episode now playing, which
 * GridAdapter highlights.
 */
public interface ISeasonEpisodeController {
    int getPlayingEpisodeNum();
}
