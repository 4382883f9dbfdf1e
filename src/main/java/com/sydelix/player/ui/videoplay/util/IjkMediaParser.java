/*
 * Turns the player's track array into a comma-separated string of quality labels, such as
 * resolution class and video or audio codec family. startParseMediaInfo runs two steps. First
 * getMediaInfo sorts non-null tracks into video and audio lists and copies width, height and codec
 * name into VideoInfo and AudioInfo objects held by a PaiMediaDetailInfo. Then logMediaLabels maps
 * those values to labels. appendLabel keeps each label once, so several tracks with the same codec
 * give a single entry, and each step is written to KLog.
 */
package com.sydelix.player.ui.videoplay.util;

import android.text.TextUtils;

import com.sydelix.nativeplayer.misc.IjkTrackInfo;
import com.sydelix.player.ui.videoplay.softparse.model.AudioInfo;
import com.sydelix.player.ui.videoplay.softparse.model.PaiMediaDetailInfo;
import com.sydelix.player.ui.videoplay.softparse.model.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.goldze.mvvmhabit.utils.KLog;

public class IjkMediaParser {

    private static final String TAG = "TAG";

    /**
     * Returns the text "null" for a null or empty track array, and an empty string when tracks
     * exist but none yields a label.
     */
    public static String startParseMediaInfo(IjkTrackInfo[] trackInfos) {
        return logMediaLabels(getMediaInfo(trackInfos));
    }

    private static PaiMediaDetailInfo getMediaInfo(IjkTrackInfo[] trackInfos) {
        // A null or empty array gives null here, which logMediaLabels turns into the "null" text.
        if (trackInfos != null && trackInfos.length > 0) {
            PaiMediaDetailInfo mediaDetailInfo = new PaiMediaDetailInfo();
            List<IjkTrackInfo> videoInfos = new ArrayList<>();
            List<IjkTrackInfo> audioInfos = new ArrayList<>();

            for (IjkTrackInfo ijkTrackInfo : trackInfos) {
                // Tracks of any other type, such as subtitles, are dropped here.
                if (ijkTrackInfo != null) {
                    // 1: video track, 2: audio track
                    if (IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO == ijkTrackInfo.getTrackType()) {
                        videoInfos.add(ijkTrackInfo);
                    } else if (IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO == ijkTrackInfo.getTrackType()) {
                        audioInfos.add(ijkTrackInfo);
                    }
                }
            }

            if (videoInfos.size() > 0) {
                List<VideoInfo> additionVideoInfos = new ArrayList<>();
                for (IjkTrackInfo videoTrack : videoInfos) {
                    VideoInfo videoInfo = new VideoInfo();
                    // The integer size read from the track format is stored as text and parsed
                    // back in logMediaLabels.
                    videoInfo.setWidth(String.valueOf(videoTrack.getFormat().getInteger("width")));
                    videoInfo.setHeight(String.valueOf(videoTrack.getFormat().getInteger("height")));
                    videoInfo.setFormat(videoTrack.getCodecName());
                    additionVideoInfos.add(videoInfo);
                }
                // setVideos and setAudios are called only when their list has at least one entry.
                mediaDetailInfo.setVideos(additionVideoInfos);
            }

            if (audioInfos.size() > 0) {
                List<AudioInfo> additionAudioInfos = new ArrayList<>();
                for (IjkTrackInfo audioTrack : audioInfos) {
                    // Only the codec name is copied for audio; the other AudioInfo fields stay
                    // null.
                    AudioInfo audioInfo = new AudioInfo();
                    audioInfo.setFormat(audioTrack.getCodecName());
                    additionAudioInfos.add(audioInfo);
                }
                mediaDetailInfo.setAudios(additionAudioInfos);
            }

            return mediaDetailInfo;
        }
        return null;
    }

