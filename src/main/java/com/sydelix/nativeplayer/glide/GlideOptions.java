package com.sydelix.nativeplayer.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type that GlideRequests keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
