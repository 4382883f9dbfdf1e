package com.sydelix.nativeplayer;

import android.graphics.SurfaceTexture;

/**
 * Holds one SurfaceTexture and the host used to release it.
 */
public abstract interface ISurfaceTextureHolder
{
	public abstract SurfaceTexture getSurfaceTexture();
	
	public abstract void setSurfaceTexture(SurfaceTexture paramSurfaceTexture);
	
	public abstract void setSurfaceTextureHost(ISurfaceTextureHost paramISurfaceTextureHost);
}
