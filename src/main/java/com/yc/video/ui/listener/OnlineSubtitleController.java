/*
 * Online subtitle operations: uploading a local subtitle path, matching, searching by keyword and
 * fetching one item's details. Match, search and detail results come through listener callbacks
 * rather than return values.
 */
package com.yc.video.ui.listener;

import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleItem;

public interface OnlineSubtitleController {
    void tryUploadLocalSubtitle(String subPath);
    void matchOnlineSubtitle(IOnlineSubtitleDetailListener listener);
    void searchOnlineSubtitle(String keyWord,IOnlineSubtitleSearchListener listener);

    //获取指定字幕的详情
    void getOnlineSubtitleDetail(String displayTitle, MontageSubtitleItem scrollItem, IOnlineSubtitleDetailListener listener);
}
