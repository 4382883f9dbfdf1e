/*
 * Callback that receives the list of file entries found by a subtitle search.
 */
package com.yc.video.subtitle.listener;

import com.yc.video.subtitle.onlinesubtitlemodel.OnlineDetailSubtitleRarFileInfo;

import java.util.List;

public interface OnSubtitleSearchListener {
    void onSearchResult(List<OnlineDetailSubtitleRarFileInfo> subTitleList);
}
