/*
 * Holds one FVNZAppGlideModule, made in the constructor, and forwards Glide's option, component
 * and manifest calls to it, so the app's settings live in that class. No other module is excluded,
 * and each request for a factory gets a new GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

import tv.calnoria.calnoria.extensions.FVNZAppGlideModule;

/**
 * Glide's generated entry point for the app's @GlideModule: Glide loads this class by name and
 * gets FVNZAppGlideModule's settings and the factory for GlideRequests from it.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final FVNZAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new FVNZAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
            @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // Nothing is excluded: the set returned is empty and cannot be changed.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory per call; it holds no state, so separate instances behave the same.
        return new GeneratedRequestManagerFactory();
    }
}
