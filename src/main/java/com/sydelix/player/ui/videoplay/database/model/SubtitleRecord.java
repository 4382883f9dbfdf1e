/*
 * Maps one row of the SubtitleRecord table, holding the subtitle last chosen for a played file and
 * keyed by scraperPath. The PaiSubtitle constructor copies a subtitle's fields in, and
 * transToPaiSubtitle copies them back out, so RecordDbManager can store a choice and restore it
 * later. Only fields carrying @Column are mapped to columns, so language, subTypeName, title, uuid
 * and streamPid come back as null or 0 when a row is read from the table.
 */
package com.sydelix.player.ui.videoplay.database.model;

import android.text.TextUtils;

import com.yc.kernel.impl.media.subtitle.PaiSubtitle;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 字幕文件最后使用
 */
@Table(name = "SubtitleRecord")
public class SubtitleRecord {

    /**
     * These type codes are used in the shown code only to turn subtitletype into a label in
     * toString.
     */
    public static final int TYPE_SRT = 0;//srt
    public static final int TYPE_IDXSUB = 1;
    public static final int TYPE_SSA = 2;
    public static final int TYPE_EMPTY = 3;//no sub

    /**
     * 对应的播放文件
     */
    @Column(isId = true, name = "scraperPath")
    private String scraperPath;

    /**
     * Defaults to 0 until it is copied from a PaiSubtitle.
     */
    @Column(name = "key")
    private int key = 0;

    @Column(name = "name")
    private String name;

    @Column(name = "subtitlePath")
    private String subtitlePath;//字幕文本或路径

    /**
     * RecordDbManager.deleteRecord matches rows on this column.
     */
    @Column(name = "filePath")
    private String filePath;//字幕的播放文件路径

    @Column(name = "encode")
    private String encode;//字幕文本的编码格式

    /**
     * RecordDbManager.clearRecord compares this value against the current time minus about ninety
     * days to prune old rows.
     */
    @Column(name = "recordTime")//记录更新 的时间
    private long recordTime;//记录更新 的时间

    /**
     * The default of -1 matches none of the TYPE_ codes, so getSubtitleTypeName labels an unset
     * record as "NULL".
     */
    @Column(name = "subtitletype")
    private int subtitletype = -1;//字幕类型

    /**
     * A new empty record counts as inner and not online until values are copied in.
     */
    @Column(name = "isInnerSubtitle")
    private boolean isInnerSubtitle = true;//是否是内置字幕

    @Column(name = "isOnlineSubtitle")
    private boolean isOnlineSubtitle = false;//是否是在线字幕

    @Column(name = "mediaPlayType")
    private String mediaPlayType;//内核播放类型

    private String language;
    private String subTypeName;
    private String title;
    private String uuid;
    private int streamPid;
    @Column(name = "externStreamId")
    private int externStreamId;
    @Column(name = "externStreamType")
    private String externStreamType;

    /**
     * The no-argument constructor lets xUtils build an object for each row it reads.
     */
    public SubtitleRecord() {
    }

    /**
     * paiSubtitle must not be null, or the first getter call throws; RecordDbManager.saveOrUpdate
     * checks for null before calling this. recordTime is copied from the subtitle rather than
     * stamped with the current time, so the age that clearRecord sees depends on what the caller
     * set.
     */
    public SubtitleRecord(PaiSubtitle paiSubtitle, String scraperPath) {
        this.scraperPath = scraperPath;
        key = paiSubtitle.getKey();
        name = paiSubtitle.getName();
        subtitlePath = paiSubtitle.getSubtitlepath();
        filePath = paiSubtitle.getFilePath();
        subtitletype = paiSubtitle.getSubtitleType();
        isInnerSubtitle = paiSubtitle.isInnerSubtitle();
        isOnlineSubtitle = paiSubtitle.isOnlineSubtitle();
        encode = paiSubtitle.getEncode();
        recordTime = paiSubtitle.getRecordTime();
        mediaPlayType = paiSubtitle.getMediaPlayType();
        language = paiSubtitle.getLanguage();
        subTypeName = paiSubtitle.getSubTypeName();
        title = paiSubtitle.getTitle();
        uuid = paiSubtitle.getUuid();
        streamPid = paiSubtitle.getStreamPid();
        externStreamId = paiSubtitle.getExternStreamId();
        externStreamType = paiSubtitle.getExternStreamType();
    }

    public String getScraperPath() {
        return scraperPath;
    }

    public void setScraperPath(String scraperPath) {
        this.scraperPath = scraperPath;
    }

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

    /**
     * Falls back to name when the stored path is null or empty; for example, subtitlePath "" with
     * name "a.srt" returns "a.srt".
     */
    public String getSubtitlepath() {
        if (TextUtils.isEmpty(subtitlePath))
            return name;
        else
            return subtitlePath;
    }

    public void setSubtitlepath(String subtitlepath) {
        this.subtitlePath = subtitlepath;
    }

    public int getSubtitletype() {
        return subtitletype;
    }

    /**
     * Turns a type code into a label for logging; -1 or any other unknown code gives "NULL".
     */
    private String getSubtitleTypeName(int subtitleType) {
        switch (subtitleType) {
            case SubtitleRecord.TYPE_SRT:
                return "TYPE_SRT";
            case TYPE_IDXSUB:
                return "TYPE_IDXSUB";
            case TYPE_SSA:
                return "TYPE_SSA";
            case TYPE_EMPTY:
                return "TYPE_EMPTY";
            default:
                return "NULL";
        }
    }

    public void setSubtitletype(int subtitletype) {
        this.subtitletype = subtitletype;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setStreamPid(int streamPid) {
        this.streamPid = streamPid;
    }

    public int getStreamPid() {
        return streamPid;
    }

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

    /**
     * Builds the PaiSubtitle through the getters, so the subtitlepath fallback to name also
     * applies to the restored subtitle, and the fields that have no column come back unset after a
     * database read.
     */
    public PaiSubtitle transToPaiSubtitle() {
        PaiSubtitle paiSubtitle = new PaiSubtitle();
        paiSubtitle.setKey(getKey());
        paiSubtitle.setName(getName());
        paiSubtitle.setSubtitlepath(getSubtitlepath());
        paiSubtitle.setFilePath(getFilePath());
        paiSubtitle.setSubtitleType(getSubtitletype());
        paiSubtitle.setIsInnerSubtitle(isInnerSubtitle());
        paiSubtitle.setOnlineSubtitle(isOnlineSubtitle());
        paiSubtitle.setEncode(getEncode());
        paiSubtitle.setRecordTime(getRecordTime());
        paiSubtitle.setMediaPlayType(getMediaPlayType());
        paiSubtitle.setLanguage(getLanguage());
        paiSubtitle.setSubTypeName(getSubTypeName());
        paiSubtitle.setTitle(getTitle());
        paiSubtitle.setUuid(getUuid());
        paiSubtitle.setStreamPid(getStreamPid());
        paiSubtitle.setExternStreamId(getExternStreamId());
        paiSubtitle.setExternStreamType(getExternStreamType());
        return paiSubtitle;
    }

    /**
     * RecordDbManager.getLastSubtitle logs this text; videoPath shows filePath, and subtitlePath
     * shows the value after the fallback to name.
     */
    @Override
    public String toString() {
        return "SubtitleRecord{" +
                " name:" + getName() +
                " scraperPath:" + scraperPath +
                " subtitleType:" + getSubtitleTypeName(getSubtitletype()) +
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
