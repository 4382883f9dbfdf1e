/*
 * Callback that receives one online subtitle detail result, used by detail and match requests.
 */
package com.yc.video.ui.listener;

import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleDetail;

public interface IOnlineSubtitleDetailListener {
    void onDetailResult(MontageSubtitleDetail detail);
}
