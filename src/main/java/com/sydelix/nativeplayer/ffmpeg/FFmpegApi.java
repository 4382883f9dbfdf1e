/*
 * Exposes one native base64 encoder that takes raw bytes and returns a String.
 */
package com.sydelix.nativeplayer.ffmpeg;

public class FFmpegApi {
    public static native String av_base64_encode(byte[] in);

}
