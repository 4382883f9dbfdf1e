package com.sydelix.nativeplayer.misc;

/**
 * Key/value view of a media format. The KEY_ constants are the keys callers are expected to pass.
 */
public interface IMediaFormat {
    /**
     * A key describing the mime type of the MediaFormat.
     * The associated value is a string.
     */
    String KEY_MIME = "mime";

    /**
     * A key describing the width (in pixels) of the output buffer of a
     * video decoder or the width of the visible section of the raw
     * output of a video encoder.
     * The associated value is an integer.
     */
    String KEY_WIDTH = "width";

    /**
     * A key describing the height (in pixels) of the output buffer of a
     * video decoder or the height of the visible section of the raw
     * output of a video encoder.
     * The associated value is an integer.
     */
    String KEY_HEIGHT = "height";

    /**
     * Implementations may return a default instead of throwing. AndroidMediaFormat returns 0 here
     * and null from getString when it wraps no format.
     */
    int getInteger(String key);

    String getString(String key);
}
