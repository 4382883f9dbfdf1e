/*
 * Groups three output-mode codes, native calls that resolve a mode and probe for audio outputs,
 * and a pure-Java check that decides from file extensions whether content is DSD.
 */
package com.sydelix.nativeplayer.dsd;

/**
 * DSD 音频输出模式辅助类（NativePlayer 内部）。
 */
public class DsdAudioHelper {
    public static final int MODE_PCM    = 0;
    public static final int MODE_DOP    = 1;
    public static final int MODE_NATIVE = 2;

    /**
     * 根据请求的模式与媒体类型，返回输出模式。
     *
     * @param  requestedMode   请求的输出模式（MODE_*）
     * @param  isDsdContent    媒体内容是否为 DSD（DSF/DFF/ISO DSD）
     * @return                 实际推荐的输出模式
     */
    public static native int nativeResolveMode(int requestedMode, boolean isDsdContent);

    public static native int nativeHasUsbAudio();
    public static native int nativeHasBuiltinDac();

    /** 辅助：根据文件名或扩展名判断是否为 DSD 内容。 */
    public static boolean isDsdContent(String nameOrExt) {
        // Matching ignores case because the name is lowercased first, so "Track.DSF" counts. Only
        // the ending of the string is tested, and a null argument returns false.
        if (nameOrExt == null) return false;
        String s = nameOrExt.toLowerCase();
        return s.endsWith(".dsf")
                || s.endsWith(".dff")
                || s.endsWith(".iso")
                || s.endsWith(".dsd");
    }
}