    private static String logMediaLabels(PaiMediaDetailInfo mediaDetailInfo) {
        // Logged before the null check, so a null argument is logged too.
        KLog.i(TAG, mediaDetailInfo);
        StringBuilder mediaLabels = new StringBuilder();
        if (mediaDetailInfo == null) {
            return "null";
        }
        // 解析视频信息
        if (mediaDetailInfo.getVideos() != null && mediaDetailInfo.getVideos().size() > 0) {
            KLog.i(TAG, mediaDetailInfo.getVideos().size());
            for (VideoInfo videoInfo : mediaDetailInfo.getVideos()) {
                if (videoInfo != null) {

                    try {
                        // 视频分辨率
                        int width = Integer.parseInt(videoInfo.getWidth());
                        int height = Integer.parseInt(videoInfo.getHeight());
                        KLog.i(TAG, width + "  " + height);
                        String frameSize = "";
                        // Each bound is crossed once either dimension reaches it. For example,
                        // 1920x1080 fails the 1920/1080 test and becomes "1080p", 3840x1600 fails
                        // on width and becomes "4K", and 1280x720 passes all three tests and gets
                        // no label.
                        if (width < 7680 && height < 4320) {
                            if (width < 3840 && height < 2160) {
                                if (width < 1920 && height < 1080) {
                                    // SD
                                } else {
                                    frameSize = "1080p";
                                    // HD
                                }
                            } else {
                                frameSize = "4K";
                                // 4K UHD
                            }
                        } else {
                            frameSize = "8K";
                            // 8K
                        }
                        // An SD size leaves frameSize empty, so nothing is added.
                        if (!frameSize.isEmpty()) {
                            KLog.i(TAG, frameSize);
                            appendLabel(mediaLabels, frameSize);
                        }
                    } catch (Exception e) {
                        // A size that does not parse skips only the resolution label; the codec
                        // check below still runs for this track.
                        e.printStackTrace();
                    }

                    String videoFormat = videoInfo.getFormat();
                    KLog.i(TAG, "video format  " + videoFormat);
                    if (!TextUtils.isEmpty(videoFormat)) {
                        String formatLabel = "";
                        // Matching is by substring with fixed case spellings, and the first match
                        // wins, so "h264" ends at H.264 before the later tests. "DV" or "dv" is
                        // tested last and matches any remaining name containing those letters.
                        if (videoFormat.contains("AVC") || videoFormat.contains("avc") || videoFormat.contains("h264")) {
                            formatLabel = "H.264";
                        } else if (videoFormat.contains("HEVC") || videoFormat.contains("hevc") || videoFormat.contains("h265")) {
                            formatLabel = "H.265";
                        } else if (videoFormat.contains("AV1") || videoFormat.contains("av1")) {
                            formatLabel = "AV1";
                        } else if (videoFormat.contains("VP9") || videoFormat.contains("vp9")) {
                            formatLabel = "VP9";
                        } else if (videoFormat.contains("DV") || videoFormat.contains("dv")) {
                            formatLabel = "Dolby Vision";
                        }

                        if (!formatLabel.isEmpty()) {
                            KLog.i(TAG, formatLabel);
                            appendLabel(mediaLabels, formatLabel);
                        }
                    }
                }
            }
        }

        // 解析音频信息
        if (mediaDetailInfo.getAudios() != null && mediaDetailInfo.getAudios().size() > 0) {
            for (AudioInfo audioInfo : mediaDetailInfo.getAudios()) {
                if (audioInfo != null) {
                    String audioFormat = audioInfo.getFormat();
                    KLog.i(TAG, "audio format  " + audioFormat);
                    if (!TextUtils.isEmpty(audioFormat)) {
                        String formatLabel = "";
                        // Order matters. TrueHD is tested first, and "E-AC-3" and "eac3" come
                        // before "AC-3" and "ac3" because they contain them; "eac3" therefore
                        // becomes Dolby Digital Plus, not Dolby Digital. The DTS-HD and DTS-X
                        // forms are tested before plain DTS for the same reason.
                        if (audioFormat.contains("TRUEHD") || audioFormat.contains("TrueHD") || audioFormat.contains("truehd")
                                || audioFormat.contains("MLP FBA") || audioFormat.contains("Mlp Fba") || audioFormat.contains("mlp fba")
                                ) {
                            formatLabel = "Dolby TrueHD";
                        } else if (audioFormat.contains("E-AC-3") || audioFormat.contains("e-ac-3") || audioFormat.contains("eac3")) {
                            formatLabel = "Dolby Digital Plus";
                        } else if (audioFormat.contains("AC-3") || audioFormat.contains("ac-3") || audioFormat.contains("ac3")) {
                            formatLabel = "Dolby Digital";
                        } else if (audioFormat.contains("DTS-HD") || audioFormat.contains("Dts-HD") || audioFormat.contains("dts-hd")) {
                            formatLabel = "DTS-HD";
                        } else if (audioFormat.contains("DTS-X") || audioFormat.contains("Dts-X") || audioFormat.contains("dts-x")) {
                            formatLabel = "DTS-X";
                        } else if (audioFormat.contains("DTS") || audioFormat.contains("Dts") || audioFormat.contains("dts")) {
                            formatLabel = "DTS";
                        }
                        if (!formatLabel.isEmpty()) {
                            KLog.i(TAG, formatLabel);
                            appendLabel(mediaLabels, formatLabel);
                        }
                    }
                }
            }
        }
        String result = mediaLabels.toString();
        KLog.i(TAG, "Media Labels: " + result);
        return result;
    }

    // 辅助方法，用于在StringBuilder中追加去重的标签
    private static void appendLabel(StringBuilder builder, String label) {
        // An empty builder splits to one empty entry, which never equals a label. The label is
        // appended, with a leading comma when text exists, only if no entry equals it exactly. For
        // example, "4K,H.265" stays unchanged when given "H.265" and becomes "4K,H.265,DTS" when
        // given "DTS".
        String[] existingLabels = builder.toString().split(",");
        if (!Arrays.asList(existingLabels).contains(label)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(label);
        }
    }
}
