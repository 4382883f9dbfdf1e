/*
 * Kinds of menu the menu listener can open, including ALL.
 */
package com.yc.video.ui.listener;

public enum MenuType {
    ALL,
    SPEED,
    DEFINITION,
    AUDIO_TRACK,
    SUBTITLE,
    PLAY_LIST,
    SKIP_HEAD_END,
    SCALE,
    ZOOM,
    ADVANCED_SETTINGS;
}
