/*
 * Probes media files and URLs in the background and reports each result as one string to an
 * IMediaParseListener, on a pool thread. Every start method first cancels the task in the shared
 * static currentTask if it is not done, then submits a new task and stores its Future, so only the
 * latest request of any kind is tracked. ParseTask sends ISO images to parseIso, which queries
 * titles through MtgMediaPlayer; other paths go through the MediaInfo library into a
 * PaiMediaDetailInfo of general, video, audio and subtitle streams that Gson turns into JSON.
 * ParseMusicTask takes its data from MusicMediaInfoUtil instead.
 */
package com.sydelix.player.ui.videoplay.softparse;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sydelix.nativeplayer.misc.IjkBlurayTitleInfo;
import com.sydelix.nativeplayer.utils.Curl;
import com.sydelix.nativeplayer.utils.LinuxEnv;
import com.sydelix.player.ui.videoplay.listener.IMediaParseListener;
import com.sydelix.player.ui.videoplay.softparse.model.AudioInfo;
import com.sydelix.player.ui.videoplay.softparse.model.GeneralInfo;
import com.sydelix.player.ui.videoplay.softparse.model.PaiMediaDetailInfo;
import com.sydelix.player.ui.videoplay.softparse.model.SubtitleInfo;
import com.sydelix.player.ui.videoplay.softparse.model.VideoInfo;
import com.sydelix.player.utils.MediaType;
import com.sydelix.player.utils.MusicMediaInfoUtil;
import com.yc.kernel.impl.media.MtgMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.goldze.mvvmhabit.utils.KLog;

import net.mediaarea.mediainfo.MediaInfo;

public class MediaParseManager {

    private static final String TAG = "MediaParseManager";

    /**
     * Core and maximum size are both five over an unbounded LinkedBlockingQueue, so the pool never
     * grows past five threads and extra tasks wait in the queue; the 12-second keep-alive only
     * affects threads above the core size, and there are none.
     */
    protected static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 5, 12,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Future of the most recently submitted task of any kind; video, speed-mode and music parses
     * share this one slot, so starting any of them cancels whichever is still pending or running.
     */
    private static Future<?> currentTask;

    /**
     * True only for a non-empty path starting with "http", which also matches "https".
     */
    private static boolean isHttpMedia(String mediaPath) {
        return TextUtils.isEmpty(mediaPath) == false && mediaPath.startsWith("http");
    }
    /**
     * Same replace-the-previous-task flow as startParseMediaFile, but the task sets a zero parse
     * speed on MediaInfo; returns at once and the listener is called later from a pool thread.
     */
    public static void startParseMediaFileSpeedMode(Context context, String mediaPath, IMediaParseListener listener) {
        // isDone is also true for a cancelled or finished task, so only a pending or running one
        // is cancelled; cancel(true) interrupts the worker, but run() itself never checks for
        // interruption, so a task already running can still finish and call its listener.
        if (currentTask != null && currentTask.isDone() == false) {
            currentTask.cancel(true);
        }
        currentTask = threadPool.submit(new ParseTask(context, mediaPath, listener, true));

    }
    /**
     * Full-speed parse of a video path or URL; an ISO path is routed to parseIso inside the task.
     */
    public static void startParseMediaFile(Context context, String mediaPath, IMediaParseListener listener) {

        // Cancels the previous task in the same way as the speed-mode starter before replacing
        // currentTask.
        if (currentTask != null && currentTask.isDone() == false) {
            currentTask.cancel(true);
        }
        currentTask = threadPool.submit(new ParseTask(context, mediaPath, listener));
    }

    /**
     * Runnable holding one parse request; the fields are fixed at construction and read by run()
     * and parseIso.
     */
    static class ParseTask implements Runnable {

        Context context;
        String originFilePath;
        IMediaParseListener listener;
        /**
         * When true, run() sets File_ParseSpeed to zero on the MediaInfo handle before opening.
         */
        boolean speedMode;

        /**
         * Normal-speed request; speedMode stays false.
         */
        public ParseTask(Context context, String filePath, IMediaParseListener listener) {
            super();
            this.context = context;
            this.originFilePath = filePath;
            this.listener = listener;
            this.speedMode = false;
        }
        /**
         * speedMode comes from the caller; startParseMediaFileSpeedMode passes true.
         */
        public ParseTask(Context context, String filePath, IMediaParseListener listener ,boolean speedMode) {
            super();
            this.context = context;
            this.originFilePath = filePath;
            this.listener = listener;
            this.speedMode = speedMode;
        }

