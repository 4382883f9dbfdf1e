/*
 * Groups two public string constants naming the decode options.
 */
package com.sydelix.player.utils;

public class NormalUtil {

    //软硬解 参数值
    public static final String DECODE_SOFT = "Soft";
    public static final String DECODE_HARDWARE = "Hardware";

}
