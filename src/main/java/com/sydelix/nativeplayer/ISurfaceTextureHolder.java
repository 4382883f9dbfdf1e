/*
 * Holds a SurfaceTexture through get and set, and accepts an ISurfaceTextureHost.
 */
package com.sydelix.nativeplayer;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHolder
{
	SurfaceTexture getSurfaceTexture();
	
	void setSurfaceTexture(SurfaceTexture surfaceTexture);
	
	void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost);
}
