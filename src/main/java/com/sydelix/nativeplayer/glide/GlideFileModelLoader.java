/*
 * Maps each GlideFileModel to a GlideFileDataFetcher that loads an InputStream. Glide's caches key
 * it by an ObjectKey wrapping the model, so the model's equals and hashCode decide cache hits.
 */
package com.sydelix.nativeplayer.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class GlideFileModelLoader implements ModelLoader<GlideFileModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideFileModel model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model), new GlideFileDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull GlideFileModel model) {
        // Accepts every model of this type.
        return true;
    }
}
