package tv.calnoria.calnoria.extensions

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * FVNZAppGlideModule is the application's AppGlideModule; it keeps Glide's default settings.
 */
@GlideModule
class FVNZAppGlideModule : AppGlideModule()
