/*
 * Picks subtitle files lying beside a video by matching names. Both public filters first reduce
 * the video to a base name through initVideoNameWithoutSuffix. They keep the directory entries
 * whose extension is an accepted subtitle format and whose name without extension contains that
 * base name. They return full paths built from the given directory. filterFileName accepts every
 * suffix in subtitleFormat, and filterSrtFileName accepts only ".srt".
 */
package com.yc.video.subtitle.utils;

import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubtitleFileNameFilterUtil {

    private static final String TAG = "SubtitleFileNameFilterUtil";

    /**
     * Lowercase suffixes with a leading dot, compared against lowercased file names, so "Foo.SRT"
     * matches ".srt".
     */
    private static String[] subtitleFormat = new String[]{".sub" , ".srt" , ".ass" , ".ssa" , ".sup" , ".smi" , ".mks" , ".idx" , ".mpl"};

    /**
     * 视频名、格式 过滤
     *
     * @param videoPath     播放地址
     * @param videoPathName 视频名
     * @param file          文件路径
     * @param fileListName  文件夹下文件
     * @return
     */
    public static List<String> filterFileName(String videoPath, String videoPathName, File file, String[] fileListName) {
        Alog.w(TAG, "filterFileName videoPath:" + videoPath + " videoFileName:" + videoPathName);
        List<String> suggestFileList = new ArrayList<>();
        // Empty input or an empty base name yields an empty list, never null.
        if (fileListName == null || fileListName.length <= 0) return suggestFileList;
        String videoFileNameWithoutSuffix = initVideoNameWithoutSuffix(videoPath, videoPathName);
        Alog.w(TAG, "filterFileName videoFileNameWithoutSuffix:" + videoFileNameWithoutSuffix);
        if (TextUtils.isEmpty(videoFileNameWithoutSuffix)) return suggestFileList;
        for (String strFileName : fileListName) {
            Alog.e(TAG, "filterFileName strFileName:" + strFileName);
            //固定格式
            boolean isSubtitle = false;
            for (String format : subtitleFormat) {
                Alog.i(TAG, "filterFileName format:" + format);
                if (!TextUtils.isEmpty(strFileName) && strFileName.toLowerCase().endsWith(format)) {
                    isSubtitle = true;
                    break;
                }
            }
            Alog.i(TAG, "filterFileName isSubtitle:" + isSubtitle);
            if (!isSubtitle) continue;

            // The matched suffix starts with a dot, so lastIndexOf finds one; a name that is only
            // an extension, like ".srt", leaves an empty prefix and is skipped. Example: video
            // "/sdcard/Movies/Foo.mp4" with no name gives base "Foo". Of "Foo.en.srt", "Bar.srt"
            // and "Foo.mp4", only "Foo.en.srt" is kept, and the base-name check is a
            // case-sensitive substring test.
            String fileName = strFileName.substring(0, strFileName.lastIndexOf("."));
            if (!TextUtils.isEmpty(fileName) && fileName.contains(videoFileNameWithoutSuffix)) {
                Alog.i(TAG, "subtitle filter ACCEPT fileName:" + fileName + "file:" + strFileName);
                suggestFileList.add(file.getAbsolutePath() + '/' + strFileName);
            }
        }
        return suggestFileList;
    }

    /**
     * 从给定的字幕文件的名称列表中过滤出来字幕，并放到提示队列中
     *
     * @param videoPath     播放地址
     * @param videoPathName 视频名
     * @param file          文件路径
     * @param fileListName  文件夹下文件
     * @return
     */
    public static List<String> filterSrtFileName(String videoPath, String videoPathName, File file, String[] fileListName) {
        List<String> suggestFileList = new ArrayList<>();
        if (fileListName == null || fileListName.length <= 0) return suggestFileList;
        String videoFileNameWithoutSuffix = initVideoNameWithoutSuffix(videoPath, videoPathName);
        if (TextUtils.isEmpty(videoFileNameWithoutSuffix)) return suggestFileList;
        for (String strFileName : fileListName) {
            //固定格式
            if (TextUtils.isEmpty(strFileName) || !strFileName.toLowerCase().endsWith(".srt")) continue;

            String fileName = strFileName.substring(0, strFileName.lastIndexOf("."));
            if (!TextUtils.isEmpty(fileName) && fileName.contains(videoFileNameWithoutSuffix)) {
                Alog.i(TAG, "subtitle filter ACCEPT fileName:" + fileName + "file:" + strFileName);
                suggestFileList.add(file.getAbsolutePath() + '/' + strFileName);
            }
        }
        return suggestFileList;
    }

    /**
     * 规范vod名称
     *
     * @param videoPath
     * @param videoFileName
     * @return
     */
    private static String initVideoNameWithoutSuffix(String videoPath, String videoFileName) {
        Alog.i(TAG, "-----------videoPath:" + videoPath);
        Alog.i(TAG, "-----------videoFileName:" + videoFileName);
        // Anything not starting with "http" is treated as a local path. With no name given, the
        // last path segment is used, then the text after the final dot is cut, so "/a/Foo.bar.mkv"
        // gives "Foo.bar".
        if(TextUtils.isEmpty(videoPath) || !videoPath.startsWith("http")){
            // 本地文件：未给出视频名时从路径中取文件名
            if(TextUtils.isEmpty(videoFileName)) videoFileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            if(videoFileName.contains(".")) {
                videoFileName = videoFileName.substring(0, videoFileName.lastIndexOf("."));
            }
        }else{
            // For http(s) addresses only the given name is used, minus its last extension. Without
            // a name the result is null, which makes both filters return an empty list.
            if(!TextUtils.isEmpty(videoFileName)) {
                if (videoFileName.contains(".")) {
                    videoFileName = videoFileName.substring(0, videoFileName.lastIndexOf("."));
                }
            } else {
                videoFileName = null;
            }
        }
        Alog.w(TAG, "videoFileNameWithoutSuffix:"+videoFileName);
        return videoFileName;
    }
}
