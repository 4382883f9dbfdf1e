package com.yc.kernel.inter;

/**
 * What a video player kernel tells its owner. Called on the main thread.
 */
public interface VideoPlayerListener {
    /**
     * type: 2 when the source could not be set, 3 for a player error.
     */
    void onError(int type, String error);

    void onCompletion();

    void onInfo(int what, int extra);

    void onPrepared();

    void onVideoSizeChanged(int width, int height);
}
