/*
 * Callbacks fired when the playback or subtitle surface becomes usable, or a SurfaceHolder
 * changes.
 */
package com.yc.video.surface;

import android.view.SurfaceHolder;

/**
 * Surface可用监听
 */
public interface ISurfaceStateListener {
    void onPlaySurfaceAvailable();
    void onSubtitleSurfaceAvailable();
    void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h);
}
