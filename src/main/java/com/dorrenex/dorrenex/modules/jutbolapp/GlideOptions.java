package com.dorrenex.dorrenex.modules.jutbolapp;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's typed RequestOptions (Glide's generated API). GlideRequests keeps its default options
 * as a GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    public GlideOptions() {
        super();
    }
}
