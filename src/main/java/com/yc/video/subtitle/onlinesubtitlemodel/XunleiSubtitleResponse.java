package com.yc.video.subtitle.onlinesubtitlemodel;

import java.util.List;

/**
 * The search service's answer (read by Gson): code 0 on success, the subtitles found in data.
 */
public class XunleiSubtitleResponse {
    int code;
    List<XunleiSubtitleItem> data;

    public int getCode() {
        return code;
    }

    public List<XunleiSubtitleItem> getData() {
        return data;
    }
}
