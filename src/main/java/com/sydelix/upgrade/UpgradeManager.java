/*
 * Checks a remote service for a newer build of an installed package. When a newer build qualifies,
 * it downloads the APK into an "upgrade" folder under the app's files directory and starts
 * installing it. The request goes out through UpgradeNetUtils without blocking, and parseResponse
 * hands the result to a listener. By default that listener records the newest version, applies the
 * auto-upgrade settings and calls startDoUpgrade. A DownloadTask fetches the file and reports to
 * the shared mDownloadCallback, which installs it on completion.
 */
package com.sydelix.upgrade;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.sydelix.upgrade.listener.IRequestUpgradeInfoListener;
import com.sydelix.upgrade.model.CheckUpgradeResult;
import com.sydelix.upgrade.model.UpgradeAppInfo;
import com.sydelix.upgrade.utils.CommonUtils;
import com.sydelix.upgrade.utils.MD5Utils;
import com.sydelix.upgrade.utils.PackageUtils;
import com.sydelix.upgrade.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.goldze.mvvmhabit.utils.KLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeManager {
    private final String TAG = "UpgradeManager";
    private final String apkDirName = "upgrade";
    private final String apkFileName = "app.apk";
    private Activity mActContext;

    /**
     * The download folder is created here at once, so later downloads can write into it without
     * checking first.
     */
    public UpgradeManager(Activity actContext){
        mActContext = actContext;
        initDir();
    }

    /**
     * mkdir creates only the last level, which is enough because getFilesDir returns an existing
     * directory; the folder is then made readable and traversable for all users (ownerOnly false).
     */
    private void initDir(){
        String downPath = getDownloadDir();
        File dirFile = new File(downPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        dirFile.setReadable(true,false);
        dirFile.setExecutable(true,false);
    }

    /**
     * Each call also opens the files directory for reading and traversal by all users. The
     * absolute path it returns matters because clearUpgradeApks compares it with
     * File.getAbsolutePath.
     */
    private String getDownloadDir() {
        File filesDir = mActContext.getFilesDir();
        filesDir.setReadable(true,false);
        filesDir.setExecutable(true,false);
        return filesDir.getAbsolutePath() + File.separator + apkDirName;
    }

    /**
     * The listener runs on OkHttp's callback thread, not the main thread, so startDownloadApp runs
     * the download inline on that thread.
     */
    public void startRequestUpgradeInfo(String packageName) {
        startRequestUpgradeInfo(new IRequestUpgradeInfoListener() {
            @Override
            public void onGetUpgradeInfo(UpgradeAppInfo info) {
                try {
                    if (info != null) {
                        // A version number not seen before is stored, and the auto-check permit is
                        // switched back on.
                        if (SystemUtils.getNewestUpgradeVersion(mActContext) != info.getVersionCode()){
                            SystemUtils.saveNewestUpgradeVersion(mActContext, info.getVersionCode(), info.getVersionName());
                            SystemUtils.saveAutoCheckUpgradeVersionPermit(mActContext, true);
                        }
                        if (SystemUtils.isAutoCheckUpgrade(mActContext)) { // 是否设置为自动更新
                            // parseResponse already passes only newer versions; this repeats the
                            // comparison against the installed version code.
                            if (info.getVersionCode() > PackageUtils.getVersionCode(mActContext, packageName)) {
                                // 在限定升级条件下下载
                                if (!SystemUtils.isNewVersionNeedAutoUpgrade(mActContext, info.getVersionCode(), info.getVersionName())){
                                    KLog.i(TAG, info.getVersionCode() + " not need auto update");
                                    return;
                                }
                                startDoUpgrade(info);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, packageName);
    }

    /**
     * The query carries the package name (this app's own when null or empty), its certificate
     * SHA-1 and its installed version code. The listener gets null on a network failure, a parse
     * failure or when no newer version exists.
     */
    public void startRequestUpgradeInfo(final IRequestUpgradeInfoListener listener, String packageName) {
        StringBuilder url = new StringBuilder();
        url.append(UpgradeNetUtils.getUrlRequestUpgrade());
        if (TextUtils.isEmpty(packageName)) {
            packageName = mActContext.getPackageName();
        }
        url.append("?packageName=").append(packageName);
        // A copy is needed because packageName is reassigned above and so cannot be captured by
        // the anonymous callback.
        final String requestedPackage = packageName;
        url.append("&signatureSha1=").append(PackageUtils.getFingerprintSha1(mActContext, packageName));
        url.append("&versionCode=").append(String.valueOf(PackageUtils.getVersionCode(mActContext, packageName)));
        KLog.i(TAG, "URL_REQUEST_UPGRADE:" + UpgradeNetUtils.getUrlRequestUpgrade());
        KLog.i(TAG, "packageName " + packageName);
        KLog.i(TAG, "signatureSha1 " + PackageUtils.getFingerprintSha1(mActContext, packageName));
        KLog.i(TAG, "versionCode " + String.valueOf(PackageUtils.getVersionCode(mActContext, packageName)));
        KLog.i(TAG, "url " + url.toString());
        UpgradeNetUtils.getFromNet(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.i(TAG, "startRequestUpgradeInfo.onFailure:" + e);
                if (listener != null) {
                    listener.onGetUpgradeInfo(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                KLog.i(TAG, "startRequestUpgradeInfo.onResponse SUCCESS");
                try {
                    ResponseBody body = response.body();
                    parseResponse(body.byteStream(), listener, requestedPackage);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetUpgradeInfo(null);
                    }
                }
            }
        }, url.toString());
    }

    /**
     * Nothing is parsed when listener is null. Info is passed on only for status 0 with data whose
     * versionCode exceeds the installed one: server 12 against installed 11 yields the info, while
     * 11 against 11 yields null.
     */
    private void parseResponse(InputStream is, IRequestUpgradeInfoListener listener, String packageName) {
        if (listener != null) {
            try {
                CheckUpgradeResult result = UpgradeNetUtils.parseInputStream(is, CheckUpgradeResult.class);
                KLog.i(TAG, "parseResponse CheckUpgradeResult:" + result);
                if (result != null && result.getStatus() == 0) {
                    UpgradeAppInfo info = result.getData();
                    KLog.i(TAG, "showUpgradeAppInfo info:" + info);
                    if (info != null) {
                        if (info.getVersionCode() > PackageUtils.getVersionCode(mActContext, packageName)) {
                            listener.onGetUpgradeInfo(info);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                KLog.i(TAG, "parseResponse " + e);
                e.printStackTrace();
            }
            listener.onGetUpgradeInfo(null);
        }
    }

    public void startDoUpgrade(UpgradeAppInfo info) {
        startDownloadApp(info, mDownloadCallback);
    }

    /**
     * The file name derives from an MD5 of the APK URL plus "app.apk", so one URL always maps to
     * one file, and every other file in the folder is deleted first. On the main thread the task
     * runs on a new "downloadapp" thread; elsewhere it runs synchronously before this returns.
     */
    public void startDownloadApp(UpgradeAppInfo info, DownloadCallback downloadCallback) {
        String url = info.getApkUrl();
        String key = genKey(url, apkFileName);
        String filePath = getDownloadDir() + File.separator + makeFileName(apkFileName, key);
        clearUpgradeApks(filePath);
        if (downloadCallback != null) {
            downloadCallback.setUpgradeAppInfo(info);
        }
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        if (myLooper == mainLooper) {
            DownloadTask downloadTask = new DownloadTask(key, info.getApkUrl(),
                    filePath, info.getApkMd5(),
                    false, info.getApkSize(), downloadCallback);
            Thread th = new Thread(downloadTask, "downloadapp");
            th.start();
        } else {
            DownloadTask downloadTask = new DownloadTask(key, info.getApkUrl(),
                    filePath, info.getApkMd5(),
                    false, info.getApkSize(), downloadCallback);
            downloadTask.run();
        }
    }

    /**
     * A single instance is shared by every download started through startDoUpgrade, and each call
     * overwrites its stored info.
     */
    DownloadCallback mDownloadCallback = new DownloadCallback() {
        private UpgradeAppInfo upgradeAppInfo;

        @Override
        public void setUpgradeAppInfo(UpgradeAppInfo info) {
            upgradeAppInfo = info;
        }

        @Override
        public boolean isPostToMainThread() {
            return false;
        }

        @Override
        public void onDownloadStart(String url) {
            KLog.i(TAG, "onDownloadStart");
        }

        @Override
        public void onDownloadCancel(String url) {
        }

        @Override
        public void onDownloadProgress(String url, long downloadedSize, long totalSize) {
            KLog.i(TAG, "onDownloadProgress downloadedSize:" + downloadedSize + " totalSize:" + totalSize);
        }

        @Override
        public void onDownloadComplete(String url, String filePath) {
            KLog.i(TAG, "onDownloadComplete");
            // Starts installing the downloaded file, passing a fixed FileProvider authority
            // string.
            PackageUtils.installNormal(mActContext, filePath, "com.sydelix.montage.fileProvider");
        }

        @Override
        public void onDownloadFailed(String url, String reason) {
            KLog.i(TAG, "onDownloadFailed");
        }
    };

    /**
     * Returns an empty key when either argument fails isStringInvalid; otherwise it returns the
     * MD5 of the two strings joined.
     */
    protected String genKey(String src, String fileName) {
        if (CommonUtils.isStringInvalid(src) || CommonUtils.isStringInvalid(fileName)) {
            return "";
        }
        return MD5Utils.getStringMD5(src + fileName);
    }

    /**
     * Places "_" and the key between the base name and the extension, so app.apk with key k
     * becomes "app_k" followed by the extension as CommonUtils returns it.
     */
    protected static String makeFileName(String originalFileName, String key) {
        return CommonUtils.getFileNameWithoutExtension(originalFileName) + "_" + key + CommonUtils.getFileExtension(originalFileName);
    }

    /**
     * filterKey is a full path: the entry whose absolute path matches it, ignoring case, is kept,
     * and every other entry is deleted. A delete that throws is logged, and the loop goes on.
     */
    private void clearUpgradeApks(String filterKey) {
        String filePath = getDownloadDir();
        File dir = new File(filePath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                try {
                    if (!TextUtils.isEmpty(filterKey) && f.getAbsolutePath().equalsIgnoreCase(filterKey)) {
                        continue;
                    }
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
