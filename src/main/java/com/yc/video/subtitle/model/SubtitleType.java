package com.yc.video.subtitle.model;

/**
 * 字幕类型
 */
public enum SubtitleType {
    /*内置字幕*/
    INNER,
    /*扩展字幕*/
    EXTERNAL,
    /*下载字幕*/
    DOWNLOAD,
    /*字幕搜索*/
    SEARCH,
    /*字幕加载，添加字幕时*/
    LOAD,
    /*关闭字幕，点击关闭字幕时*/
    CLOSE
}
