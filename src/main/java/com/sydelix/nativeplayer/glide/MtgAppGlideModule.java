/*
 * Configures Glide for the app. applyOptions sets up a size-limited disk cache in the app's cache
 * directory, and registerComponents lets a GlideFileModel be loaded as an InputStream through
 * GlideFileModelLoader. @GlideModule marks the class for Glide's annotation processor.
 */
package com.sydelix.nativeplayer.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class MtgAppGlideModule extends AppGlideModule {
    /**
     * 300 × 1024 × 1024 = 314572800 bytes, the most the disk cache holds before the least recently
     * used entries are evicted.
     */
    private static final int DISK_CACHE_SIZE = 300 * 1024 * 1024;
    private static final String DISK_CACHE_PATH = "glide_cache_dir";
    public MtgAppGlideModule() {
        super();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cache directory is the app's cache path plus "/glide_cache_dir".
        builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir().getPath() + "/" + DISK_CACHE_PATH, DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places this loader after any already registered for the same types; the anonymous
        // factory builds loaders the same way GlideFileModelLoaderFactory does.
        registry.append(GlideFileModel.class, InputStream.class, new GlideFileModelLoaderFactory() {
            @NonNull
            @Override
            public ModelLoader<GlideFileModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new GlideFileModelLoader();
            }

            @Override
            public void teardown() {

            }

        });
    }


}
