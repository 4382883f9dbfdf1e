package com.yc.video.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yc.kernel.inter.AbstractVideoPlayer;

/**
 * SurfaceView the player draws the video on. Its size and rotation follow MeasureHelper, like
 * SubtitleTextureView's.
 */
public class RenderSurfaceView extends SurfaceView implements InterSurfaceView {
    private final MeasureHelper mMeasureHelper = new MeasureHelper();
    private AbstractVideoPlayer mMediaPlayer;

    public RenderSurfaceView(Context context) {
        super(context);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The player gets the surface's holder each time the surface is created.
     */
    @Override
    public void attachToPlayer(AbstractVideoPlayer player) {
        mMediaPlayer = player;
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        mMeasureHelper.setVideoRotation(degree);
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setScaleType(int scaleType) {
        mMeasureHelper.setScreenScale(scaleType);
        requestLayout();
    }

    /**
     * A SurfaceView's picture can't be read back from the view: null.
     */
    @Override
    public Bitmap doScreenShot() {
        return null;
    }

    /**
     * The surface belongs to the view and goes with it: nothing to free.
     */
    @Override
    public void release() {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measuredSpec = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredSpec[0], measuredSpec[1]);
    }
}
