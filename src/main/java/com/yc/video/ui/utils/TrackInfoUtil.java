/*
 * Turns subtitle track details into display text. Language names are looked up in two string-array
 * resources, language_en and language_zh_rCN, read as parallel lists: an exact match at index i in
 * the first gives entry i of the second, and anything unmatched comes back unchanged.
 * replaceSubtitleInfo and translateEngLanguageToChn both go through translateLanguage this way.
 * getSubTypeName separately maps codec names to short format labels.
 */
package com.yc.video.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yc.video.R;

public class TrackInfoUtil {
    private final static String ONLINE_STREAM = "online";
    private final static String TAG = "TrackInfoUtil";
    private final static String UNDEFINED_SUBTITLE = "und";
    private final static String UNKNOWN_SUBTITLE = "unknow";
    private final static String LOCAL_STREAM = "local";

    public static String replaceSubtitleInfo(Context context, String infoTitle) {
        String trackTitle = replaceSubtitleTrackTitle(context, infoTitle);
        Log.i(TAG, trackTitle);
        return trackTitle;
    }

    /**
     * 替换轨道信息
     */
    private static String replaceSubtitleTrackTitle(Context context, String infoTitle) {
        Log.i(TAG, "replaceSubtitleTrackTitle infoTitle:" + infoTitle);
        return translateLanguage(infoTitle, context.getResources().getStringArray(R.array.language_en), context.getResources().getStringArray(R.array.language_zh_rCN));
    }

    /**
     * Arrays of unequal length skip the lookup and leave the title as it is. The match is exact
     * and case-sensitive, and the first equal entry wins. A null infoTitle makes equals throw for
     * every entry; each failure is logged, and null is returned.
     */
    private static String translateLanguage(String infoTitle, String[] englishLanguage, String[] chineseLanguage) {
        if (englishLanguage == null || chineseLanguage == null) {
            return infoTitle;
        }

        if (englishLanguage.length == chineseLanguage.length) {
            for (int i = 0; i < englishLanguage.length; i++) {
                try {
                    if (infoTitle.equals(englishLanguage[i])) {
                        return chineseLanguage[i];
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error translating language: " + e.getMessage());
                }
            }
        }
        return infoTitle;
    }


    public static String translateEngLanguageToChn(Context context, String language) {
        // A null or empty language is returned as is, without reading the resources.
        if (!TextUtils.isEmpty(language)) {
            return translateLanguage(language, context.getResources().getStringArray(R.array.language_en), context.getResources().getStringArray(R.array.language_zh_rCN));
        }
        return language;
    }

    public static String getSubTypeName(String codec) {
        if (TextUtils.isEmpty(codec)) {
            return "";
        }

        String subTypeName;

        // Lower-casing first lets inputs such as "SRT" or "Subrip" match. Aliases like "subrip"
        // and "srt" share one label, and an unlisted codec gives an empty string, the same as a
        // null or empty one.
        switch (codec.toLowerCase()) {
            case "subrip":
            case "srt":
                subTypeName = "SRT";
                break;
            case "hdmv_pgs_subtitle":
            case "pgs":
                subTypeName = "PGS";
                break;
            case "sami":
            case "smi":
                subTypeName = "SAMI";
                break;
            case "dvb":
                subTypeName = "DVBSUB";
                break;
            case "dvd":
                subTypeName = "DVDSUB";
                break;
            case "mov_text":
                subTypeName = "TTXT";
                break;
            case "mpl":
                subTypeName = "MPL";
                break;
            case "ass":
            case "ssa":
                subTypeName = "ASS";
                break;
            case "sup":
                subTypeName = "SUP";
                break;
            default:
                subTypeName = "";
        }

        return subTypeName;
    }

}
