/*
 * Wraps an IjkMediaPlayer so it can serve as an AbstractVideoPlayer. initPlayer creates the native
 * player, pushes decoder, probing, subtitle and disk-cache options, and routes native callbacks
 * through the framework MediaPlayer listener fields declared at the top, which forward to
 * mPlayerEventListener. setDataSource picks an input format from the URL and turns the URL into a
 * Curl (protocol, SMB/NFS host, share and credentials, and a file type such as bluray or strm) for
 * the native player. prepareAsync leads to onPrepared, which starts playback and applies any saved
 * default speed. The subtitle methods share cached track lists: getSubtitleList rebuilds them, and
 * setSubtitle and unSelSubtitle map list keys back to native track indexes through them.
 */
package com.yc.kernel.impl.media;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sydelix.nativeplayer.Alog;
import com.sydelix.nativeplayer.IBlurayOverlay;
import com.sydelix.nativeplayer.IMediaPlayer;
import com.sydelix.nativeplayer.IjkMediaPlayer;
import com.sydelix.nativeplayer.IjkTimedText;
import com.sydelix.nativeplayer.misc.IMediaFormat;
import com.sydelix.nativeplayer.misc.IjkBlurayTitleInfo;
import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.sydelix.nativeplayer.utils.Curl;
import com.sydelix.nativeplayer.utils.SubStyle;
import com.yc.kernel.impl.media.subtitle.PaiSubtitle;
import com.yc.kernel.impl.media.subtitle.SortByLanguageComparator;
import com.yc.kernel.inter.AbstractVideoPlayer;
import com.yc.kernel.inter.VideoPlayerListener;
import com.yc.kernel.utils.TrackInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All playback work goes through mMediaPlayer; most methods here call it without a null check, so
 * initPlayer must run before them.
 */
public class MtgMediaPlayer extends AbstractVideoPlayer {
    private final String TAG = "MtgMediaPlayer-super_hw";
    /**
     * Null until initPlayer and replaced on each call to it; release leaves it pointing at the
     * released instance.
     */
    protected IjkMediaPlayer mMediaPlayer;
    /**
     * Always an application-level context, so the player keeps no reference to an Activity; used
     * for preferences, the files directory, the package name and subtitle names.
     */
    private Context mAppContext;
    /**
     * Read only by setOptions, so a decoder choice reaches the native player only if made before
     * initPlayer; the one-argument constructor keeps the hardware default.
     */
    private boolean videoHardDecoder = true;
    /**
     * Consulted only for http(s) URLs that carry no iso marker themselves: a name ending in .iso
     * or .ISO makes buildStreamCurl mark the stream as bluray.
     */
    private String mOriginFileName;
    /**
     * When non-empty it replaces whatever file type buildStreamCurl derived from the URL, so it
     * must be set before setDataSource.
     */
    private String mFileType;
    /**
     * Sent as the avsync-log option inside setOptions, so a value set after initPlayer only takes
     * effect on the next initPlayer.
     */
    private int mAvsyncLog = 0;
    /**
     * Milliseconds; zero or a negative value means no seek-at-start option is sent at all.
     */
    private long mSeekOnStartMs = 0;
    /**
     * True from prepareAsync until the first rendering-start info, so that info reaches the
     * listener once per prepare.
     */
    private boolean mIsPreparing;
    /**
     * Applied in onPrepared; 1.0 means no speed call is made after start.
     */
    private float mDefaultSpeed = 1.0f;

