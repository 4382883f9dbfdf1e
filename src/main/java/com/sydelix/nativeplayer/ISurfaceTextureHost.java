package com.sydelix.nativeplayer;

import android.graphics.SurfaceTexture;

public abstract interface ISurfaceTextureHost
{
	/**
	 * Called with a SurfaceTexture that a holder gives back for release.
	 */
	public abstract void releaseSurfaceTexture(SurfaceTexture paramSurfaceTexture);
}
