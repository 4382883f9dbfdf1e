/*
 * Callback that receives the list of online subtitle items a search returns.
 */
package com.yc.video.ui.listener;

import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleItem;

import java.util.List;

public interface IOnlineSubtitleSearchListener {
    void onSearchResult(List<MontageSubtitleItem> list);
}
