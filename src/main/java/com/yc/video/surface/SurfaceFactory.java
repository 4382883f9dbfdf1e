/*
 * Abstract factory producing the render, surface and subtitle views, each as an InterSurfaceView
 * for a Context.
 */
package com.yc.video.surface;

import android.content.Context;

public abstract class SurfaceFactory {
    public abstract InterSurfaceView createRenderView(Context context);
    public abstract InterSurfaceView createSurfaceView(Context context);
    public abstract InterSurfaceView createSubtitleView(Context context);
}
