/*
 * Callback interface that delivers a play URL, an int duration, a subtitle URL and a list of
 * ExternalSubListItem entries in one call.
 */
package com.sydelix.player.ui.videoplay.listener;

import com.yc.video.entity.ExternalSubListItem;

import java.util.List;

public interface IGetPlayUrlListener {
    void onGetPlayUrl(String playUrl, int duration, String subtitleUrl, List<ExternalSubListItem> externalSubListItems);
}
