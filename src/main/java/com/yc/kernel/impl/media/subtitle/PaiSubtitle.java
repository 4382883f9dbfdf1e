/*
 * Mutable holder describing one subtitle track: name, language, encoding, video and subtitle
 * paths, stream ids and whether it is inner or online. Values are set and read through setters and
 * getters. Only getSubtitlepath and toString derive anything: the first falls back to the name
 * when no subtitle path is set, and the second renders the type code as a label through
 * getSubtitleTypeName.
 */
package com.yc.kernel.impl.media.subtitle;

import android.text.TextUtils;

public class PaiSubtitle {
    /**
     * Codes stored in subtitleType; getSubtitleTypeName maps each one to its label.
     */
    public static final int TYPE_SRT = 0;
    public static final int TYPE_IDXSUB = 1;
    public static final int TYPE_SSA = 2;
    public static final int TYPE_EMPTY = 3;
    private String name;
    private String encode;// 字幕的编码类别
    /**
     * Defaults to 0 until setKey is called.
     */
    private int key = 0; // 标记位
    private String filePath;
    private String language;// 字幕的语言
    /**
     * -1 means no type has been set; toString then shows it as "NULL".
     */
    private int subtitleType = -1;// 原始字幕流的类型(0 srt 1:idxsub, 2: ssa)

    private String subTypeName;
    private String title;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    private String subtitlePath;
    /**
     * A new track counts as inner and not online until the setters change it.
     */
    private boolean isInnerSubtitle = true; // 是否是内置字幕
    private boolean isOnlineSubtitle = false; // 是否是在线字幕

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitlepath() {
        // A null or empty subtitlePath returns the name, e.g. name "a.srt" with no path set gives
        // "a.srt".
        if (TextUtils.isEmpty(subtitlePath)) {
            return name;
        } else {
            return subtitlePath;
        }
    }

    private long recordTime;
    private String mediaPlayType;


    /**
     * 字幕的路径
     */
    public void setSubtitlepath(String subtitlepath) {
        this.subtitlePath = subtitlepath;
    }

    public int getSubtitleType() {
        return subtitleType;
    }

    private String getSubtitleTypeName(int subtitleType) {
        // Any code other than the four constants, including the default -1, keeps "NULL".
        String name = "NULL";
        switch (subtitleType) {
            case TYPE_SRT:
                name = "TYPE_SRT";
                break;
            case TYPE_IDXSUB:
                name = "TYPE_IDXSUB";
                break;
            case TYPE_SSA:
                name = "TYPE_SSA";
                break;
            case TYPE_EMPTY:
                name = "TYPE_EMPTY";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 原始字幕流的类型(0 srt 1:idxsub, 2: ssa)
     */
    public void setSubtitleType(int subtitleType) {
        this.subtitleType = subtitleType;
    }

    public boolean isInnerSubtitle() {
        return isInnerSubtitle;
    }

    public void setIsInnerSubtitle(boolean isInnerSubtitle) {
        this.isInnerSubtitle = isInnerSubtitle;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getMediaPlayType() {
        return mediaPlayType;
    }

    public void setMediaPlayType(String mediaPlayType) {
        this.mediaPlayType = mediaPlayType;
    }

    public boolean isOnlineSubtitle() {
        return isOnlineSubtitle;
    }

    public void setOnlineSubtitle(boolean onlineSubtitle) {
        isOnlineSubtitle = onlineSubtitle;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stays 0 until setStreamPid is called.
     */
    private int streamPid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private String uuid;

    public void setStreamPid(int streamPid) {
        this.streamPid = streamPid;
    }

    public int getStreamPid() {
        return streamPid;
    }

    /**
     * Stay 0 and null until their setters are called.
     */
    private int externStreamId;
    private String externStreamType;

    public void setExternStreamId(int externStreamId) {
        this.externStreamId = externStreamId;
    }

    public int getExternStreamId() {
        return externStreamId;
    }

    public void setExternStreamType(String externStreamType) {
        this.externStreamType = externStreamType;
    }

    public String getExternStreamType() {
        return externStreamType;
    }

    @Override
    public String toString() {
        // Goes through getSubtitlepath, so the name fallback shows in the output, and prints the
        // type label rather than its number.
        return "PaiSubtitle{ " +
                "name:" + getName() +
                " subtitleType:" + getSubtitleTypeName(getSubtitleType()) +
                " lan:" + language +
                " key:" + key +
                " isInner:" + isInnerSubtitle() +
                " isOnline:" + isOnlineSubtitle() +
                " videoPath:" + getFilePath() +
                " subtitlePath:" + getSubtitlepath() +
                " streamPid:" + streamPid +
                " externStreamId:" + externStreamId +
                " externStreamType:" + externStreamType +
                " }";
    }
}
