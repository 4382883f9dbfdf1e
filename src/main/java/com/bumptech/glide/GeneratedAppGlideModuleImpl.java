/*
 * Forwards Glide's configuration hooks to a single MtgAppGlideModule made in the constructor, so
 * that module's options, registered components and manifest-parsing choice are what Glide applies.
 * No module classes are excluded, and every request manager Glide creates is a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.sydelix.nativeplayer.glide.GlideRequests;
import com.sydelix.nativeplayer.glide.MtgAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name to apply the app's @GlideModule (MtgAppGlideModule); its
 * request managers are GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MtgAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MtgAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module found by manifest parsing is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's signature, so Glide builds each manager
        // as a GlideRequests.
        return GlideRequests::new;
    }
}
