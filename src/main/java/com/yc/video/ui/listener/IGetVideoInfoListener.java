/*
 * Supplies the current video's information as a string when asked.
 */
package com.yc.video.ui.listener;

public interface IGetVideoInfoListener {
    String getCurVideoInfo();
}
