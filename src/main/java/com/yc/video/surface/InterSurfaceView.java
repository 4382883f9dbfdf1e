package com.yc.video.surface;

import android.graphics.Bitmap;
import android.view.View;

import com.yc.kernel.inter.AbstractVideoPlayer;

/**
 * A view the player draws on: attached to a player, sized and rotated after the video.
 */
public interface InterSurfaceView {
    void attachToPlayer(AbstractVideoPlayer player);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    /**
     * scaleType: a com.yc.video.entity.ScaleType ordinal.
     */
    void setScaleType(int scaleType);

    Bitmap doScreenShot();

    void release();

    View getView();
}
