/*
 * Supplies the check-upgrade endpoint, sends GET requests through the shared OkHttp client, and
 * turns JSON replies into model objects with Gson. UpgradeManager uses these three steps in that
 * order.
 */
package com.sydelix.upgrade;

import android.os.Build;

import com.google.gson.Gson;
import com.sydelix.upgrade.utils.NetUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import okhttp3.Callback;
import okhttp3.Request;

public class UpgradeNetUtils{
    private static final String URL_REQUEST_UPGRADE = "https://upgrade.example/appstore/api/checkupgrade";
    private static final String URL_REQUEST_UPGRADE_TEST = "https://upgrade-test.example/appstore/api/checkupgrade";
    /** System property: base URL of a stand-in server (e.g. http://127.0.0.1:8080) to use in place of the host. */
    public static final String SERVER_PROPERTY = "montage.server";

    /**
     * The system property takes precedence over the test-host switch; its value supplies the
     * scheme and host, and the production endpoint's path is appended.
     */
    public static String getUrlRequestUpgrade() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            return server + URI.create(URL_REQUEST_UPGRADE).getPath();
        }
        if (NetUtils.isTestHost()){
            return URL_REQUEST_UPGRADE_TEST;
        }else {
            return URL_REQUEST_UPGRADE;
        }
    }

    /**
     * enqueue returns at once, and OkHttp later calls the callback on its own worker thread. A
     * Host header is added only when the URL parses.
     */
    public static void getFromNet(Callback callback, String url){
        final Request.Builder builder = new Request.Builder().url(url);
        String host = getHttpHost(url);
        if(host != null){
            builder.addHeader("Host", host);
        }
        builder.addHeader("devicetypeid", "9999");
        builder.addHeader("customerid", "51001");
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("androidSDKVersion", Build.VERSION.SDK);

        Request request = builder.build();
        NetUtils.getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Returns null for a malformed URL.
     */
    public static String getHttpHost(String url){
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole stream into a string before parsing. Returns null for a null stream or on
     * any read or parse error.
     */
    public static <T> T parseInputStream(InputStream is, Class<T> cls) {
        if (is == null)
            return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(NetUtils.inputStream2String(is), cls);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
