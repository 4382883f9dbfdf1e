/*
 * Callback that receives the external subtitle list once it has been loaded.
 */
package com.yc.video.ui.listener;

import com.yc.video.entity.ExternalSubListItem;

import java.util.List;

public interface IGetExternalSubFileListListener {
    void onGetExternalSubFileList(List<ExternalSubListItem> list);
}
