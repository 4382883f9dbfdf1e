/*
 * Callback interface that hands one int progress value to its implementer.
 */
package com.sydelix.player.ui.videoplay.listener;

public interface IGetPlayHistoryListener {

    void onGetPlayHistory(int progress);
}
