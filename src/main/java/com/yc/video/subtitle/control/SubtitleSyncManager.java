/*
 * Downloads a subtitle from a URL into a named subdirectory of the app's files directory and
 * returns the local path, or null. startDownloadSubtitleSync checks its inputs, picks a file name
 * that does not clash with an existing one, and confirms that the resolved path stays inside the
 * subdirectory. It then downloads with a lazily created HTTP client and trims the subdirectory to
 * its 30 newest files. The method returns only after the download call has finished.
 */
package com.yc.video.subtitle.control;

import android.content.Context;
import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;
import com.yc.video.subtitle.listener.IPlayerSubControl;
import com.yc.video.ui.utils.DownloadUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SubtitleSyncManager {

private final String TAG = "SubtitleSyncManager";
private final String ALI_SUB_DIR_NAME = "AliSubs";
    private final String WEB_DAV_SUB_DIR_NAME = "WebDavSubs";
    private Context mContext;
    private final static int DEFAULT_READ_TIME_OUT = 3000;
    private final static int DEFAULT_WRITE_TIME_OUT = 3000;
    private final static int DEFAULT_CONNECT_TIMEOUT = 3000;
    private OkHttpClient client;
    public SubtitleSyncManager(Context context){
            mContext = context;
    }


    /**
     * The extension check ignores case: "A.SRT" matches, but "a.srt.txt" does not.
     */
    private boolean isSubtitleFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && (fileName.toLowerCase().endsWith(".srt") || fileName.toLowerCase().endsWith(".ass") || fileName.toLowerCase().endsWith(".ssa") || fileName.toLowerCase().endsWith(".idx") || fileName.toLowerCase().endsWith(".sub"));
    }




    /**
     * Created on the first call and reused by every later download from this manager.
     */
    private OkHttpClient getClient(){
        if(client==null){
            client = new OkHttpClient.Builder()
                    .readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.MILLISECONDS)//设置读取超时时间
                    .writeTimeout(DEFAULT_WRITE_TIME_OUT,TimeUnit.MILLISECONDS)//设置写的超时时间
                    .connectTimeout(DEFAULT_CONNECT_TIMEOUT,TimeUnit.MILLISECONDS)//设置连接超时时间
                    .build();

        }
        return client;
    }


    // 同步下载字幕到 files 目录下的 subDirName 子目录中，下载后根据数量清理该目录中的字幕文件
    public String startDownloadSubtitleSync(String subtitleUrl,String name,String subDirName,IPlayerSubControl iPlayerSubControl) {
        // Returns null for an empty URL or name before touching the disk.
        if(TextUtils.isEmpty(subtitleUrl) || TextUtils.isEmpty(name)) return null;
        String subDownloadDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + subDirName;
        try {
            if (!new File(subDownloadDirPath).exists()) {
                new File(subDownloadDirPath).mkdirs();
            }
        } catch (Exception e) {
            Alog.e(TAG, "Exception1:" + e);
        }
        Alog.d(TAG, "startDownloadSubtitleSync subDownloadDirPath:" + subDownloadDirPath+"   subtitleFileName:"+name);
        String localFilePath = buildDownloadLocalPath(subDownloadDirPath, name);
        Alog.d(TAG, "startDownloadSubtitleSync localFilePath:" + localFilePath);
        // A name such as "../x.srt" that resolves outside the subdirectory returns null before
        // anything is deleted or downloaded.
        if (!isInsideDir(subDownloadDirPath, localFilePath)) {
            Alog.w(TAG, "startDownloadSubtitleSync path outside subtitle dir:" + localFilePath);
            return null;
        }
        boolean isDownloaded = false;
        File localFile=new File(localFilePath);
        try{
            // The path was chosen to be free, so this only removes a file that appeared after it
            // was picked.
            if(localFile.exists())localFile.delete();
            isDownloaded = DownloadUtil.downloadFileByUrl(getClient(), subtitleUrl, localFilePath, iPlayerSubControl);
            // Cleanup runs whether or not the download succeeded.
            managerLocalSubtitleFile(subDownloadDirPath);
            if(isDownloaded){
                return localFilePath;
            }else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            Alog.w(TAG, "Exception2:" + e);
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
     * such as "subsX/a.srt" from passing the prefix test for "subs".
     */
    private boolean isInsideDir(String dirPath, String filePath) {
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            return file.startsWith(dir + File.separator);
        } catch (IOException e) {
            Alog.w(TAG, "isInsideDir Exception:" + e);
            return false;
        }
    }

    // 目标文件已存在时，在扩展名前追加 -1、-2 ... 直到得到不存在的路径
    private String buildDownloadLocalPath(String subDownloadDirPath, String fileName) {
        String finalName = fileName;
        // 分割文件名和扩展名
        int idx = finalName.lastIndexOf('.');
        String nameWithoutExt = finalName;
        String ext = "";
        // idx > 0 treats a name with a leading dot, such as ".srt", as having no extension, so a
        // clash yields ".srt-1".
        if (idx > 0) {
            nameWithoutExt = finalName.substring(0, idx);
            ext = finalName.substring(idx);
        }
        String localFilePath = subDownloadDirPath + File.separator + finalName;
        if(!new File(localFilePath).exists()){
            Alog.i(TAG, "buildDownloadLocalPath return:" + localFilePath);
            return localFilePath;
        }
        int counter = 1;
        while(true){
            String newName = nameWithoutExt + "-" + counter + ext;
            String newPath = subDownloadDirPath + File.separator + newName;
            File f = new File(newPath);
            if (!f.exists()) {
                Alog.i(TAG, "buildDownloadLocalPath return:" + newPath);
                return newPath;
            }
            counter++;
        }

    }

    /**
     * Per-subdirectory limit. It is lower than the search manager's limit of 100.
     */
    private final int MAX_SUB_COUNT = 30;

    // 字幕文件超过上限时，按修改时间删除最旧的文件
    private void managerLocalSubtitleFile(String subDownloadDirPath) {
        // Every entry in the subdirectory is counted. With 32 files, the 2 oldest by modification
        // time are deleted.
        File subtitleDir = new File(subDownloadDirPath);
        if(subtitleDir.isDirectory()){
            File[]files = subtitleDir.listFiles();
            if (files != null && files.length > MAX_SUB_COUNT) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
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
