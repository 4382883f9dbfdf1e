/*
 * Takes the last segment of a slash-separated path and tests a name's last dot suffix against
 * MediaType's video list.
 */
package com.sydelix.player.utils;

import android.text.TextUtils;

public class FileUtil {

    public static String getFileNameByPath(String subtitlePath) {
        if(!TextUtils.isEmpty(subtitlePath)) {
            try {
                String fileName = subtitlePath;
                // Without a slash the whole string is the name, and a path ending in a slash
                // yields an empty name; empty or null input gives null.
                if(subtitlePath.contains("/")) {
                    fileName = subtitlePath.substring(subtitlePath.lastIndexOf("/") + 1);
                }
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean isVideo(String fileName) {
        try {
            // For a name with no dot, getEndSuffix returns the whole name, which never matches
            // because every video suffix starts with a dot; the suffix is lowercased before
            // lookup.
            String endSuffix = getEndSuffix(fileName);
            if(!TextUtils.isEmpty(endSuffix)) {
                return MediaType.isVideo(endSuffix.toLowerCase());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getEndSuffix(String fileName) {
        try {
            if(TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                return fileName;
            }
            final String fileNameEndSuffix = fileName.substring(fileName.lastIndexOf("."));
            if(!TextUtils.isEmpty(fileNameEndSuffix)) {
                return fileNameEndSuffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

}
