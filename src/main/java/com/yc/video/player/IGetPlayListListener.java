package com.yc.video.player;

import com.yc.video.entity.PlayListItem;

import java.util.List;

/**
 * Callback that delivers the play list of the playing media.
 */
public interface IGetPlayListListener {
    void onGetPlayList(List<PlayListItem> playList);
}
