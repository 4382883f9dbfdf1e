/*
 * Holds the stream, chapter and album metadata of one Blu-ray title in serializable form. Nested
 * value classes describe the video, subtitle, audio, album and chapter entries, and the outer
 * object keeps them in public lists next to a title id and duration. Integer codes are declared as
 * constants whose group names match the int fields of those entries: stream type, video format and
 * rate, audio format and rate. Inform builds a readable summary of only the video and audio lists,
 * while toString prints every list.
 */
package com.sydelix.nativeplayer.misc;

import java.io.Serializable;
import java.util.ArrayList;

public class IjkBlurayTitleInfo implements Serializable {
    /**
     * An explicit serialization version keeps the stream id from being computed from the class
     * shape; each nested class declares its own as well.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Video stream types
     */
    public static final int BLURAY_STREAM_TYPE_VIDEO_MPEG1 = 0x01;
    public static final int BLURAY_STREAM_TYPE_VIDEO_MPEG2 = 0x02;
    public static final int BLURAY_STREAM_TYPE_VIDEO_H264 = 0x1b;
    /**
     * Codes in this group are not ordered by value, with VC1 at 0xea above HEVC at 0x24, so match
     * them by equality and not by range.
     */
    public static final int BLURAY_STREAM_TYPE_VIDEO_VC1 = 0xea;
    public static final int BLURAY_STREAM_TYPE_VIDEO_HEVC = 0x24;

    /**
     * Audio stream types
     */
    public static final int BLURAY_STREAM_TYPE_AUDIO_MPEG1 = 0x03;
    public static final int BLURAY_STREAM_TYPE_AUDIO_MPEG2 = 0x04;
    public static final int BLURAY_STREAM_TYPE_AUDIO_LPCM = 0x80;
    public static final int BLURAY_STREAM_TYPE_AUDIO_AC3 = 0x81;
    public static final int BLURAY_STREAM_TYPE_AUDIO_DTS = 0x82;
    public static final int BLURAY_STREAM_TYPE_AUDIO_TRUHD = 0x83;
    public static final int BLURAY_STREAM_TYPE_AUDIO_AC3PLUS = 0x84;
    public static final int BLURAY_STREAM_TYPE_AUDIO_DTSHD = 0x85;
    public static final int BLURAY_STREAM_TYPE_AUDIO_DTSHD_MASTER = 0x86;
    /**
     * The secondary audio codes sit apart from the 0x80 to 0x86 run, so a range test over that run
     * misses them.
     */
    public static final int BLURAY_STREAM_TYPE_AUDIO_AC3PLUS_SECONDARY = 0xa1;
    public static final int BLURAY_STREAM_TYPE_AUDIO_DTSHD_SECONDARY = 0xa2;

    /**
     * Subtitle stream types
     */
    public static final int BLURAY_STREAM_TYPE_SUB_PG = 0x90;
    public static final int BLURAY_STREAM_TYPE_SUB_IG = 0x91;
    public static final int BLURAY_STREAM_TYPE_SUB_TEXT = 0x92;

    /**
     * 视频格式
     */
    public static final int BLURAY_VIDEO_FORMAT_480I  = 1;
    public static final int BLURAY_VIDEO_FORMAT_576I  = 2;
    public static final int BLURAY_VIDEO_FORMAT_480P  = 3;
    /**
     * Format and rate codes both restart at 1, so the same number means different things depending
     * on which field holds it.
     */
    public static final int BLURAY_VIDEO_FORMAT_1080I = 4;
    public static final int BLURAY_VIDEO_FORMAT_720P  = 5;
    public static final int BLURAY_VIDEO_FORMAT_1080P = 6;
    public static final int BLURAY_VIDEO_FORMAT_576P  = 7;
    public static final int BLURAY_VIDEO_FORMAT_2160P = 8;
    /**
     * 视频帧率
     */
    public static final int BLURAY_VIDEO_RATE_24000_1001  = 1;
    public static final int BLURAY_VIDEO_RATE_24          = 2;
    public static final int BLURAY_VIDEO_RATE_25          = 3;
    public static final int BLURAY_VIDEO_RATE_30000_1001  = 4;
    /**
     * No rate is assigned the value 5, so a stored 5 matches none of these names.
     */
    public static final int BLURAY_VIDEO_RATE_50          = 6;
    public static final int BLURAY_VIDEO_RATE_60000_1001  = 7;

    /**
     * 音频格式
     */
    public static final int BLURAY_AUDIO_FORMAT_MONO       = 1;
    /**
     * Format values have gaps: 2, 4 and 5 have no name here.
     */
    public static final int BLURAY_AUDIO_FORMAT_STEREO     = 3;
    public static final int BLURAY_AUDIO_FORMAT_MULTI_CHAN = 6;
    public static final int BLURAY_AUDIO_FORMAT_COMBO      = 12;

