/*
 * Finds and downloads online subtitles for one video at a time. initVideoPath should be called
 * first, because it sets videoFileName, which becomes the base name of every downloaded subtitle.
 * setVideoDuration can also be called to supply the length that search results are filtered
 * against. A search runs on a background thread: it queries the endpoint once per candidate title,
 * converts and filters each JSON response, merges the results with URL de-duplication and reports
 * them to a listener. A download also runs on its own thread, saves into the app's files/subs
 * directory under the video name plus the subtitle's suffix, and then trims that directory to a
 * fixed file count.
 */
package com.yc.video.subtitle.control;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sydelix.nativeplayer.Alog;
import com.yc.video.subtitle.listener.IPlayerSubControl;
import com.yc.video.subtitle.listener.OnSubtitleSearchListener;
import com.yc.video.subtitle.onlinesubtitlemodel.OnlineDetailSubtitleRarFileInfo;
import com.yc.video.subtitle.onlinesubtitlemodel.XunleiSubtitleItem;
import com.yc.video.subtitle.onlinesubtitlemodel.XunleiSubtitleResponse;
import com.yc.video.ui.utils.DownloadUtil;
import com.yc.video.ui.utils.FileNameUtil;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SubtitleSearchManager {

    /**
     * Search endpoint. When SERVER_PROPERTY is set, only its path is kept and the property value
     * supplies the scheme, host and port (see queryXunleiSubtitleList).
     */
    private final static String XUNLEI_SUBTITLE_URL = "https://api-shoulei-ssl.xunlei.com/oracle/subtitle";
    /** System property: base URL of a stand-in search server (e.g. http://127.0.0.1:8080) to use in place of the host. */
    public static final String SERVER_PROPERTY = "montage.subtitle.server";
    private final static String TAG = "SubtitleSearchManager";
    /**
     * All three timeouts are in milliseconds, so a request fails after 3 seconds spent connecting,
     * or 3 seconds without progress in a read or a write.
     */
    private final static int DEFAULT_READ_TIME_OUT = 3000;
    private final static int DEFAULT_WRITE_TIME_OUT = 3000;
    private final static int DEFAULT_CONNECT_TIMEOUT = 3000;
    /**
     * Used only to reach the app's files directory for subtitle storage.
     */
    private Context context;
    private OkHttpClient client;
    /**
     * These three fields are written only by initVideoPath and are not cleared between calls, so
     * an empty or unrecognized path leaves the previous subDirPath and videoFileName in place.
     */
    private String videoPath = null;
    private String subDirPath = null;
    private String videoFileName = null;
    // 视频时长，用于过滤太短的字幕文件
    private long videoDuration = 0;

    /**
     * One client is built per manager and shared by every search and download thread it starts.
     */
    public SubtitleSearchManager(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder()
                .readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.MILLISECONDS)//设置读取超时时间
                .writeTimeout(DEFAULT_WRITE_TIME_OUT,TimeUnit.MILLISECONDS)//设置写的超时时间
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT,TimeUnit.MILLISECONDS)//设置连接超时时间
                .build();
    }

    /**
     * A path starting with '/' puts subs beside the video: /sdcard/Movies/a.mkv gives
     * /sdcard/Movies/subs. A path starting with http puts subs under the app's files directory and
     * takes the name from originFileName when one is given. Any other non-empty path changes only
     * videoPath.
     */
    public void initVideoPath(String videoPath, String originFileName) {
        Alog.d(TAG, "initVideoPath videoPath:" + videoPath + "\noriginFileName:" + originFileName);
        this.videoPath = videoPath;
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPath.startsWith("/")) { // 本地视频
                // 在视频文件所在目录下创建subs文件夹
                subDirPath = videoPath.substring(0, videoPath.lastIndexOf("/")) + File.separator + "subs";
                videoFileName = FileNameUtil.getFileNameByPath(videoPath);
            } else if (videoPath.startsWith("http")) { // 网络视频
                // 在app内部存储的files目录下创建subs文件夹
                subDirPath = context.getFilesDir().getAbsolutePath() + File.separator + "subs";
                
                // 网络视频优先使用原始文件名作为基础，保持与本地视频一致的命名方式
                if (!TextUtils.isEmpty(originFileName)) {
                    // 从原始文件名提取文件名（不包含路径）
                    videoFileName = FileNameUtil.getFileNameByPath(originFileName);
                } else {
                    // 如果没有原始文件名，尝试从URL提取文件名
                    videoFileName = FileNameUtil.getFileNameByPath(videoPath);
                }
            }
        }
        // A failure to create the directory is only logged and is not reported to the caller;
        // subDirPath stays set either way.
        try {
            if (!TextUtils.isEmpty(subDirPath) && !new File(subDirPath).exists()) {
                new File(subDirPath).mkdirs();
            }
        } catch (Exception e) {
            Alog.e(TAG, "initVideoPath Exception:" + e);
            e.printStackTrace();
        }

        Alog.w(TAG, "initVideoPath --------- END, subDirPath:" + subDirPath);
        Alog.w(TAG, "initVideoPath ========= END, videoFileName:" + videoFileName);
    }

    /**
     * 设置视频时长，用于过滤太短的字幕文件
     * @param duration 视频时长
     */
    public void setVideoDuration(long duration) {
        // The value is compared directly with each item's getDuration(), so it must be in the same
        // unit that the search response uses.
        this.videoDuration = duration;
        Alog.d(TAG, "setVideoDuration duration:" + duration);
    }
    
    
    // 使用迅雷接口按可能的视频名搜索字幕
    public void startSearchNetSubtitleByMaybeTitle(final List<String>maybeVideoNames, final OnSubtitleSearchListener onSubtitleSearchListener) {
        // Each call starts a new thread, so the listener runs off the caller's thread. The names
        // are queried one after another, in list order, and each query is a blocking HTTP call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<OnlineDetailSubtitleRarFileInfo> subFileList = new ArrayList<>();
                Set<String> seenUrls = new HashSet<>(); // 用于 URL 去重
                // Results from earlier names come first. If names A and B both return URL u, only
                // A's entry is kept.
                for (String videoName : maybeVideoNames) {
                    List<OnlineDetailSubtitleRarFileInfo> list = queryXunleiSubtitleList(videoName);
                    // A null result means the query failed or returned nothing usable. It is
                    // skipped, and the search goes on with the remaining names.
                    if (null != list) {
                        // 按 URL 去重，保持原顺序加入结果列表
                        for (OnlineDetailSubtitleRarFileInfo sub : list) {
                            // Entries with an empty URL are dropped here as well, because a URL is
                            // the de-duplication key.
                            if (sub != null && !TextUtils.isEmpty(sub.getUrl()) && !seenUrls.contains(sub.getUrl())) {
                                seenUrls.add(sub.getUrl());
                                subFileList.add(sub);
                            }
                        }
                    }
                }
                Alog.i(TAG, "startSearchNetSubtitleByMaybeTitle subFileList:" + "size:" + subFileList.size());
                // When the listener is null the queries still run, and the result is only logged.
                if (null != onSubtitleSearchListener) {
                    // 没有结果时回调 null
                    onSubtitleSearchListener.onSearchResult(subFileList.isEmpty() ? null : subFileList);
                }
            }
        }).start();
    }

    /**
     * 判断是否应该添加该字幕（根据时长过滤）
     * @param item 迅雷字幕项
     * @return true表示应该添加，false表示应该过滤掉
     */
    private boolean shouldAddSubtitle(XunleiSubtitleItem item) {
        if (item == null) {
            return false;
        }
        
        // 如果没有设置视频时长，则不过滤（兼容处理）
        if (videoDuration <= 0) {
            Alog.w(TAG, "shouldAddSubtitle videoDuration not set, allow add");
            return true;
        }
        
        // Example: with videoDuration 6000 the threshold is 5400, so a 5400 subtitle passes and
        // 5399 is filtered out. The cast truncates, so a duration of 7 gives a threshold of 6.
        long subtitleDuration = item.getDuration();
        
        // 如果字幕时长为0或无效，跳过
        if (subtitleDuration <= 0) {
            Alog.w(TAG, "shouldAddSubtitle subtitle duration is 0 or invalid, skip");
            return false;
        }
        
        // 计算阈值：视频时长的 90%
        long threshold = (long) (videoDuration * 0.9);
        
        // 如果字幕时长 >= 90%，则添加；否则过滤掉
        boolean shouldAdd = subtitleDuration >= threshold;
        
        Alog.d(TAG, "shouldAddSubtitle videoDuration:" + videoDuration + " subtitleDuration:" + subtitleDuration 
                + " threshold:" + threshold + " shouldAdd:" + shouldAdd);
        
        return shouldAdd;
    }

    /**
     * 判断字幕列表中 是否已经添加过该字幕（按文件名比较）
     */
    private boolean hasAdd(List<OnlineDetailSubtitleRarFileInfo> list,OnlineDetailSubtitleRarFileInfo subFile){
        if(subFile==null|| TextUtils.isEmpty(subFile.getF())) return false;
        if(list!=null&&list.size()>0){
            for(OnlineDetailSubtitleRarFileInfo sub:list){
                if(sub!=null && subFile.getF().equals(sub.getF()))return true;
            }
        }
        return false;
    }

    /**
     * 查询迅雷字幕列表
     * @param videoName 视频名称
     * @return 迅雷字幕列表
     */
    private List<OnlineDetailSubtitleRarFileInfo> queryXunleiSubtitleList(String videoName) {
        // Returns null on an HTTP failure, on any exception, on a non-zero code, or on empty data.
        // Otherwise it returns a list, which can be empty only when no item in the data has a URL,
        // since the longest-item fallback always adds one item whenever any item has a URL.
        try {
            // 处理URL编码
            String encodedName = URLEncoder.encode(videoName, "UTF-8");
            String server = System.getProperty(SERVER_PROPERTY);
            String url = (server != null ? server + URI.create(XUNLEI_SUBTITLE_URL).getPath() : XUNLEI_SUBTITLE_URL) + "?name=" + encodedName;
            
            Alog.i(TAG, "queryXunleiSubtitleList url:" + url + " videoName:" + videoName);
            
            Request request = new Request.Builder().url(url).get().build();
            // execute blocks the current thread until the response or a timeout, so this method
            // must run off the main thread, as it does inside the search thread.
            Response response = client.newCall(request).execute();
            
            if (response.isSuccessful()) {
                String responseContent = response.body().string();
                Alog.i(TAG, "queryXunleiSubtitleList responseContent:" + responseContent);
                
                Gson gson = new Gson();
                XunleiSubtitleResponse xunleiResponse = gson.fromJson(responseContent, XunleiSubtitleResponse.class);
                
                // A response that parses but has a non-zero code is handled like an empty result:
                // control falls through to the final return null.
                if (xunleiResponse != null && xunleiResponse.getCode() == 0 
                        && xunleiResponse.getData() != null && !xunleiResponse.getData().isEmpty()) {
                    
                    List<OnlineDetailSubtitleRarFileInfo> subtitleFileList = new ArrayList<>();
                    
                    // 转换迅雷字幕格式为OnlineDetailSubtitleRarFileInfo
                    // 根据视频时长过滤字幕：只添加时长大于等于视频的 90% 的字幕
                    for (XunleiSubtitleItem item : xunleiResponse.getData()) {
                        // An item without a URL cannot be downloaded, so it is skipped both here
                        // and in the fallback pass below.
                        if (item == null || TextUtils.isEmpty(item.getUrl())) {
                            continue;
                        }
                        
                        // 根据时长过滤：只添加时长大于等于视频时长的 90% 的字幕
                        if (!shouldAddSubtitle(item)) {
                            Alog.d(TAG, "queryXunleiSubtitleList skip item due to duration check, name:" 
                                    + item.getName() + " duration:" + item.getDuration());
                            continue;
                        }
                        
                        OnlineDetailSubtitleRarFileInfo subtitleInfo = convertXunleiItemToFileInfo(item);
                        if (subtitleInfo != null) {
                            subtitleFileList.add(subtitleInfo);
                        }
                    }
                    // If the duration filter removed everything, the single longest item that has
                    // a URL is kept even though it failed the 90% test. On a tie the earlier item
                    // wins, because only a strictly longer duration replaces longestItem.
                    if (subtitleFileList.size() <= 0) {
                        // 如果没有字幕，则从迅雷字幕接口返回的所有字幕中取时长最长的那条
                        XunleiSubtitleItem longestItem = null;
                        for (XunleiSubtitleItem item1 : xunleiResponse.getData()) {
                            if (item1 == null || TextUtils.isEmpty(item1.getUrl())) {
                                continue;
                            }
                            if (longestItem == null) {
                                longestItem = item1;
                            } else if (item1.getDuration() > longestItem.getDuration()) {
                                longestItem = item1;
                            }
                        }
                        if (longestItem != null) {
                            OnlineDetailSubtitleRarFileInfo subtitleInfo = convertXunleiItemToFileInfo(longestItem);
                            if (subtitleInfo != null) {
                                subtitleFileList.add(subtitleInfo);
                            }
                        }
                    }
                    return subtitleFileList;
                }
            } else {
                Alog.i(TAG, "queryXunleiSubtitleList onFailure:" + response.message());
                // This branch closes the response because its body is never read.
                response.close();
            }
        } catch (Exception e) {
            // Timeouts, connection errors and JSON parse errors all land here and produce a null
            // result.
            Alog.e(TAG, "queryXunleiSubtitleList Exception:" + e.getMessage());
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * 将迅雷字幕项转换为OnlineDetailSubtitleRarFileInfo
     * @param item 迅雷字幕项
     * @return OnlineDetailSubtitleRarFileInfo对象
     */
    private OnlineDetailSubtitleRarFileInfo convertXunleiItemToFileInfo(XunleiSubtitleItem item) {
        // A null item or an empty URL is the only case that returns null.
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return null;
        }
        
        OnlineDetailSubtitleRarFileInfo fileInfo = new OnlineDetailSubtitleRarFileInfo();
        fileInfo.setUrl(item.getUrl());
        
        // 保存文件名（尽量保留原名）
        // 如果name为空，则构建默认文件名
        String fileName = item.getName();
        if (fileName == null) {
            // Example: a null name with ext srt gives subtitle.srt. An empty but non-null name is
            // kept as it is.
            fileName = "subtitle." + item.getExt();
        }
        fileInfo.setF(fileName);
        
        // 设置字幕类型
        fileInfo.setType(item.getExt());
        
        // 设置时长
        fileInfo.setDuration(item.getDuration());
        
        // 设置语种（多个语种用&连接）
        if (item.getLanguages() != null && !item.getLanguages().isEmpty()) {
            // Example: languages [chi, eng] become "chi&eng", and a single language is stored
            // without a separator.
            StringBuilder languageBuilder = new StringBuilder();
            for (int i = 0; i < item.getLanguages().size(); i++) {
                if (i > 0) {
                    languageBuilder.append("&");
                }
                languageBuilder.append(item.getLanguages().get(i));
            }
            fileInfo.setLanguage(languageBuilder.toString());
        }
        
        // cid 是字符串，转换为 int（使用 hashCode）
        if (!TextUtils.isEmpty(item.getCid())) {
            try {
                // The string cid is reduced to an int by hashCode, so two different cids can map
                // to the same id.
                fileInfo.setId(item.getCid().hashCode());
            } catch (Exception e) {
                fileInfo.setId(0);
            }
        }
        
        return fileInfo;
    }

    /**
     * When sub is null or has no URL, nothing is downloaded and the listener is never called. The
     * local name is videoFileName plus the suffix of sub's file name, so every subtitle with the
     * same suffix for the same video maps to the same local path.
     */
    public void startDownloadOnlineSubtitle(final IPlayerSubControl playerSubControl, final OnlineDetailSubtitleRarFileInfo sub, final ISubtitleFileDownloadListener iSubtitleFileDownloadListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sub != null && !TextUtils.isEmpty(sub.getUrl())) {
                    Alog.i(TAG, "sub: " + sub.toString());
                    String suffix = FileNameUtil.getFileEndSuffix(sub.getF());
                    // Downloads always go to files/subs, whatever subDirPath initVideoPath chose.
                    String subDownloadDirPath = context.getFilesDir().getAbsolutePath() + File.separator + "subs";
                    try {
                        if (!new File(subDownloadDirPath).exists()) {
                            new File(subDownloadDirPath).mkdirs();
                        }
                    } catch (Exception e) {
                        Alog.e(TAG, "initVideoPath2 Exception:" + e);
                        e.printStackTrace();
                    }
                    Alog.d(TAG, "startDownloadOnlineSubtitle subDownloadDirPath:" + subDownloadDirPath);
                    String localFilePath = buildDownloadLocalPath(subDownloadDirPath, suffix);
                    Alog.d(TAG, "startDownloadOnlineSubtitle localFilePath:" + localFilePath);
                    boolean isDownloaded = DownloadUtil.downloadFileBySubFile(client, sub, localFilePath, playerSubControl);
                    // Cleanup runs whether or not the download succeeded, so the file just written
                    // counts toward the limit.
                    managerLocalSubtitleFile(subDownloadDirPath);
                    if (null != iSubtitleFileDownloadListener) {
                        // A relative form starting with ./files/subs/ is built from the same name
                        // and suffix and passed alongside the absolute localFilePath.
                        String filePath = "./files/subs/" + videoFileName + suffix;
                        iSubtitleFileDownloadListener.downloadEnd(filePath, localFilePath, isDownloaded);
                    }
                }
            }
        },"downloadOnlineSubtitle").start();

    }

    /**
     * Example: files directory D, videoFileName "Movie" and suffix ".srt" give D/subs/Movie.srt.
     */
    private String buildDownloadLocalPath(String subDownloadDirPath, String suffix) {
        String localFilePath = subDownloadDirPath + File.separator + videoFileName + suffix;
        Alog.d(TAG, "buildDownloadLocalPath return:" + localFilePath);
        return localFilePath;
    }



    /**
     * Maximum number of entries kept in the online download directory.
     */
    private final int MAX_SUB_COUNT = 100;

    // 字幕文件超过上限时，按修改时间删除最旧的文件
    private void managerLocalSubtitleFile(String subDownloadDirPath) {
        // Every entry in the directory is counted, not just subtitles. With 103 files, the 3 with
        // the oldest modification times are deleted. A failed delete is logged and not retried, so
        // the directory can stay above the limit.
        File subtitleDir = new File(subDownloadDirPath);
        if(subtitleDir.isDirectory()){
            File[]files = subtitleDir.listFiles();
            if (files != null && files.length > MAX_SUB_COUNT) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Long.compare is used instead of subtracting, which could overflow when
                        // narrowed to an int.
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
                int filesToDelete = files.length - MAX_SUB_COUNT;
                for (int i=0;i<filesToDelete;i++) {
                    File file = files[i];
                    if (file.delete()) {
                        Alog.d(TAG, "Deleted file: " + file.getName());
                    } else {
                        Alog.w(TAG, "Failed to delete file: " + file.getName());
                    }
                }
            }
        }
    }
}
