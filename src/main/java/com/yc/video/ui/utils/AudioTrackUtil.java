/*
 * Turns a raw audio-track description into a display string. transAudioTrackInfo splits the text
 * into tokens and rewrites sample rates into KHz form. It passes bare one- or two-digit tokens
 * through AUDIO_CHANNEL_TABLE with a localized channel suffix, and passes all other tokens through
 * AUDIO_NAME_TABLE. Lookups ignore case and return the token unchanged when nothing matches. The
 * only shared state is the constant tables.
 */
package com.yc.video.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yc.video.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioTrackUtil {
	private static final String TAG = "AudioTrackUtil";
    /**
     * Looked up by getAudioName against whole tokens, ignoring case, and the first match wins;
     * "AC3" gives "Dolby Digital". Because tokens are split on spaces unless a comma is present,
     * the "MLP FBA" key can only match input that is split on commas.
     */
    public static final String[][] AUDIO_NAME_TABLE = {
            { "dts-hd", "DTS-HD" },
            { "ac3", "Dolby Digital" },
            { "eac3", "Dolby Digital plus" },
            { "turehd", "Dolby TrueHD" },
            { "truehd", "Dolby TrueHD" },
            { "MLP FBA", "Dolby TrueHD" },
            { "mlp fba", "Dolby TrueHD" },
            { "dts", "DTS" }};

    /**
     * Keys are channel counts written as decimal text. getAudioChannelInfo appends the localized
     * str_audio_track_channel text to the value, so "6" becomes "5.1" followed by that text.
     */
    public static final String[][] AUDIO_CHANNEL_TABLE = {
            { "10", "9.1" },
            { "8", "7.1" },
            { "6", "5.1" },
            { "2", "2" }};

    private static final String[] ATTR_VALUES = {"dts", "acc", "ac3", "dolby", "eac3", "Digital", "truehd"};
    
	/**
	 * Returns null or empty input unchanged. It also returns input unchanged when it has no comma
	 * and no space, because audioInfoArray then stays null.
	 */
	public static String transAudioTrackInfo(Context context, String audioTrack) {
		Log.i(TAG, "audioTrack:"+audioTrack);
        if (!TextUtils.isEmpty(audioTrack)) {
            String[] audioInfoArray = null;
            
            // The separator is chosen by priority: comma, then double space, then single space.
            // "AC3, 48000Hz" splits on the comma, which leaves the second token as " 48000Hz" with
            // its leading space.
            if (audioTrack.contains(",")) {
                audioInfoArray = audioTrack.split(",");
            } else if (audioTrack.contains("  ")) {
                audioInfoArray = audioTrack.split("  ");
            } else if (audioTrack.contains(" ")) {
                audioInfoArray = audioTrack.split(" ");
            }
            
            if (audioInfoArray != null && audioInfoArray.length > 0) {
                String newAudioTrackInfo = "";
                int len = audioInfoArray.length;
                for (int i = 0; i < len; i++) {
                    String token = audioInfoArray[i];
                    // Adjacent separators produce empty tokens, for example "a,,b" split on
                    // commas. Skipping them prevents an extra gap in the output.
                    if (TextUtils.isEmpty(token)) {
                        continue;
                    }
                    
                    // "48000Hz" becomes "48KHz". All three spellings are replaced, so mixed case
                    // in a single token is still covered.
                    if (token.contains("000HZ") || token.contains("000Hz") || token.contains("000hz")) {
                        token = token.replace("000HZ", "KHz");
                        token = token.replace("000Hz", "KHz");
                        token = token.replace("000hz", "KHz");
                        newAudioTrackInfo += token + "  ";
                    } else { //转换音轨名称和声道信息
                        // A bare rate such as "48000" becomes "48KHz". This check only sees tokens
                        // without an Hz suffix.
                        if (token.contains("000")) {
                            newAudioTrackInfo += token.replace("000", "KHz") + "  ";
                        } else if(token.contains("kHz")){
                            newAudioTrackInfo += token.replace("kHz", "KHz") + "  ";
                        } else {
                            // "6" is a channel token and becomes "5.1" plus the suffix. "12"
                            // passes isAudioChannel but is not in the table, so it comes back as
                            // "12".
                            if (isAudioChannel(token)) {
                                newAudioTrackInfo += getAudioChannelInfo(context, token) + "  ";
                            } else {
                                newAudioTrackInfo += getAudioName(token) + "  ";
                            }
                        }
                    }
                }
                // Every kept token is followed by two spaces, so the result ends with two trailing
                // spaces. "ac3,6,48000Hz" gives "Dolby Digital  5.1<suffix>  48KHz  ".
                return newAudioTrackInfo;
            } else {
                return audioTrack;
            }
        } else {
            return audioTrack;
        }
    }

    /**
     * Returns "" rather than null for empty input; otherwise it returns the table name or the
     * input itself.
     */
    public static String getAudioName(String info) {
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        String audioInfo = null;
        for (int i = 0; i < AUDIO_NAME_TABLE.length; i++) {
            if (info.equalsIgnoreCase(AUDIO_NAME_TABLE[i][0])) {
                audioInfo = AUDIO_NAME_TABLE[i][1];
                break;
            }
        }
        Log.i(TAG, "getAudioName("+info+") return:"+audioInfo);
        if (TextUtils.isEmpty(audioInfo)) {
            return info;
        }else{
            return audioInfo;
        }
    }
    
    /**
     * The Context is needed only to read the channel suffix string resource.
     */
    private static String getAudioChannelInfo(Context context, String info) {
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        String audioInfo = null;
        for (int i = 0; i < AUDIO_CHANNEL_TABLE.length; i++) {
            if (info.equalsIgnoreCase(AUDIO_CHANNEL_TABLE[i][0])) {
                audioInfo = AUDIO_CHANNEL_TABLE[i][1] + context.getString(R.string.str_audio_track_channel);
                break;
            }
        }
        Log.i(TAG, "getAudioChannelInfo("+info+") return:"+audioInfo);
        if (TextUtils.isEmpty(audioInfo)) {
            return info;
        }else{
            return audioInfo;
        }
    }

    /**
     * matches() requires the whole string to be one or two digits: "6" passes, while "5.1" and
     * "100" fail. The pattern is compiled again on each call.
     */
    private static boolean isAudioChannel(String val) {
        boolean result = false;
        if (!TextUtils.isEmpty(val)) {
            Pattern p = Pattern.compile("[0-9]{1,2}");
            Matcher m = p.matcher(val);
            result = m.matches();
        }
        return result;
    }

    /**
     * True only when both strings are non-empty and atts contains subStr as a substring.
     */
    private static boolean isContains(String atts, String subStr) {
        if (!TextUtils.isEmpty(atts) && !TextUtils.isEmpty(subStr)) {
            if (atts.contains(subStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases the name and then looks for any ATTR_VALUES entry as a substring. "Dolby Digital"
     * becomes "dolby digital", which contains "dolby", so the result is true.
     */
    private static boolean isContainsAttribute(String valueName) {
        boolean result = false;
        if (!TextUtils.isEmpty(valueName)) {
            valueName = valueName.toLowerCase();
            for (String attr : ATTR_VALUES) {
                if (valueName.contains(attr)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