    /**
     * 音频帧率
     */
    public static final int BLURAY_AUDIO_RATE_48      = 1;
    /**
     * The value 12 names COMBO in both the audio format and the audio rate groups, so a bare 12
     * only has meaning together with its field.
     */
    public static final int BLURAY_AUDIO_RATE_96      = 4;
    public static final int BLURAY_AUDIO_RATE_192     = 5;
    public static final int BLURAY_AUDIO_RATE_192_COMBO = 12;
    public static final int BLURAY_AUDIO_RATE_96_COMBO = 14;


    /**
     * 视频流信息
     */
    public static class TitleVideoInfo implements Serializable {
        /**
         * Nested classes are serialized along with the outer object, because its lists hold them
         * and ArrayList is serializable only when its elements are.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Compare with the BLURAY_STREAM_TYPE_VIDEO_* codes; the setter stores any int without
         * checking it.
         */
        private int streamType;

        /**
         * Compare with BLURAY_VIDEO_FORMAT_*; the default 0 matches none of those codes, since
         * they start at 1.
         */
        private int format;

        /**
         * Compare with BLURAY_VIDEO_RATE_*; the default 0 likewise matches no rate code.
         */
        private int videoRate;

        public int getStreamType() {
            return streamType;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        public int getFormat() {
            return format;
        }

        public void setFormat(int format) {
            this.format = format;
        }

        public int getVideoRate() {
            return videoRate;
        }

        public void setVideoRate(int videoRate) {
            this.videoRate = videoRate;
        }

        @Override
        public String toString() {
            return "TitleVideoInfo{" +
                    "streamType=" + streamType +
                    ", format=" + format +
                    ", videoRate=" + videoRate +
                    '}';
        }
    }

    /**
     * 字幕流信息
     */
    public static class TitleSubtitleInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 字幕流PID
         */
        private int pid;

        /**
         * 字幕流的语言
         */
        private String language;


        public int getpid() {
            return pid;
        }

        /**
         * 字幕流PID
         */
        public void setpid(int pid) {
            this.pid = pid;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * 字幕流的语言
         */
        public void setLanguage(String language) {
            this.language = language;
        }

        @Override
        public String toString() {
            return "TitleSubtitleInfo{" +
                    "pid=" + pid +
                    ", language='" + language + '\'' +
                    '}';
        }
    }

    /**
     * 音频流信息
     */
    public static class TitleAudioInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private int pid;

        /**
         * Compare with the BLURAY_STREAM_TYPE_AUDIO_* codes; as with video, nothing checks the
         * value on set.
         */
        private int streamType;

        /**
         * 音频流的语言
         */
        private String language;

        /**
         *  音频格式，支持单声道，双声道，多重声道，组合
         */
        private int audioFormat;
        /**
         * 48khz,96khz,192khz
         */
        private int audioRate;

        /**
         * This is an int, while chapter and title durations are long; this class fixes no unit for
         * it.
         */
        private int duration;

        /**
         * The song name and performer default to null and print as the text null in both toString
         * and Inform.
         */
        private String songName;

        private String performer;

        public int getpid() {
            return pid;
        }

        public void setpid(int pid) {
            this.pid = pid;
        }

