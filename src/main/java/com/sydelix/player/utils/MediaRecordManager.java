/*
 * Stores player settings and per-media playback records, using four SharedPreferences files and
 * the record database reached through DbManager. The record file keeps per-media skip strings and
 * default-definition integers, and the global settings file keeps switches, defaults and the
 * global skip string. The subtitle offset and subtitle scale files each keep one value per media
 * id, plus a comma-joined id list ordered oldest first and capped at MAX_RECORDS. Audio-track and
 * subtitle choices are keyed by scraper path and saved to the database; saveSubtitle does this on
 * a new thread. Most SharedPreferences reads and writes are wrapped in try/catch, so a failure is
 * logged as a stack trace and the getter returns its fallback value.
 */
package com.sydelix.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;
import com.sydelix.player.ui.model.SkipRecord;
import com.sydelix.player.ui.videoplay.database.DbManager;
import com.sydelix.player.ui.videoplay.database.model.AudioRecord;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件播放记录管理类.
 */
@SuppressWarnings("SpellCheckingInspection")
public class MediaRecordManager
{
    /**
     * Log tag used by the Alog calls here, except saveSubtitle, which logs under its own literal
     * tag.
     */
    private static final String TAG = "MediaRecordManager";

    /**
     * Name of the preferences file that holds per-media skip strings ("skip_" + mediaId) and the
     * default-definition integers.
     */
    private static final String PREFS_NAME = "MediaRecord";

    // 全部设置，包含开关、跳过状态等等
    private static final String PREFS_NAME_GLOBAL_SETTINGS = "GlobalSettings";

    // 记录片头跳过等信息
    private static final String KEY_SKIP_START = "skip_";

    // 全局跳过片头片尾
    private static final String KEY_SKIP_GLOBAL = "skip_global";

    /**
     * The three disk-cache sizes are byte counts: 512 MiB by default, 256 MiB at minimum, and 16 ×
     * 256 MiB = 4096 MiB at maximum. clampDiskCacheCapacity enforces the bounds on both read and
     * write.
     */
    public static final long DISK_CACHE_CAPACITY_DEFAULT = 512L * 1024 * 1024;
    public static final long DISK_CACHE_CAPACITY_MIN = 256L * 1024 * 1024;
    public static final long DISK_CACHE_CAPACITY_MAX = DISK_CACHE_CAPACITY_MIN * 16;

    // 默认清晰度
    private static final String KEY_DEF_DEFINITION = "definition";

    // 是否优先原画
    private static final String KEY_ORIGIN_FIRST = "origin_first";

    // 默认倍速
    private static final String KEY_DEFAULT_SPEED = "default_speed";

    // 默认音轨
    private static final String KEY_DEFAULT_AUDIO = "default_audio";

    // 默认字幕
    private static final String KEY_DEFAULT_SUBTITLE = "default_subtitle";

    // 是否自动下载在线字幕
    private static final String KEY_AUTO_DOWNLOAD_ONLINE_SUBTITLE = "auto_download_online_subtitle";
    /**
     * Separate key from the non-TV switch, so the two auto-download flags are read and written
     * independently.
     */
    private static final String KEY_AUTO_DOWNLOAD_ONLINE_SUBTITLE_TV = "auto_download_online_subtitle_tv";

    /**
     * Global switch read by isAutoMatchSubtitle; it falls back to false when absent.
     */
    private static final String KEY_AUTO_MATCH_SUBTITLE = "auto_match_subtitle";

    // 是否显示4g网络提示
    private static final String KEY_SHOW_WIFI_TIPS = "show_wifi_tips";

    // 优先加载外置字幕
    private static final String KEY_LOAD_EXT_SUB_FIRST = "load_ext_sub_first";

    // 播放器UI显示播放倍速按钮
    private static final String KEY_SHOW_SPEED = "show_speed";
    // 播放器UI显示清晰度选择按钮
    private static final String KEY_SHOW_DEFINITION = "show_definition";
    // 播放器UI显示字幕选择按钮
    private static final String KEY_SHOW_SUBTITLE = "show_subtitle";
    // 播放器UI显示音轨选择按钮
    private static final String KEY_SHOW_AUDIO = "show_audio";
    // 播放器UI显示播放列表
    private static final String KEY_SHOW_PLAYLIST = "show_play_list";
    // 智能片头片尾
    private static final String KEY_SMART_SKIP_HEAD_END = "smart_skip_head_end";
    // 播放缓存是否开启
    private static final String KEY_DISK_CACHE_ENABLE = "disk_cache_enable";
    // 播放缓存大小
    private static final String KEY_DISK_CACHE_CAPACITY = "disk_cache_capacity";

