/*
 * Callback interface with one no-argument method, onPrepared, that carries no data.
 */
package com.sydelix.player.ui.videoplay.listener;

public interface OnXPPreparedListener {
    void onPrepared();
}
