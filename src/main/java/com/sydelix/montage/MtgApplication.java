/*
 * Bridges native player code to a Flutter MethodChannel: each public bridge method packs a
 * ScraperMedia or a map into arguments, invokes a named Dart method, and turns the reply into a
 * listener callback. Replies are either raw values or JSON strings parsed with Gson. The channel
 * is injected after startup through setMethodChannel, and until then most bridge methods return
 * without calling their listener or return a default. Most calls are asynchronous, but
 * getEmbyCreditsStart, getEmbyIntroStart, getEmbyIntroEnd and getSmartSkipInfo block their caller
 * on a latch. The class also holds process-wide state: an expiring download-URL cache for the
 * "115" scraper type, the AV-sync log value and the current scale type.
 */
package com.sydelix.montage;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sydelix.montage.entities.ConnectionEntity;
import com.sydelix.montage.entities.PlayUrlInfo;
import com.sydelix.montage.entities.ScraperMedia;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.utils.LoaderJniLibray;
import com.sydelix.player.ui.videoplay.listener.IGetConnectionListener;
import com.sydelix.player.ui.videoplay.listener.IGetPlayHistoryListener;
import com.sydelix.player.ui.videoplay.listener.IGetPlayUrlInfoListener;
import com.sydelix.player.ui.videoplay.listener.IGetPlayUrlListener;
import com.sydelix.player.utils.AudioInitUtil;
import com.sydelix.player.utils.CrtInitUtil;
import com.sydelix.player.utils.FileUtil;
import com.yc.video.entity.ExternalSubListItem;
import com.yc.video.entity.PlayListItem;
import com.yc.video.entity.ScaleType;
import com.yc.video.player.IGetPlayListListener;
import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleDetail;
import com.yc.video.subtitle.onlinesubtitlemodel.MontageSubtitleItem;
import com.yc.video.ui.listener.IGetExternalSubFileListListener;
import com.yc.video.ui.listener.IGetExternalSubFilePathListener;
import com.yc.video.ui.listener.IOnlineSubtitleDetailListener;
import com.yc.video.ui.listener.IOnlineSubtitleSearchListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.goldze.mvvmhabit.utils.KLog;

/**
 * Process-wide singleton: the instance Android creates is published to mInstance in onCreate, so
 * getInstance returns null only before that point.
 */
public class MtgApplication extends Application {
    /**
     * Maps a "115" file id to its download URL and the epoch second at which it expires. It is
     * touched only inside the synchronized cache methods, and expired entries are never purged,
     * only ignored on lookup.
     */
    private final Map<String, Cached115Url> m115DownloadUrlCache = new HashMap<>();
    /**
     * Flutter channel to the Dart side; null until setMethodChannel is called. Bridge methods read
     * it when they are invoked, so a later setMethodChannel affects only calls made after it.
     */
    private MethodChannel channel;
    /**
     * File id of the most recent "115" request or cache insertion. It lets
     * clear115DownloadUrlCacheForLastFileId drop that one entry without the caller knowing the id.
     */
    private String m115LastFileId;
    /**
     * Plain holder for the AV-sync log setting, 0 until setAvsyncLog is called; this class never
     * interprets the value.
     */
    private int mAvsyncLog = 0;
    /**
     * Scale type shared across player screens, starting at NORMAL until setScaleType replaces it.
     */
    private ScaleType mCurScaleType = ScaleType.NORMAL;
    private static MtgApplication mInstance;

    /**
     * Returns the instance stored by onCreate, or null if called before Application.onCreate has
     * run.
     */
    public static MtgApplication getInstance(){
        return mInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        KLog.i("MtgApplication", "onCreate()");
        // Instantiated before the singleton is published and before the log setup below; the
        // object itself is discarded, so only its constructor's side effects matter.
        new LoaderJniLibray();

        // From here on getInstance returns this object, including for any code reached from the
        // init utilities that follow.
        mInstance = this;

        // 初始化日志系统
        KLog.init(true);
        AudioInitUtil.doInitEvent(this);
        CrtInitUtil.doInitEvent(this);

        // The data SDK's xUtils: its databases open in the app's database folder.
        org.xutils.x.Ext.init(this);

        // 初始化AVLog日志系统
        String path = this.getFilesDir().getAbsolutePath() + "/logs";
        // Log files go under the app-private files directory in a logs subfolder, with montage as
        // the name argument. The size cap of 5*1024, that is 5120, and the file count of 5 are
        // passed as Alog expects them.
        Alog.setSavePath(path, "montage");
        Alog.setMaxSize(5*1024);
        Alog.setMaxCount(5);
    }

    /**
     * Stores the channel as given, replacing any previous one; bridge calls made before this are
     * no-ops or return defaults.
     */
    public void setMethodChannel(MethodChannel channel) {
        this.channel = channel;
    }

    /**
     * Immutable pair of a download URL and the epoch second parsed from that URL's t query
     * parameter.
     */
    private static class Cached115Url {
        final String url;
        final long expireTimestampSec;

        Cached115Url(String url, long expireTimestampSec) {
            this.url = url;
            this.expireTimestampSec = expireTimestampSec;
        }
    }

