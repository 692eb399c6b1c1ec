/*
 * Subclasses Glide's AppGlideModule without overriding anything, keeping its inherited defaults.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import com.bumptech.glide.module.AppGlideModule;

public class DorrenexGlideModule extends AppGlideModule {
}
