/*
 * Names four scale modes as bare constants, with no values or behaviour attached.
 */
package com.yc.video.entity;

public enum ScaleType {
    NORMAL,
    FULLSCREEN,
    SIXTEEN_NINE,
    FOUR_THREE

}
