package com.yc.kernel.factory;

import android.content.Context;

import com.yc.kernel.inter.AbstractVideoPlayer;

/**
 * Makes the player kernel of one kind.
 */
public abstract class PlayerFactory<P extends AbstractVideoPlayer> {
    public abstract P createPlayer(Context context);

    /**
     * hardDecoder: the kernel's hardware-decoding choice.
     */
    public abstract P createPlayer(Context context, boolean hardDecoder);
}