        public int getStreamType() {
            return streamType;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * 音频流的语言
         */
        public void setLanguage(String language) {
            this.language = language;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        /**
         *  音频格式，支持单声道，双声道，多重声道，组合
         */
        public void setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
        }

        public int getAudioRate() {
            return audioRate;
        }

        /**
         * 48khz,96khz,192khz
         */
        public void setAudioRate(int audioRate) {
            this.audioRate = audioRate;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public String getPerformer() {
            return performer;
        }

        public void setPerformer(String performer) {
            this.performer = performer;
        }

        @Override
        public String toString() {
            return "TitleAudioInfo{" +
                    "pid=" + pid +
                    ", streamType=" + streamType +
                    ", language='" + language + '\'' +
                    ", audioFormat=" + audioFormat +
                    ", audioRate=" + audioRate +
                    ", duration=" + duration +
                    ", songName='" + songName +
                    "', performer=" + performer +
                    '\'' +
                    '}';
        }

    }


    /**
     * 专辑信息
     */
    public static class TitleAlbumInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /* track名*/
        private String albumTitle;
        /* artist名*/
        private String artists;
        private String publisher;
        /* 总共title数量*/
        private int titleCount;
        /* 总时长*/
        private int totalDuration;
        /* 采样率*/
        private int sampleRate;

        public String getAlbumTitle() {
            return albumTitle;
        }

        public void setAlbumTitle(String albumTitle) {
            this.albumTitle = albumTitle;
        }

        public String getArtists() {
            return artists;
        }

        public void setArtists(String artists) {
            this.artists = artists;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public int getTitleCount() {
            return titleCount;
        }

        public void setTitleCount(int titleCount) {
            this.titleCount = titleCount;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Override
        public String toString() {
            return "TitleAlbumInfo{" +
                    ", albumTitle='" + albumTitle + '\'' +
                    ", artists='" + artists + '\'' +
                    ", publisher='" + publisher + '\'' +
                    ", titleCount=" + titleCount +
                    ", totalDuration=" + totalDuration +
                    ", sampleRate=" + sampleRate +
                    '}';
        }
    }

    /**
     * A chapter entry with only an id and a long duration. It has no toString override, so inside
     * the outer toString each entry prints in Object's class-name-and-hash form.
     */
    public static class TitleChapterInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;

        /**
         * 持续时间
         */
        private long duration;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }



    /**
     * 视频信息
     */
    public ArrayList<TitleVideoInfo> videoInfos = new ArrayList<TitleVideoInfo>();

    /**
     * 音频信息
     */
    public ArrayList<TitleAudioInfo> audioInfos = new ArrayList<TitleAudioInfo>();
    /**
     * 字幕信息
     */
    public ArrayList<TitleSubtitleInfo> subtitleInfos = new ArrayList<TitleSubtitleInfo>();

    /**
     * 章节信息
     */
    public ArrayList<TitleChapterInfo> chapterInfos = new ArrayList<TitleChapterInfo>();

    /**
     * 专辑信息
     */
    public ArrayList<TitleAlbumInfo> albumInfos = new ArrayList<TitleAlbumInfo>();
    /**
     * title
     */
    private int titleId = -1;
    /**
     * Stays 0 until setTitleDuration is called, just as titleId stays -1 until setTitleId, so an
     * unset id can be told apart from id 0.
     */
    private long titleDuration = 0;

    public void setTitleId(int id) {
        this.titleId = id;
    }
    public void setTitleDuration(long duration) {
        this.titleDuration = duration;
    }
    public int getTitleId() {
        return this.titleId;
    }
    /**
     * Returns the value stored by setTitleDuration, or 0 if it was never set.
     */
    public long getTitleDuraiton() {
        return this.titleDuration;
    }


    /**
     * Builds one labelled block per video entry and then one per audio entry; subtitles, chapters,
     * albums and the title id and duration are left out.
     */
    public String Inform() {
        StringBuilder strInform = new StringBuilder();
        // The lists are public and can be reassigned, so each is checked for null before use;
        // empty lists simply add nothing.
        if (videoInfos != null && videoInfos.size() > 0) {
            // Entry fields are read directly rather than through getters, which the outer class
            // may do because the entries are its nested classes.
            for (int videoIndex = 0; videoIndex < videoInfos.size(); videoIndex ++)
            {
                // Each block opens with a blank line and a 1-based header, so two video entries
                // give "\n\nVIDEO-1" then "\n\nVIDEO-2".
                strInform.append("\n\nVIDEO-"+(videoIndex + 1));
                strInform.append("\nstreamType                          :"+videoInfos.get(videoIndex).streamType);
                strInform.append("\nformat                                :"+videoInfos.get(videoIndex).format);
                strInform.append("\nvideoRate                            :"+videoInfos.get(videoIndex).videoRate);
            }
        }
        if (audioInfos != null && audioInfos.size() > 0) {
            for (int audioIndex = 0; audioIndex < audioInfos.size(); audioIndex ++)
            {
                // Numbering restarts for each list, so one video and two audio entries give the
                // headers VIDEO-1, AUDIO-1 and AUDIO-2.
                strInform.append("\n\nAUDIO-"+(audioIndex + 1));
                strInform.append("\npid                                    :"+audioInfos.get(audioIndex).pid);
                strInform.append("\nstreamType                         :"+audioInfos.get(audioIndex).streamType);
                // A null language, songName or performer prints as the text null, because string
                // concatenation converts it.
                strInform.append("\nlanguage                            :"+audioInfos.get(audioIndex).language);
                strInform.append("\naudioFormat                        :"+audioInfos.get(audioIndex).audioFormat);
                strInform.append("\naudioRate                           :"+audioInfos.get(audioIndex).audioRate);
                strInform.append("\nduration                           :"+audioInfos.get(audioIndex).duration);
                strInform.append("\nsongName                           :"+audioInfos.get(audioIndex).songName);
                strInform.append("\nperformer                           :"+audioInfos.get(audioIndex).performer);
            }
        }
        // When both lists are null or empty the result is an empty string.
        return strInform.toString();
    }

    @Override
    public String toString() {
        // Each list prints through ArrayList's toString, which calls every entry's own toString; a
        // list set to null prints as null.
        return "IjkBlurayTitleInfo{" +
                "titleId=" + titleId +
                ", titleDuration=" + titleDuration +
                ", videoInfos=" + videoInfos +
                ", audioInfos=" + audioInfos +
                ", subtitleInfos=" + subtitleInfos +
                ", chapterInfos=" + chapterInfos +
                ", albumInfos=" + albumInfos +
                '}';
    }
}
