/*
 * Single callback that is handed a SurfaceTexture to release.
 */
package com.sydelix.nativeplayer;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHost
{
	void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