    /**
     * Last percent reported by the buffering callback; nothing resets it, so after reset it keeps
     * the previous source's value until a new update arrives.
     */
    private int mBufferedPercent;
    /**
     * Every native error is reported as error code 3 with what and extra folded into the message;
     * returning true marks it handled for the native side.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mPlayerEventListener.onError(3, "监听异常" + what + ", extra: " + extra);
            return true;
        }
    };
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mPlayerEventListener.onCompletion();
        }
    };
    /**
     * A rendering-start that arrives while mIsPreparing is false is dropped, so a second rendering
     * start in the same session never reaches the listener; every other code, including the
     * seek-complete code 4 sent from initListener, is forwarded.
     */
    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Alog.w(TAG, "jsmith onInfo what:" + what + " extra:" + extra);
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (mIsPreparing) {
                    mPlayerEventListener.onInfo(what, extra);
                    mIsPreparing = false;
                }
            } else {
                mPlayerEventListener.onInfo(what, extra);
            }
            return true;
        }
    };
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferedPercent = percent;
        }
    };
    /**
     * The listener hears onPrepared before start runs; because setOptions turns start-on-prepared
     * off, this start call is what begins playback.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Alog.i(TAG, "onPrepared");
            mPlayerEventListener.onPrepared();
            start();
            // set default speed on prepared
            if (mDefaultSpeed != 1.0f) {
                setSpeed(mDefaultSpeed);
            }
        }
    };
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Alog.i(TAG, "onVideoSizeChanged width:"+width+" height:"+height);
            // A size with either side zero, e.g. 1920x0, is never forwarded, so listeners never
            // compute a layout from an empty dimension.
            if (width == 0 || height == 0) return;
            mPlayerEventListener.onVideoSizeChanged(width, height);
        }
    };
    /**
     * An Application is kept as given; any other context is swapped for its application context.
     */
    public MtgMediaPlayer(Context context) {
        super();
        Alog.i(TAG, "new MtgMediaPlayer -1");
        if (context instanceof Application) {
            mAppContext = context;
        } else {
            mAppContext = context.getApplicationContext();
        }
    }

    /**
     * Same context handling, plus the decoder choice, which setOptions reads during initPlayer.
     */
    public MtgMediaPlayer(Context context, boolean hardDecoder) {
        super();
        Alog.i(TAG, "new MtgMediaPlayer -2, hardDecoder:"+hardDecoder);
        videoHardDecoder = hardDecoder;
        if (context instanceof Application) {
            mAppContext = context;
        } else {
            mAppContext = context.getApplicationContext();
        }
    }

    /**
     * Order matters: the native player must exist before setOptions writes options to it, and
     * initListener attaches callbacks to that same instance.
     */
    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        setOptions();
        initListener();
    }

    /**
     * Must be called before setDataSource, since buildStreamCurl reads the name when the Curl is
     * built.
     */
    @Override
    public void setOriginFileName(String originFileName) {
        Alog.i(TAG, "setOriginFileName originFileName:" + originFileName);
        mOriginFileName = originFileName;
        Alog.i(TAG, "setOriginFileName mOriginFileName:" + mOriginFileName);
    }

    public void setFileType(String fileType) {
        Alog.i(TAG, "setFileType fileType:" + fileType);
        mFileType = fileType;
    }

    public void setAvsyncLog(int avsyncLog) {
        Alog.i(TAG, "setAvsyncLog avsyncLog:" + avsyncLog);
        mAvsyncLog = avsyncLog;
    }

    /**
     * Applied at once if a player exists and again from setOptions, so the position reaches the
     * player whether it is set before or after initPlayer.
     */
    public void setSeekOnStart(long positionMs) {
        mSeekOnStartMs = positionMs;
        applySeekOnStartOption();
    }

    private void applySeekOnStartOption() {
        if (mMediaPlayer != null && mSeekOnStartMs > 0) {
            Alog.i(TAG, "setSeekOnStart positionMs:" + mSeekOnStartMs);
            mMediaPlayer.setOption(4, "seek-at-start", mSeekOnStartMs);
        }
    }

    /**
     * An empty or null path is reported as info code -1, not as an error, and nothing is sent to
     * the player.
     */
    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        Alog.e(TAG, "setDataSource path:" + maskPassword(path) + "\nheaders:" + String.valueOf(headers));
        if (path == null || path.length() == 0) {
            if (mPlayerEventListener != null) mPlayerEventListener.onInfo(-1, 0);
            return;
        }
        try {
            // Four cases force the hls input format: two hosts' m3u8 endpoints, a streaming API
            // path that asks for M3U8_AUTO, and any path containing stream.m3u8. Every other path
            // sets ijklas, which also replaces an hls choice left from an earlier source.
            if (path.startsWith("http://videoplay.115.com/m3u8") || path.startsWith("https://videoplay.115.com/m3u8")) {
                mMediaPlayer.setOption(4, "iformat", "hls");
            } else if (path.startsWith("http://pan.baidu.com/rest/2.0/xpan/file") &&
                    path.contains("method=streaming") && path.contains("type=M3U8_AUTO")) {
                mMediaPlayer.setOption(4, "iformat", "hls");
            } else if (path.contains("stream.m3u8")) {
                mMediaPlayer.setOption(4, "iformat", "hls");
            } else {
                mMediaPlayer.setOption(4, "iformat", "ijklas");
            }
            // The Curl carries protocol, credentials, share parts and file type; its text is
            // masked before logging because it may include an SMB password.
            Curl curl = buildStreamCurl(path);
            Alog.i(TAG, "setDataSource curl:" + maskPassword(curl.toString()));
            mMediaPlayer.setDataSource(curl, headers);
        } catch (Exception e) {
            Alog.e(TAG, "setDataSource Exception:" + e);
            e.printStackTrace();
            // Exceptions while setting the source are reported as error code 2, while the playback
            // controls use code 3.
            mPlayerEventListener.onError(2, e.getMessage());
        }
    }

    /** The text for the log, with the password of each smb login in it masked. */
    public static String maskPassword(String text) {
        return text == null ? null : text.replaceAll("(smb://(?:[^;@/]*;)?[^:@/]*:)[^@]*@", "$1******@");
    }

    /**
     * Returns null for an empty URL or when any step throws. The https check comes before http
     * because every https URL also starts with http and would otherwise be labelled plain http.
     */
    private Curl buildStreamCurl(String playUrl) {
        Alog.i(TAG, "buildStreamCurl playUrl:" + maskPassword(playUrl));
        try {
            String protocal = Curl.PROTOCAL_LOCAL_FILE;
            if (TextUtils.isEmpty(playUrl)) {
                return null;
            }
            if (playUrl.startsWith("https")) {
                protocal = Curl.PROTOCAL_HTTPS;
            } else if (playUrl.startsWith("http")) {
                protocal = Curl.PROTOCAL_HTTP;
            } else if (playUrl.startsWith("smb")) {
                protocal = Curl.PROTOCAL_SAMBA;
            } else if (playUrl.startsWith("nfs")) {
                protocal = Curl.PROTOCAL_NFS;
            } else {
                protocal = Curl.PROTOCAL_LOCAL_FILE;
            }
            Alog.i(TAG, "buildStreamCurl protocal:" + protocal + " mOriginFileName:" + mOriginFileName);
            Curl curl = new Curl(protocal);
            // A local file keeps the whole URL as its file name; http(s) URLs do the same in the
            // final else branch.
            if (TextUtils.equals(protocal, Curl.PROTOCAL_LOCAL_FILE)) {
                curl.setFileName(playUrl);
            } else if (TextUtils.equals(protocal, Curl.PROTOCAL_SAMBA)) {
                String regex = "^smb://(?:([^;@/]*);)?(?:([^:@]*):([^@]*)@)?([^/]+)/+([^/]+)/*(.*)$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(playUrl);
                if (matcher.find()) {
                    String domain = matcher.group(1);
                    domain = (domain != null) ? domain : "";
                    String username = matcher.group(2);
                    username = (username != null) ? username : "";
                    String password = matcher.group(3);
                    password = (password != null) ? password : "";
                    String ipOrHost = matcher.group(4);
                    ipOrHost = (ipOrHost != null) ? ipOrHost : "";
                    String rootPath = matcher.group(5);
                    rootPath = (rootPath != null) ? rootPath : "";
                    String filePath = matcher.group(6);
                    filePath = (filePath != null) ? filePath : "";
                    Alog.i(TAG, "buildStreamCurl domain:" + domain);
                    Alog.i(TAG, "buildStreamCurl username:" + username);
                    Alog.i(TAG, "buildStreamCurl password:" + (password.isEmpty() ? "" : "******"));
                    Alog.i(TAG, "buildStreamCurl ip:" + ipOrHost);
                    Alog.e(TAG, "buildStreamCurl rootPath:" + rootPath);
                    Alog.i(TAG, "buildStreamCurl path:" + filePath);
                    curl.setDomain(domain);
                    curl.setUserName(username);
                    curl.setPassword(password);
                    curl.setHostName(ipOrHost);
                    curl.setShareName(rootPath);
                    curl.setFileName(filePath);
                }
            } else if (TextUtils.equals(protocal, Curl.PROTOCAL_NFS)) {
                String regex = "^nfs://([^/]+)(?:/+)([^/]+)(?:/(.*))?$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(playUrl);
                if (matcher.find()) {
                    String ipOrHost = matcher.group(1);
                    String rootPath = matcher.group(2);
                    String filePath = matcher.group(3);
                    System.out.println("IP/Host: " + ipOrHost);
                    System.out.println("rootPath: " + rootPath);
                    System.out.println("filePath: " + filePath);
                    curl.setHostName(ipOrHost);
                    curl.setShareName(rootPath);
                    curl.setFileName(filePath);
                }
            } else {
                curl.setFileName(playUrl);
            }
            // File type is chosen in this order: URL ending in .iso or .ISO, then .iso, .ISO or
            // .Iso followed by ?t inside a query, both bluray; then .strm or .STRM; then an
            // http(s) URL whose origin file name is an iso; otherwise an empty type.
            if (playUrl.endsWith(".iso") || playUrl.endsWith(".ISO")) {
                //本地iso文件
                curl.setFileType("bluray");
            } else if (playUrl.contains(".iso?t") || playUrl.contains(".ISO?t") || playUrl.contains(".Iso?t")) {
                //云盘iso文件
                curl.setFileType("bluray");
            } else if (playUrl.endsWith(".strm") || playUrl.endsWith(".STRM")) {
                curl.setFileType("strm");//strm文件
            } else {
                if ((Curl.PROTOCAL_HTTP.equals(protocal) || Curl.PROTOCAL_HTTPS.equals(protocal)) && (isIsoVideo(mOriginFileName))) {
                    curl.setFileType("bluray");
                } else {
                    curl.setFileType("");
                }
            }
            // The caller's explicit type wins over all the guesses above, e.g. setFileType("strm")
            // turns an iso URL into a strm stream.
            if (!TextUtils.isEmpty(mFileType)) {
                curl.setFileType(mFileType);
            }
            Alog.i(TAG, "buildStreamCurl return curl:" + maskPassword(curl.toString()));
            return curl;
        } catch (Exception e) {
            Alog.e(TAG, "buildStreamCurl Exception:" + e);
            e.printStackTrace();
            Alog.w(TAG, "buildStreamCurl -------------- END, return null");
            return null;
        }
    }
    /**
     * The file type comes from the caller's stream type instead of the URL: -1 gives an empty
     * type, 1 dvd, 2 bluray, 3 sacd, and any other number leaves the type unset. The whole URL is
     * set as file name first, so it stays the file name unless an SMB or NFS pattern matches
     * below.
     */
    public Curl buildStreamCurl(int streamType, String playUrl) {
        try {
            if (TextUtils.isEmpty(playUrl)) {
                return null;
            }
            String protocal = Curl.PROTOCAL_LOCAL_FILE;
            if (playUrl.startsWith("https")) {
                protocal = Curl.PROTOCAL_HTTPS;
            } else if (playUrl.startsWith("http")) {
                protocal = Curl.PROTOCAL_HTTP;
            } else if (playUrl.startsWith("smb")) {
                protocal = Curl.PROTOCAL_SAMBA;
            } else if (playUrl.startsWith("nfs")) {
                protocal = Curl.PROTOCAL_NFS;
            }
            Alog.i("curl", "protocal:" + protocal);
            Curl curl = new Curl(protocal);
            curl.setFileName(playUrl);
            if (streamType == DVDSTREAM_TYPE_DEFAULT) {
                //啥也不说，按照自动探测来
                curl.setFileType("");
            } else if (streamType == DVDSTREAM_TYPE_DVD) {
                //dvd导航
                curl.setFileType(Curl.FILE_TYPE_DVD);
            } else if (streamType == DVDSTREAM_TYPE_BLURAY) {
                //蓝光导航即可
                curl.setFileType(Curl.FILE_TYPE_BLURAY);
            } else if (streamType == DVDSTREAM_TYPE_SACD) {
                //SACD导航即可
                curl.setFileType(Curl.FILE_TYPE_SACD);
            }

            // This second protocol pass only selects the parsing branch; the Curl keeps the
            // protocol chosen when it was constructed, so an https URL stays https even though the
            // branch variable says http.
            if (!(playUrl.startsWith("http") || playUrl.startsWith("https"))) {//本地文件
                protocal = Curl.PROTOCAL_LOCAL_FILE;
                if (playUrl.startsWith("smb")) {
                    protocal = Curl.PROTOCAL_SAMBA;
                } else if (playUrl.startsWith("nfs")) {
                    protocal = Curl.PROTOCAL_NFS;
                }
            } else {
                protocal = Curl.PROTOCAL_HTTP;
            }
            if (TextUtils.equals(protocal, Curl.PROTOCAL_LOCAL_FILE)) {
                curl.setFileName(playUrl);
            } else if (TextUtils.equals(protocal, Curl.PROTOCAL_SAMBA)) {
                String regex = "^smb://(?:([^;@/]*);)?(?:([^:@]*):([^@]*)@)?([^/]+)/([^/]+)(?:/(.*))?$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(playUrl);
                if (matcher.find()) {
                    String domain = matcher.group(1); // 域名
                    domain = (domain != null) ? domain : "";
                    String username = matcher.group(2); // 用户名
                    username = (username != null) ? username : "";
                    String password = matcher.group(3); // 密码
                    password = (password != null) ? password : "";
                    String ipOrHost = matcher.group(4); // IP 或 Host
                    ipOrHost = (ipOrHost != null) ? ipOrHost : "";
                    String rootPath = matcher.group(5); // rootPath (第一个 `/` 后的目录)
                    rootPath = (rootPath != null) ? rootPath : "";
                    String filePath = matcher.group(6); // filePath (剩余的路径)
                    filePath = (filePath != null) ? filePath : "";
                    Alog.i(TAG, "buildStreamCurl domain:" + domain);
                    Alog.i(TAG, "buildStreamCurl username:" + username);
                    Alog.i(TAG, "buildStreamCurl password:" + (password.isEmpty() ? "" : "******"));
                    Alog.i(TAG, "buildStreamCurl ip:" + ipOrHost);
                    Alog.e(TAG, "buildStreamCurl rootPath:" + rootPath);
                    Alog.i(TAG, "buildStreamCurl path:" + filePath);
                    curl.setDomain(domain);
                    curl.setUserName(username);
                    curl.setPassword(password);
                    curl.setHostName(ipOrHost);
                    curl.setShareName(rootPath);
                    curl.setFileName(filePath);
                }
            } else if (TextUtils.equals(protocal, Curl.PROTOCAL_NFS)) {
                String regex = "^nfs://([^/]+)(?:/+)([^/]+)(?:/(.*))?$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(playUrl);
                if (matcher.find()) {
                    String ipOrHost = matcher.group(1); // Extracts the IP or Host
                    String rootPath = matcher.group(2); // Extracts the rootPath
                    String filePath = matcher.group(3); // Extracts the filePath
                    System.out.println("IP/Host: " + ipOrHost);
                    System.out.println("rootPath: " + rootPath);
                    System.out.println("filePath: " + filePath);
                    curl.setHostName(ipOrHost);
                    curl.setShareName(rootPath);
                    curl.setFileName(filePath);
                }
            } else {
                curl.setFileName(playUrl);
            }

            return curl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null surface is ignored rather than detaching the old one; reset is the path that clears
     * the surface.
     */
    @Override
    public void setSurface(Surface surface) {
        Alog.e(TAG, "setSurface:" + surface);
        if (surface != null) {
            try {
                mMediaPlayer.setSurface(surface);
            } catch (Exception e1) {
                mPlayerEventListener.onError(3, e1.getMessage());
            }
        }
    }

    /**
     * Sets the video surface directly through the native player; unlike setSurface, null is passed
     * through, and before initPlayer the call does nothing.
     */
    public void setVideoSurface(Surface surface) {
        Alog.e(TAG, "setVideoSurface:" + surface);
        if (mMediaPlayer != null) {
            mMediaPlayer._setVideoSurface(surface);
        }
    }

    /**
     * Subtitles can be drawn on their own surface, separate from the video one; before initPlayer
     * the call does nothing.
     */
    public void setSubtitleSurface(Surface surface) {
        Alog.e(TAG, "setSubtitleSurface:" + surface);
        if (mMediaPlayer != null) {
            mMediaPlayer._setSubtitleSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            mMediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    /**
     * Asset sources are silently ignored: nothing is set and the listener is not told.
     */
    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        //no support
    }

    /**
     * Only IllegalStateException is turned into error code 3; any other exception from the player
     * reaches the caller, and the same holds for pause, stop and prepareAsync.
     */
    @Override
    public void start() {
        Alog.i(TAG, "start()");
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    @Override
    public void pause() {
        Alog.i(TAG, "pause()");
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    @Override
    public void stop() {
        Alog.i(TAG, "stop()");
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    @Override
    public void prepareAsync() {
        Alog.i(TAG, "prepareAsync");
        try {
            // Set before the call so that the rendering start produced by this prepare is
            // forwarded; if prepareAsync throws, the flag stays true until a later rendering
            // start.
            mIsPreparing = true;
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    /**
     * After the native reset the surface, display and volume (back to full on both channels) are
     * cleared as well, so the next source does not inherit them.
     */
    @Override
    public void reset() {
        Alog.i(TAG, "reset()");
        mMediaPlayer.reset();
        mMediaPlayer.setSurface(null);
        mMediaPlayer.setDisplay(null);
        mMediaPlayer.setVolume(1,1);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        try {
            // The position is narrowed to int milliseconds, which covers positions up to about
            // 24.8 days.
            mMediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    /**
     * Listeners are cleared first so no callbacks reach mPlayerEventListener after release. The
     * native release of this player runs on its own thread so the caller is not blocked, and a
     * prompt initPlayer does not lose its new player to it. mMediaPlayer still
     * points at the released player afterwards, so initPlayer must run before reuse.
     */
    @Override
    public void release() {
        Alog.i(TAG, "release()");
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        final IjkMediaPlayer player = mMediaPlayer;
        new Thread() {
            @Override
            public void run() {
                try {
                    player.release();
                } catch (Exception e) {
                    // Failures of the native release are only printed, since the background thread
                    // has no caller to report them to.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        // Comes from the cached buffering callback value rather than a query to the player.
        return mBufferedPercent;
    }

    @Override
    public void setSpeed(float speed) {
        Alog.i(TAG, "setSpeed speed:" + speed);
        try {
            mMediaPlayer.setSpeed(speed);
        } catch (Exception e1) {
            mPlayerEventListener.onError(3, e1.getMessage());
        }
    }

    @Override
    public void setDefaultSpeed(float speed) {
        // saved here, applied once prepared
        mDefaultSpeed = speed;
    }
    /**
     * Asks the player with 1.0 as fallback; if the call throws, error code 3 is reported and 1.0
     * is returned.
     */
    @Override
    public float getSpeed() {
        try {
            return mMediaPlayer.getSpeed(1.0f);
        } catch (Exception e1) {
            mPlayerEventListener.onError(3, e1.getMessage());
        }
        return 1.0f;
    }

    @Override
    public void setPlayerEventListener(VideoPlayerListener listener) {
        super.setPlayerEventListener(listener);
    }

    /**
     * Always 0: no network speed is measured by this player.
     */
    @Override
    public long getTcpSpeed() {
        return 0;
    }

    /**
     * Runs inside initPlayer on a fresh player. The ijklas input format set here is the default
     * that setDataSource later replaces per URL.
     */
    @Override
    public void setOptions() {
        mMediaPlayer.setOption(4, "iformat", "ijklas");
        mMediaPlayer.setOption(4, "find_stream_info", 1L);

        if (videoHardDecoder) {
            //开启硬解码
            mMediaPlayer.setOption(4, "mediacodec", 1L);
            mMediaPlayer.setOption(4, "mediacodec-all-videos", 1L);
        } else {
            //开启软解码
            mMediaPlayer.setOption(4, "mediacodec", 0);
            mMediaPlayer.setOption(4, "mediacodec-all-videos", 0);
        }
        // Off so the player does not start by itself; onPrepared calls start and then applies the
        // default speed.
        mMediaPlayer.setOption(4, "start-on-prepared", 0);
        mMediaPlayer.setOption(1, "http-detect-range-support", 0L);

        mMediaPlayer.setOption(2, "skip_loop_filter", 48L);
        //字幕
        mMediaPlayer.setOption(4, "subtitle", 1L);//1开启字幕
        //倍速播放
        mMediaPlayer.setOption(4, "soundtouch", 0L);
        mMediaPlayer.setOption(4, "overlay-format", 842225234);
        mMediaPlayer.setOption(1, "analyzeduration", 5000000L); // 5秒，单位微秒
        mMediaPlayer.setOption(1, "probesize", 10485760L);  // 10MB，单位字节
        mMediaPlayer.setOption(1, "dns_cache_clear", 1);
        mMediaPlayer.setOption(4, "framedrop", 1L);
        mMediaPlayer.setOption(4, "enable-accurate-seek", 1L);
        //禁止音频透传
        mMediaPlayer.setOption(4, "passthrough",0L);
        mMediaPlayer.setOption(2, "audio_passthrough", 0L);
        mMediaPlayer.setOption(4, "passthrough_raw", 0L);
        mMediaPlayer.setOption(4, "packet-buffering", 1L);
        mMediaPlayer.setOption(1, "use_nav", 0L);
        mMediaPlayer.setOption(4, "platform_name", "");
        mMediaPlayer.setOption(4, "adecoder_mode", 0L);
        // The avsync-log value and the seek-at-start position are copied from fields, so they must
        // be set before initPlayer to reach this player.
        mMediaPlayer.setOption(4, "avsync-log", mAvsyncLog);
        applySeekOnStartOption();

        // Cache settings are read here, so changes to the preferences apply only from the next
        // initPlayer.
        applyDiskCacheOptions();

        setAv3aModelPathOption();
        // Only logs the rotation; no option is set.
        changeRotation(0);
    }

    /**
     * Reads disk_cache_enable and disk_cache_capacity from the GlobalSettings preferences; a
     * failure at any step is logged and never stops player creation.
     */
    private void applyDiskCacheOptions() {
        if (mMediaPlayer == null || mAppContext == null) return;
        try {
            SharedPreferences sp = mAppContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
            boolean enable = sp.getBoolean("disk_cache_enable", false);
            // Capacity defaults to 512 MB (536870912 bytes) and is clamped: a stored 100 MB
            // becomes 256 MB (268435456 bytes) and 8 GB becomes 4 GB (4294967296 bytes).
            long capacity = sp.getLong("disk_cache_capacity", 1024L * 1024L * 512L); // default 512MB
            // clamp within 256MB..4GB
            if (capacity < 1024L * 1024L * 256L) capacity = 1024L * 1024L * 256L;
            if (capacity > 1024L * 1024L * 1024L * 4L) capacity = 1024L * 1024L * 1024L * 4L;

            // The enable flag is always sent, but capacity and directory only when caching is on.
            mMediaPlayer.setOption(4, "disk-cache-enable", enable ? 1L : 0L);
            if (enable) {
                mMediaPlayer.setOption(4, "disk-cache-capacity", capacity);
                // Uses video_cache under the app's files directory, created on demand; if it
                // cannot be made the directory option is left out while enable and capacity stay
                // set.
                File cacheDir = new File(mAppContext.getFilesDir(), "video_cache");
                if (!cacheDir.exists()) {
                    boolean mk = cacheDir.mkdirs();
                    Alog.i(TAG, "applyDiskCacheOptions cacheDir created:" + mk + " path:" + cacheDir.getAbsolutePath());
                }
                if (cacheDir.isDirectory()) {
                    mMediaPlayer.setOption(4, "disk-cache-dir", cacheDir.getAbsolutePath());
                } else {
                    Alog.e(TAG, "applyDiskCacheOptions cacheDir unavailable:" + cacheDir.getAbsolutePath());
                }
            }
            Alog.i(TAG, "applyDiskCacheOptions enable:" + enable + " capacity:" + capacity);
        } catch (Exception e) {
            Alog.e(TAG, "applyDiskCacheOptions Exception:" + e);
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        try {
            mMediaPlayer.setLooping(isLooping);
        }catch (Exception e){
            mPlayerEventListener.onError(3, e.getMessage());
        }
    }

    /**
     * Only logs the requested rotation; nothing is sent to the player.
     */
    @Override
    public void changeRotation(int rotate){
        Alog.i(TAG, "changeRotation rotationDegrees:" + rotate + " mMediaPlayer:" + mMediaPlayer);
    }

    /**
     * Each native callback is adapted onto the matching framework-style listener field, passing
     * null as the MediaPlayer because those listeners never read it; the audio stream type is
     * music.
     */
    private void initListener() {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //错误监听
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                if (onErrorListener != null) {
                    return onErrorListener.onError(null, framework_err, impl_err);
                }
                return false;
            }
        });
        // 设置播放结束监听
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(null);
                }
            }
        });
        //信息监听
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (onInfoListener != null) {
                    return onInfoListener.onInfo(null, what, extra);
                }
                return false;
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(null, percent);
                }
            }
        });
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(null);
                }
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Alog.w(TAG, "onVideoSizeChanged width:"+width+" height:"+height);
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(null, width, height);
                }
            }
        });
        // Set the listener.
        mMediaPlayer.setOnTimedTextListener(new IMediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                Alog.d(TAG, "onTimedText IjkTimedText:" + getIjkTimedTextInfo(text));
                Alog.d(TAG, "onTimedText mIMtgTimedTextListener:" + mIMtgTimedTextListener + "  mMediaPlayer.isPlaying():" + mMediaPlayer.isPlaying());
                if (mIMtgTimedTextListener != null) {
                    mIMtgTimedTextListener.onTimedText(MtgMediaPlayer.this, text);
                }
            }
        });
        // Overlay events are only logged with their id and rectangle; the pixel buffer is not used
        // and 0 is always returned.
        mMediaPlayer.registerCallback(new IBlurayOverlay() {
            @Override
            public int onCallback(int id, int x, int y, int w, int h, int[] buffer) {
                Alog.d(TAG, "onCallback id:" + getCallbackIdInfo(id) + " x:" + x + " y:" + y + " w:" + w + " h:" + h);
                return 0;
            }
        });
        // Seek completion has no field of its own, so it is reported as info what 4, extra 0; 4 is
        // not the rendering-start code, so onInfoListener forwards it every time.
        mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                Alog.d(TAG, "onInfo onSeekComplete");
                if (onInfoListener != null) {
                    onInfoListener.onInfo(null, 4, 0);
                }
            }
        });
    }

    /**
     * The model path is built from the package name as files/model.bin under the app's data
     * directory, and is set whether or not that file exists.
     */
    private void setAv3aModelPathOption() {
        String modelPath = "/data/data/" + mAppContext.getPackageName() + "/files/model.bin";
        mMediaPlayer.setOption(2, "model_path", modelPath);
    }
    /**
     * Labels ids 0 to 3 for the overlay log; any other id prints as its number.
     */
    private String getCallbackIdInfo(int idx) {
        String info = idx + "";
        switch (idx) {
            case BLURAY_OVERLAY_ID_PG:
                info = idx + "-MEDIAPLAYER_EVENT_ID_PG   ";
                break;
            case BLURAY_OVERLAY_ID_IG:
                info = idx + "-MEDIAPLAYER_EVENT_ID_IG   ";
                break;
            case BLURAY_EVENT_ID_MENU:
                info = idx + "-MEDIAPLAYER_EVENT_ID_MENU   ";
                break;
            case BLURAY_EVENT_ID_PPLAYLIST:
                info = idx + "-MEDIAPLAYER_EVENT_ID_PPLAYLIST   ";
                break;
        }
        return info;
    }

    public void setMtgTimedTextListener(IMtgTimedTextListener iMtgTimedTextListener) {
        this.mIMtgTimedTextListener = iMtgTimedTextListener;
    }

    private IMtgTimedTextListener mIMtgTimedTextListener;

    /**
     * Log text for a timed-text event; null text yields null.
     */
    private String getIjkTimedTextInfo(IjkTimedText text) {
        if (text != null) {
            return "IjkTimedText{ text:" + text.getText() + " width:" + text.getWidth() + " height:" + text.getHeight() + " bitmap:" + text.getBitmap() + " }";
        }
        return null;
    }

    /**
     * Returns -1 before initPlayer, otherwise the native main title id.
     */
    public int getBlurayMainTitleId() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) {
            return mMediaPlayer.native_getBlurayMainTitleId();
        }
        return -1;
    }

    //蓝光类型

    /**
     * 默认值
     */
    public static final int DVDSTREAM_TYPE_DEFAULT = -1;
    /**
     * dvd
     */
    public static final int DVDSTREAM_TYPE_DVD = 1;
    /**
     * 蓝光
     */
    public static final int DVDSTREAM_TYPE_BLURAY = 2;
    /**
     * sacd音频
     */
    public static final int DVDSTREAM_TYPE_SACD = 3;

    /**
     * 菜单显示状态
     */
    public static final int STATE_BLURAY_MENU_SHOW = 0X01;
    /**
     * 菜单隐藏状态
     */
    public static final int STATE_BLURAY_MENU_HIDE = 0X00;


    /**
     * 菜单id
     */
    public static final int BLURAY_OVERLAY_ID_PG = 0;
    /**
     * These ids match the first argument of the overlay callback and are used only for log labels
     * in getCallbackIdInfo.
     */
    public static final int BLURAY_OVERLAY_ID_IG = 1;
    public static final int BLURAY_EVENT_ID_MENU = 2;
    public static final int BLURAY_EVENT_ID_PPLAYLIST = 3;

    private int dvdStreamType = DVDSTREAM_TYPE_DEFAULT;

    /**
     * Stores one of the DVDSTREAM_TYPE values and logs it.
     */
    public void setStreamCurl(int streamType) {
        dvdStreamType = streamType;
        Alog.i(TAG, "set dvdStreamType:" + dvdStreamType);
    }

    /**
     * Passes the native result through; 0 is returned when there is no player.
     */
    public int openDVD(String path) {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) {
            return mMediaPlayer.native_openDVD(path);
        }
        return 0;
    }

    public int closeDVD() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) {
            return mMediaPlayer.native_closeDVD();
        }

        return 0;
    }


    /**
     * Builds the title info for the main title, then appends each video stream and each audio
     * stream reported for it. A failing video stream is skipped and the loop goes on, while a
     * failing audio stream ends the audio loop, keeping the streams read before it. Any other
     * exception returns null.
     */
    public IjkBlurayTitleInfo getIsoTitleInfo() {

        try {
            final int titleId = getBlurayMainTitleId();
            Alog.i(TAG, "titleId:" + titleId);

            IjkBlurayTitleInfo _blueRay = mMediaPlayer.native_getBluraytTitleInfo(titleId);
            Alog.i(TAG, " getBlueRayInfoList titleId:" + titleId + " duration:" + _blueRay.getTitleDuraiton());
            if (null == _blueRay) {
                return null;
            }
            final int videoCount = mMediaPlayer.native_getBlurayVideoStreamCount(titleId);
            for (int i = 0; i < videoCount; i++) {
                try {
                    IjkBlurayTitleInfo.TitleVideoInfo _info = mMediaPlayer.native_getBluaryVideoStreamInfo(titleId, i);
                    _blueRay.videoInfos.add(_info);
                    Alog.i(TAG, "native_getBlurayVideoStreamCount _info:" + _info);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }

            final int audioCount = mMediaPlayer.native_getBlurayAudioStreamCount(titleId);
            if (audioCount > 0) {
                Alog.i(TAG, "native_getBluaryAudioStreamInfo count:" + audioCount);
                for (int i = 0; i < audioCount; i++) {
                    try {
                        IjkBlurayTitleInfo.TitleAudioInfo _info = mMediaPlayer.native_getBluaryAudioStreamInfo(titleId, i);
                        _blueRay.audioInfos.add(_info);
                        Alog.i(TAG, "native_getBluaryAudioStreamInfo _info:" + _info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            return _blueRay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Describes only the first video track; returns an empty string when there is none, before
     * initPlayer, or if formatting throws.
     */
    public String getCurrVideoInfo() {
        Alog.i(TAG, "getCurrVideoInfo");
        final List<IjkTrackInfo> mediaPlayerTrackList = getIjkTrackInfoByType(IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO);
        if (mediaPlayerTrackList != null && mediaPlayerTrackList.size() > 0) {
            try {
                return buildVideoInfo(mediaPlayerTrackList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Combines resolution, frame rate and codec with two spaces between them. For example
     * resolution 1920 x 1080, frame rate 23.976 and inline info VIDEO, h264 (High), yuv420p give
     * 1920x1080  23.97FPS   H.264 (High), the codec part keeping its leading space.
     */
    private String buildVideoInfo(IjkTrackInfo info) {
        String videoInfo = "";
        if (info == null || info.getTrackType() != IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
            return videoInfo;
        }
        IMediaFormat iMediaFormat = info.getFormat();
        if (iMediaFormat == null) {
            return videoInfo;
        }
        String videoFormat = iMediaFormat.getString("ijk-resolution-ui");
        String resolution = "";
        String codecInfo = "";
        if (!TextUtils.isEmpty(videoFormat)) {
            videoFormat = videoFormat.replaceAll(" ", "");
        }
        resolution = videoFormat;
        // A missing or placeholder resolution (N/A, n/a, NULL, null) is replaced by the player's
        // own width x height, e.g. 3840x2160.
        if (TextUtils.isEmpty(resolution) || resolution.contains("N/A") || resolution.contains("n/a")||resolution.contains("NULL")||resolution.contains("null")) {
            if (mMediaPlayer != null) {
                Alog.i(TAG, "mMediaPlayer.getVideoWidth():" + mMediaPlayer.getVideoWidth() + "  getVideoHeight():" + mMediaPlayer.getVideoHeight());
                resolution = mMediaPlayer.getVideoWidth() + "x" + mMediaPlayer.getVideoHeight();
            }
        }
        String frameRate = iMediaFormat.getString("ijk-frame-rate-ui");
        if (!TextUtils.isEmpty(frameRate)) {
            // A value already starting with fps (any case) is kept as is; otherwise it is
            // shortened and FPS is appended.
            if (!frameRate.toLowerCase().startsWith("fps")) {
                String format = formatFrameRate(frameRate);
                frameRate = format + "FPS";
            }
        }
        String inlineInfo = info.getInfoInline();
        if (!TextUtils.isEmpty(inlineInfo) && inlineInfo.startsWith("VIDEO")) {
            String[] codecInfos = inlineInfo.split(",");
            // At least three comma fields are needed; the second is taken as the codec, so VIDEO,
            // h264 alone yields no codec.
            if(codecInfos != null && codecInfos.length > 2) {
                codecInfo = codecInfos[1];
            }
        }

        if (!TextUtils.isEmpty(codecInfo)) {
            if (codecInfo.contains("h264")) {
                codecInfo = codecInfo.replace("h264", "H.264");
            }
            else if (codecInfo.contains("h265")) {
                codecInfo = codecInfo.replace("h265", "H.265");
            }
        }
        videoInfo = resolution + "  " + frameRate + "  " + codecInfo;
        return videoInfo;
    }

    /**
     * Truncates rather than rounds to two decimals: 59.940 becomes 59.94, 23.976 becomes 23.97,
     * while 29.97 and 25 are returned unchanged.
     */
    private String formatFrameRate(String frameRate) {
        if (frameRate == null || frameRate.isEmpty()) {
            return frameRate; // 返回原字符串
        }

        // 有小数点时，保留小数后两位
        int dotIndex = frameRate.indexOf('.');
        if (dotIndex != -1) {
            String intPart = frameRate.substring(0, dotIndex); // 小数点前的部分
            String decimalPart = frameRate.substring(dotIndex + 1); // 小数点后的部分

            // 截取小数点后两位
            if (decimalPart.length() > 2) {
                decimalPart = decimalPart.substring(0, 2);
            }

            return intPart + "." + decimalPart; // 重新拼接
        }

        // 如果是整数，直接返回（不处理）
        return frameRate;
    }

    /**
     * Only the exact .iso and .ISO endings count, so a name ending in .Iso returns false; an empty
     * or null name also returns false.
     */
    private boolean isIsoVideo(String originFileName) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(originFileName)) {
                result = originFileName.endsWith(".iso") || originFileName.endsWith(".ISO");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Alog.w(TAG, "isIsoVideo:" + originFileName + "  return:" + result);
        return result;
    }

    /**
     * Raw native track array, indexed the same way selectTrack and deselectTrack expect; null
     * before initPlayer.
     */
    public IjkTrackInfo[] getIjkTrackInfo() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getTrackInfo();
        }
        return null;
    }

    /**
     * The path is masked in the log since it may carry SMB credentials; before initPlayer nothing
     * happens.
     */
    public void openExternalSubtitle(String path) {
        if (mMediaPlayer != null) {
            Alog.i(TAG, "openExternalSubtitle:" + maskPassword(path));
            mMediaPlayer.openExternalSubtitle(path);
        }
    }

    public void closeExternalSubtitle() {
        if (mMediaPlayer != null) {
            mMediaPlayer.closeExternalSubtitle();
        }
    }

    /**
     * The array and the size are passed to the player as given; returns the native result, or -1
     * before initPlayer.
     */
    public int loadExternalSubtitle(String[] urlArr, int size) {
        if (mMediaPlayer != null) {
            Alog.i(TAG, "loadExternalSubtitle:" + maskPassword(Arrays.toString(urlArr)));
            return mMediaPlayer.loadExternalSubtitle(urlArr, size);
        }
        return -1;
    }

    /**
     * Key of the subtitle last selected or deselected, that is its position in trackInfosSub; -1
     * until one is chosen.
     */
    private int currentSubTrackIndex = -1;

    /**
     * A subtitle with a positive extern stream id is deselected by that id. Otherwise its key is
     * mapped through trackSubIndex, e.g. key 1 with trackSubIndex [2, 5] deselects native track 5;
     * keys outside the cached list are ignored. The key must come from the latest getSubtitleList,
     * or it may point at a different track.
     */
    public void unSelSubtitle(PaiSubtitle selectSubtitle) {
        Alog.i(TAG, "unSelSubtitle( " + selectSubtitle + " )");
        currentSubTrackIndex = selectSubtitle.getKey();
        if (selectSubtitle.getExternStreamId() > 0) {
            Alog.i(TAG, "subTrackInfoList.size():" + trackInfosSub.size() + "  currSubTrackIndex:" + currentSubTrackIndex + " externStreamId:" + selectSubtitle.getExternStreamId());
            mMediaPlayer.deselectTrack(selectSubtitle.getExternStreamId());
        } else {
            Alog.i(TAG, "subTrackInfoList.size():" + trackInfosSub.size() + "  currSubTrackIndex:" + currentSubTrackIndex);
            if (currentSubTrackIndex >= 0 && currentSubTrackIndex < trackInfosSub.size()) {
                int index = trackSubIndex.get(currentSubTrackIndex);
                Alog.w(TAG, "mMediaPlayer deselectTrack( " + index + " )");
                mMediaPlayer.deselectTrack(index);
            }
        }
    }

    /**
     * Log label for track types 0 to 5; any other value prints as its number.
     */
    private String getTrackTypeInfo(int type) {
        String info = type + "";
        switch (type) {
            case 0:
                info = "TYPE_UNKNOWN";
                break;
            case 1:
                info = "TYPE_VIDEO";
                break;
            case 2:
                info = "TYPE_AUDIO";
                break;
            case 3:
                info = "TYPE_TIMEDTEXT";
                break;
            case 4:
                info = "TYPE_SUBTITLE";
                break;
            case 5:
                info = "TYPE_METADATA";
                break;
        }
        return info;
    }

    /**
     * Takes a native track index as given, with no mapping through the subtitle caches.
     */
    public void selectTrack(int trackIndex) {
        Alog.i(TAG, "selectTrack trackIndex:" + trackIndex);
        if (mMediaPlayer != null) {
            mMediaPlayer.selectTrack(trackIndex);
        }
    }

    /**
     * Returns null before initPlayer or when the player reports no tracks, an empty list when
     * tracks exist but none has the type, and the tracks gathered so far if the loop throws.
     */
    private List<IjkTrackInfo> getIjkTrackInfoByType(
            int type) {
        Alog.i(TAG, "getIjkTrackInfoByType trackType:" + type);
        List<IjkTrackInfo> trackInfoList = null;
        try {
            if (mMediaPlayer != null) {
                IjkTrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
                if (trackInfo != null && trackInfo.length > 0) {
                    trackInfoList = new ArrayList<IjkTrackInfo>();
                    for (IjkTrackInfo _trackInfo : trackInfo) {
                        if (_trackInfo != null && _trackInfo.getTrackType() == type) {
                            trackInfoList.add(_trackInfo);
                        }
                    }
                    return trackInfoList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackInfoList;
    }

    /**
     * Parallel lists: position i in each describes the same timed-text track, giving its info, its
     * index in the native track array and its stream pid. getSubtitleList rebuilds all three
     * together.
     */
    private ArrayList<IjkTrackInfo> trackInfosSub = new ArrayList<IjkTrackInfo>();
    private Vector<Integer> trackSubIndex = new Vector<Integer>();
    private Vector<Integer> trackPidSubIndex = new Vector<Integer>();

    /**
     * The key must lie inside the cached list. An extern stream id of 1000 or more is selected
     * directly, otherwise the mapped native index is used: key 0 with trackSubIndex [3] selects
     * track 3, but with extern id 1001 it selects 1001.
     */
    public void setSubtitle(PaiSubtitle selectSubtitle) {
        Alog.i(TAG, "setSubtitle( " + selectSubtitle + " )");
        Alog.i(TAG, "inMySubListIndex(currSubTrackIndex):" + currentSubTrackIndex);
        // Choosing the key that is already current is only logged; selectTrack still runs below.
        if (currentSubTrackIndex == selectSubtitle.getKey()) {
            Alog.i(TAG, "setSubtitle( " + selectSubtitle.getKey() + " )" + "currentSubTrackIndex:" + currentSubTrackIndex);
        }
        currentSubTrackIndex = selectSubtitle.getKey();
        Alog.i(TAG, "subTrackInfoList.size():" + trackInfosSub.size() + "  currSubTrackIndex:" + currentSubTrackIndex);
        if (currentSubTrackIndex >= 0 && currentSubTrackIndex < trackInfosSub.size()) {
            int index = trackSubIndex.get(currentSubTrackIndex);
            Alog.w(TAG, "mMediaPlayer.setSubtitle selectTrack( " + index + " )");
            if (selectSubtitle.getExternStreamId() >= 1000) {
                Alog.i(TAG, "selectTrack externStreamId: " + selectSubtitle.getExternStreamId());
                mMediaPlayer.selectTrack(selectSubtitle.getExternStreamId());
            } else {
                Alog.i(TAG, "selectTrack trackIndex: " + index);
                mMediaPlayer.selectTrack(index);
            }
        }
    }

    /**
     * Rebuilds the subtitle caches from the player's current tracks and returns one PaiSubtitle
     * per timed-text track. Each key is the track's position before sorting, so sorting by
     * language reorders the list while every key still maps to the right cache entry. Returns an
     * empty list when there are no subtitle tracks, and null if the player call throws before the
     * list is created, e.g. before initPlayer.
     */
    public List<PaiSubtitle> getSubtitleList() {

        Alog.i(TAG, "getSubtitleList()");
        List<PaiSubtitle> list = null;
        try {
            IjkTrackInfo[] trackInfos = mMediaPlayer.getTrackInfo();
            Alog.i(TAG, "getSubtitleList() trackInfos:" + (trackInfos == null ? null : "length:" + trackInfos.length));
            trackInfosSub.clear();
            trackSubIndex.clear();
            trackPidSubIndex.clear();
            list = new ArrayList<PaiSubtitle>();
            if (trackInfos != null && trackInfos.length > 0) {
                for (int i = 0; i < trackInfos.length; i++) {
                    IjkTrackInfo _trackInfo = trackInfos[i];
                    Alog.i(TAG, "trackInfos[" + i + "]: language:" + _trackInfo.getLanguage() + " type:" + getTrackTypeInfo(_trackInfo.getTrackType())
                            + _trackInfo.toString() + " extern_stream_type: " + _trackInfo.getExternStreamType() + " extern_stream_id: " + _trackInfo.getExternStreamId());
                    if (_trackInfo.getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        trackInfosSub.add(_trackInfo);
                        trackSubIndex.add(i);
                        trackPidSubIndex.add(_trackInfo.getStreamPid());
                    }
                }
            }
            if (trackInfosSub != null && trackInfosSub.size() > 0) {
                for (int i = 0; i < trackInfosSub.size(); i++) {
                    if (i >= trackInfosSub.size()) continue;
                    PaiSubtitle paiSubtitle = new PaiSubtitle();
                    paiSubtitle.setKey(i);
                    paiSubtitle.setMediaPlayType(getMediaPlayType());
                    paiSubtitle.setName(TrackInfoUtil.replaceSubtitleInfo(mAppContext,trackInfosSub.get(i).getLanguage(),trackInfosSub.get(i).getExternStreamType()));
                    paiSubtitle.setIsInnerSubtitle(true);
                    paiSubtitle.setSubTypeName(TrackInfoUtil.getSubTypeName(trackInfosSub.get(i).getCodecName()));
                    paiSubtitle.setLanguage(trackInfosSub.get(i).getLanguage());
                    paiSubtitle.setStreamPid(trackInfosSub.get(i).getStreamPid());
                    paiSubtitle.setTitle(trackInfosSub.get(i).getTitle());
                    paiSubtitle.setExternStreamId(trackInfosSub.get(i).getExternStreamId());
                    paiSubtitle.setExternStreamType(trackInfosSub.get(i).getExternStreamType());
                    list.add(paiSubtitle);
                    Alog.i(TAG, "name: " + paiSubtitle.getName() + "subTypeName: "+paiSubtitle.getSubTypeName()+" title: " + paiSubtitle.getTitle() + " ExternStreamId: " + paiSubtitle.getExternStreamId() + " ExternStreamType: " + paiSubtitle.getExternStreamType());
                }
            }
            Collections.sort(list, new SortByLanguageComparator());
            Alog.i(TAG, "getSubtitleList() result:" + (list == null ? null : "size:" + list.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * A negative audio index sends neither option; the pid is sent unchecked with the index.
     */
    public void initDefaultAudioIndex(int audio,int pid){
        Alog.i(TAG, "initDefaultAudioIndex audioIndex:" + audio+ " pid:" + pid);
        if(mMediaPlayer!=null&&audio>=0){
            mMediaPlayer.setOption(4, "prefer_audio_index",audio);
            mMediaPlayer.setOption(4, "prefer_audio_pid",pid);
        }
    }
    /**
     * An empty-type subtitle is sent as index -2, any other as its key from getSubtitleList; a
     * null subtitle or missing player sends nothing.
     */
    public void initDefaultSubtitle(PaiSubtitle paiSubtitle){
        if(mMediaPlayer!=null&&paiSubtitle!=null){
            if(paiSubtitle.getSubtitleType()==PaiSubtitle.TYPE_EMPTY){
                mMediaPlayer.setOption(4, "prefer_subtitle_index",-2);
            }else{
                mMediaPlayer.setOption(4, "prefer_subtitle_index", paiSubtitle.getKey());
            }
        }
    }

    /**
     * Fixed label stored in every PaiSubtitle this player builds.
     */
    public String getMediaPlayType() {
        return "IJK_SOFT_PLAYER";
    }

    /**
     * Style errors are only printed and not reported to the listener; null style or no player does
     * nothing.
     */
    public void setSubtitleStyle(SubStyle subStyle) {
        if (mMediaPlayer != null && subStyle != null) {
            try {
                mMediaPlayer.setSubtitleStyle(subStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