        /**
         * Probes one path with MediaInfo, builds PaiMediaDetailInfo stream kind by stream kind,
         * hands its JSON to the listener, then closes the handle.
         */
        @Override
        public void run() {
            String filePath = originFilePath;

            // ISO images skip MediaInfo entirely and parseIso reports its own result; a null or
            // empty path falls through to MediaInfo.
            if (!TextUtils.isEmpty(filePath) && MediaType.isISO(filePath)) {
                KLog.i(TAG, "iso parse MediaInfo:" + filePath);
                parseIso(context, filePath);
                return;
            }

            // The path is logged only through maskPassword, never raw.
            KLog.e(TAG, "parse filePath:" + MtgMediaPlayer.maskPassword(filePath));

            long startTime = System.currentTimeMillis();
            KLog.e(TAG, "mediainfo.Open start");
            // A fresh MediaInfo handle per task, closed at the end of run() after the listener has
            // been called.
            MediaInfo mediainfo = new MediaInfo();

            if (this.speedMode) {
                KLog.e(TAG, "mediainfo use speed mode");
                // ParseSpeed 0 makes MediaInfo read as little of the source as it can, so some
                // fields may come back empty. The File_ form holds for this handle only; plain
                // ParseSpeed is the library's global setting and would cut short every later parse.
                mediainfo.Option("File_ParseSpeed", "0.000000");
            }


            // For URLs starting with this prefix a fixed User-Agent header is placed in the
            // process environment variable "headers" before Open, so it must be set before the
            // open call below.
            if (!TextUtils.isEmpty(filePath) && filePath.startsWith("https://cdnfhn")) {
                String useragent = "User-Agent:proapi.115.com";
                KLog.w(TAG, "nativeSetenv(headers, " + useragent + ")");
                LinuxEnv.nativeSetenv("headers", useragent);
            }
            // Open reads the source synchronously on this pool thread; Inform() then returns the
            // full text report.
            mediainfo.Open(filePath);
            KLog.e(TAG, "mediainfo.Open over");
            String info = mediainfo.Inform();
            KLog.e(TAG, "info:" + info);
            // allInfo keeps the whole Inform() text next to the structured fields filled below.
            PaiMediaDetailInfo mediaDetailInfo = new PaiMediaDetailInfo();
            mediaDetailInfo.setAllInfo(info);
            GeneralInfo generalInfo;
            //general.

            {
                // Only stream 0 of the General kind is read; its bit rate goes through
                // formatValue, so "5 000 kb/s" is stored as "5000kb/s".
                String format = mediainfo.Get(MediaInfo.StreamKind.General, 0, "Format", MediaInfo.InfoKind.Text);
                String bitRate = mediainfo.Get(MediaInfo.StreamKind.General, 0, "BitRate/String", MediaInfo.InfoKind.Text);
                generalInfo = new GeneralInfo();
                generalInfo.setFormat(format);
                generalInfo.setBitRate(formatValue(bitRate));

                KLog.d(TAG, "general: " + generalInfo);
                mediaDetailInfo.setGeneral(generalInfo);
            }

            // Count_Get gives the number of video streams; at zero setVideos is never called, so
            // that field keeps whatever PaiMediaDetailInfo starts with.
            int videoCount = mediainfo.Count_Get(MediaInfo.StreamKind.Video);
            KLog.w(TAG, "------------ videoCount:" + videoCount);
            if(videoCount > 0){
                VideoInfo videoInfo;
                List<VideoInfo> videoInfoList = new ArrayList<>();
                // Each stream i, numbered from 0, gets its own VideoInfo; bit depth, nominal bit
                // rate and frame rate pass through formatValue, while the other fields keep
                // MediaInfo's text as returned.
                for (int i = 0; i < videoCount; i++) {
                    //video part.


                    String format = mediainfo.Get(MediaInfo.StreamKind.Video, i, "Format", MediaInfo.InfoKind.Text);
                    String formatString = mediainfo.Get(MediaInfo.StreamKind.Video, i, "Format/String", MediaInfo.InfoKind.Text);
                    String formatInfo = mediainfo.Get(MediaInfo.StreamKind.Video, i, "Format/Info", MediaInfo.InfoKind.Text);
                    String codecId = mediainfo.Get(MediaInfo.StreamKind.Video, i, "CodecID", MediaInfo.InfoKind.Text);
                    String displayAspectRatio = mediainfo.Get(MediaInfo.StreamKind.Video, i, "DisplayAspectRatio/String", MediaInfo.InfoKind.Text);
                    String colorSpace = mediainfo.Get(MediaInfo.StreamKind.Video, i, "ColorSpace", MediaInfo.InfoKind.Text);
                    String chromaSubsampling = mediainfo.Get(MediaInfo.StreamKind.Video, i, "ChromaSubsampling", MediaInfo.InfoKind.Text);
                    String bitDepth = mediainfo.Get(MediaInfo.StreamKind.Video, i, "BitDepth/String", MediaInfo.InfoKind.Text);
                    String width = mediainfo.Get(MediaInfo.StreamKind.Video, i, "Width", MediaInfo.InfoKind.Text);
                    String height = mediainfo.Get(MediaInfo.StreamKind.Video, i, "Height", MediaInfo.InfoKind.Text);
                    // BitRate_Nominal is read here rather than BitRate, so a stream that reports
                    // no nominal rate gets an empty value.
                    String bitRate = mediainfo.Get(MediaInfo.StreamKind.Video, i, "BitRate_Nominal/String", MediaInfo.InfoKind.Text);
                    String frameRate = mediainfo.Get(MediaInfo.StreamKind.Video, i, "FrameRate/String", MediaInfo.InfoKind.Text);
                    // Duration stays as MediaInfo's display string, not a number of milliseconds.
                    String durationStr = mediainfo.Get(MediaInfo.StreamKind.Video, i, "Duration/String", MediaInfo.InfoKind.Text);
                    KLog.w(TAG, "Duration:" + durationStr);
                    videoInfo = new VideoInfo();
                    videoInfo.setFormat(format);
                    videoInfo.setFormatString(formatString);
                    videoInfo.setFormatText(formatInfo);
                    videoInfo.setCodecId(codecId);
                    videoInfo.setDisplayAspectRatio(displayAspectRatio);
                    videoInfo.setColorSpace(colorSpace);
                    videoInfo.setChromaSubsampling(chromaSubsampling);
                    videoInfo.setBitDepth(formatValue(bitDepth));
                    videoInfo.setWidth(width);
                    videoInfo.setHeight(height);
                    videoInfo.setBitRate(formatValue(bitRate));
                    // Example: "23.976 (24000/1001) FPS" loses its spaces to
                    // "23.976(24000/1001)FPS", then the bracketed part is dropped, giving
                    // "23.976FPS".
                    videoInfo.setFrameRate(formatValue(frameRate));
                    videoInfo.setDuration(durationStr);
                    KLog.e(TAG, "video_" + i + ": " + videoInfo);
                    videoInfoList.add(videoInfo);
                }
                // Set only when at least one video stream exists.
                mediaDetailInfo.setVideos(videoInfoList);

            }
            // Audio streams follow the same count-then-loop pattern; with none, setAudios is never
            // called.
            int audioCount = mediainfo.Count_Get(MediaInfo.StreamKind.Audio);
            KLog.w(TAG, "------------ audioCount:" + audioCount);

            if(audioCount > 0){
                AudioInfo audioInfo;
                List<AudioInfo> audioInfoList = new ArrayList<>();
                for (int i = 0; i < audioCount; i++) {
                    //audio part.


                    String format = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Format", MediaInfo.InfoKind.Text);
                    String formatString = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Format/String", MediaInfo.InfoKind.Text);
                    String samplingRateString = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "SamplingRate/String", MediaInfo.InfoKind.Text);
                    String frameRateString = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "FrameRate/String", MediaInfo.InfoKind.Text);
                    String title = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Title", MediaInfo.InfoKind.Text);
                    String language = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Language", MediaInfo.InfoKind.Text);
                    String channelOriginal = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Channel(s)_Original", MediaInfo.InfoKind.Text);
                    String channel = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Channels", MediaInfo.InfoKind.Text);
                    String codecID = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "CodecID", MediaInfo.InfoKind.Text);
                    String commercialName = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Format_Commercial", MediaInfo.InfoKind.Text);
                    String isDefault = mediainfo.Get(MediaInfo.StreamKind.Audio, i, "Default", MediaInfo.InfoKind.Text);
                    KLog.i(TAG, "commercialName:" + commercialName + "ochannel=" + channelOriginal + "channel=" + channel);
                    audioInfo = new AudioInfo();
                    audioInfo.setFormat(format);
                    audioInfo.setFormatString(formatString);
                    // formatValue strips spaces, so "48.0 kHz" is stored as "48.0kHz".
                    audioInfo.setSamplingRate(formatValue(samplingRateString));
                    audioInfo.setFrameRate(formatValue(frameRateString));
                    audioInfo.setTitle(title);
                    audioInfo.setLanguage(language);
                    //prefer Channel(s)_Original when present.
                    if (TextUtils.isEmpty(channelOriginal)) {
                        // TextUtils.isEmpty treats null and "" alike, so either falls back to
                        // Channels.
                        audioInfo.setChannel(channel);
                    } else {
                        audioInfo.setChannel(channelOriginal);
                    }
                    audioInfo.setCodecId(codecID);
                    audioInfo.setCommercialName(commercialName);
                    // Default is stored as MediaInfo's text, not converted to a boolean.
                    audioInfo.setIsDefault(isDefault);

