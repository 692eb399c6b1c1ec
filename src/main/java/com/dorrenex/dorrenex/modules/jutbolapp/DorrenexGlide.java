package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * The app's Glide entry point (what Glide's generated API names GlideApp): the same as Glide.with,
 * typed as GlideRequests. The cast holds because GeneratedRequestManagerFactory builds every
 * RequestManager as a GlideRequests.
 */
public final class DorrenexGlide {
    private DorrenexGlide() {
    }

    /**
     * Requests tied to the given context: an Activity's lifecycle, or the application's.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Requests tied to the fragment's lifecycle: paused and cleared with it.
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
