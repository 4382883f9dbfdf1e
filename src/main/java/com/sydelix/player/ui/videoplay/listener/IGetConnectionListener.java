/*
 * Callback interface that hands one ConnectionEntity to its implementer.
 */
package com.sydelix.player.ui.videoplay.listener;

import com.sydelix.montage.entities.ConnectionEntity;

public interface IGetConnectionListener {

    void onGetConnection(ConnectionEntity connectionEntity);
}
