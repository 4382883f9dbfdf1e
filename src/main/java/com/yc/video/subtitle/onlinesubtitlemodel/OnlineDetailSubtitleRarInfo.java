/*
 * Adds an array of OnlineDetailSubtitleRarFileInfo entries to the inherited detail data; the
 * getter returns the stored array itself.
 */
package com.yc.video.subtitle.onlinesubtitlemodel;

public class OnlineDetailSubtitleRarInfo extends OnlineDetailSubtitleInfo {
    OnlineDetailSubtitleRarFileInfo[] filelist;

    public OnlineDetailSubtitleRarFileInfo[] getFilelist() {
        return filelist;
    }

    public void setFilelist(OnlineDetailSubtitleRarFileInfo[] filelist) {
        this.filelist = filelist;
    }
}
