/*
 * Holds the path or URL string that GlideFileDataFetcher opens; the Curl constructor stores the
 * result of toUrlString.
 */
package com.sydelix.nativeplayer.glide;

import com.sydelix.nativeplayer.utils.Curl;

public class GlideFileModel {
    private String filePath;

    public GlideFileModel(String filePath) {
        this.filePath = filePath;
    }

    public GlideFileModel(Curl mtgCurl) {
        this.filePath = mtgCurl.toUrlString();
    }

    public String getFilePath() {
        return filePath;
    }
}
