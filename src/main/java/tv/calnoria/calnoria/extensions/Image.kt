/*
 * Builds image URLs at fixed sizes through ImageApiService, and picks an image of a given type
 * from a list.
 */
package tv.calnoria.calnoria.extensions

import tv.calnoria.calnoria.model.Image
import tv.calnoria.calnoria.network.ImageApiService

fun Image.thumbnail(): String =
        ImageApiService.imageUrlFor(this.url, ImageApiService.Size.Thumbnail)

fun Image.cover(): String =
        ImageApiService.imageUrlFor(this.url, ImageApiService.Size.Cover)

fun Image.channelLogo(): String =
        ImageApiService.imageUrlFor(this.url, ImageApiService.Size.EPGLogo)

/**
 * If no image has the type, this returns the list's first image when fallbackToFirst is set, and
 * null otherwise.
 */
fun List<Image>.first(type: Image.Type, fallbackToFirst: Boolean = false) =
        this.firstOrNull { it.type == type }
                ?: if (fallbackToFirst) this.firstOrNull() else null