    // 字幕偏移记录.
    private static final String PREFS_NAME_SUBTITLE_OFFSET = "SubtitleOffset";
    // 字幕偏移记录key前缀
    private static final String KEY_SUB_OFFSET = "subtitle_offset_";
    // 已保存字幕偏移的mediaId列表.
    private static final String KEY_SUB_OFFSET_LIST = "subtitle_offset_list";

    // 字幕缩放记录.
    private static final String PREFS_NAME_SUBTITLE_SCALE = "SubtitleScale";
    // 字幕缩放记录key前缀
    private static final String KEY_SUB_SCALE = "subtitle_scale_";
    // 已保存字幕缩放的mediaId列表.
    private static final String KEY_SUB_SCALE_LIST = "subtitle_scale_list";

    /**
     * Applied separately to the subtitle offset list and the subtitle scale list. Each file keeps
     * at most this many media ids and their values.
     */
    private static final int MAX_RECORDS = 100; // 最多保存条数，超过就移除最早的

    /**
     * Opens the per-media record file in private mode; skip and definition methods share it.
     */
    private static SharedPreferences getRecordSharedPreferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the global settings file, which holds the switches, the default speed, audio and
     * subtitle, disk cache settings and the global skip string.
     */
    private static SharedPreferences getGlobalSettingsSharedPreferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME_GLOBAL_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * 保存跳过片头片尾的时间
     *
     * @param mediaId 唯一标识，使用mediaId
     * @param record  跳过片头片尾的时间，格式例如：1/88/120（共三组数字）；
     */
    private static void saveSkipHeadEndRecord(Context context, int mediaId, String record)
    {
        // Logged before the write, so the record appears in the log even if the write then throws.
        Alog.i(TAG, "saveSkipHeadEndRecord mediaId:" + mediaId + " record:" + record);
        try
        {
            SharedPreferences sp = getRecordSharedPreferences(context);
            // Each media id gets its own key; for example, mediaId 42 maps to "skip_42".
            String recordKey = KEY_SKIP_START + mediaId;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(recordKey, record);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getter called right afterwards in the same process already sees the
            // new string.
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取跳过片头片尾的时间
     *
     * @param mediaId 唯一标识，使用mediaId
     */
    private static String getSkipHeadEndRecord(Context context, int mediaId)
    {
        // An empty string stands for "no record"; it is also returned when the read throws, and
        // getSkipRecord then treats it as absent.
        String record = "";
        try
        {
            SharedPreferences sp = getRecordSharedPreferences(context);
            String recordKey = KEY_SKIP_START + mediaId;
            record = sp.getString(recordKey, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getSkipHeadEndRecord mediaId:" + mediaId + " record:" + record);
        return record;
    }

    /**
     * Removes only this media's skip key; getSkipRecord then returns null for it until a new
     * record is saved.
     */
    public static void clearSkipRecord(Context context, int mediaId)
    {
        try
        {
            SharedPreferences sp = getRecordSharedPreferences(context);
            String recordKey = KEY_SKIP_START + mediaId;
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(recordKey);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses the "open/head/end" string written by saveSkipRecord. "1/88/120" yields open=true,
     * head=88, end=120, and any first field other than "1" gives open=false. It returns null when
     * nothing is stored, when the string has no slash, or when parsing fails. For example, "0/5"
     * splits into two parts, so reading parts[2] throws, the exception is caught and the method
     * returns null.
     */
    public static SkipRecord getSkipRecord(Context context, int mediaId)
    {
        String record = getSkipHeadEndRecord(context, mediaId);
        if (!TextUtils.isEmpty(record) && record.contains("/"))
        {
            try
            {
                String[] parts = record.split("/");
                boolean isOpen = "1".equals(parts[0]);
                int head = Integer.parseInt(parts[1]);
                int end = Integer.parseInt(parts[2]);
                return new SkipRecord(isOpen, head, end);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null record is ignored and leaves any stored value unchanged; to remove a record, call
     * clearSkipRecord.
     */
    public static void saveSkipRecord(Context context, int mediaId, SkipRecord record)
    {
        if (record == null)
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The field order and the "1"/"0" flag must match the split order used by getSkipRecord,
        // or stored records will parse wrongly or return null.
        sb.append(record.isOpen() ? "1" : "0")
                .append("/").append(record.getSkipHead())
                .append("/").append(record.getSkipEnd());
        saveSkipHeadEndRecord(context, mediaId, sb.toString());
    }

    /**
     * 按刮削源记录默认清晰度，不同专辑源可以使用不同的记忆项.
     *
     * @param scraperType 刮削源类型，为空时回退到全局默认清晰度.
     */
    public static int getDefDefinitionByScraperType(Context context, String scraperType)
    {
        // The key comes from buildDefinitionKey, so a source-specific value and the global value
        // sit side by side in the record file. A read returns -1 when nothing is stored under that
        // exact key; there is no fallback to the global key here.
        return getDefDefinition(context, buildDefinitionKey(scraperType));
    }

    /**
     * 按刮削源记录默认清晰度，不同专辑源可以使用不同的记忆项.
     *
     * @param scraperType 刮削源类型，为空时回退到全局默认清晰度.
     */
    public static void saveDefDefinitionByScraperType(Context context, String scraperType, int definition)
    {
        // Writes only under the derived key, so saving for one scraper type never changes the
        // value for another type or the global one.
        saveDefDefinition(context, buildDefinitionKey(scraperType), definition);
    }

    /**
     * Builds the key for a scraper type: null or empty gives "definition", and "abc" gives
     * "definition-abc".
     */
    private static String buildDefinitionKey(String scraperType)
    {
        if (TextUtils.isEmpty(scraperType))
        {
            return KEY_DEF_DEFINITION;
        }
        return KEY_DEF_DEFINITION + "-" + scraperType;
    }

    /**
     * 获取默认清晰度
     */
    private static int getDefDefinition(Context context, String key)
    {
        // -1 is the "not set" result, returned both when the key is absent and when the read
        // throws.
        int definition = -1;
        try
        {
            SharedPreferences sp = getRecordSharedPreferences(context);
            // Read from the record file, not the global settings file, though the value is a
            // preference rather than a per-media record.
            definition = sp.getInt(key, -1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getDefDefinition " + key + ":" + definition);
        return definition;
    }

    /**
     * 保存默认清晰度
     */
    private static void saveDefDefinition(Context context, String key, int definition)
    {
        // Logs the full derived key, so entries for different scraper types can be told apart in
        // the log.
        Alog.i(TAG, "saveDefDefinition " + key + ":" + definition);
        try
        {
            SharedPreferences sp = getRecordSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, definition);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 保存音轨记录，直接保存到数据库
     */
    public static void saveAudioTrack(String scraperPath, int audioTrackIndex, int audioTrackPid)
    {
        // Runs the database write on the caller's thread, unlike saveSubtitle, which starts its
        // own thread.
        Alog.i(TAG, "saveAudioTrack scraperPath:" + scraperPath + " audioTrack:" + audioTrackIndex + " audioPid:" + audioTrackPid);
        AudioRecord record = new AudioRecord();
        record.setScraperPath(scraperPath);
        record.setTrackIndex(audioTrackIndex);
        record.setTrackPid(audioTrackPid);
        // saveOrUpdate is given scraperPath as its match value as well as setting it on the
        // record, so repeated saves for one path go through that same call.
        DbManager.getInstance().getRecordDbManager().saveOrUpdateAudioRecord(record, scraperPath);
    }

    /**
     * 获取音频记录.
     */
    public static AudioRecord getAudioRecord(String scraperPath)
    {
        // A null or empty path returns null without touching the database.
        if (!TextUtils.isEmpty(scraperPath))
        {
            return DbManager.getInstance().getRecordDbManager().getLastAudioRecord(scraperPath);
        }
        return null;
    }

    /**
     * 记录字幕，直接保存到数据库
     */
    public static void saveSubtitle(final String scraperPath, final PaiSubtitle subtitle)
    {
        // Each call starts a fresh thread for the database work. If two calls are made close
        // together, nothing here fixes which one finishes first.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Alog.i("MediaInfoManagerUtil", "saveSubtitle, subtitle:" + subtitle);
                // A null subtitle means "forget the choice": the stored subtitle record for this
                // path is deleted instead of saved.
                if (null != subtitle)
                {
                    // Stamps the current wall-clock time and the scraper path onto the passed
                    // object before saving, so the caller's instance is modified too.
                    subtitle.setRecordTime(System.currentTimeMillis());
                    subtitle.setFilePath(scraperPath);
                    DbManager.getInstance().getRecordDbManager().saveOrUpdate(subtitle, scraperPath);
                }
                else
                {
                    DbManager.getInstance().getRecordDbManager().deleteRecord(scraperPath);
                }
            }
        }).start();
    }

    /**
     * 获取字幕记录（从数据库取的）
     */
    public static PaiSubtitle getSubtitle(String scraperPath)
    {
        // Reads on the caller's thread with no empty-path check. A saveSubtitle started just
        // before may not have finished yet, so this can still return the older record.
        return DbManager.getInstance().getRecordDbManager().getLastSubtitle(scraperPath);
    }

    /**
     * 获取全局跳过片头片尾时间
     */
    public static SkipRecord getGlobalSkipRecord(Context context)
    {
        // Unlike getSkipRecord, a missing or slash-less value gives an off record with zero times,
        // not null. A malformed value such as "1/x/3" still returns null, so callers must handle
        // both results.
        String record = getGlobalSkipHeadEndRecord(context);
        if (!TextUtils.isEmpty(record) && record.contains("/"))
        {
            try
            {
                String[] parts = record.split("/");
                boolean isOpen = "1".equals(parts[0]);
                int head = Integer.parseInt(parts[1]);
                int end = Integer.parseInt(parts[2]);
                return new SkipRecord(isOpen, head, end);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return new SkipRecord(false, 0, 0);
    }

    /**
     * A null argument is ignored, which leaves the stored global setting as it was.
     */
    public static void saveGlobalSkipRecord(Context context, SkipRecord skipRecord)
    {
        if (skipRecord == null)
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Uses the same "1/88/120"-style encoding as per-media records, so getGlobalSkipRecord can
        // use the same split and parse steps.
        sb.append(skipRecord.isOpen() ? "1" : "0")
                .append("/").append(skipRecord.getSkipHead())
                .append("/").append(skipRecord.getSkipEnd());
        saveGlobalSkipHeadEndRecord(context, sb.toString());
    }

    /**
     * 存储跳过片头片尾的时间
     */
    private static void saveGlobalSkipHeadEndRecord(Context context, String record)
    {
        // Logged before the write; the value goes to the global settings file under one fixed key.
        Alog.i(TAG, "saveGlobalSkipHeadEndRecord record:" + record);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_SKIP_GLOBAL, record);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static String getGlobalSkipHeadEndRecord(Context context)
    {
        // An empty result, whether the key is missing or the read throws, makes
        // getGlobalSkipRecord return its off, zero-time record.
        String record = "";
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            record = sp.getString(KEY_SKIP_GLOBAL, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getGlobalSkipHeadEndRecord record:" + record);
        return record;
    }

    /**
     * 是否优先原画
     */
    public static boolean isDefinitionOriginFirst(Context context)
    {
        // When the key is missing the stored default is true, but if the read itself throws, this
        // initial false is returned.
        boolean isDefinitionOriginFirst = false;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isDefinitionOriginFirst = sp.getBoolean(KEY_ORIGIN_FIRST, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isDefinitionOriginFirst return:" + isDefinitionOriginFirst);
        return isDefinitionOriginFirst;
    }

    public static void setDefinitionOriginFirst(Context context, boolean isDefinitionOriginFirst)
    {
        Alog.i(TAG, "setDefinitionOriginFirst isDefinitionOriginFirst:" + isDefinitionOriginFirst);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_ORIGIN_FIRST, isDefinitionOriginFirst);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 默认播放速度
     */
    public static float getDefaultPlaySpeed(Context context)
    {
        // 1.0 means normal speed; it is returned both for a missing key and when the read fails.
        float defaultPlaySpeed = 1.0f;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            defaultPlaySpeed = sp.getFloat(KEY_DEFAULT_SPEED, 1.0f);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getDefaultPlaySpeed return:" + defaultPlaySpeed);
        return defaultPlaySpeed;
    }

    public static void setDefaultPlaySpeed(Context context, float defaultPlaySpeed)
    {
        Alog.i(TAG, "setDefaultPlaySpeed defPlaySpeed:" + defaultPlaySpeed);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(KEY_DEFAULT_SPEED, defaultPlaySpeed);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getDefaultAudioFirst(Context context)
    {
        // An empty string means no preferred audio track has been stored.
        String defaultAudioFirst = "";
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            defaultAudioFirst = sp.getString(KEY_DEFAULT_AUDIO, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getDefaultAudioFirst return:" + defaultAudioFirst);
        return defaultAudioFirst;
    }

    public static void setDefaultAudioFirst(Context context, String defaultAudioFirst)
    {
        Alog.i(TAG, "setDefaultAudioFirst defAudio:" + defaultAudioFirst);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_DEFAULT_AUDIO, defaultAudioFirst);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getDefaultSubtitleFirst(Context context)
    {
        // An empty string means no preferred subtitle has been stored.
        String defaultSubtitleFirst = "";
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            defaultSubtitleFirst = sp.getString(KEY_DEFAULT_SUBTITLE, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getDefaultSubtitleFirst return:" + defaultSubtitleFirst);
        return defaultSubtitleFirst;
    }

    public static void setDefaultSubtitleFirst(Context context, String defaultSubtitleFirst)
    {
        Alog.i(TAG, "setDefaultSubtitleFirst defSubtitle:" + defaultSubtitleFirst);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_DEFAULT_SUBTITLE, defaultSubtitleFirst);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isAutoDownloadOnlineSubtitle(Context context)
    {
        // Off unless it has been turned on explicitly; a failed read also gives false.
        boolean isAutoDownloadOnlineSubtitle = false;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isAutoDownloadOnlineSubtitle = sp.getBoolean(KEY_AUTO_DOWNLOAD_ONLINE_SUBTITLE, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isAutoDownloadOnlineSubtitle return:" + isAutoDownloadOnlineSubtitle);
        return isAutoDownloadOnlineSubtitle;
    }

    public static void setAutoDownloadOnlineSubtitle(Context context, boolean isAutoDownloadOnlineSubtitle)
    {
        Alog.i(TAG, "setAutoDownloadOnlineSubtitle autoDownload:" + isAutoDownloadOnlineSubtitle);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_AUTO_DOWNLOAD_ONLINE_SUBTITLE, isAutoDownloadOnlineSubtitle);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isAutoDownloadOnlineSubtitleTv(Context context)
    {
        // Same default as the non-TV switch, but read from its own key.
        boolean isAutoDownloadOnlineSubtitle = false;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isAutoDownloadOnlineSubtitle = sp.getBoolean(KEY_AUTO_DOWNLOAD_ONLINE_SUBTITLE_TV, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isAutoDownloadOnlineSubtitleTv return:" + isAutoDownloadOnlineSubtitle);
        return isAutoDownloadOnlineSubtitle;
    }

    public static void setAutoDownloadOnlineSubtitleTv(Context context, boolean isAutoDownloadOnlineSubtitle)
    {
        Alog.i(TAG, "setAutoDownloadOnlineSubtitleTv autoDownload:" + isAutoDownloadOnlineSubtitle);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_AUTO_DOWNLOAD_ONLINE_SUBTITLE_TV, isAutoDownloadOnlineSubtitle);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isAutoMatchSubtitle(Context context)
    {
        // Defaults to false when never set or when the read throws.
        boolean isAutoMatchSubtitle = false;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isAutoMatchSubtitle = sp.getBoolean(KEY_AUTO_MATCH_SUBTITLE, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isAutoMatchSubtitle return:" + isAutoMatchSubtitle);
        return isAutoMatchSubtitle;
    }

    public static void setAutoMatchSubtitle(Context context, boolean isAutoMatchSubtitle)
    {
        Alog.i(TAG, "setAutoMatchSubtitle autoMatch:" + isAutoMatchSubtitle);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_AUTO_MATCH_SUBTITLE, isAutoMatchSubtitle);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isShowNetWifiTips(Context context)
    {
        // The network tip is shown unless it has been turned off; both the missing-key default and
        // the failure fallback are true.
        boolean isShowNetWifiTips = true;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isShowNetWifiTips = sp.getBoolean(KEY_SHOW_WIFI_TIPS, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isShowNetWifiTips return:" + isShowNetWifiTips);
        return isShowNetWifiTips;
    }

    public static void setShowNetWifiTips(Context context, boolean isShowNetWifiTips)
    {
        Alog.i(TAG, "setShowNetWifiTips isShowNetWifiTips:" + isShowNetWifiTips);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SHOW_WIFI_TIPS, isShowNetWifiTips);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean loadExternalSubFirst(Context context)
    {
        // Defaults to false, so external subtitles are not preferred unless this is enabled.
        boolean loadExternalSubFirst = false;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            loadExternalSubFirst = sp.getBoolean(KEY_LOAD_EXT_SUB_FIRST, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "loadExternalSubFirst return:" + loadExternalSubFirst);
        return loadExternalSubFirst;
    }

    public static void setLoadExternalSubFirst(Context context, boolean loadExternalSubFirst)
    {
        Alog.i(TAG, "setLoadExternalSubFirst loadExternalSubFirst:" + loadExternalSubFirst);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_LOAD_EXT_SUB_FIRST, loadExternalSubFirst);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isShowSpeedButton(Context context)
    {
        // All the player UI button switches default to true, so buttons stay visible until turned
        // off.
        boolean isShowSpeedButton = true;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isShowSpeedButton = sp.getBoolean(KEY_SHOW_SPEED, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isShowSpeedButton return:" + isShowSpeedButton);
        return isShowSpeedButton;
    }

    public static void setShowSpeedButton(Context context, boolean isShowSpeedButton)
    {
        Alog.i(TAG, "setShowSpeedButton showSpeed:" + isShowSpeedButton);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SHOW_SPEED, isShowSpeedButton);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isShowDefinitionButton(Context context)
    {
        // Shown by default; the same true fallback applies on a read failure.
        boolean isShowDefinitionButton = true;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isShowDefinitionButton = sp.getBoolean(KEY_SHOW_DEFINITION, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isShowDefinitionButton return:" + isShowDefinitionButton);
        return isShowDefinitionButton;
    }

    public static void setShowDefinitionButton(Context context, boolean isShowDefinitionButton)
    {
        Alog.i(TAG, "setShowDefinitionButton showDefinition:" + isShowDefinitionButton);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SHOW_DEFINITION, isShowDefinitionButton);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isShowSubtitleButton(Context context)
    {
        // Shown by default; false is returned only when false has been stored.
        boolean isShowSubtitleButton = true;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isShowSubtitleButton = sp.getBoolean(KEY_SHOW_SUBTITLE, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isShowSubtitleButton return:" + isShowSubtitleButton);
        return isShowSubtitleButton;
    }

    public static void setShowSubtitleButton(Context context, boolean isShowSubtitleButton)
    {
        Alog.i(TAG, "setShowSubtitleButton showSubtitle:" + isShowSubtitleButton);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SHOW_SUBTITLE, isShowSubtitleButton);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isShowAudioButton(Context context)
    {
        // Shown by default, like the other button switches.
        boolean isShowAudioButton = true;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isShowAudioButton = sp.getBoolean(KEY_SHOW_AUDIO, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isShowAudioButton return:" + isShowAudioButton);
        return isShowAudioButton;
    }

    public static void setShowAudioButton(Context context, boolean isShowAudioButton)
    {
        Alog.i(TAG, "setShowAudioButton showAudio:" + isShowAudioButton);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SHOW_AUDIO, isShowAudioButton);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isShowPlayListButton(Context context)
    {
        // Shown by default; the key string here is "show_play_list".
        boolean isShowPlayListButton = true;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            isShowPlayListButton = sp.getBoolean(KEY_SHOW_PLAYLIST, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "isShowPlayListButton return:" + isShowPlayListButton);
        return isShowPlayListButton;
    }

    public static void setShowPlayListButton(Context context, boolean isShowPlayListButton)
    {
        Alog.i(TAG, "setShowPlayListButton showPlayList:" + isShowPlayListButton);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SHOW_PLAYLIST, isShowPlayListButton);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value directly and falls through to false only if the read throws; unlike
     * the other getters, it writes no log line.
     */
    public static boolean isSmartSkipHeadEndOn(Context context)
    {
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            return sp.getBoolean(KEY_SMART_SKIP_HEAD_END, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void setSmartSkipHeadEndOn(Context context, boolean isSmartSkip)
    {
        Alog.i(TAG, "setSmartSkipHeadEndOn smartSkip:" + isSmartSkip);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_SMART_SKIP_HEAD_END, isSmartSkip);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The disk cache is off unless it has been enabled; a read failure also gives false.
     */
    public static boolean isDiskCacheOn(Context context)
    {
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            return sp.getBoolean(KEY_DISK_CACHE_ENABLE, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void setDiskCacheOn(Context context, boolean isDiskCacheOn)
    {
        Alog.i(TAG, "setDiskCacheOn diskCacheOn:" + isDiskCacheOn);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_DISK_CACHE_ENABLE, isDiskCacheOn);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The value is clamped on read as well as on write, so any stored long outside 256–4096 MiB
     * comes back inside the range. For example, a stored 100 MiB is returned as 256 MiB.
     */
    public static long getDiskCacheCapacity(Context context)
    {
        long capacity = DISK_CACHE_CAPACITY_DEFAULT;
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            capacity = sp.getLong(KEY_DISK_CACHE_CAPACITY, DISK_CACHE_CAPACITY_DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return clampDiskCacheCapacity(capacity);
    }

    public static void setDiskCacheCapacity(Context context, long diskCacheCapacity)
    {
        // Clamped before logging and storing, so the log shows the value actually saved; asking
        // for 8192 MiB stores 4096 MiB.
        long capacity = clampDiskCacheCapacity(diskCacheCapacity);
        Alog.i(TAG, "setDiskCacheCapacity capacity:" + capacity);
        try
        {
            SharedPreferences sp = getGlobalSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(KEY_DISK_CACHE_CAPACITY, capacity);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Offsets live in their own file, so their id list and the MAX_RECORDS eviction do not touch
     * skip or settings keys.
     */
    private static SharedPreferences getSubtitleOffsetSharedPreferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME_SUBTITLE_OFFSET, Context.MODE_PRIVATE);
    }

    /**
     * 保存字幕Y轴偏移记录.
     */
    public static void saveSubtitleOffsetY(Context context, String mediaId, int subtitleYOffset)
    {
        // Logged before the empty check, so rejected calls with an empty id still appear in the
        // log.
        Alog.i(TAG, "saveSubtitleOffsetY mediaId:" + mediaId + " subtitleOffset:" + subtitleYOffset);
        // A null or empty id is ignored; nothing is written or evicted.
        if (TextUtils.isEmpty(mediaId))
        {
            return;
        }
        try
        {
            SharedPreferences sp = getSubtitleOffsetSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // The stored list is comma-joined, oldest first, for example "a,b,c". Ids must not
            // contain commas, or the next split turns them into separate entries.
            String mediaIdList = sp.getString(KEY_SUB_OFFSET_LIST, "");
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(mediaIdList))
            {
                String[] split = mediaIdList.split(",");
                for (String s : split)
                {
                    // Empty segments, such as those from a leading comma or ",,", are dropped so
                    // they never become ids.
                    if (!TextUtils.isEmpty(s))
                    {
                        list.add(s);
                    }
                }
            }

            // 如果记录已存在，就移动到末尾
            if (list.contains(mediaId))
            {
                // remove(Object) drops the existing entry so the add below moves this id to the
                // end, marking it as most recent; for example, "a,b,c" saved again for "a" becomes
                // "b,c,a".
                list.remove(mediaId);
            }
            // 将当前媒体添加到末尾
            list.add(mediaId);

            // 如果记录超出了规定最大数量就移除第一个
            while (list.size() > MAX_RECORDS)
            {
                String removeMediaId = list.remove(0);
                editor.remove(KEY_SUB_OFFSET + removeMediaId);
                Alog.i(TAG, "remove oldest subtitle offset record, mediaId:" + removeMediaId);
            }

            // 记录新的字幕偏移
            editor.putInt(KEY_SUB_OFFSET + mediaId, subtitleYOffset);
            // 更新保存全部记录列表
            StringBuilder builder = new StringBuilder();
            // Rebuilds the list with commas only between entries, so a single id is stored as just
            // "a".
            for (int i = 0; i < list.size(); i++)
            {
                if (i > 0)
                {
                    builder.append(",");
                }
                builder.append(list.get(i));
            }
            editor.putString(KEY_SUB_OFFSET_LIST, builder.toString());
            // One apply() covers the new value, any evicted keys and the updated list.
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取记录的字幕Y轴偏移记录.
     */
    public static int getSubtitleOffsetY(Context context, String mediaId)
    {
        // -1 is the "no saved offset" sentinel, also returned for an empty id or a failed read.
        if (TextUtils.isEmpty(mediaId))
        {
            return -1;
        }
        int subtitleOffset = -1;
        try
        {
            SharedPreferences sp = getSubtitleOffsetSharedPreferences(context);
            subtitleOffset = sp.getInt(KEY_SUB_OFFSET + mediaId, -1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getSubtitleOffsetY mediaId:" + mediaId + " subtitleOffset:" + subtitleOffset);
        return subtitleOffset;
    }

    /**
     * Scale values use a separate file with their own list and cap, so offset and scale lists
     * evict independently.
     */
    private static SharedPreferences getSubtitleScaleSharedPreferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME_SUBTITLE_SCALE, Context.MODE_PRIVATE);
    }

    /**
     * 保存字幕大小缩放比例记录.
     */
    public static void saveSubtitleScale(Context context, String mediaId, float scale)
    {
        Alog.i(TAG, "saveSubtitleScale mediaId:" + mediaId + " scale:" + scale);
        // An empty id is ignored after logging, as with offsets.
        if (TextUtils.isEmpty(mediaId))
        {
            return;
        }
        try
        {
            SharedPreferences sp = getSubtitleScaleSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // Same oldest-first comma-joined format as the offset list, but stored under the scale
            // list key.
            String mediaIdList = sp.getString(KEY_SUB_SCALE_LIST, "");
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(mediaIdList))
            {
                String[] split = mediaIdList.split(",");
                for (String s : split)
                {
                    if (!TextUtils.isEmpty(s))
                    {
                        list.add(s);
                    }
                }
            }

            // 如果记录已存在，就移动到末尾
            if (list.contains(mediaId))
            {
                // Moves an existing id to the end so that re-saving marks it as most recently
                // used.
                list.remove(mediaId);
            }
            // 将当前媒体添加到末尾
            list.add(mediaId);

            // 如果记录超出了规定最大数量就移除第一个
            while (list.size() > MAX_RECORDS)
            {
                String removeMediaId = list.remove(0);
                editor.remove(KEY_SUB_SCALE + removeMediaId);
                Alog.i(TAG, "remove oldest subtitle scale record, mediaId:" + removeMediaId);
            }

            // 记录新的字幕缩放比例
            editor.putFloat(KEY_SUB_SCALE + mediaId, scale);
            // 更新保存全部记录列表
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++)
            {
                if (i > 0)
                {
                    builder.append(",");
                }
                builder.append(list.get(i));
            }
            editor.putString(KEY_SUB_SCALE_LIST, builder.toString());
            // The value, the evictions and the rebuilt list are applied in a single commit.
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取记录的字幕大小缩放比例记录.
     */
    public static float getSubtitleScale(Context context, String mediaId)
    {
        if (TextUtils.isEmpty(mediaId))
        {
            // The int -1 is widened to -1.0f, the same value returned when no scale is stored or
            // the read fails.
            return -1;
        }
        float subtitleScale = -1.0f;
        try
        {
            SharedPreferences sp = getSubtitleScaleSharedPreferences(context);
            subtitleScale = sp.getFloat(KEY_SUB_SCALE + mediaId, -1.0f);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Alog.i(TAG, "getSubtitleScale mediaId:" + mediaId + " scale:" + subtitleScale);
        return subtitleScale;
    }

    /**
     * Bounds a byte count to [DISK_CACHE_CAPACITY_MIN, DISK_CACHE_CAPACITY_MAX]. Zero or a
     * negative value gives 256 MiB, 1024 MiB passes through unchanged, and anything above 4096 MiB
     * gives 4096 MiB.
     */
    private static long clampDiskCacheCapacity(long diskCacheCapacity)
    {
        if (diskCacheCapacity < DISK_CACHE_CAPACITY_MIN)
        {
            return DISK_CACHE_CAPACITY_MIN;
        }
        if (diskCacheCapacity > DISK_CACHE_CAPACITY_MAX)
        {
            return DISK_CACHE_CAPACITY_MAX;
        }
        return diskCacheCapacity;
    }
}
