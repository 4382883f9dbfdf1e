/*
 * Downloads one URL to a file path on the thread that runs it, reporting each stage through a
 * callback and retrying the HTTP transfer a fixed number of times. run() checks the URL and the
 * MD5 settings, may skip work when the target file already matches its checksum, then calls
 * download() until it succeeds, the task is cancelled or the retries run out. download() writes
 * into a sibling ".tmp" file, resuming from that file's length via a Range header when checksums
 * are enforced, verifies the MD5 if required and renames the temp file onto the target. The shared
 * cancel flag is polled between attempts and between reads.
 */
package com.sydelix.upgrade;

import com.sydelix.upgrade.utils.CommonUtils;
import com.sydelix.upgrade.utils.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import me.goldze.mvvmhabit.utils.KLog;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadTask extends DownloadStatus implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    private static final String RANGE = "Range";
    private static final String CONTENT_RANGE = "Content-Range";

    public static final String SUFFIX_TEMP_FILE = ".tmp";

    /**
     * Parsed form of a Content-Range response header, used to tell where the server's bytes start
     * and how large the whole file is.
     */
    static class ContentRange {
        public String unit;
        public long first;
        public long last;
        public long completeLength;

        /**
         * Set when the header gives "*" as the full length, or when the header has no '/' at all.
         */
        public boolean unknowCompleteLength = false;
        public String otherResp;

        ContentRange() {

        }

        ContentRange(String headerStr) {
            if (!CommonUtils.isStringInvalid(headerStr)) {
                headerStr = headerStr.trim();
                int idx = headerStr.indexOf(' ');
                unit = headerStr.substring(0, idx);
                headerStr = headerStr.substring(idx).trim();

                int idx2 = headerStr.indexOf('/');
                if (-1 != idx2) {
                    String rangeStr = headerStr.substring(0, idx2).trim();
                    String lengthStr = headerStr.substring(idx2 + 1).trim();

                    // 范围为 “*” 时不解析 first / last
                    if (!rangeStr.contains("*")) {
                        idx = rangeStr.indexOf('-');
                        first = Long.parseLong(rangeStr.substring(0, idx));

                        // An open range such as "500-" has '-' as its last character, so last
                        // keeps its default of 0.
                        if (idx != rangeStr.length() - 1) {
                            last = Long.parseLong(rangeStr.substring(idx + 1));
                        }
                    }
                    unknowCompleteLength = lengthStr.contains("*");
                    if (!unknowCompleteLength) {
                        completeLength = Long.parseLong(lengthStr);
                    }
                } else {
                    otherResp = headerStr;
                    unknowCompleteLength = true;
                }
            }
        }

        @Override
        public String toString() {
            return "unit: " + unit + ", first: " + first + ", last: " + last + ", completeLength: " + completeLength
                    + ", unknowCompleteLength: " + unknowCompleteLength + ", otherResp: " + otherResp;
        }
    }


    /**
     * Lifecycle events for one task. For a given run, at most one of complete, cancel or failed is
     * sent.
     */
    interface Callback {
        void onDownloadStart(DownloadStatus downloadStatus, String url);

        void onDownloadProgress(DownloadStatus downloadStatus, String url, long downloadedSize, long totalSize);

        void onDownloadComplete(DownloadStatus downloadStatus, String url, String filepath);

        void onDownloadCancel(DownloadStatus downloadStatus, String url);

        void onDownloadFailed(DownloadStatus downloadStatus, String url, String failedMsg);
    }

    /**
     * Optional interface. run() only notices it when the Callback object also implements it, and
     * then brackets the attempt with onTaskStart and onTaskFinish.
     */
    interface StateChangeListener {
        void onTaskStart(DownloadStatus status, String url);

        void onTaskFinish(DownloadStatus status, String url);
    }

    /**
     * Finer-grained hooks that download() and run() fire only when the callback implements this
     * interface.
     */
    interface ExpertCallback extends Callback {
        void onDownloadHttp(DownloadStatus downloadStatus, String url, int retryTimes);

        void onDownloadHttpIOException(DownloadStatus downloadStatus, String url, IOException e);

        void onDownloadHttpFileNotFoundException(DownloadStatus downloadStatus, String url, FileNotFoundException e);

        void onDownloadHttpError(DownloadStatus downloadStatus, String url, int statusCode, String msg);

        void onDownloadError(DownloadStatus downloadStatus, String url, String msg);
    }

    protected String key = null;
    protected String url = null;
    protected String filePath = null;
    protected String md5sum = null;
    /**
     * When true, no checksum is checked, any partial temp file is discarded, and every attempt
     * starts from byte 0.
     */
    protected boolean ignoreMd5sum = true;

    protected Callback callback = null;

    protected int retryTimes = 3;
    /**
     * Volatile so that cancel() called from another thread is seen by the download loop. It is
     * polled between attempts and after each buffer write.
     */
    protected volatile boolean cancel = false;

    protected boolean run = true;
    /**
     * Wall-clock time when the object was created.
     */
    protected long constructTime = System.currentTimeMillis();

    protected Object concernObject = null;

    public Object getConcernObject() {
        return concernObject;
    }

    public void setConcernObject(Object concernObject) {
        this.concernObject = concernObject;
    }

    /**
     * Only sets the flag. The running download stops at its next check, which may be after one
     * more buffer of up to 16 KiB has been written.
     */
    public void cancel() {
        cancel = true;
    }

    public boolean isAlive() {
        return run;
    }

    /**
     * The initial status is set before the fields. The totalSize passed to the superclass may be 0
     * or less when the size is unknown, and download() later fills it in from the response.
     */
    DownloadTask(String key, String url, String filepath, String md5sum, boolean ignoreMd5sum, long totalSize, Callback callback) {
        super(totalSize);
        setStatus(1);
        this.key = key;
        this.url = url;
        this.filePath = filepath;
        this.md5sum = md5sum;
        this.ignoreMd5sum = ignoreMd5sum;
        this.callback = callback;
    }

    /**
     * Public entry point. The plain DownloadCallback is wrapped in SimpleCallback, which
     * implements ExpertCallback but not StateChangeListener.
     */
    public DownloadTask(String key, String url, String filepath, String md5sum, boolean ignoreMd5sum, long totalSize, DownloadCallback downloadCallback) {
        this(key, url, filepath, md5sum, ignoreMd5sum, totalSize, new SimpleCallback(downloadCallback));
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * The temp file sits next to the target, for example "app.apk" becomes "app.apk.tmp". It
     * persists between attempts so a later attempt can resume.
     */
    protected File generateTempFile() {
        return new File(filePath + SUFFIX_TEMP_FILE);
    }

    @Override
    public void run() {
        // The loop body runs once. Each break works as an early exit, and the trailing break ends
        // the single pass.
        do {
            if (cancel) {
                KLog.w(TAG, "download file. cancel before start. url: " + url);
                callback.onDownloadCancel(this, url);
                break;
            }

            StateChangeListener stateChangeListener = null;
            // onTaskStart fires before the try block, while onTaskFinish runs in the finally
            // block, so every start reached inside this pass is paired with a finish, even on
            // early breaks.
            if (callback instanceof StateChangeListener) {
                stateChangeListener = (StateChangeListener) callback;
                stateChangeListener.onTaskStart(this, url);
            }

            try {
                callback.onDownloadStart(this, url);

                if (!CommonUtils.isValidHttpUrl(url)) {
                    String errorMsg = "invalid url: " + url;
                    callback.onDownloadFailed(this, url, errorMsg);
                    break;
                }

                if (!ignoreMd5sum && CommonUtils.isStringInvalid(md5sum)) {
                    String errorMsg = "md5sum[" + md5sum + "] invalid when ignoreMd5sum == false, url: " + url;
                    callback.onDownloadFailed(this, url, errorMsg);
                    break;
                }

                // 如果文件已经存在，且符合检测条件，直接完成
                if (!ignoreMd5sum && checkMd5sum(new File(filePath))) {
                    KLog.w(TAG, "file already download complete. url: " + url);
                    // 设定一下文件权限
                    new File(filePath).setReadable(true, false);
                    new File(filePath).setExecutable(true, false);

                    callback.onDownloadComplete(this, url, filePath);
                    break;
                }

                int downloadTryCount = 0;
                // With retryTimes 3, download() is tried with attempt indices 0, 1 and 2.
                // Cancelling between attempts leaves the loop without a further try.
                while (true) {
                    if (cancel) {
                        break;
                    }

                    if (downloadTryCount >= retryTimes) {
                        break;
                    }

                    if (callback instanceof ExpertCallback) {
                        ((ExpertCallback) callback).onDownloadHttp(this, url, downloadTryCount);
                    }
                    success = download();
                    if (success) {
                        break;
                    } else {
                        if (!cancel) {
                            KLog.w(TAG, "download file failed times: " + String.valueOf(downloadTryCount + 1) + ", try download again. url: " + url);
                        }
                    }
                    ++downloadTryCount;
                }

                // Cancellation is checked before success, so a cancel raised during the last
                // attempt is reported as a cancel, not a failure.
                if (cancel) {
                    KLog.w(TAG, "download file. cancel. url: " + url);
                    callback.onDownloadCancel(this, url);
                    break;
                }

                if (success) {
                    setErrorMsg("");
                    callback.onDownloadComplete(this, url, filePath);
                } else {
                    // errorMsg holds the message stored by the last failed attempt through
                    // setErrorMsg.
                    callback.onDownloadFailed(this, url, errorMsg);
                }
            } finally {
                run = false;
                if (null != stateChangeListener) {
                    stateChangeListener.onTaskFinish(this, url);
                }
            }

            break;
        } while (true);
    }

    /**
     * One HTTP attempt. It returns true only after the body is fully written, the checksum passes
     * when required, and the temp file has been renamed onto filePath. Every failure path returns
     * false so run() can retry.
     */
    private boolean download() {
        KLog.d(TAG, "download");
        Response response = null;
        BufferedSink bufferedSink = null;

        ExpertCallback expertCallback = null;
        if (callback instanceof ExpertCallback) {
            expertCallback = (ExpertCallback) callback;
        }

        File tempFile = generateTempFile();
        // 已知 totalSize 时，尝试从已经下载到的位置继续下载
        boolean attemptToContinue = (totalSize > 0);
        try {
            Headers.Builder headersBuilder = new Headers.Builder();
            if (!ignoreMd5sum) {
                // Resume request. For a 1000-byte temp file and totalSize 5000 this asks for
                // "bytes=1000-4999".
                headersBuilder.set(RANGE, genRange(tempFile.length(), totalSize));
            } else {
                // Without checksum checking a partial file cannot be trusted. It is deleted so the
                // request starts at 0, and if deletion fails the attempt stops early.
                long tempLength = tempFile.length();
                if (tempLength > 0) {
                    boolean deleted = tempFile.delete();
                    if (!deleted) {
                        String errorMsg = "delete tempFile because ignoreMd5sum: false. tempLength: " + tempLength + ", delete tempFile: " + tempFile.getAbsolutePath() + " failed., url: " + url;
                        KLog.w(TAG, errorMsg);
                        setErrorMsg(errorMsg);
                        if (null != expertCallback) {
                            expertCallback.onDownloadError(this, url, errorMsg);
                        }
                        return false;
                    }
                }
                headersBuilder.set(RANGE, genRange(0, totalSize));
            }


            Request request = new Request.Builder().url(url).headers(headersBuilder.build()).get().build();
            response = NetUtils.getOkHttpClient().newCall(request).execute();

            // The header is parsed before the status code is checked, so the 416 branch can also
            // read completeLength from it.
            ContentRange contentRange = new ContentRange(response.header(CONTENT_RANGE));
            int statusCode = response.code();
            KLog.d(TAG, "statusCode: " + statusCode);
            if (HttpURLConnection.HTTP_PARTIAL == statusCode || HttpURLConnection.HTTP_OK == statusCode) {
                if (cancel) {
                    return false;
                }

                String contentLength = response.header("Content-Length");
                KLog.d(TAG, "contentLength: " + contentLength);

                // 临时文件长度与返回的起始位置不一致时，删除临时文件
                if (tempFile.length() != contentRange.first) {
                    tempFile.delete();
                }

                // A size reported by the server overrides an unknown totalSize. A known totalSize
                // that differs from the server's size aborts the attempt and discards the partial
                // file.
                if (contentRange.completeLength > 0) {
                    if (totalSize > 0 && contentRange.completeLength != totalSize) {
                        String errorMsg = "download file totalSize != contentRange.complementeLength. totalSize: " + totalSize + ", contentRange.completeLength: " + contentRange.completeLength + ", url: " + url;
                        KLog.e(TAG, errorMsg);
                        setErrorMsg(errorMsg);
                        tempFile.delete();
                        if (null != expertCallback) {
                            expertCallback.onDownloadError(this, url, errorMsg);
                        }
                        return false;
                    }
                    totalSize = contentRange.completeLength;
                }

                // 尝试从已经下载到的位置继续下载
                if (attemptToContinue) {
                    bufferedSink = Okio.buffer(Okio.appendingSink(tempFile));
                } else {
                    bufferedSink = Okio.buffer(Okio.sink(tempFile));
                }
                bufferedSink.flush();

                // Progress counts bytes already on disk, so a resumed download reports its true
                // position rather than restarting at 0.
                downloadedSize = tempFile.length();
                long now = System.currentTimeMillis();
                // The threshold is 1/200 of the total size. For 20,000,000 bytes it is 100,000.
                // When totalSize is 0 or less the threshold is 0 or negative, so progress is
                // reported after every read.
                long onePercentSize = totalSize / 200;
                long progressSize = 0;
                byte[] buffer = new byte[16 * 1024];
                InputStream inputStream = response.body().byteStream();
                while (true) {
                    int byteCount = inputStream.read(buffer);
                    if (-1 == byteCount) {
                        // The sink is closed at end of stream so every buffered byte reaches the
                        // temp file before the checksum and rename steps below.
                        CommonUtils.silentClose(bufferedSink);
                        break;
                    }

                    bufferedSink.write(buffer, 0, byteCount);
                    downloadedSize += byteCount;

                    if (cancel) {
                        return false;
                    } else {
                        progressSize += byteCount;
                        // Progress is reported at most about once a second, or sooner once enough
                        // bytes have accumulated since the last report.
                        if (System.currentTimeMillis() - now >= 1000 || progressSize >= onePercentSize) {
                            now = System.currentTimeMillis();
                            callback.onDownloadProgress(this, url, downloadedSize, totalSize);

                            progressSize = 0;
                        }
                    }
                }
            } else {
                String errorMsg = "download, download http failed. statusCode: " + statusCode + ", url: " + url;
                KLog.e(TAG, errorMsg);
                if (null != expertCallback) {
                    expertCallback.onDownloadHttpError(this, url, statusCode, errorMsg);
                }
                if (416 == statusCode) {
                    KLog.w(TAG, "download connection. status Code: " + statusCode + ", url: " + url);

                    if (totalSize <= 0) {
                        KLog.w(TAG, "download http 416 totalSize <= 0 totalSize: " + totalSize + ", contentRange.completeLength" + contentRange.completeLength + ", url: " + url);
                        totalSize = contentRange.completeLength;
                    } else {
                        String errorMsg2 = "download http 416 Requested Range Not Satisfiable. totalSize: " + totalSize + ", contentRange.completeLength" + contentRange.completeLength + ", url: " + url;
                        if (null != expertCallback) {
                            expertCallback.onDownloadHttpError(this, url, statusCode, errorMsg2);
                        }
                    }

                    // 存在 tmpFile 但是内容不对，则删除 tmpFile
                    boolean deleted = tempFile.delete();
                    if (!deleted) {
                        KLog.e(TAG, "download delete tempFile: \"" + tempFile.getAbsolutePath() + "\", failed.");
                    }
                }
                return false;
            }
        } catch (FileNotFoundException e) {
            String errorMsg = "download file. exception" + e.getClass().getName() + " error: " + e.getMessage() + ", url: " + url;
            KLog.w(TAG, errorMsg);
            setErrorMsg(errorMsg);
            e.printStackTrace();
            if (null != expertCallback) {
                expertCallback.onDownloadHttpFileNotFoundException(this, url, e);
            }
            return false;
        } catch (IOException e) {
            KLog.w(TAG, "download file." + e.getClass().getName() + " error: " + e.getMessage() + ", url: " + url);
            this.setErrorMsg(e.getClass().getName() + ", message: " + e.getMessage());
            e.printStackTrace();
            if (null != expertCallback) {
                expertCallback.onDownloadHttpIOException(this, url, e);
            }
            return false;
        } finally {
            CommonUtils.silentClose(response);
            CommonUtils.silentClose(bufferedSink);
        }

        // 对下载完成的文件进行检测
        if (!ignoreMd5sum) {
            if (!checkMd5sum(tempFile)) {
                String errorMsg = "download. failed. as checkMd5sum not equal. url: " + url;
                KLog.w(TAG, errorMsg);
                setErrorMsg(errorMsg);

                // 如果 MD5 不对, 删除该文件
                tempFile.delete();

                if (null != expertCallback) {
                    expertCallback.onDownloadError(this, url, errorMsg);
                }

                return false;
            }
        }

        File dstFile = new File(filePath);
        // 检查 filePath 是否已经存在
        if (dstFile.exists() && !dstFile.delete()) {
            String errorMsg = "download. download complete but dstFile: " + filePath + " exists. delete failed. url: " + url;
            KLog.w(TAG, errorMsg);
            setErrorMsg(errorMsg);
            if (null != expertCallback) {
                expertCallback.onDownloadError(this, url, errorMsg);
            }
            return false;
        }

        if (!tempFile.renameTo(dstFile)) {
            String errorMsg = "download. download rename file from \"" + tempFile.getAbsolutePath() + "\" to \"" + dstFile.getAbsolutePath() + "\" failed. url: " + url;
            KLog.w(TAG, errorMsg);
            setErrorMsg(errorMsg);
            if (null != expertCallback) {
                expertCallback.onDownloadError(this, url, errorMsg);
            }
            return false;
        }

        return true;
    }

    /**
     * With totalSize 0 or less the range is open-ended from byte 0 regardless of length, so an
     * unknown size never resumes. Otherwise the end is inclusive: totalSize 5000 gives "-4999".
     */
    private String genRange(long length, long totalSize) {
        KLog.d(TAG, "length: " + length + ", totalSize: " + totalSize);

        if (totalSize <= 0) {
            return "bytes=0-";
        } else {
            return "bytes=" + length + "-" + String.valueOf(totalSize - 1);
        }
    }

    /**
     * The current totalSize is passed along with the expected MD5, so after download() updates it
     * the check uses the server-reported size.
     */
    private boolean checkMd5sum(File file) {
        return CommonUtils.checkMd5sum(file.getAbsolutePath(), md5sum, totalSize);
    }

    /**
     * Adapts the public DownloadCallback to the internal interface. Each basic event is forwarded
     * without the status argument and only when a callback was supplied, while the ExpertCallback
     * hooks do nothing.
     */
    private static class SimpleCallback implements ExpertCallback {
        protected DownloadCallback downloadCallback;

        public SimpleCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
        }

        @Override
        public void onDownloadStart(DownloadStatus downloadStatus, String url) {
            if (null != downloadCallback) {
                downloadCallback.onDownloadStart(url);
            }
        }

        @Override
        public void onDownloadProgress(DownloadStatus downloadStatus, String url, long downloadedSize, long totalSize) {
            if (null != downloadCallback) {
                downloadCallback.onDownloadProgress(url, downloadedSize, totalSize);
            }
        }

        @Override
        public void onDownloadComplete(DownloadStatus downloadStatus, String url, String filepath) {
            if (null != downloadCallback) {
                downloadCallback.onDownloadComplete(url, filepath);
            }
        }

        @Override
        public void onDownloadCancel(DownloadStatus downloadStatus, String url) {
            if (null != downloadCallback) {
                downloadCallback.onDownloadCancel(url);
            }
        }

        @Override
        public void onDownloadFailed(DownloadStatus downloadStatus, String url, String failedMsg) {
            if (null != downloadCallback) {
                downloadCallback.onDownloadFailed(url, failedMsg);
            }
        }

        @Override
        public void onDownloadHttp(DownloadStatus downloadStatus, String url, int retryTimes) {

        }

        @Override
        public void onDownloadHttpIOException(DownloadStatus downloadStatus, String url, IOException e) {

        }

        @Override
        public void onDownloadHttpFileNotFoundException(DownloadStatus downloadStatus, String url, FileNotFoundException e) {

        }

        @Override
        public void onDownloadHttpError(DownloadStatus downloadStatus, String url, int statusCode, String msg) {

        }

        @Override
        public void onDownloadError(DownloadStatus downloadStatus, String url, String msg) {

        }
    }
}
