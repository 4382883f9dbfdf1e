/*
 * Supplies MtgMediaPlayer instances to PlayerFactory, either through the default constructor or
 * with the hardware-decoder flag passed straight to the player's constructor.
 */
package com.yc.kernel.impl.media;

import android.content.Context;

import com.yc.kernel.factory.PlayerFactory;

public class MediaPlayerFactory extends PlayerFactory<MtgMediaPlayer> {

    public static MediaPlayerFactory create() {
        return new MediaPlayerFactory();
    }

    @Override
    public MtgMediaPlayer createPlayer(Context context) {
        return new MtgMediaPlayer(context);
    }

    @Override
    public MtgMediaPlayer createPlayer(Context context, boolean hardDecoder) {
        return new MtgMediaPlayer(context, hardDecoder);
    }

}
