/*
 * Returns the first deep lines of a fresh Throwable's stack trace, joined by newlines. The header
 * line and this method's own frame both count toward deep, and deep <= 0 gives "".
 */
package com.yc.video.ui.utils;

import android.text.TextUtils;
import android.util.Log;

public class PathTraceUtil {

    public static String getPathTraceInfo(int deep){
        Throwable throwable = new Throwable();
        String strLog = Log.getStackTraceString(throwable); // 日志信息
        String[] lines = strLog.split("\n"); // 将日志信息按行分隔
        String pathTraceInfo = "";
        int lineCount = 0;
        for (String line : lines) {
            if(lineCount >= deep){
                return pathTraceInfo;
            }

            if(TextUtils.isEmpty(pathTraceInfo))
                pathTraceInfo += line;
            else
                pathTraceInfo += "\n" + line;
            lineCount++;
        }
        return pathTraceInfo;
    }
}
