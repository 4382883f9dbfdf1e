package com.sydelix.nativeplayer.utils;

/**
 * How the engine draws subtitles on the subtitle surface; the app sets no field of it yet.
 */
public class SubStyle {
}
