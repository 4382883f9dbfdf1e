package com.yc.video.player;

/**
 * Implemented by the player screen: the speed now playing, which PlaySpeedAdapter shows as chosen.
 */
public interface IVideoPlayController {
    float getCurPlaySpeed();
}