    /**
     * Reads the t query parameter as epoch seconds, so a URL ending in ?t=100 yields 100. A null
     * or empty URL, a missing t or a non-numeric t all yield 0, which put115DownloadUrlCache
     * treats as uncacheable.
     */
    private static long parse115UrlExpireTimestamp(String url) {
        if (url == null || url.isEmpty()) {
            return 0L;
        }
        // Long.parseLong throws on non-digits, and the catch turns that or any parse failure into
        // the same 0 result.
        try {
            String t = Uri.parse(url).getQueryParameter("t");
            return t != null ? Long.parseLong(t) : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Returns the cached URL only while the current epoch second is strictly below the stored
     * expiry: with expiry 100, a lookup at second 99 returns the URL and at second 100 returns
     * null. An unknown id also returns null, and the stale entry stays in the map.
     */
    public synchronized String get115CachedDownloadUrl(String fileId) {
        Cached115Url cached = m115DownloadUrlCache.get(fileId);
        if (cached == null) {
            return null;
        }
        long nowSec = System.currentTimeMillis() / 1000L;
        if (nowSec >= cached.expireTimestampSec) {
            return null;
        }
        return cached.url;
    }

    /**
     * Stores the URL only when its t parameter gives a positive expiry, so URLs without one are
     * never cached and leave m115LastFileId unchanged. A second put for the same id overwrites the
     * earlier entry.
     */
    public synchronized void put115DownloadUrlCache(String fileId, String downloadUrl) {
        long expireSec = parse115UrlExpireTimestamp(downloadUrl);
        if (expireSec <= 0L) {
            return;
        }
        m115DownloadUrlCache.put(fileId, new Cached115Url(downloadUrl, expireSec));
        m115LastFileId = fileId;
    }

    /**
     * Null ids are ignored. Clearing m115LastFileId when it matches keeps
     * clear115DownloadUrlCacheForLastFileId from targeting an entry that is already gone.
     */
    public synchronized void remove115DownloadUrlCache(String fileId) {
        if (fileId == null) return;
        m115DownloadUrlCache.remove(fileId);
        if (fileId.equals(m115LastFileId)) {
            m115LastFileId = null;
        }
    }

    /**
     * Drops the entry for the remembered file id and forgets the id, so a second call does nothing
     * until another id is recorded.
     */
    public synchronized void clear115DownloadUrlCacheForLastFileId() {
        if (m115LastFileId != null) {
            m115DownloadUrlCache.remove(m115LastFileId);
            m115LastFileId = null;
        }
    }

    /**
     * Asks Dart for a plain play URL and expects a String reply. A channel error reports a null
     * URL with position 0 and no header or subtitles. notImplemented and a null channel produce no
     * callback at all.
     */
    public void getPlayUrl(ScraperMedia media, IGetPlayUrlListener listener) {
        Alog.i("MtgApplication", "getPlayUrl");
        if (channel != null) {
            channel.invokeMethod("getPlayUrl", media.toMap(), new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    String playUrl = (String) result;
                    if (listener != null) {
                        // This path never carries a resume position, auth header or subtitle list;
                        // only getEmbyPlayUrl fills those.
                        listener.onGetPlayUrl(playUrl, 0, null, null);
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    if (listener != null) {
                        listener.onGetPlayUrl(null, 0, null, null);
                    }
                }

                @Override
                public void notImplemented() {

                }
            });
        }
    }

    /**
     * Resolves download details for a media item, and does nothing when either the channel or the
     * listener is null. For the "115" scraper type, a still-valid cached URL skips the channel:
     * the listener gets a PlayUrlInfo holding only that download URL, synchronously on the
     * caller's thread. Otherwise the JSON reply is parsed, a fresh "115" download URL is cached
     * for next time, and the parsed object, possibly null, is delivered.
     */
    public void getPlayUrlInfo(ScraperMedia media, IGetPlayUrlInfoListener listener) {
        Alog.i("MtgApplication", "getPlayUrlInfo");
        if (channel != null && listener != null) {
            if ("115".equals(media.getScraperType())) {
                String fid = media.getThirdPartId();
                if (fid != null) {
                    // Recorded before the cache lookup, so even a cache hit or a later failed
                    // request leaves this id as the one clear115DownloadUrlCacheForLastFileId
                    // removes.
                    m115LastFileId = fid;
                    String cached = get115CachedDownloadUrl(fid);
                    if (cached != null && !cached.isEmpty()) {
                        PlayUrlInfo info = new PlayUrlInfo();
                        info.setDownloadUrl(cached);
                        listener.onGetPlayUrlInfo(info);
                        return;
                    }
                }
            }
            // Reached for every non-"115" item, and for "115" items whose fid is null or whose
            // cached URL is missing or expired.
            channel.invokeMethod("getPlayUrlInfo", media.toMap(), new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    String strJson = (String) result;
                    Alog.e("MtgApplication", "getPlayUrlInfo strJson:" + strJson);
                    PlayUrlInfo playUrlInfo = transToPlayUrlInfo(strJson);
                    if (listener != null) {
                        // Only a non-empty download URL is offered to the cache, and
                        // put115DownloadUrlCache still drops it unless its t parameter gives a
                        // positive expiry.
                        if ("115".equals(media.getScraperType()) && playUrlInfo != null) {
                            String fid = media.getThirdPartId();
                            String downloadUrl = playUrlInfo.getDownloadUrl();
                            if (fid != null && downloadUrl != null && !downloadUrl.isEmpty()) {
                                put115DownloadUrlCache(fid, downloadUrl);
                            }
                        }
                        listener.onGetPlayUrlInfo(playUrlInfo);
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.e("MtgApplication", "getPlayUrlInfo errorCode:"+errorCode +" errorMsg:"+errorMessage+" errorDetails:"+errorDetails);
                    if (listener != null) {
                        // Failure is reported differently by scraper type. "115" callers get
                        // onError with the message, or an empty string when Dart sent none; other
                        // callers get onGetPlayUrlInfo(null).
                        if ("115".equals(media.getScraperType())) {
                            listener.onError(errorMessage != null ? errorMessage : "");
                        } else {
                            listener.onGetPlayUrlInfo(null);
                        }
                    }
                }

                @Override
                public void notImplemented() {
                    if (listener != null) {
                        // Mirrors the error branch, with a fixed message in the "115" case.
                        if ("115".equals(media.getScraperType())) {
                            listener.onError("getPlayUrlInfo not implemented");
                        } else {
                            listener.onGetPlayUrlInfo(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the media map plus an initDownloadUrl boolean. A reply that parses to PlayUrlInfo goes
     * to onGetPlayUrlInfo. An empty or unparsable reply goes to onError with the raw reply string,
     * which may itself be null or empty. A channel error yields onGetPlayUrlInfo(null), and
     * notImplemented or a null channel yields no callback.
     */
    public void delayInitAllPlayUrlInfo(ScraperMedia media, boolean initDownloadUrl, IGetPlayUrlInfoListener listener) {
        Alog.i("MtgApplication", "delayInitAllPlayUrlInfo initDownloadUrl:" + initDownloadUrl);
        if (channel != null) {
            // The flag is added to the map returned by toMap, next to the media fields, before
            // sending.
            Map<String,Object> mediaMap = media.toMap();
            mediaMap.put("initDownloadUrl", initDownloadUrl);
            channel.invokeMethod("delayInitAllPlayUrlInfo", mediaMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    String strJson = (String) result;
                    Alog.e("MtgApplication", "delayInitAllPlayUrlInfo strJson:" + strJson);
                    if (listener != null) {
                        PlayUrlInfo playUrlInfo = transToPlayUrlInfo(strJson);
                        if (playUrlInfo != null) {
                            listener.onGetPlayUrlInfo(playUrlInfo);
                        }else {
                            listener.onError(strJson);
                        }
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    if (listener != null) {
                        listener.onGetPlayUrlInfo(null);
                    }
                }

                @Override
                public void notImplemented() {

                }
            });
        }
    }

    /**
     * Fetches the saved playback position and, given a listener, answers through onGetPlayHistory
     * in every outcome shown. A missing channel, an error, notImplemented or a non-numeric reply
     * all give 0.
     */
    public void getPlayHistory(ScraperMedia media, IGetPlayHistoryListener listener) {
        Alog.i("MtgApplication", "zhaolei getPlayHistory ScraperMedia:" + media);
        // Wrapping the work in a Runnable lets both the channel check and invokeMethod run on the
        // main looper. Because channel is read inside the task, it is read when the task runs, not
        // when getPlayHistory was called.
        Runnable task = () -> {
            if (channel == null) {
                Alog.w("MtgApplication", "getPlayHistory channel is null");
                if (listener != null) {
                    listener.onGetPlayHistory(0);
                }
                return;
            }
            channel.invokeMethod("getHistory", media.toMap(), new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    int position = 0;
                    // Integer is unboxed directly. Any other Number, such as a Long, goes through
                    // intValue, which keeps only the low 32 bits; a Long of 90000 still becomes
                    // 90000.
                    if (result instanceof Integer) {
                        position = (Integer) result;
                    } else if (result instanceof Number) {
                        position = ((Number) result).intValue();
                    }
                    Alog.i("MtgApplication", "zhaolei getPlayHistory success, position:" + position);
                    if (listener != null) {
                        listener.onGetPlayHistory(position);
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.w("MtgApplication", "getPlayHistory error:" + errorCode + " " + errorMessage);
                    if (listener != null) {
                        listener.onGetPlayHistory(0);
                    }
                }

                @Override
                public void notImplemented() {
                    Alog.w("MtgApplication", "getPlayHistory notImplemented");
                    if (listener != null) {
                        listener.onGetPlayHistory(0);
                    }
                }
            });
        };

        // 确保在主线程执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread, so the task runs inline; with no channel, the listener
            // is answered before getPlayHistory returns.
            task.run();
        } else {
            // Flutter channel calls must be made on the platform main thread. From a background
            // thread the task is therefore posted, and the listener is later called on the main
            // thread, never on the calling thread.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Fire-and-forget: pts is stored under the key position and duration under duration, both as
     * the long values passed, and the outcome is only logged. A null channel skips the save
     * silently.
     */
    public void savePlayHistory(ScraperMedia media, long pts, long duration) {
        Alog.i("MtgApplication", "zhaolei savePlayHistory media:" + media);
        Alog.i("MtgApplication", "zhaolei savePlayHistory position:" + pts+ " duration:"+duration);
        if (channel != null) {
            Map<String, Object> dataMap = media.toMap();
            dataMap.put("position", pts);
            dataMap.put("duration", duration);
            channel.invokeMethod("saveHistory", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.i("MtgApplication", "zhaolei savePlayHistory success" );
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.i("MtgApplication", "zhaolei savePlayHistory error" );
                }

                @Override
                public void notImplemented() {
                    Alog.i("MtgApplication", "zhaolei savePlayHistory notImplemented" );
                }
            });
        }
    }

    /**
     * Writes position into the caller's own dataMap before sending it, so the map passed in keeps
     * that key afterwards. A null map or a null channel skips the report.
     */
    public void reportStartEmbyPlay(Map<String,Object> dataMap, int position) {
        Alog.i("MtgApplication", "zhaolei reportStartEmbyPlay dataMap:" + dataMap+" position:"+position);
        if (channel != null && dataMap != null) {
            dataMap.put("position", position);
            channel.invokeMethod("startEmbyPlay", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.i("MtgApplication", "zhaolei reportStartEmbyPlay success" );
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.i("MtgApplication", "zhaolei reportStartEmbyPlay error" );
                }

                @Override
                public void notImplemented() {
                    Alog.i("MtgApplication", "zhaolei reportStartEmbyPlay notImplemented" );
                }
            });
        }
    }

    /**
     * Like reportStartEmbyPlay, this mutates the caller's map, adding position, duration and
     * eventName and overwriting any earlier values under those keys. Replies are only logged.
     */
    public void reportEmbyPlayProcess(Map<String,Object> dataMap, int position, int duration, String eventName) {
        Alog.i("MtgApplication", "zhaolei reportEmbyPlayProcess dataMap:" + dataMap+" position:"+position+ " duration:"+duration + " eventName:"+eventName);
        if (channel != null && dataMap != null) {
            dataMap.put("position", position);
            dataMap.put("duration", duration);
            dataMap.put("eventName", eventName);
            channel.invokeMethod("embyPlayProcess", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.i("MtgApplication", "zhaolei reportEmbyPlayProcess success" );
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.i("MtgApplication", "zhaolei reportEmbyPlayProcess error" );
                }

                @Override
                public void notImplemented() {
                    Alog.i("MtgApplication", "zhaolei reportEmbyPlayProcess notImplemented" );
                }
            });
        }
    }

    /**
     * Stop report with the same in-place mutation for position and duration; no result reaches the
     * caller.
     */
    public void reportStopEmbyPlay(Map<String,Object> dataMap, int position, int duration) {
        Alog.i("MtgApplication", "zhaolei reportStopEmbyPlay dataMap:" + dataMap+" position:"+position+ " duration:"+duration);
        if (channel != null && dataMap != null) {
            dataMap.put("position", position);
            dataMap.put("duration", duration);
            channel.invokeMethod("stopEmbyPlay", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.i("MtgApplication", "zhaolei reportStopEmbyPlay success" );
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.i("MtgApplication", "zhaolei reportStopEmbyPlay error" );
                }

                @Override
                public void notImplemented() {
                    Alog.i("MtgApplication", "zhaolei reportStopEmbyPlay notImplemented" );
                }
            });
        }
    }

    /**
     * Requests the list of sibling items for playback. When the media path is itself a video file,
     * the path sent is cut back to its folder, so /tv/show/e01.mkv becomes /tv/show. Each JSON
     * string in the reply is parsed to a PlayListItem, and an empty or null reply gives
     * onGetPlayList(null).
     */
    public void getPlayList(ScraperMedia media, IGetPlayListListener listener) {
        Alog.i("MtgApplication", "zl_trace getPlayListItem ------------------------------ start channel:"+channel);
        if (channel != null) {
            Map<String, Object> dataMap = media.toMap();
            String dirPath = media.getPath();
            if (FileUtil.isVideo(dirPath)) {
                Alog.w("MtgApplication", "getPlayList dirPath is video, rebuild dirPath!!!");
                // lastIndexOf finds the final slash, so only the last segment is dropped and the
                // folder keeps no trailing slash.
                int index = dirPath.lastIndexOf("/");
                String newDirPath = dirPath.substring(0, index);
                Alog.e("MtgApplication", "getPlayList dirPath:"+dirPath+"\n------------newDirPath:"+newDirPath);
                // Only the outgoing map's path is replaced; the media object keeps its original
                // path.
                dataMap.put("path",newDirPath);
            }
            channel.invokeMethod("getPlayList", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.e("MtgApplication", "zl_trace success()");
                    // Unchecked cast: the reply is expected to be a list of JSON strings.
                    List<String> infoList = (List<String>) result;
                    Alog.e("MtgApplication", "zl_trace infoList:" + (infoList == null ? null : "size:" + infoList.size()));
                    if (listener != null && infoList != null && infoList.size() > 0) {
                        // Lines that fail to parse are skipped, so the delivered list can be
                        // shorter than the reply, or even empty.
                        listener.onGetPlayList(transToScraperMedia(infoList));
                    }else if (listener != null) {
                        listener.onGetPlayList(null);
                    }
                }

                // Channel errors and notImplemented deliver no callback, so a caller waiting for
                // the list hears nothing in those cases.
                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        }
    }

    /**
     * Fetches connection details as JSON and delivers the parsed ConnectionEntity, which is null
     * for an empty or unparsable reply. A channel error also delivers null, while notImplemented
     * delivers nothing.
     */
    public void getDeviceConnection(ScraperMedia media, IGetConnectionListener listener) {
        Alog.i("MtgApplication", "getDeviceConnection");
        if (channel != null) {
            channel.invokeMethod("getDeviceConnection", media.toMap(), new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    String strJson = (String) result;
                    Alog.e("MtgApplication", "getDeviceConnection strJson:" + strJson);
                    // The try also covers the listener call, so an exception thrown inside
                    // onGetConnection is caught and logged here instead of escaping the reply
                    // handler.
                    try {
                        ConnectionEntity entity = transToConnectionEntity(strJson);
                        Alog.d("MtgApplication","getDeviceConnection invokeMethod strJson:" + strJson);
                        if (listener != null) {
                            listener.onGetConnection(entity);
                        }
                    } catch (Exception e) {
                        Alog.i("MtgApplication", "getDeviceConnection " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    if (listener != null) {
                        listener.onGetConnection(null);
                    }
                }

                @Override
                public void notImplemented() {

                }
            });
        }
    }

    /**
     * 获取Emby播放URL
     *
     * @param embyMap emby参数
     * @param listener 结果回调
     */
    public void getEmbyPlayUrl(Map<String, Object> embyMap, IGetPlayUrlListener listener) {
        Alog.i("MtgApplication", "getEmbyPlayUrl, embyMap:" + embyMap);
        if (channel != null) {
            channel.invokeMethod("getEmbyPlayUrl", embyMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    // Two reply shapes are accepted. A bare String URL is delivered with position
                    // 0 and no header or subtitles. A Map carries playUrl, playbackPositionMs,
                    // AuthHeader and subtitles. Null or any other type yields a null URL.
                    if (result != null) {
                        if (result instanceof String) {
                            String playUrl = (String) result;
                            Alog.i("MtgApplication", "getEmbyPlayUrl success, playUrl: " + playUrl);
                            if (listener != null) {
                                listener.onGetPlayUrl(playUrl, 0, null, null);
                            }
                        } else if (result instanceof Map) {
                            Map<String, Object> resultMap = (Map<String, Object>) result;
                            String playUrl = (String) resultMap.get("playUrl");
                            int playbackPositionMs = 0;
                            // playbackPositionMs may arrive as a String or an Integer, and "12000"
                            // and 12000 both give 12000. An empty string leaves it at 0, as does a
                            // non-numeric string such as "abc", whose exception is caught. Any
                            // other type, a Long included, also leaves it at 0.
                            if (resultMap.get("playbackPositionMs") != null) {
                                if (resultMap.get("playbackPositionMs") instanceof String) {
                                    String positionString = (String) resultMap.get("playbackPositionMs");
                                    try {
                                        if (!TextUtils.isEmpty(positionString)) {
                                            playbackPositionMs = Integer.parseInt(positionString);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (resultMap.get("playbackPositionMs") instanceof Integer) {
                                    try {
                                        playbackPositionMs = (Integer) resultMap.get("playbackPositionMs");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // AuthHeader is passed through unchanged and is null when the map
                            // lacks it. subtitles is filtered by parseEmbySubtitles, which never
                            // returns null.
                            String authHeader = (String) resultMap.get("AuthHeader");
                            List<ExternalSubListItem> subtitleList = parseEmbySubtitles(resultMap.get("subtitles"));
                            Alog.i("MtgApplication", "getEmbyPlayUrl success, playUrl: " + playUrl
                                    + "\npositionMs:" + playbackPositionMs
                                    + "\nauthHeader:" + authHeader
                                    + "\nembySubtitles:" + subtitleList);
                            if (listener != null) {
                                listener.onGetPlayUrl(playUrl, playbackPositionMs, authHeader, subtitleList);
                            }
                        } else {
                            if (listener != null) {
                                listener.onGetPlayUrl(null, 0, null, null);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetPlayUrl(null, 0, null, null);
                        }
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.e("MtgApplication", "getEmbyPlayUrl error: " + errorMessage);
                    if (listener != null) {
                        listener.onGetPlayUrl(null, 0, null, null);
                    }
                }

                @Override
                public void notImplemented() {
                    Alog.e("MtgApplication", "getEmbyPlayUrl notImplemented");
                    if (listener != null) {
                        listener.onGetPlayUrl(null, 0, null, null);
                    }
                }
            });
        }
    }

    /**
     * 解析 Flutter 传回的 Emby 字幕列表
     */
    private List<ExternalSubListItem> parseEmbySubtitles(Object subtitlesObj) {
        // Never returns null: a missing or non-list value gives an empty list.
        List<ExternalSubListItem> subtitleList = new ArrayList<>();
        if (!(subtitlesObj instanceof List)) {
            return subtitleList;
        }
        List<?> subtitles = (List<?>) subtitlesObj;
        for (Object subtitleObject : subtitles) {
            if (!(subtitleObject instanceof Map)) {
                continue;
            }
            Map<?, ?> subtitleMap = (Map<?, ?>) subtitleObject;
            Object fileNameObj = subtitleMap.get("fileName");
            Object urlObj = subtitleMap.get("url");
            // An entry needs both fileName and url as non-empty strings. Anything else, non-map
            // elements included, is skipped without failing the rest of the list.
            if (!(fileNameObj instanceof String) || !(urlObj instanceof String)) {
                continue;
            }
            String fileName = (String) fileNameObj;
            String url = (String) urlObj;
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
                continue;
            }
            ExternalSubListItem item = new ExternalSubListItem();
            item.setFileName(fileName);
            item.setExternalUrl(url);
            Object idObj = subtitleMap.get("id");
            // The id may be of any type and is stringified, so 7 becomes "7"; a missing id becomes
            // an empty string.
            item.setThirdPartId(idObj != null ? String.valueOf(idObj) : "");
            // Each kept item is tagged with ext type emby and marked as a non-directory (isDir 0).
            item.setExtType("emby");
            item.setIsDir(0);
            subtitleList.add(item);
        }
        return subtitleList;
    }

    /**
     * Synchronously asks Dart for a position and blocks the calling thread for up to 15 seconds.
     * The invoke is posted to the UI thread and the reply is delivered there as well. So this must
     * run on a background thread: on the UI thread the latch could not be released, the call would
     * wait out the full timeout and it would return 0. Returns 0 on timeout, error, notImplemented
     * or a non-integer reply.
     */
    public int getEmbyCreditsStart(Activity activity, Map<String, Object> embyMap) {
        // The single-element array lets the callback, which can only capture effectively final
        // locals, hand its value back to the waiting thread.
        int[] out = new int[]{0};
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> channel.invokeMethod("getEmbyCreditsStart", embyMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.i("MtgApplication", "zhaolei getEmbyCreditsStart success, result:" + result);
                try {
                    int position = 0;
                    if (result instanceof Integer) {
                        Alog.i("MtgApplication", "zhaolei getEmbyCreditsStart, result instanceof Integer");
                        // The raw value is divided by 1,000,000 with truncation, so 2,500,000
                        // gives 2 and 999,999 gives 0. A Long reply is divided before narrowing,
                        // so 5,000,000,000 gives 5000 without overflow.
                        position = (Integer) result / 1000000;
                    } else if (result instanceof Long) {
                        Alog.i("MtgApplication", "zhaolei getEmbyCreditsStart, result instanceof Long");
                        position = (int) ((Long) result / 1000000);
                    }
                    Alog.i("MtgApplication", "zhaolei getEmbyCreditsStart success, position:" + position);
                    out[0] = position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counting down after the try releases the latch even when conversion throws, so a
                // success reply never leaves the waiter stuck until the timeout.
                latch.countDown();
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getEmbyCreditsStart error: " + errorMessage);
                latch.countDown();
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getEmbyCreditsStart notImplemented");
                latch.countDown();
            }
        }));
        try {
            // The await result is ignored: on timeout out[0] is still 0 and that is returned. A
            // reply arriving later only writes to the abandoned array.
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out[0];
    }

    /**
     * Same blocking pattern and conversion as getEmbyCreditsStart, for the getEmbyIntroStart
     * channel method. A Long reply of 90,000,000 returns 90, and any failure or timeout returns 0.
     */
    public int getEmbyIntroStart(Activity activity, Map<String, Object> embyMap) {
        int[] out = new int[]{0};
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> channel.invokeMethod("getEmbyIntroStart", embyMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.i("MtgApplication", "zhaolei getEmbyIntroStart success, result:" + result);
                try {
                    int position = 0;
                    if (result instanceof Integer) {
                        Alog.i("MtgApplication", "zhaolei getEmbyIntroStart, result instanceof Integer");
                        position = (Integer) result / 1000000;
                    } else if (result instanceof Long) {
                        Alog.i("MtgApplication", "zhaolei getEmbyIntroStart, result instanceof Long");
                        position = (int) ((Long) result / 1000000);
                    }
                    Alog.i("MtgApplication", "zhaolei getEmbyIntroStart success, position:" + position);
                    out[0] = position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                latch.countDown();
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getEmbyIntroStart error: " + errorMessage);
                latch.countDown();
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getEmbyIntroStart notImplemented");
                latch.countDown();
            }
        }));
        try {
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out[0];
    }

    /**
     * Same as getEmbyIntroStart, but for getEmbyIntroEnd. Replies below 1,000,000 truncate to 0,
     * which the caller cannot tell apart from a failure.
     */
    public int getEmbyIntroEnd(Activity activity, Map<String, Object> embyMap) {
        int[] out = new int[]{0};
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> channel.invokeMethod("getEmbyIntroEnd", embyMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.i("MtgApplication", "zhaolei getEmbyIntroEnd success, result:" + result);
                try {
                    int position = 0;
                    if (result instanceof Integer) {
                        Alog.i("MtgApplication", "zhaolei getEmbyIntroEnd, result instanceof Integer");
                        position = (Integer) result / 1000000;
                    } else if (result instanceof Long) {
                        Alog.i("MtgApplication", "zhaolei getEmbyIntroEnd, result instanceof Long");
                        position = (int) ((Long) result / 1000000);
                    }
                    Alog.i("MtgApplication", "zhaolei getEmbyIntroEnd success, position:" + position);
                    out[0] = position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                latch.countDown();
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getEmbyIntroEnd error: " + errorMessage);
                latch.countDown();
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getEmbyIntroEnd notImplemented");
                latch.countDown();
            }
        }));
        try {
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out[0];
    }

    /**
     * Blocking variant that returns the decoded reply map itself. Unlike the int getters it checks
     * the channel first and separates the outcomes. It returns null for no channel, a timeout, an
     * interrupted wait, an error, notImplemented or a non-map reply; otherwise it returns the map,
     * with its keys unchecked.
     */
    public Map<String, Object> getSmartSkipInfo(Activity activity, Map<String, Object> embyMap) {
        if (channel == null) {
            Alog.e("MtgApplication", "getSmartSkipInfo channel is null");
            return null;
        }
        // Array holder for the same capture reason as in getEmbyCreditsStart; the cast to
        // Map<String, Object> is unchecked.
        final Map<String, Object>[] out = new Map[]{null};
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> channel.invokeMethod("getSmartSkipInfo", embyMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.i("MtgApplication", "getSmartSkipInfo success, result:" + result);
                try {
                    if (result instanceof Map) {
                        out[0] = (Map<String, Object>) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                latch.countDown();
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getSmartSkipInfo error: " + errorMessage);
                latch.countDown();
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getSmartSkipInfo notImplemented");
                latch.countDown();
            }
        }));
        try {
            // Here the await result is checked, so a reply arriving after 15 seconds is ignored
            // and null is returned.
            boolean done = latch.await(15, TimeUnit.SECONDS);
            if (!done) {
                Alog.e("MtgApplication", "getSmartSkipInfo timeout");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return out[0];
    }

    /**
     * Builds an episode list from two independent channel calls, one for ids and one for names,
     * whose replies fill shared lists. buildEmbyPlayList runs after each successful reply, so the
     * listener is normally called twice. The first call, made when only one list has arrived, gets
     * an empty list; the second gets the paired items once both lists are in. If one call fails,
     * the other success still reaches the listener with an empty list; if both fail, the listener
     * is never called.
     */
    public void getEmbyPlayList(Map<String, Object> embyMap, IGetPlayListListener listener) {
        if (channel == null) {
            return;
        }
        // Both callbacks capture these lists and append to them rather than replacing them, so the
        // second build sees what the first reply stored.
        List<String> embyIdList = new ArrayList<>();
        List<String> embyNameList = new ArrayList<>();
        channel.invokeMethod("getEmbyIdList", embyMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.e("MtgApplication", "getEmbyIdList success()");
                try {
                    List<String> list = (List<String>) result;
                    if (list != null) {
                        embyIdList.addAll(list);
                    }
                    Alog.e("MtgApplication", "getEmbyIdList embyIdList:" + (embyIdList == null ? null : "size:" + embyIdList.size()));
                    buildEmbyPlayList(embyIdList, embyNameList, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getEmbyIdList error: " + errorMessage);
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getEmbyIdList notImplemented");
            }
        });
        channel.invokeMethod("getEmbyNameList", embyMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.e("MtgApplication", "getEmbyNameList success()");
                try {
                    List<String> list = (List<String>) result;
                    if (list != null) {
                        embyNameList.addAll(list);
                    }
                    Alog.e("MtgApplication", "getEmbyNameList embyNameList:" + (embyNameList == null ? null : "size:" + embyNameList.size()));
                    buildEmbyPlayList(embyIdList, embyNameList, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getEmbyNameList error: " + errorMessage);
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getEmbyNameList notImplemented");
            }
        });
    }

    /**
     * Pairs ids and names by index only when both lists are non-empty and of equal length;
     * otherwise the listener gets an empty list, never null. For ids [a, b] and names [x, y] it
     * yields two items with episode numbers 1 and 2, both in season 1, each name serving as
     * display name and origin file name.
     */
    private void buildEmbyPlayList(List<String> embyIdList, List<String> embyNameList, IGetPlayListListener listener) {
        if (listener != null) {
            List<PlayListItem> embyList = new ArrayList<>();
            if (embyIdList != null && embyIdList.size() > 0
                    && embyNameList != null && embyNameList.size() > 0 && embyIdList.size() == embyNameList.size()) {
                for (int i = 0; i < embyIdList.size(); i++) {
                    String id = embyIdList.get(i);
                    String name = embyNameList.get(i);
                    PlayListItem item = new PlayListItem();
                    item.setThirdPartId(id);
                    item.setName(name);
                    item.setOriginFileName(name);
                    item.setEpisodeNumber("" + (i + 1));
                    item.setSeasonNumber("1");
                    item.setType("emby");
                    embyList.add(item);
                }
            }
            listener.onGetPlayList(embyList);
        }
    }

    /**
     * Parses each JSON string into a PlayListItem with a fresh Gson. Lines that throw are skipped,
     * and null or empty input returns null rather than an empty list.
     */
    @Nullable
    private List<PlayListItem> transToScraperMedia(List<String> infoList) {
        if (infoList != null && infoList.size() > 0) {
            List<PlayListItem> scraperMediaList = new ArrayList<>();
            Gson gson = new Gson();
            for (String info :infoList) {
                try {
                    Alog.w("MtgApplication", "transToScraperMedia strInfo:" + info);
                    scraperMediaList.add(gson.fromJson(info, PlayListItem.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return scraperMediaList;
        }
        return null;
    }

    /**
     * Returns null for an empty string or for JSON that Gson cannot map onto PlayUrlInfo; callers
     * treat that null as their failure signal.
     */
    @Nullable
    private PlayUrlInfo transToPlayUrlInfo(String strJson) {
        if (!TextUtils.isEmpty(strJson)) {
            try {
                Alog.w("MtgApplication", "transToPlayUrlInfo strJson:" + strJson);
                Gson gson = new Gson();
                return gson.fromJson(strJson, PlayUrlInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as transToPlayUrlInfo, for ConnectionEntity: null on empty or malformed input.
     */
    @Nullable
    private ConnectionEntity transToConnectionEntity(String strJson) {
        if (!TextUtils.isEmpty(strJson)) {
            try {
                Alog.w("MtgApplication", "transToConnectionEntity strJson:" + strJson);
                Gson gson = new Gson();
                return gson.fromJson(strJson, ConnectionEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores the value as given, with no range check; getAvsyncLog returns it unchanged.
     */
    public void setAvsyncLog(int avsyncLog) {
        Alog.i("MtgApplication", "setAvsyncLog avsyncLog:" + avsyncLog);
        mAvsyncLog = avsyncLog;
    }

    public int getAvsyncLog() {
        Alog.i("MtgApplication", "getAvsyncLog return:" + mAvsyncLog);
        return mAvsyncLog;
    }

    public ScaleType getScaleType() {
        return mCurScaleType;
    }

    /**
     * Only stored; the next getScaleType call sees the new value.
     */
    public void setScaleType(ScaleType scaleType) {
        mCurScaleType = scaleType;
    }


    /**
     * Lists subtitle candidates in a folder; a null media answers null at once, and a null channel
     * gives no callback. The folder comes from buildMap: curDirItem when given, else the video's
     * own folder. For the samba scraper type, null items, nameless directories and directories
     * whose names end in $ are filtered out, while files are kept. Other types pass the parsed
     * list through unchanged. An empty or null reply answers null, but a reply whose lines all
     * fail to parse answers an empty list.
     */
    public void getExternalSubtitleFileList(ScraperMedia media, ExternalSubListItem curDirItem, IGetExternalSubFileListListener listener) {
        Alog.i("MtgApplication", "zl_trace getExternalSubtitleFileList ------------------------------ media:"+media);
        Alog.i("MtgApplication", "zl_trace getExternalSubtitleFileList ------------------------------ curDirItem:"+curDirItem);
        if (media == null) {
            if (listener != null) {
                listener.onGetExternalSubFileList(null);
            }
        } else  if (channel != null) {
            Map<String, Object> dataMap = buildMap(media, curDirItem);

            channel.invokeMethod("getExternalSubFileList", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.e("MtgApplication", "zl_trace success()");
                    List<String> infoList = (List<String>) result;
                    Alog.e("MtgApplication", "zl_trace infoList:" + (infoList == null ? null : "size:" + infoList.size()));
                    if (listener != null && infoList != null && infoList.size() > 0) {
                        List<ExternalSubListItem> originList = transToExternalSubListItem(infoList);
                        List<ExternalSubListItem> externalSubList = new ArrayList<>();
                        if (originList != null && originList.size()>0) {
                            if (media != null && !TextUtils.isEmpty(media.getScraperType()) && media.getScraperType().equals("samba")) {
                                for (ExternalSubListItem item : originList) {
                                    if (item != null) {
                                        if (item.getIsDir() == 1) {
                                            // The $ ending and empty-name checks apply only to
                                            // directories; files pass regardless of their names.
                                            if (!TextUtils.isEmpty(item.getFileName()) && !item.getFileName().endsWith("$")) {
                                                externalSubList.add(item);
                                            }
                                        } else {
                                            externalSubList.add(item);
                                        }
                                    }
                                }
                            }else {
                                externalSubList.addAll(originList);
                            }
                        }
                        listener.onGetExternalSubFileList(externalSubList);
                    }else if (listener != null) {
                        listener.onGetExternalSubFileList(null);
                    }
                }

                // Errors and notImplemented give no callback.
                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });

        }
    }

    /**
     * Builds the request map shared by the external-subtitle calls; a null media yields all five
     * keys as empty strings. Otherwise path, scraperThirdPartId, scraperType and connectionId come
     * from media, and thirdPartId comes from curDirItem when present, else from the video's parent
     * folder. getExternalSubFilePath passes the chosen subtitle item here, so thirdPartId then
     * carries that item's id.
     */
    @NonNull
    public Map<String, Object> buildMap(ScraperMedia media, ExternalSubListItem curDirItem) {
        Map<String, Object> dataMap = new HashMap<>();
        if (media == null) {
            dataMap.put("path","");
            dataMap.put("scraperThirdPartId","");
            dataMap.put("scraperType","");
            dataMap.put("connectionId","");
            dataMap.put("thirdPartId","");
            return dataMap;
        }
        dataMap.put("path",media.getPath());
        dataMap.put("scraperThirdPartId", media.getThirdPartId());
        dataMap.put("scraperType", media.getScraperType());
        dataMap.put("connectionId", media.getConnectionId());
        if (curDirItem == null) {
            String scraperThirdParentId = getParentDirIdForSameDirAsVideo(media);
            // An empty string here means no folder id or path could be derived for the video.
            dataMap.put("thirdPartId", scraperThirdParentId != null ? scraperThirdParentId : "");
            return dataMap;
        }
        dataMap.put("thirdPartId", curDirItem.getThirdPartId());
        return dataMap;
    }

    /**
     * 返回与视频同级目录的 id。
     * 优先用视频父目录 id（getThirdParentId）；若为空：
     * - 115/123/baidu/aliyun/guangya 返回空串；
     * - 其余库由 path 推导父目录路径。
     */
    @NonNull
    private String getParentDirIdForSameDirAsVideo(ScraperMedia media) {
        if (media == null) {
            return "";
        }
        String scraperThirdParentId = media.getThirdParentId();
        if (!TextUtils.isEmpty(scraperThirdParentId)) {
            return scraperThirdParentId;
        }
        String scraperType = media.getScraperType();
        if ("115".equals(scraperType) || "123".equals(scraperType) || "baidu".equals(scraperType)
                || "aliyun".equals(scraperType) || "guangya".equals(scraperType)) {
            return "";
        }
        String path = media.getPath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Worked cases: /movies/a.mkv gives /movies. /a.mkv has its only slash at index 0 and
        // gives /, and a.mkv, which has no slash, also gives /. A path of / itself, or a Uri with
        // no path component, falls through to an empty string.
        try {
            android.net.Uri uri = android.net.Uri.parse(path);
            String filePath = uri.getPath();
            if (!TextUtils.isEmpty(filePath) && !filePath.equals("/")) {
                int lastSlash = filePath.lastIndexOf('/');
                if (lastSlash <= 0) {
                    return "/";
                }
                return filePath.substring(0, lastSlash);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Same parsing scheme as transToScraperMedia, for ExternalSubListItem: malformed lines are
     * skipped, and null or empty input returns null.
     */
    @Nullable
    private List<ExternalSubListItem> transToExternalSubListItem(List<String> infoList) {
        if (infoList != null && infoList.size() > 0) {
            List<ExternalSubListItem> itemList = new ArrayList<>();
            Gson gson = new Gson();
            for (String info :infoList) {
                try {
                    Alog.w("MtgApplication", "transToExternalSubListItem strInfo:" + info);
                    itemList.add(gson.fromJson(info, ExternalSubListItem.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return itemList;
        }
        return null;
    }

    /**
     * Resolves a chosen subtitle item to a file path by sending buildMap with that item, so
     * thirdPartId carries the item's id. The reply string is handed over unchanged, possibly null,
     * and a null media answers null immediately. A channel error or notImplemented only logs, and
     * no callback follows.
     */
    public void getExternalSubFilePath(ScraperMedia media, ExternalSubListItem subFileItem, IGetExternalSubFilePathListener listener) {
        Alog.i("MtgApplication", "zl_trace getExternalSubFilePath ------------------------------ media:"+media);
        Alog.i("MtgApplication", "zl_trace getExternalSubFilePath ------------------------------ subFileItem:"+subFileItem);
        if (media == null ) {
            if (listener != null) {
                listener.onGetExternalSubFilePath(null);
            }
        } else if (channel != null) {
            Map<String, Object> dataMap = buildMap(media, subFileItem);
            channel.invokeMethod("getExternalSubFilePath", dataMap, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Alog.e("MtgApplication", "zl_trace success()");
                    String extSubFilePath = (String) result;
                    Alog.e("MtgApplication", "zl_trace extSubFilePath:" + extSubFilePath);
                    if (listener != null) {
                        listener.onGetExternalSubFilePath(extSubFilePath);
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Alog.e("MtgApplication", "zl_trace error errorMsg:" + errorMessage);
                }

                @Override
                public void notImplemented() {
                    Alog.e("MtgApplication", "zl_trace notImplemented()");
                }
            });
        }
    }

    /**
     * Sends the search name, included even when null, plus the media's path, type, season, episode
     * and media id when a media is given. Each reply string is parsed to MontageSubtitleItem, and
     * items that fail to parse or lack a subtitle id are dropped. The listener gets null for a
     * missing channel, an error, notImplemented, or an empty or non-list reply, and a possibly
     * empty list otherwise.
     */
    public void searchOnlineSubtitle(ScraperMedia media, String mediaName, IOnlineSubtitleSearchListener listener) {
        Alog.i("MtgApplication", "searchOnlineSubtitle name:" + mediaName);
        if (channel == null) {
            if (listener != null) {
                listener.onSearchResult(null);
            }
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("name", mediaName);
        if (media != null) {
            dataMap.put("path", media.getPath());
            dataMap.put("mediaType", media.getMediaType());
            dataMap.put("season", media.getSeason());
            dataMap.put("episode", media.getEpisode());
            dataMap.put("mediaId", media.getMediaId());
        }
        channel.invokeMethod("searchOnlineSubtitle", dataMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                List<MontageSubtitleItem> resultList = null;
                List<String> infoList = null;
                try {
                    // The cast has its own try, so a non-list reply leaves infoList null and ends
                    // in a null result instead of aborting the callback.
                    infoList = (List<String>) result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (infoList != null && infoList.size() > 0) {
                    resultList = new ArrayList<>();
                    Gson gson = new Gson();
                    for (String info : infoList) {
                        try {
                            MontageSubtitleItem item = gson.fromJson(info, MontageSubtitleItem.class);
                            if (item != null && !TextUtils.isEmpty(item.getSubtitleId())) {
                                resultList.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Alog.i("MtgApplication", "searchOnlineSubtitle success size:" + (resultList == null ? 0 : resultList.size()));
                if (listener != null) {
                    listener.onSearchResult(resultList);
                }
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "searchOnlineSubtitle error:" + errorCode + " " + errorMessage);
                if (listener != null) {
                    listener.onSearchResult(null);
                }
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "searchOnlineSubtitle notImplemented");
                if (listener != null) {
                    listener.onSearchResult(null);
                }
            }
        });
    }

    /**
     * Requires a subtitleItem; without one, or without a channel, the listener gets null at once.
     * The item's id, source, file id and language are sent with the media name and the optional
     * media fields. A non-empty JSON reply is parsed to MontageSubtitleDetail, and any failure,
     * malformed JSON included, is delivered as null.
     */
    public void getOnlineSubtitleDetail(ScraperMedia media, String mediaName, MontageSubtitleItem subtitleItem,
                                        IOnlineSubtitleDetailListener listener) {
        Alog.i("MtgApplication", "getOnlineSubtitleDetail mediaName:" + mediaName + " item:" + subtitleItem);
        if (channel == null || subtitleItem == null) {
            if (listener != null) {
                listener.onDetailResult(null);
            }
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("mediaName", mediaName);
        dataMap.put("subtitleId", subtitleItem.getSubtitleId());
        dataMap.put("source", subtitleItem.getSource());
        dataMap.put("fileId", subtitleItem.getFileId());
        dataMap.put("language", subtitleItem.getLanguage());
        if (media != null) {
            dataMap.put("path", media.getPath());
            dataMap.put("mediaType", media.getMediaType());
            dataMap.put("season", media.getSeason());
            dataMap.put("episode", media.getEpisode());
            dataMap.put("mediaId", media.getMediaId());
        }
        channel.invokeMethod("getOnlineSubtitleDetail", dataMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                MontageSubtitleDetail detail = null;
                try {
                    String strJson = (String) result;
                    Alog.i("MtgApplication", "getOnlineSubtitleDetail success:" + strJson);
                    if (!TextUtils.isEmpty(strJson)) {
                        Gson gson = new Gson();
                        detail = gson.fromJson(strJson, MontageSubtitleDetail.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onDetailResult(detail);
                }
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "getOnlineSubtitleDetail error:" + errorCode + " " + errorMessage);
                if (listener != null) {
                    listener.onDetailResult(null);
                }
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "getOnlineSubtitleDetail notImplemented");
                if (listener != null) {
                    listener.onDetailResult(null);
                }
            }
        });
    }

    /**
     * Fire-and-forget upload, gated on metadata. It skips silently without a channel or a file
     * path, without a media id above 0, for media types other than tv and movie, and for tv items
     * missing a positive season or episode. For instance, a tv item with season 1 and episode 0 is
     * not sent, while a movie needs no season or episode.
     */
    public void uploadLocalSubtitle(ScraperMedia media, String localFilePath) {
        Alog.i("MtgApplication", "uploadLocalSubtitle path:" + localFilePath + " media:" + media);
        if (channel == null || TextUtils.isEmpty(localFilePath)) {
            return;
        }
        if (media == null || media.getMediaId() <= 0) {
            Alog.i("MtgApplication", "uploadLocalSubtitle skip: no valid mediaId");
            return;
        }
        String mediaType = media.getMediaType();
        if (!"tv".equals(mediaType) && !"movie".equals(mediaType)) {
            Alog.i("MtgApplication", "uploadLocalSubtitle skip: mediaType:" + mediaType);
            return;
        }
        if ("tv".equals(mediaType) && (media.getSeason() <= 0 || media.getEpisode() <= 0)) {
            Alog.i("MtgApplication", "uploadLocalSubtitle skip: tv missing season/episode");
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("localFilePath", localFilePath);
        dataMap.put("path", media.getPath());
        dataMap.put("mediaType", mediaType);
        dataMap.put("season", media.getSeason());
        dataMap.put("episode", media.getEpisode());
        dataMap.put("mediaId", media.getMediaId());
        channel.invokeMethod("uploadLocalSubtitle", dataMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Alog.i("MtgApplication", "uploadLocalSubtitle success:" + result);
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "uploadLocalSubtitle error:" + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "uploadLocalSubtitle notImplemented");
            }
        });
    }

    /**
     * Asks Dart to match a subtitle automatically for the media; with a null media the request
     * still goes out, with an empty map. The reply is parsed as in getOnlineSubtitleDetail. The
     * listener gets null for an empty or malformed reply, an error or notImplemented, and gets
     * null immediately when no channel is set.
     */
    public void matchOnlineSubtitle(ScraperMedia media, IOnlineSubtitleDetailListener listener) {
        Alog.i("MtgApplication", "matchOnlineSubtitle media:" + media);
        if (channel == null) {
            if (listener != null) {
                listener.onDetailResult(null);
            }
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        if (media != null) {
            dataMap.put("path", media.getPath());
            dataMap.put("mediaType", media.getMediaType());
            dataMap.put("season", media.getSeason());
            dataMap.put("episode", media.getEpisode());
            dataMap.put("mediaId", media.getMediaId());
        }
        channel.invokeMethod("matchOnlineSubtitle", dataMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                MontageSubtitleDetail detail = null;
                try {
                    String strJson = (String) result;
                    Alog.i("MtgApplication", "matchOnlineSubtitle success:" + strJson);
                    if (!TextUtils.isEmpty(strJson)) {
                        Gson gson = new Gson();
                        detail = gson.fromJson(strJson, MontageSubtitleDetail.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onDetailResult(detail);
                }
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Alog.e("MtgApplication", "matchOnlineSubtitle error:" + errorCode + " " + errorMessage);
                if (listener != null) {
                    listener.onDetailResult(null);
                }
            }

            @Override
            public void notImplemented() {
                Alog.e("MtgApplication", "matchOnlineSubtitle notImplemented");
                if (listener != null) {
                    listener.onDetailResult(null);
                }
            }
        });
    }
}
