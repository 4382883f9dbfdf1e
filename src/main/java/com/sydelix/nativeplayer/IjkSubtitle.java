/*
 * Holds one subtitle element: a bitmap with its position, size and per-axis anchor types. All
 * values are set once in the constructor, have no setters and are only read through getters. The
 * class performs no layout itself.
 */
package com.sydelix.nativeplayer;

import android.graphics.Bitmap;

/**
 *@hide
 * 字幕元素
 */
public class IjkSubtitle {
    /**
     * 字幕渲染组件
     */
    private Bitmap bitmap;
    /**
     * 字幕左上角x（不同xtype从不同地方开始）
     */
    private float x;
    /**
     * x的dp为坐标点
     */
    private int xAnchorType;
    /**
     * 字幕左上角y
     */
    private float y;
    /**
     * y的dp为坐标点
     */
    private int yAnchorType;
    //自定义宽高，或则当使用CENTER、END计算位置会用到
    private float width;
    private float height;

    /**
     * The constructor does not check anchor values, so any int is stored as given.
     */
    public static final int ANCHOR_TYPE_NONE = 0;//使用自定义值
    public static final int ANCHOR_TYPE_START = 1;
    public static final int ANCHOR_TYPE_CENTER = 2;
    public static final int ANCHOR_TYPE_END = 3;

    /**
     * w and h are stored as width and height. Per the field comment, they serve as the custom size
     * or for CENTER and END placement.
     */
    public IjkSubtitle(Bitmap bitmap, float x, int xAnchorType, float y, int yAnchorType, float w, float h) {
        this.bitmap = bitmap;
        this.x = x;
        this.xAnchorType = xAnchorType;
        this.y = y;
        this.yAnchorType = yAnchorType;
        this.width = w;
        this.height = h;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public int getxAnchorType() {
        return xAnchorType;
    }

    public int getyAnchorType() {
        return yAnchorType;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
