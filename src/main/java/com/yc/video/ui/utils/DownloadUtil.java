/*
 * Downloads a file over HTTP to a local path with OkHttp. The two entry methods route by URL. URLs
 * starting with either of the two hard-coded file hosts first go through
 * downloadFileWithCustomDns. That method builds its own client with OnlineSubtitleDns, and if it
 * returns false the entry method retries through downloadFileDefault with the caller's client.
 * Other URLs go straight to downloadFileDefault. Both download methods stream the body into a
 * temporary sibling file, unselect the subtitle through the control and delete any existing
 * target, then rename the temporary file onto filePath.
 */
package com.yc.video.ui.utils;

import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;
import com.yc.video.subtitle.control.OnlineSubtitleDns;
import com.yc.video.subtitle.listener.IPlayerSubControl;
import com.yc.video.subtitle.onlinesubtitlemodel.OnlineDetailSubtitleRarFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Because this is true, the host-prefix check alone decides whether the custom-DNS attempt is
     * made.
     */
    private static final boolean USE_ONLINE_DNS = true;
    
	/**
	 * Returns true if either attempt finishes. A null or empty url skips the custom path, and
	 * downloadFileDefault then returns false.
	 */
	public static boolean downloadFileByUrl(
            OkHttpClient okHttpClient, String url, String filePath, IPlayerSubControl playerSubControl) {
		Alog.i(TAG, "downloadFileByUrl url:"+url + " filePath:"+filePath);
		if (USE_ONLINE_DNS && !TextUtils.isEmpty(url) 
				&& (url.startsWith("http://file1.assrt.net") || url.startsWith("http://file0.assrt.net"))) {
			boolean isDownFinish = downloadFileWithCustomDns(url, filePath, playerSubControl);
			// The failed custom attempt has already deleted its own ".tmp" file, and this retry
			// writes to a separately named ".download.tmp" file.
			if (!isDownFinish) {
				Alog.w(TAG, "downloadFileByUrl custom dns failed, retry with system dns:"+url);
				return downloadFileDefault(okHttpClient, url, filePath, playerSubControl);
			}
			return isDownFinish;
		} else {
			return downloadFileDefault(okHttpClient, url, filePath, playerSubControl);
		}
	}

	/**
	 * Uses the same routing as downloadFileByUrl, but takes the URL from subFile. A null subFile
	 * returns false before any request is made.
	 */
	public static boolean downloadFileBySubFile(
            OkHttpClient okHttpClient, OnlineDetailSubtitleRarFileInfo subFile, String filePath, IPlayerSubControl playerSubControl) {
		Alog.i(TAG, "downloadFileBySubFile SubFile:" + subFile + " filePath:" + filePath);
		if (subFile == null) {
			return false;
		}
		String url = subFile.getUrl();
		if (USE_ONLINE_DNS && !TextUtils.isEmpty(url)
				&& (url.startsWith("http://file1.assrt.net") || url.startsWith("http://file0.assrt.net"))) {
			boolean isDownFinish = downloadFileWithCustomDns(url, filePath, playerSubControl);
			if (!isDownFinish) {
				Alog.w(TAG, "downloadFileBySubFile custom dns failed, retry with system dns:"+url);
				return downloadFileDefault(okHttpClient, url, filePath, playerSubControl);
			}
			return isDownFinish;
		} else {
			return downloadFileDefault(okHttpClient, url, filePath, playerSubControl);
		}
	}

	/**
	 * execute() is synchronous, so the calling thread blocks until the response arrives and the
	 * body has been copied.
	 */
	public static boolean downloadFileDefault(OkHttpClient okHttpClient, String url, String filePath, IPlayerSubControl playerSubControl){
		boolean isDownFinish = false;
		if (!TextUtils.isEmpty(url)) {
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
            // Writing to a sibling temporary file leaves the target untouched until the whole body
            // has arrived; "/sdcard/a.srt" downloads into "/sdcard/a.srt.download.tmp".
            File downloadFile = new File(filePath + ".download.tmp");
			
			Request request;
			Response response;
			try {
                // Only URLs with this CDN prefix carry the extra User-Agent header; other requests
                // use the client's defaults.
                if (url.startsWith("https://cdnfhnfile.115cdn.net")) {
                    request = new Request.Builder().addHeader("User-Agent","proapi.115.com").url(url).build();
                } else {
                    request = new Request.Builder().url(url).build();
                }
				response = okHttpClient.newCall(request).execute();

				Alog.i(TAG, "downloadFileDefault response code:" + response.code() + " url:" + url);

				// Only 2xx codes count as success. Any other code closes the response and the
				// method returns false.
				if (response.isSuccessful()) {
					is = response.body().byteStream();
					fileOutputStream = new FileOutputStream(downloadFile);
					// Copies in 1 KB chunks until read() returns -1 at the end of the stream.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					fileOutputStream.flush();
					
					File targetFile = new File(filePath);
					Alog.i(TAG, ""+targetFile.exists());
					// An existing target is replaced. The current subtitle is unselected through
					// the control before the old file is deleted, and a null control skips that
					// call.
					if (targetFile.exists()) {
						Alog.i(TAG, "playerSubControl.unSelSubtitle() AND targetFile.delete()");
						if(playerSubControl!=null){
							playerSubControl.unSelSubtitle();
						}
						targetFile.delete();
					}
					downloadFile.renameTo(targetFile);

					isDownFinish = true;
				} else {
					response.close();
				}
			} catch (IOException e){
				Alog.i(TAG, "downloadFileDefault Exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				// Closing in finally releases both streams on success and on failure; close errors
				// are ignored.
				if(fileOutputStream!=null){
					try {
						fileOutputStream.close();
					} catch (IOException e2) {
					}
				}
				if(is!=null){
					try {
						is.close();
					} catch (IOException e2) {
					}
				}
				// Removes a partial temporary file after any failure, so a later call never sees
				// leftover bytes.
				if(!isDownFinish && downloadFile.exists()){
					downloadFile.delete();
				}
			}
		}
		return isDownFinish;
	}

    /** 自定义dns下载sub */
	public static boolean downloadFileWithCustomDns(String url, String filePath,
			IPlayerSubControl playerSubControl) {
        Alog.i(TAG, "downLoadSubFile url:"+url + " filePath:"+filePath);
        boolean isDownFinish = false;
        if (!TextUtils.isEmpty(url)) {
            InputStream is = null;
            // The ".tmp" suffix differs from downloadFileDefault's ".download.tmp", so the
            // fallback retry does not share a file with this attempt.
            File downloadFile = new File(filePath + ".tmp");
            FileOutputStream fileOutputStream = null;
            Request request;
            Response response;
            try {
                // A new client is built on every call, with OnlineSubtitleDns as the resolver and
                // 15-second connect and read timeouts. The caller's client is not used here.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().dns(new OnlineSubtitleDns())
                		.connectTimeout(15, TimeUnit.SECONDS)
                		.readTimeout(15, TimeUnit.SECONDS)
                        .build();
                request = new Request.Builder().url(url).build();
                response = okHttpClient.newCall(request).execute();

                Alog.i(TAG, "downloadFileWithCustomDns response code:"+response.code() + " url:" + url);

                if (response.isSuccessful()) {
                    is = response.body().byteStream();
                    fileOutputStream = new FileOutputStream(downloadFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();
                    File targetFile = new File(filePath);
                    if (targetFile.exists()) {
                        Alog.i(TAG, "playerSubControl.unSelSubtitle() AND targetFile.delete()");
                        if (playerSubControl != null) {
                            playerSubControl.unSelSubtitle();
                        }
                        targetFile.delete();
                    }
                    downloadFile.renameTo(targetFile);
                    isDownFinish = true;
                } else {
                    response.close();
                }
            } catch (Exception e) {
                Alog.i(TAG, "" + "downloadFileWithCustomDns Exception:" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e2) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                    }
                }
                if (!isDownFinish && downloadFile.exists()) {// 文件下载没完成，删除文件
                    downloadFile.delete();
                }
            }
        }
        return isDownFinish;
	}
}
