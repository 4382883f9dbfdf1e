/*
 * Classifies a file suffix as video, audio, image or subtitle by exact lookup in four lists of
 * lower-case, dot-prefixed suffixes, which static initializers fill once when the class loads.
 * Lookups use List.contains, so they are case-sensitive and need the leading dot;
 * FileNameUtil.isVideo lowercases the text from the last dot before asking. No method here changes
 * the lists after loading. isISO is the one check that takes a whole path and does its own
 * lowercasing.
 */
package com.sydelix.player.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaType {

    /**
     * Video suffixes; .iso and .strm count as video here, so an ISO image passes isVideo as well
     * as isISO.
     */
    private static List<String> VIDEO_TYPES = null;

    static {
        VIDEO_TYPES = new ArrayList<>();
        VIDEO_TYPES.add(".3gp");
        VIDEO_TYPES.add(".3g2");
        VIDEO_TYPES.add(".3gpp");
        VIDEO_TYPES.add(".mkv");
        VIDEO_TYPES.add(".dat");
        VIDEO_TYPES.add(".vob");
        VIDEO_TYPES.add(".m2v");
        VIDEO_TYPES.add(".m2ts");
        VIDEO_TYPES.add(".dv");
        VIDEO_TYPES.add(".f4v");
        VIDEO_TYPES.add(".trp");
        VIDEO_TYPES.add(".y4m");
        VIDEO_TYPES.add(".rm");
        VIDEO_TYPES.add(".webm");
        VIDEO_TYPES.add(".tp");
        VIDEO_TYPES.add(".iso");
        VIDEO_TYPES.add(".ts");
        VIDEO_TYPES.add(".avi");
        VIDEO_TYPES.add(".asf");
        VIDEO_TYPES.add(".asx");
        VIDEO_TYPES.add(".fvi");
        VIDEO_TYPES.add(".flv");
        VIDEO_TYPES.add(".lsf");
        VIDEO_TYPES.add(".lsx");
        VIDEO_TYPES.add(".m4u");
        VIDEO_TYPES.add(".m4v");
        VIDEO_TYPES.add(".mov");
        VIDEO_TYPES.add(".mp4");
        VIDEO_TYPES.add(".mpe");
        VIDEO_TYPES.add(".mpeg");
        VIDEO_TYPES.add(".mpg");
        VIDEO_TYPES.add(".mpg4");
        VIDEO_TYPES.add(".mng");
        VIDEO_TYPES.add(".movie");
        VIDEO_TYPES.add(".mts");
        VIDEO_TYPES.add(".m2ts");
        VIDEO_TYPES.add(".pvx");
        VIDEO_TYPES.add(".qt");
        VIDEO_TYPES.add(".rv");
        VIDEO_TYPES.add(".rmvb");
        VIDEO_TYPES.add(".vdo");
        VIDEO_TYPES.add(".viv");
        VIDEO_TYPES.add(".vivo");
        VIDEO_TYPES.add(".wm");
        VIDEO_TYPES.add(".wmv");
        VIDEO_TYPES.add(".wmx");
        VIDEO_TYPES.add(".wv");
        VIDEO_TYPES.add(".wvx");
        VIDEO_TYPES.add(".strm");
    }

    /**
     * Audio suffixes, including playlist and cue types such as .m3u and .cue; .imy is also in the
     * image list, so it answers true to both checks.
     */
    private static List<String> AUDIO_TYPES = null;

    static {
        AUDIO_TYPES = new ArrayList<>();
        AUDIO_TYPES.add(".flac");
        AUDIO_TYPES.add(".ape");
        AUDIO_TYPES.add(".aac");
        AUDIO_TYPES.add(".amr");
        AUDIO_TYPES.add(".aif");
        AUDIO_TYPES.add(".aifc");
        AUDIO_TYPES.add(".aiff");
        AUDIO_TYPES.add(".als");
        AUDIO_TYPES.add(".au");
        AUDIO_TYPES.add(".awb");
        AUDIO_TYPES.add(".es");
        AUDIO_TYPES.add(".esl");
        AUDIO_TYPES.add(".imy");
        AUDIO_TYPES.add(".it");
        AUDIO_TYPES.add(".itz");
        AUDIO_TYPES.add(".m15");
        AUDIO_TYPES.add(".m3u");
        AUDIO_TYPES.add(".m3url");
        AUDIO_TYPES.add(".ma1");
        AUDIO_TYPES.add(".ma2");
        AUDIO_TYPES.add(".ma3");
        AUDIO_TYPES.add(".ma5");
        AUDIO_TYPES.add(".mdz");
        AUDIO_TYPES.add(".mid");
        AUDIO_TYPES.add(".midi");
        AUDIO_TYPES.add(".m4a");
        AUDIO_TYPES.add(".m4b");
        AUDIO_TYPES.add(".m4p");
        AUDIO_TYPES.add(".mp2");
        AUDIO_TYPES.add(".mp3");
        AUDIO_TYPES.add(".dsf");
        AUDIO_TYPES.add(".dff");
        AUDIO_TYPES.add(".mpga");
        AUDIO_TYPES.add(".mio");
        AUDIO_TYPES.add(".mod");
        AUDIO_TYPES.add(".nsnd");
        AUDIO_TYPES.add(".ogg");
        AUDIO_TYPES.add(".pac");
        AUDIO_TYPES.add(".pae");
        AUDIO_TYPES.add(".qcp");
        AUDIO_TYPES.add(".ra");
        AUDIO_TYPES.add(".ram");
        AUDIO_TYPES.add(".rmf");
        AUDIO_TYPES.add(".rmm");
        AUDIO_TYPES.add(".rpm");
        AUDIO_TYPES.add(".s3m");
        AUDIO_TYPES.add(".s3z");
        AUDIO_TYPES.add(".smd");
        AUDIO_TYPES.add(".smz");
        AUDIO_TYPES.add(".snd");
        AUDIO_TYPES.add(".stm");
        AUDIO_TYPES.add(".tsi");
        AUDIO_TYPES.add(".ult");
        AUDIO_TYPES.add(".vib");
        AUDIO_TYPES.add(".vox");
        AUDIO_TYPES.add(".vqe");
        AUDIO_TYPES.add(".vqf");
        AUDIO_TYPES.add(".vql");
        AUDIO_TYPES.add(".wax");
        AUDIO_TYPES.add(".wav");
        AUDIO_TYPES.add(".wma");
        AUDIO_TYPES.add(".xm");
        AUDIO_TYPES.add(".xmz");
        AUDIO_TYPES.add(".ac3");
        AUDIO_TYPES.add(".cue");
        AUDIO_TYPES.add(".dts");
    }

    /**
     * Image suffixes, each lower-case with a leading dot.
     */
    private static List<String> IMAGE_TYPES = null;

    static {
        IMAGE_TYPES = new ArrayList<>();
        IMAGE_TYPES.add(".bmp");
        IMAGE_TYPES.add(".cal");
        IMAGE_TYPES.add(".cod");
        IMAGE_TYPES.add(".dcx");
        IMAGE_TYPES.add(".eri");
        IMAGE_TYPES.add(".fh4");
        IMAGE_TYPES.add(".fh5");
        IMAGE_TYPES.add(".fhc");
        IMAGE_TYPES.add(".fif");
        IMAGE_TYPES.add(".fpx");
        IMAGE_TYPES.add(".gif");
        IMAGE_TYPES.add(".ief");
        IMAGE_TYPES.add(".ifm");
        IMAGE_TYPES.add(".ifs");
        IMAGE_TYPES.add(".imy");
        IMAGE_TYPES.add(".j2k");
        IMAGE_TYPES.add(".jpe");
        IMAGE_TYPES.add(".jpz");
        IMAGE_TYPES.add(".jpeg");
        IMAGE_TYPES.add(".jpg");
        IMAGE_TYPES.add(".mil");
        IMAGE_TYPES.add(".nbmp");
        IMAGE_TYPES.add(".pbm");
        IMAGE_TYPES.add(".pcx");
        IMAGE_TYPES.add(".pda");
        IMAGE_TYPES.add(".pgm");
        IMAGE_TYPES.add(".pict");
        IMAGE_TYPES.add(".png");
        IMAGE_TYPES.add(".pnm");
        IMAGE_TYPES.add(".pnz");
        IMAGE_TYPES.add(".ppm");
        IMAGE_TYPES.add(".qti");
        IMAGE_TYPES.add(".qtif");
        IMAGE_TYPES.add(".ras");
        IMAGE_TYPES.add(".rf");
        IMAGE_TYPES.add(".rgb");
        IMAGE_TYPES.add(".rp");
        IMAGE_TYPES.add(".si6");
        IMAGE_TYPES.add(".si7");
        IMAGE_TYPES.add(".si9");
        IMAGE_TYPES.add(".svf");
        IMAGE_TYPES.add(".svg");
        IMAGE_TYPES.add(".svh");
        IMAGE_TYPES.add(".tif");
        IMAGE_TYPES.add(".tiff");
        IMAGE_TYPES.add(".toy");
        IMAGE_TYPES.add(".wbmp");
        IMAGE_TYPES.add(".wi");
        IMAGE_TYPES.add(".wpng");
        IMAGE_TYPES.add(".xbm");
        IMAGE_TYPES.add(".xpm");
        IMAGE_TYPES.add(".xwd");
    }

    /**
     * Subtitle suffixes; each is matched on its own, so both .idx and .sub files count as
     * subtitles.
     */
    private static List<String> SUBTITLE_TYPES = null;

    static {
        SUBTITLE_TYPES = new ArrayList<>();
        SUBTITLE_TYPES.add(".sub");
        SUBTITLE_TYPES.add(".srt");
        SUBTITLE_TYPES.add(".ass");
        SUBTITLE_TYPES.add(".ssa");
        SUBTITLE_TYPES.add(".smi");
        SUBTITLE_TYPES.add(".mks");
        SUBTITLE_TYPES.add(".idx");
        SUBTITLE_TYPES.add(".mpl");
    }


    /**
     * Expects a lower-case suffix with its dot: .mkv is true, while mkv and .MKV are false, and
     * null is simply not found.
     */
    public static boolean isVideo(String fileNameEndSuffix) {
        return VIDEO_TYPES.contains(fileNameEndSuffix);
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the device language, so MOVIE.ISO is true
     * in any locale; empty or null is false.
     */
    public static boolean isISO(String path) {
        if(!TextUtils.isEmpty(path)) {
            return path.toLowerCase(Locale.ROOT).endsWith(".iso");
        }
        return false;
    }

    /**
     * Same input rules as isVideo: lower-case, dot included.
     */
    public static boolean isAudio(String fileNameEndSuffix) {
        return AUDIO_TYPES.contains(fileNameEndSuffix);
    }

    /**
     * Same input rules as isVideo: lower-case, dot included.
     */
    public static boolean isImage(String fileNameEndSuffix) {
        return IMAGE_TYPES.contains(fileNameEndSuffix);
    }

    /**
     * Same input rules as isVideo: lower-case, dot included.
     */
    public static boolean isSubtitle(String fileNameEndSuffix) {
        return SUBTITLE_TYPES.contains(fileNameEndSuffix);
    }
}
