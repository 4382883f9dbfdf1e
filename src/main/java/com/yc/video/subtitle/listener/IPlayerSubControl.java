/*
 * Player-side contract for resolving a file path from an ExternalSubListItem and for turning
 * subtitles off.
 */
package com.yc.video.subtitle.listener;

import com.yc.video.entity.ExternalSubListItem;

public interface IPlayerSubControl {
    /**
     * 获取外挂字幕的地址
     *
     * @param subtitleItem
     * @return
     */
    String getExtSubFilePath(ExternalSubListItem subtitleItem);

    /**
     * 关闭字幕
     */
    void unSelSubtitle();
}
