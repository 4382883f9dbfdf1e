/*
 * Maps track metadata to display text. English language names or codes become Simplified Chinese
 * through two parallel string-array resources, and subtitle codec names become short format
 * labels. Empty input passes through unchanged from translateEngLanguageToChn and gives an empty
 * string from getSubTypeName.
 */
package com.sydelix.player.ui.videoplay.util;

import android.text.TextUtils;

import com.sydelix.montage.MtgApplication;
import com.sydelix.montage.R;

import me.goldze.mvvmhabit.utils.KLog;

public class TrackInfoUtil {
    // 常量定义区域
    private static final String TAG = "TrackInfoUtil"; // 日志标签
    private static final String UNKNOWN_SUBTITLE = "unknow";
    private static final String UNDEFINED_SUBTITLE = "und";
    private static final String LOCAL_STREAM = "local";
    private static final String ONLINE_STREAM = "online";

    /**
     * Looks up sourceLanguage by exact, case-sensitive match and returns the target entry at the
     * same index. For example, if it equals the source entry at index 3, the result is the target
     * entry at index 3. Arrays of different length, or no match, return the input unchanged.
     */
    private static String translateLanguage(String sourceLanguage, String[] sourceLanguageArray, String[] targetLanguageArray) {
        String translatedLanguage = sourceLanguage;

        // 校验传入参数的有效性
        if (sourceLanguageArray == null || targetLanguageArray == null
                || sourceLanguageArray.length != targetLanguageArray.length) {
            return translatedLanguage;
        }

        // 遍历查找匹配的语言并进行翻译
        for (int i = 0; i < sourceLanguageArray.length; i++) {
            try {
                if (sourceLanguage.equals(sourceLanguageArray[i])) {
                    return targetLanguageArray[i];
                }
            } catch (Exception e) {
                // A failure on one entry is logged and the search continues with the next index.
                KLog.e(TAG, "Error translating language: " + e.getMessage());
            }
        }
        return translatedLanguage;
    }

    public static String translateEngLanguageToChn(String engLanguage){
        String translatedLanguage = engLanguage;
        if (!TextUtils.isEmpty(engLanguage)) {
            // Both arrays are read from resources on every call, so the two resources must list
            // their entries in the same order and count.
            translatedLanguage = translateLanguage(engLanguage,
                    MtgApplication.getInstance().getResources().getStringArray(R.array.language_en),
                    MtgApplication.getInstance().getResources().getStringArray(R.array.language_zh_rCN));
        }
        return translatedLanguage;
    }
    public static String getSubTypeName(String codecName) {
        // 检查 codecName 是否为空字符串
        if (TextUtils.isEmpty(codecName)) {
            // 若为空，直接返回空字符串
            return "";
        }
        // 将 codecName 转换为小写形式，避免大小写敏感问题
        codecName = codecName.toLowerCase();
        // Lowercasing lets "SubRip" reach the "subrip" case and give "SRT". Any name without a
        // case here, such as "webvtt", gives an empty string.
        switch (codecName) {
            case "srt":
            case "subrip":
                return "SRT";
            case "pgs":
            case "hdmv_pgs_subtitle":
                return "PGS";
            case "mpl":
                return "MPL";
            case "dvb":
                return "DVBSUB";
            case "dvd":
                return "DVDSUB";
            case "mov_text":
                return "TTXT";
            case "ssa":
            case "ass":
                return "ASS";
            case "sami":
            case "smi":
                return "SAMI";
            case "sup":
                return "SUP";
            default:
                // 当不属于以上任何一种情况时，也返回空字符串
                return "";
        }
    }
}
