/*
 * Two callbacks: one receives parsed PaiMediaDetailInfo, the other a default audio track int.
 */
package com.sydelix.player.ui.videoplay.listener;

import com.sydelix.player.ui.videoplay.softparse.model.PaiMediaDetailInfo;

public interface OnParseMediaListener {
    void onMediaParse(PaiMediaDetailInfo mediaDetailInfo);
    void onDefaultAudioTrack(int audioTrack);
}
