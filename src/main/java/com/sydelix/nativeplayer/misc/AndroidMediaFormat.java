/*
 * Wraps an Android MediaFormat so it can be used as an IMediaFormat, passing integer and string
 * lookups straight through to it. A null wrapped format is tolerated by every method instead of
 * being rejected in the constructor.
 */
package com.sydelix.nativeplayer.misc;

import android.media.MediaFormat;

public class AndroidMediaFormat implements IMediaFormat {
    private final MediaFormat mMediaFormat;

    public AndroidMediaFormat(MediaFormat mediaFormat) {
        mMediaFormat = mediaFormat;
    }

    @Override
    public int getInteger(String key) {
        // With no wrapped format this returns 0, which callers cannot tell apart from a real value
        // of 0; getString returns null in the same case.
        if (mMediaFormat == null) {
            return 0;
        }

        return mMediaFormat.getInteger(key);
    }

    @Override
    public String getString(String key) {
        if (mMediaFormat == null) {
            return null;
        }

        return mMediaFormat.getString(key);
    }

    @Override
    public String toString() {
        // The text reads as the class name followed by braces around either the wrapped format's
        // own text or the word null.
        StringBuilder out = new StringBuilder(128);
        out.append(getClass().getName());
        out.append('{');

        if (mMediaFormat != null) {
            out.append(mMediaFormat.toString());
        } else {
            out.append("null");
        }

        out.append('}');
        return out.toString();
    }
}
