package com.yc.video.surface;

import android.view.View;

/**
 * Measures a video view: the space given, cut to the shape the scale type asks for. Scale types
 * are com.yc.video.entity.ScaleType ordinals: NORMAL keeps the video's shape, FULLSCREEN fills,
 * SIXTEEN_NINE and FOUR_THREE use that shape. At 90 or 270 degrees the video lies on its side.
 */
public class MeasureHelper {
    private static final int FULLSCREEN = 1, SIXTEEN_NINE = 2, FOUR_THREE = 3;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mScaleType;
    private int mVideoRotationDegree;

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setScreenScale(int scaleType) {
        mScaleType = scaleType;
    }

    /**
     * Returns {width, height}.
     */
    public int[] doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mScaleType == FULLSCREEN) {
            return new int[]{width, height};
        }
        int shapeWidth = mScaleType == SIXTEEN_NINE ? 16 : mScaleType == FOUR_THREE ? 4 : mVideoWidth;
        int shapeHeight = mScaleType == SIXTEEN_NINE ? 9 : mScaleType == FOUR_THREE ? 3 : mVideoHeight;
        if ((long) width * shapeHeight > (long) height * shapeWidth) {
            width = (int) ((long) height * shapeWidth / shapeHeight);
        } else {
            height = (int) ((long) width * shapeHeight / shapeWidth);
        }
        return new int[]{width, height};
    }
}
