/*
 * Turns subtitle track metadata into display text. replaceSubtitleInfo picks a resource label by
 * stream type or title, or else looks the title up in the paired language_en and language_zh_rCN
 * arrays by index; translateEngLanguageToChn does that same lookup directly. getSubTypeName maps
 * codec codes to short format labels.
 */
package com.yc.kernel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sydelix.nativeplayer.Alog;
import com.yc.kernel.R;

import java.util.Locale;

public class TrackInfoUtil {
    private static final String TAG = "TrackInfoUtil";

    private static final String LOCAL_STREAM = "local";
    private static final String ONLINE_STREAM = "online";
    /**
     * Titles equal to either of these two values get the generic subtitle label.
     */
    private static final String UNKNOWN_SUBTITLE = "unknow";
    private static final String UNDEFINED_SUBTITLE = "und";

    /**
     * Stream type wins over title. "local" and "online" get their fixed labels, then a missing,
     * "unknow" or "und" title gets the generic label, and anything else is translated.
     */
    public static String replaceSubtitleInfo(Context context, String title, String streamType) {
        Resources res = context.getResources();
        String text = "";
        if (LOCAL_STREAM.equals(streamType)) {
            text = res.getString(R.string.external_subtitle);
        } else if (ONLINE_STREAM.equals(streamType)) {
            text = res.getString(R.string.online_subtitle);
        } else if (title == null || UNKNOWN_SUBTITLE.equals(title) || UNDEFINED_SUBTITLE.equals(title)) {
            // A null title is handled here, so the lookup below always receives a non-null title.
            text = res.getString(R.string.str_subtitle);
        } else {
            text = replaceSubtitleTrackTitle(context, title);
        }
        Alog.i(TAG, text);
        return text;
    }

    private static String replaceSubtitleTrackTitle(Context context, String infoTitle) {
        Alog.i(TAG, "replaceSubtitleTrackTitle infoTitle:" + infoTitle);
        // Both arrays are read from resources again on each call.
        return translateLanguage(infoTitle, context.getResources().getStringArray(R.array.language_en), context.getResources().getStringArray(R.array.language_zh_rCN));
    }

    private static String translateLanguage(String text, String[] enLanguageArray, String[] rCNLanguageArray) {
        // The arrays are matched by index, so a null array or differing lengths leave the text
        // unchanged.
        if (enLanguageArray == null || rCNLanguageArray == null) {
            return text;
        }
        if (enLanguageArray.length != rCNLanguageArray.length) {
            return text;
        }
        for (int i = 0; i < enLanguageArray.length; i++) {
            try {
                // Matching is exact and case-sensitive; if text equals the English entry at index
                // 3, the result is the Chinese entry at index 3.
                if (text.equals(enLanguageArray[i])) {
                    text = rCNLanguageArray[i];
                    break;
                }
            } catch (Exception e) {
                Alog.e(TAG, "Error translating language: " + e.getMessage());
            }
        }
        return text;
    }

    public static String translateEngLanguageToChn(Context context, String infoTitle) {
        // Null or empty input comes back unchanged, so translateLanguage is never given null from
        // here.
        if (!TextUtils.isEmpty(infoTitle)) {
            return translateLanguage(infoTitle, context.getResources().getStringArray(R.array.language_en), context.getResources().getStringArray(R.array.language_zh_rCN));
        }
        return infoTitle;
    }

    public static String getSubTypeName(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        // Lowercasing with Locale.ROOT makes the match case-insensitive; e.g. "SubRip" becomes
        // "subrip" and returns "SRT".
        switch (code.toLowerCase(Locale.ROOT)) {
            case "mov_text":
                return "TTXT";
            case "ass":
            case "ssa":
                return "ASS";
            case "srt":
            case "subrip":
                return "SRT";
            case "sami":
            case "smi":
                return "SAMI";
            case "pgs":
            case "hdmv_pgs_subtitle":
                return "PGS";
            case "dvd":
                return "DVDSUB";
            case "dvb":
                return "DVBSUB";
            case "mpl":
                return "MPL";
            case "sup":
                return "SUP";
            // Codes not listed here give an empty string, the same result as empty input.
            default:
                return "";
        }
    }

}
