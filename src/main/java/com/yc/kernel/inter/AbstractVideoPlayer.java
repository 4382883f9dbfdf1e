/*
 * Base for a player kernel. Subclasses implement setup, the data source, preparation, playback
 * control, position, speed and the rendering target. Events go out through the shared
 * mPlayerEventListener field.
 */
package com.yc.kernel.inter;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * A video player kernel: initPlayer, then a data source, prepareAsync and the controls. Its events
 * go to the VideoPlayerListener set with setPlayerEventListener.
 */
public abstract class AbstractVideoPlayer {
    /**
     * Null until setPlayerEventListener is called, so a subclass reading it may find it unset.
     */
    protected VideoPlayerListener mPlayerEventListener;

    public abstract void initPlayer();

    public abstract void setOptions();

    public abstract void setOriginFileName(String originFileName);

    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void setDataSource(AssetFileDescriptor fd);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void prepareAsync();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setLooping(boolean isLooping);

    /**
     * Changes the speed right away. setDefaultSpeed instead holds a speed to apply after
     * preparation.
     */
    public abstract void setSpeed(float speed);

    /**
     * The speed applied once prepared.
     */
    public abstract void setDefaultSpeed(float speed);

    public abstract float getSpeed();

    public abstract long getTcpSpeed();

    public abstract void changeRotation(int rotate);

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setPlayerEventListener(VideoPlayerListener listener) {
        mPlayerEventListener = listener;
    }
}
