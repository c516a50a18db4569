/*
 * Registers the app's Glide module, from which Glide builds its app-specific API.
 */
package com.velvania.velvania;

import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public final class GlideGeneratedApi extends AppGlideModule {
}
