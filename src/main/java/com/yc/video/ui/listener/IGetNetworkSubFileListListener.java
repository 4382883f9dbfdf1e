/*
 * Takes a parent directory and file name and returns subtitle file entries as strings.
 */
package com.yc.video.ui.listener;

import java.util.List;

public interface IGetNetworkSubFileListListener {
    List<String>getSubFileListFromParentDir(String parentDir, String fileName);
}
