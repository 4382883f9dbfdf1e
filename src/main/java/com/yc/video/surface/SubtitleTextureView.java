/*
 * TextureView that serves as the subtitle drawing surface for the player. Sizing and rotation go
 * through MeasureHelper and onMeasure. The first time the texture becomes available, it is wrapped
 * in a Surface and passed to an MtgMediaPlayer via setSubtitleSurface, and then the
 * ISurfaceStateListener is told. attachToPlayer and setSurfaceStateListener must run before that
 * moment, or the surface is never handed over.
 */
package com.yc.video.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.yc.kernel.impl.media.MtgMediaPlayer;
import com.yc.kernel.inter.AbstractVideoPlayer;

public class SubtitleTextureView extends TextureView implements InterSurfaceView {

    private final String TAG = "SubtitleTextureView";
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private AbstractVideoPlayer mMediaPlayer;
    private MeasureHelper mMeasureHelper;
    public SubtitleTextureView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mMeasureHelper = new MeasureHelper();
        // listener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        setSurfaceTextureListener(listener);
    }

    private ISurfaceStateListener surfaceStateListener;
    public void setSurfaceStateListener(ISurfaceStateListener surfaceStateListener) {
        this.surfaceStateListener = surfaceStateListener;
    }

    @Override
    public void attachToPlayer(AbstractVideoPlayer mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        Log.d(TAG, "setVideoSize videoWidth:" + videoWidth + " videoHeight:" + videoHeight);
        // Non-positive sizes are ignored, leaving the previous size and layout in place.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        mMeasureHelper.setVideoRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setScaleType(int scaleType) {
        mMeasureHelper.setScreenScale(scaleType);
        requestLayout();
    }

    @Override
    public Bitmap doScreenShot() {
        return getBitmap();
    }

    @Override
    public void release() {
        // Frees the Surface and SurfaceTexture that this view keeps, since
        // onSurfaceTextureDestroyed does not.
        if(mSurface != null) mSurface.release();
        if(mSurfaceTexture != null) mSurfaceTexture.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measuredSpec = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredSpec[0], measuredSpec[1]);
    }

    /**
     * 旋转角度改变时重新布局
     */
    @Override
    public void setRotation(float rotation) {
        // Skips relayout when the angle is unchanged; setVideoRotation relies on this to relayout
        // only on a real change.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureAvailable");
            // On a later call the kept texture is reattached instead of a new Surface being made,
            // so the player keeps the same one.
            if (mSurfaceTexture != null) {
                setSurfaceTexture(mSurfaceTexture);
            } else {
                mSurfaceTexture = surface;
                mSurface = new Surface(surface);
                // Only an MtgMediaPlayer receives the subtitle surface, and the listener is
                // notified only in that case.
                if (mMediaPlayer != null && mMediaPlayer instanceof MtgMediaPlayer) {
                    ((MtgMediaPlayer)mMediaPlayer).setSubtitleSurface(mSurface);
                    if(surfaceStateListener != null) surfaceStateListener.onSubtitleSurfaceAvailable();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false keeps the SurfaceTexture alive after destruction so it can be reused
            // above; release() frees it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
}
