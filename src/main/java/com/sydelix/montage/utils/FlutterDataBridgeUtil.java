/*
 * Broadcasts a string to receivers in the same app under ACTION_PARSE_MEDIA, carrying it in the
 * "data" extra.
 */
package com.sydelix.montage.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 用于向Flutter Dart侧发送广播事件工具类
 */
public class FlutterDataBridgeUtil {
    public static final String ACTION_PARSE_MEDIA = "com.sydelix.action.PARSE_MEDIA";

    /**
     * 发送广播给Flutter Dart侧
     */
    public static void sendDataToFlutter(Activity activity, String datas) {
        Intent intent = new Intent(ACTION_PARSE_MEDIA);
        intent.putExtra("data", datas);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

}
