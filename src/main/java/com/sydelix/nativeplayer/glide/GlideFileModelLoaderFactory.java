/*
 * Supplies Glide with a new GlideFileModelLoader on each build call. The loader keeps no state, so
 * teardown has nothing to release.
 */
package com.sydelix.nativeplayer.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class GlideFileModelLoaderFactory implements ModelLoaderFactory<GlideFileModel, InputStream> {
    @NonNull
    @Override
    public ModelLoader<GlideFileModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new GlideFileModelLoader();
    }

    @Override
    public void teardown() {

    }

}
