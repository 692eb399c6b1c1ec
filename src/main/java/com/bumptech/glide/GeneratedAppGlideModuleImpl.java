package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide entry module, as Glide's annotation processor generates it for the app's
 * AppGlideModule (DorrenexGlideModule). Glide.get loads this class by name and, through
 * getRequestManagerFactory, hands out GlideRequests from Glide.with and DorrenexGlide.with.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DorrenexGlideModule appGlideModule;

    // Glide calls this constructor by reflection with the application context.
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new DorrenexGlideModule();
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

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
