/*
 * Callback whose implementer returns file information as a string when asked.
 */
package com.yc.video.ui.listener;

public interface IGetFileInfoListener {
    String onGetFileInfo();
}
