/*
 * Callback interface that reports either a PlayUrlInfo result or an error code string.
 */
package com.sydelix.player.ui.videoplay.listener;

import com.sydelix.montage.entities.PlayUrlInfo;

public interface IGetPlayUrlInfoListener {
    void onGetPlayUrlInfo(PlayUrlInfo playUrlInfo);
    void onError(String code);
}
