/*
 * Holds the fields of one audio track as strings and turns them into a single display line for a
 * track picker. Plain setters fill the fields. buildAudioTrackShowInfo then reads them through
 * three private helpers: one translates the language through TrackInfoUtil, one turns a numeric
 * channel count into a layout label with a localized suffix from the application resources, and
 * one normalizes the sampling-rate unit. Each helper catches its own exceptions and falls back to
 * null or an empty string, so a malformed field drops only its own segment.
 */
package com.sydelix.player.ui.videoplay.softparse.model;

import android.text.TextUtils;

import com.sydelix.montage.MtgApplication;
import com.sydelix.montage.R;
import com.sydelix.player.ui.videoplay.util.TrackInfoUtil;

import java.io.Serializable;

/**
 * @Description: 音频信息
 */
public class AudioInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String format;
    private String formatString;
    private String samplingRate;
    private String frameRate;
    private String title;
    private String language;
    private String channel;
    private String codecId;
    private String commercialName;
    /**
     * Compared case-insensitively against "yes" by isDefaultAudio; any other value, including
     * null, means not default.
     */
    private String isDefault;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }

    public String getSamplingRate() {
        return samplingRate;
    }

    public void setSamplingRate(String samplingRate) {
        this.samplingRate = samplingRate;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCodecId() {
        return codecId;
    }

    public void setCodecId(String codecId) {
        this.codecId = codecId;
    }

    /**
     * Joins segments with two spaces in a fixed order: translated language, then commercial name
     * or else format, then channel label, sampling rate and the default marker. For example, an
     * empty language, commercialName "Dolby Digital", channel "6", samplingRate "48.0 kHz" and
     * isDefault "Yes" give "Dolby Digital  5.1" plus the channel suffix, then "  48.0 KHz  默认 ".
     */
    public String buildAudioTrackShowInfo(boolean needAddDefaultTag) {
        String showInfo = "";
        String languageShowInfo = getLanguageShowInfo();
        if (!TextUtils.isEmpty(languageShowInfo)) {
            showInfo += languageShowInfo + "  ";
        }
        if (!TextUtils.isEmpty(commercialName)) {
            showInfo += commercialName + "  ";
        } else if (!TextUtils.isEmpty(format)) {
            showInfo += format + "  ";
        }

        // The two trailing spaces are appended even when getChannelInfo returns an empty string.
        showInfo += getChannelInfo() + "  ";
        String samplingRateInfo = getSamplingRateInfo();
        if (!TextUtils.isEmpty(samplingRateInfo)){
            showInfo += samplingRateInfo;
        }
        if (isDefaultAudio()){
            showInfo += "  " + "默认" + " ";
        }

        return showInfo;
    }

    private String getLanguageShowInfo() {
        try {
            String trackInfo = null;
            if (!TextUtils.isEmpty(language)) {
                // The translation returns the input unchanged when no mapping is found.
                trackInfo = TrackInfoUtil.translateEngLanguageToChn(language);
            }

            return trackInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getSamplingRateInfo() {
        try {
            if (!TextUtils.isEmpty(samplingRate)) {
                // Only the lowercase-k spelling is rewritten, so "44.1 kHz" becomes "44.1 KHz" and
                // any other text passes through as is.
                if (samplingRate.contains("kHz")) {
                    return samplingRate.replace("kHz", "KHz");
                }
                return samplingRate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String getChannelInfo() {
        try {
            if (!TextUtils.isEmpty(channel)) {
                // A non-numeric value throws NumberFormatException here, which the catch below
                // turns into an empty label.
                int channelNo = Integer.parseInt(channel);
                String channelInfo = "";
                // A count of 1 or less leaves channelInfo empty, so mono tracks show no channel
                // label.
                if (channelNo > 1) {
                    if (channelNo == 2) {
                        channelInfo = 2 + MtgApplication.getInstance().getString(R.string.str_audio_track_channel);//声道
                    } else if (channelNo == 6) {
                        // Concatenating the double literal 5.1 with the suffix string yields "5.1"
                        // followed by the suffix; the same holds for 7.1 and 6.1.
                        channelInfo = 5.1 + MtgApplication.getInstance().getString(R.string.str_audio_track_channel);//声道
                    } else if (channelNo == 8) {
                        channelInfo = 7.1 + MtgApplication.getInstance().getString(R.string.str_audio_track_channel);//声道
                    } else if (channelNo == 7 &&
                            !TextUtils.isEmpty(format) && (format.contains("DTS") || format.contains("Dolby Digital") || format.contains("TrueHD"))) {
                        // Seven channels read as 6.1 only when the format names DTS, Dolby Digital
                        // or TrueHD. For example, "7" with format "AAC" falls to the else branch
                        // and shows "7" plus the suffix.
                        channelInfo = 6.1 + MtgApplication.getInstance().getString(R.string.str_audio_track_channel);//声道
                    } else {
                        channelInfo = channel + MtgApplication.getInstance().getString(R.string.str_audio_track_channel);//声道
                    }
                }
                return channelInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public void setCommercialName(String commercialName){
        this.commercialName = commercialName;
    }

    public String getCommercialName() {
        return commercialName;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public boolean isDefaultAudio(){
        // The null check guards toLowerCase, and lowercasing lets "YES" or "Yes" match too.
        if (isDefault != null && TextUtils.equals(isDefault.toLowerCase(), "yes")) {
            return true;
        }

        return false;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        return "AudioInfo{" +
                "format='" + format + '\'' +
                ", formatString='" + formatString + '\'' +
                ", samplingRate='" + samplingRate + '\'' +
                ", frameRate='" + frameRate + '\'' +
                ", title='" + title + '\'' +
                ", language='" + language + '\'' +
                ", channel='" + channel + '\'' +
                ", codecId='" + codecId + '\'' +
                ", commercialName='" + commercialName + '\'' +
                ", isDefault='" + isDefault + '\'' +
                '}';
    }
}
