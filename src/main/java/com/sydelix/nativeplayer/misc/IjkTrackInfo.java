package com.sydelix.nativeplayer.misc;

import android.text.TextUtils;

import java.util.Map;

/**
 * One track of the opened media as the engine lists it. An external subtitle has an extern stream
 * type ("local" for a file) and an extern stream id from 1000 on; a track of the media has "" and 0.
 */
public class IjkTrackInfo {
    public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    private final int trackType;
    private final String codecName;
    private final String language;
    private final String title;
    private final int streamPid;
    private final String externStreamType;
    private final int externStreamId;
    private final Map<String, String> format;

    /**
     * format: the track's keys, "width", "height", "ijk-resolution-ui" ("1920 x 1080") and
     * "ijk-frame-rate-ui" for video, "ijk-sample-rate-ui" and "ijk-channel-ui" for audio.
     */
    public IjkTrackInfo(int trackType, String codecName, String language, String title, int streamPid,
                        String externStreamType, int externStreamId, Map<String, String> format) {
        this.trackType = trackType;
        this.codecName = codecName;
        this.language = language;
        this.title = title;
        this.streamPid = streamPid;
        this.externStreamType = externStreamType;
        this.externStreamId = externStreamId;
        this.format = format;
    }

    public int getTrackType() {
        return trackType;
    }

    public String getCodecName() {
        return codecName;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public int getStreamPid() {
        return streamPid;
    }

    public String getExternStreamType() {
        return externStreamType;
    }

    public int getExternStreamId() {
        return externStreamId;
    }

    /**
     * A missing or non-numeric integer reads 0, a missing string null.
     */
    public IMediaFormat getFormat() {
        return new IMediaFormat() {
            @Override
            public int getInteger(String key) {
                try {
                    return Integer.parseInt(format.get(key));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }

            @Override
            public String getString(String key) {
                return format.get(key);
            }
        };
    }

    /**
     * "VIDEO, h264, 1920 x 1080, 23.976 fps", "AUDIO, aac, 48000 Hz, stereo, eng",
     * "TIMEDTEXT, subrip, chi".
     */
    public String getInfoInline() {
        StringBuilder out = new StringBuilder();
        switch (trackType) {
            case MEDIA_TRACK_TYPE_VIDEO:
                out.append("VIDEO, ").append(codecName).append(", ").append(format.get("ijk-resolution-ui"))
                        .append(", ").append(format.get("ijk-frame-rate-ui")).append(" fps");
                break;
            case MEDIA_TRACK_TYPE_AUDIO:
                out.append("AUDIO, ").append(codecName).append(", ").append(format.get("ijk-sample-rate-ui"))
                        .append(", ").append(format.get("ijk-channel-ui"));
                break;
            case MEDIA_TRACK_TYPE_TIMEDTEXT:
                out.append("TIMEDTEXT, ").append(codecName);
                break;
            default:
                out.append("UNKNOWN");
                break;
        }
        if (trackType != MEDIA_TRACK_TYPE_VIDEO && !TextUtils.isEmpty(language)) {
            out.append(", ").append(language);
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return "IjkTrackInfo{" + getInfoInline() + (TextUtils.isEmpty(title) ? "" : ", " + title) + "}";
    }
}
