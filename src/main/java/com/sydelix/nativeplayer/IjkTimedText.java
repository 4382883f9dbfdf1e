package com.sydelix.nativeplayer;

import android.graphics.Bitmap;

/**
 * One subtitle the engine shows: text, or a bitmap of the given size for picture subtitles.
 */
public final class IjkTimedText {
    private final String text;
    private final Bitmap bitmap;
    private final int width;
    private final int height;

    public IjkTimedText(String text, Bitmap bitmap, int width, int height) {
        this.text = text;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
