/*
 * Wraps a single language description string for an online subtitle.
 */
package com.yc.video.subtitle.onlinesubtitlemodel;

public class OnlineSubtitleLang {
    String desc;


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