                    KLog.e("audiotrack", "startParseMediaFile audio_" + i + ": " + audioInfo);
                    audioInfoList.add(audioInfo);
                }
                mediaDetailInfo.setAudios(audioInfoList);
            }
            // Subtitle streams are MediaInfo's Text kind; with none, setSubtitles is never called.
            int textCount = mediainfo.Count_Get(MediaInfo.StreamKind.Text);
            KLog.w(TAG, "------------ textCount:" + textCount);

            if(textCount > 0) {
                SubtitleInfo subtitleInfo;
                List<SubtitleInfo> subtitleInfoList = new ArrayList<>();
                for (int i = 0; i < textCount; i++) {
                    String format = mediainfo.Get(MediaInfo.StreamKind.Text, i, "Format", MediaInfo.InfoKind.Text);
                    String title = mediainfo.Get(MediaInfo.StreamKind.Text, i, "Title", MediaInfo.InfoKind.Text);
                    String language = mediainfo.Get(MediaInfo.StreamKind.Text, i, "Language", MediaInfo.InfoKind.Text);
                    String id = mediainfo.Get(MediaInfo.StreamKind.Text, i, "ID", MediaInfo.InfoKind.Text);
                    subtitleInfo = new SubtitleInfo();
                    subtitleInfo.setFormat(format);
                    subtitleInfo.setTitle(title);
                    subtitleInfo.setLanguage(language);
                    try {
                        // Integer.parseInt throws for a null, empty or non-numeric ID; the catch
                        // logs it and leaves the pid unset, and the subtitle is still added to the
                        // list.
                        subtitleInfo.setStreamPid(Integer.parseInt(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    KLog.e(TAG, "subtitleInfo_" + i + ": " + subtitleInfo);
                    subtitleInfoList.add(subtitleInfo);
                }
                mediaDetailInfo.setSubtitles(subtitleInfoList);
            }

            // Elapsed time covers Open through the last stream read, not the JSON step or Close.
            long elapsedMs = System.currentTimeMillis() - startTime;
            KLog.d(TAG, "startParseMediaFile CAST TIME:" + elapsedMs);
            //parse over notify.
            if (listener != null) {

                // The whole PaiMediaDetailInfo, including the raw Inform() text, is serialised;
                // with no listener the result is built and then discarded.
                Gson gson = new Gson();
                String jsonStr = gson.toJson(mediaDetailInfo);
                listener.onParseResult(jsonStr);
            }
            try {
                // Close runs after the listener returns, so the handle stays open while the
                // callback runs; an exception from Close is only logged.
                mediainfo.Close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            KLog.e(TAG, "parse over:" + MtgMediaPlayer.maskPassword(filePath));
        }

        /**
         * Opens the image with stream curl mode 2 and falls back to mode 1. Reports
         * IjkBlurayTitleInfo.toString(), or "" when no title info comes. Any exception ends the
         * parse without calling the listener.
         */
        public void parseIso(Context context, String filePath ) {
            // Each attempt uses its own MtgMediaPlayer, and initPlayer is called before any stream
            // curl call.
            MtgMediaPlayer player = new MtgMediaPlayer(context);
            player.initPlayer();
            try {
                // Mode 2 is set on the player and used to build the curl; the retry repeats both
                // steps with mode 1.
                player.setStreamCurl(2);

                Curl curl = player.buildStreamCurl(2, filePath);
                String curlText = "curl:" + curl.toString();
                KLog.i(TAG, "parse-------------------" + MtgMediaPlayer.maskPassword(curlText));

                // A negative return triggers the retry; after it, the title queries run whatever
                // the second openDVD returned.
                int ret = player.openDVD(curl.toString());
                // retry with stream curl mode 1 when the first open fails
                if (ret < 0 ) {
                    KLog.i(TAG, "parse dvd");
                    // The first player is closed and released and a new one built, instead of
                    // switching modes on the same instance.
                    player.closeDVD();
                    player.release();
                    player = new MtgMediaPlayer(context);
                    player.initPlayer();
                    player.setStreamCurl(1);
                    curl = player.buildStreamCurl(1, filePath);
                    curlText = "curl:" + curl.toString();
                    ret = player.openDVD(curl.toString());

                    KLog.i(TAG, "parse---dvd----------------" + MtgMediaPlayer.maskPassword(curlText));
                }

                // mainTitleId is only logged and is not part of the reported result.
                int mainTitleId = player.getBlurayMainTitleId();
                KLog.i(TAG, "native_getBlurayMainTitleId mainTitleId:" + mainTitleId);

                KLog.i(TAG, "getBlueRayInfoList-------------------START");
                IjkBlurayTitleInfo bluRayTitle = player.getIsoTitleInfo();
                KLog.i(TAG, "getBlueRayInfoList===================END, bluRayTitleList:" + (bluRayTitle == null ? null: "bluRayTitle:"+bluRayTitle));

                // Release happens before the listener call; when a retry happened, the first
                // player was already released there.
                player.closeDVD();
                player.release();

                if (listener != null) {
                    listener.onParseResult(bluRayTitle == null ? "" : bluRayTitle.toString());
                }

            } catch (Exception ex ) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes every ASCII space (not tabs or other whitespace), then drops bracketed text only
     * when both '(' and ')' appear; null or empty input is returned unchanged. Example: "10 bits"
     * becomes "10bits".
     */
    private static String formatValue(String value) {
        String valueStr = value;
        if (!TextUtils.isEmpty(value)) {
            valueStr = value.replaceAll(" ", "");
            if (valueStr.contains("(") && valueStr.contains(")")) {
                valueStr = removeContentInParentheses(valueStr);
            }
        }
        return valueStr;
    }

    /**
     * Keeps only characters at bracket depth zero and never the brackets themselves; nested pairs
     * work, so "a(b(c))d" gives "ad". An unmatched ')' pushes depth below zero and drops text
     * until a '(' brings it back to zero, so "a)b(c" gives "ac".
     */
    public static String removeContentInParentheses(String input) {
        StringBuilder result = new StringBuilder();
        char[] chars = input.toCharArray();
        int depth = 0;
        for (char c : chars) {
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * True for a file larger than 1 GiB (1073741824 bytes). File.length() is 0 for a missing file,
     * which gives false.
     */
    public static boolean isFileSizeGreaterThan1G(File videoFile) {
        long videoSize = videoFile.length();
        // 将 1G 换算为字节数
        long gbToBytes = 1024 * 1024 * 1024;
        // The product above is int arithmetic that fits because 2^30 is below Integer.MAX_VALUE,
        // then it widens to long; doubling the factor would overflow int before the widening.
        return videoSize > gbToBytes;
    }

    /**
     * Shares currentTask with the video starters, so a music parse cancels a video parse still
     * pending or running, and the other way round.
     */
    public static void startParseMusicFile(Context context, String mediaPath, IMediaParseListener listener) {
        if (currentTask != null && currentTask.isDone() == false) {
            currentTask.cancel(true);
        }
        currentTask = threadPool.submit(new ParseMusicTask(context, mediaPath, listener));
    }

    /**
     * Runnable that reports music metadata as JSON, using MusicMediaInfoUtil instead of MediaInfo.
     */
    static class ParseMusicTask implements Runnable {

        Context context;
        String originFilePath;
        IMediaParseListener listener;
        boolean speedMode;

        public ParseMusicTask(Context context, String filePath, IMediaParseListener listener) {
            super();
            this.context = context;
            this.originFilePath = filePath;
            this.listener = listener;
            this.speedMode = false;
        }

        @Override
        public void run() {
            String filePath = originFilePath;
            KLog.e(TAG, "parse filePath:" + MtgMediaPlayer.maskPassword(filePath));

            MusicMediaInfoUtil.MusicMediaInfo musicMediaInfo;
            // Paths starting with "http" go to the URL parser and others to the file parser; a
            // null or empty path gets an empty MusicMediaInfo, which still serialises to JSON.
            if(!TextUtils.isEmpty(filePath)){
                if(filePath.startsWith("http")){
                    musicMediaInfo = MusicMediaInfoUtil.parseMusicFileByUrl(filePath);

                }else {
                    musicMediaInfo = MusicMediaInfoUtil.parseMusicFile(filePath);
                }
            }else {
                musicMediaInfo = new MusicMediaInfoUtil.MusicMediaInfo();
            }

            //parse over notify.
            if (listener != null) {
                // A null result from either parser is reported as an empty string, so when a
                // listener is set it is called once unless a parser throws.
                if (musicMediaInfo!= null) {
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(musicMediaInfo);
                    listener.onParseResult(jsonStr);
                } else {
                    listener.onParseResult("");
                }
            }
        }

    }
}
