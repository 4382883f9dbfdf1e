/*
 * Loads external subtitles. The list is fetched asynchronously through a listener, while one
 * item's path is returned directly.
 */
package com.yc.video.ui.listener;

import com.yc.video.entity.ExternalSubListItem;

public interface LoadExternalSubController {
    //异步获取外挂字幕列表
    void startGetExternalSubFileList(ExternalSubListItem item, IGetExternalSubFileListListener listener);
    String getExternalSubFilePath(ExternalSubListItem item);
}
