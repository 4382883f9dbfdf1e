/*
 * Callback that delivers a single external subtitle file path as a string.
 */
package com.yc.video.ui.listener;

public interface IGetExternalSubFilePathListener {
    void onGetExternalSubFilePath(String path);
}
